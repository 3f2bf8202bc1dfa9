/*
 * A bound service that owns one looping MediaPlayer for the app's music. Clients bind, take the
 * service from LocalBinder and call its play controls directly. The player is created on first
 * load or resume and released when the service is destroyed.
 */
package air.com.arsnetworks.poems.utils;

import air.com.arsnetworks.poems.vahshi.R;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

public class BackgroundMusicService extends Service {

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;

    public class LocalBinder extends Binder {
        public BackgroundMusicService getService() {
            return BackgroundMusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Also false before any player has been loaded.
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void loadMusic() {
        // Creates the player at most once, so repeated resumes reuse it and keep its position.
        if(player == null) {
            player = MediaPlayer.create(this, R.raw.music);
            player.setLooping(true);
        }
    }

    public void resumeMusic() {
        loadMusic();
        player.start();
    }

    public void pauseMusic() {
        if(isPlaying())
            player.pause();
    }

    public void rewindMusic() {
        // Pausing does nothing when nothing plays; the seek still rewinds a loaded player, so the
        // next resume starts from zero.
        pauseMusic();
        if(player != null)
            player.seekTo(0);
    }

    @Override
    public void onDestroy() {
        if(player != null)
            player.release();
        super.onDestroy();
    }
}
