/*
 * Robolectric tests that drive MainActivity through its screens against the real bundled database
 * and a bound music service. start() registers the music resource with the shadow player and binds
 * the real service instance. It holds AsyncTasks on a paused executor until the activity is set
 * up, then runs them and idles the main looper. Each helper that taps a view, list row or popup
 * entry idles afterwards, so posted fragment transactions finish before assertions.
 */
package air.com.arsnetworks.poems;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import air.com.arsnetworks.poems.utils.BackgroundMusicService;
import air.com.arsnetworks.poems.utils.FavoritesManager;
import air.com.arsnetworks.poems.vahshi.R;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The real service instance, checked directly for playback state.
     */
    private BackgroundMusicService music;

    private void start() {
        // The shadow MediaPlayer needs media info for a data source before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.music), new ShadowMediaPlayer.MediaInfo());
        music = Robolectric.setupService(BackgroundMusicService.class);
        // Binding from the activity then connects to this same instance, so the tests see its
        // state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundMusicService.class), music.onBind(null));
        PausedExecutorService executor = new PausedExecutorService();
        // Tasks wait on this executor until runAll, after setup has finished.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Running the held tasks finishes the start-up work, and idle then delivers the results
        // they post to the main thread.
        executor.runAll();
        idle();
    }

    @After
    public void close() {
        // controller is null when start never ran or the test already destroyed the activity
        // itself.
        if(controller != null)
            controller.pause().stop().destroy();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment fragment(String tag) {
        Fragment f = MainActivity.fragmentManager.findFragmentByTag(tag);
        // Only a visible fragment counts, so a screen left in the back stack reads as null.
        return f != null && f.isVisible() ? f : null;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void pick(String tag, int position) {
        // The fragment must be visible; otherwise fragment returns null and this line throws.
        shadowOf(((ListFragment) fragment(tag)).getListView()).performItemClick(position);
        idle();
    }

    private void menu(int button, int position) {
        click(button);
        // The menu button opens a popup whose content is a ListView, and the entry at position is
        // tapped there.
        shadowOf((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(position);
        idle();
    }

    /**
     * First menu entry, first category, first poem: this lands on the viewer with poem 1001 of the
     * bundled data.
     */
    private void openFirstPoem() {
        pick("MenuFrag", 0);
        pick("CategoryFrag", 0);
        pick("PoemListFrag", 0);
    }

    private void search(String word) {
        View view = fragment("SearchFrag").getView();
        ((EditText) view.findViewById(R.id.et_Search)).setText(word);
        // The click reruns the query at once, so callers read the adapter count without idling.
        view.findViewById(R.id.btn_Search).performClick();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private boolean musicPlay() {
        // Same key and default as SettingsFragment.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("musicPlay", true);
    }

    private int icon() {
        return shadowOf(((ImageButton) activity.findViewById(R.id.ib_Mute)).getDrawable()).getCreatedFromResId();
    }

    private Intent chosen() {
        // Share and email go through a chooser, so the real intent sits in its EXTRA_INTENT extra.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startCopiesDatabaseShowsMenuAndPlaysMusic() {
        start();
        // The latest dialog is the start-up progress dialog, expected to be dismissed once the
        // copy is done.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertTrue(app.getDatabasePath("Vahshi.db").exists());
        assertNotNull(fragment("MenuFrag"));
        assertTrue(music.isPlaying());
        // The banner's ad load reports no fill, and the activity is expected to hide it.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void startWithoutSpaceShowsErrorAndCopiesNothing() {
        File data = Environment.getDataDirectory();
        // Pointing the data directory at a missing folder makes start-up report too little free
        // space, as the asserted message shows.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", new File(data, "missing"));
        try {
            start();
        } finally {
            // Restored in finally, so later tests see the real directory even if start throws.
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("فضای خالی کافی"));
        assertFalse(app.getDatabasePath("Vahshi.db").exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondStartKeepsDatabase() {
        start();
        // The row survives the second start only because copyDatabase keeps an existing file.
        new FavoritesManager(app).addFavorite(1001, 1001, "غزل");
        // The @After method, called by hand to end the first activity before starting again.
        close();
        start();
        assertTrue(new FavoritesManager(app).isFavorite(1001));
        assertTrue(music.isPlaying());
    }

    @Test
    public void rightMenuOpensAboutSitesEmailAndExits() {
        start();
        // Right menu: 0 opens AboutActivity, 1 to 4 open web pages, 5 composes an email, and 6
        // exits.
        menu(R.id.ib_RightMenu, 0);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(android.R.id.content);
        assertEquals("وحشی بافقی\nنسخه 4.3.0", ((TextView) content.getChildAt(0)).getText().toString());
        String[] sites = {"http://www.publisher.example", "http://www.developer.example", "http://app.publisher.example/ourapps.php?App=Vahshi", "http://app.publisher.example/news.php?App=Vahshi"};
        for(int i = 0; i < sites.length; i++) {
            menu(R.id.ib_RightMenu, i + 1);
            Intent site = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            // startsWith allows extra text after each base link.
            assertTrue(site.getDataString().startsWith(sites[i]));
        }
        menu(R.id.ib_RightMenu, 5);
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).contains("App: Vahshi\nOS Version: "));
        menu(R.id.ib_RightMenu, 6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void muteButtonStopsAndStartsMusic() {
        start();
        // Mute toggles playback, the preference and the icon together, and a second tap restores
        // all three.
        click(R.id.ib_Mute);
        assertFalse(music.isPlaying());
        assertFalse(musicPlay());
        assertEquals(R.drawable.ic_volume_off_white, icon());
        click(R.id.ib_Mute);
        assertTrue(music.isPlaying());
        assertTrue(musicPlay());
        assertEquals(R.drawable.ic_volume_up_white, icon());
    }

    @Test
    public void homeShowsMenuWithBackStackCleared() {
        start();
        openFirstPoem();
        // Home clears the back stack, so the next back asks to exit instead of returning to the
        // poem.
        click(R.id.ib_Home);
        assertNotNull(fragment("MenuFrag"));
        back();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leftMenuOpensSettingsAddsFavoriteAndShares() {
        start();
        openFirstPoem();
        // Left menu in the viewer: 0 settings, 1 add favorite, 2 copy, 3 share. Adding twice gives
        // the added toast, then the already-saved toast.
        menu(R.id.ib_LeftMenu, 1);
        assertEquals("به علاقه ها اضافه شد", ShadowToast.getTextOfLatestToast());
        menu(R.id.ib_LeftMenu, 1);
        assertEquals("در علاقه ها موجود است", ShadowToast.getTextOfLatestToast());
        menu(R.id.ib_LeftMenu, 3);
        assertEquals(PoemData.poemText + "\n\nتولید شده توسط نرم افزار وحشی بافقی\nPlayStore: https://play.publisher.example/vahshi\niTunes: https://itunes.publisher.example/vahshi", chosen().getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.ib_LeftMenu, 0);
        assertNotNull(fragment("SettingsFrag"));
    }

    @Test
    public void backAsksToExitOnMenuAndElseGoesOneScreenBack() {
        start();
        // Position 3 is About. One back returns to the menu without a new dialog, so the latest is
        // still the start-up progress dialog.
        pick("MenuFrag", 3);
        back();
        assertNotNull(fragment("MenuFrag"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("آیا مایل به خروج از برنامه هستید؟", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseResumeAndDestroyDriveTheMusicService() {
        start();
        controller.pause();
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(music.isPlaying());
        controller.pause().stop().destroy();
        controller = null;
        // Destroying the activity unbinds its one connection and stops the service.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(BackgroundMusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void menuListsItsFourSectionsAndOpensEach() {
        start();
        String[] tags = {"CategoryFrag", "FavoritesFrag", "SearchFrag", "AboutFrag"};
        assertEquals(4, ((ListFragment) fragment("MenuFrag")).getListAdapter().getCount());
        for(int i = 0; i < tags.length; i++) {
            pick("MenuFrag", i);
            assertNotNull(fragment(tags[i]));
            // Back after each pick returns to the menu, so the next pick finds it visible.
            back();
        }
    }

    @Test
    public void browsingOpensCategoryPoemAndVersesInOrder() {
        start();
        pick("MenuFrag", 0);
        assertEquals(3, ((ListFragment) fragment("CategoryFrag")).getListAdapter().getCount());
        pick("CategoryFrag", 0);
        pick("PoemListFrag", 0);
        assertEquals(1001, PoemData.poemId);
        assertEquals("غزل شماره ۱", PoemData.poemTitle);
        // Four verses joined by newlines in vorder order.
        assertEquals("ما چون ز دری پای کشیدیم کشیدیم\nامید ز هر کس که بریدیم بریدیم\nدل نیست کبوتر که چو برخاست نشیند\nاز گوشه بامی که پریدیم پریدیم", PoemData.poemText);
        menu(R.id.ib_LeftMenu, 2);
        assertEquals(PoemData.poemText, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // Each back steps up one screen: viewer, poem list, categories, menu.
        back();
        assertNotNull(fragment("PoemListFrag"));
        back();
        assertNotNull(fragment("CategoryFrag"));
        back();
        assertNotNull(fragment("MenuFrag"));
    }

    @Test
    public void favoriteShowsOnceAndOpensInViewer() {
        // PoemData is static and outlives earlier tests, so it is reset before this test sets it
        // again.
        PoemData.poemId = 0;
        start();
        // Used on the menu before any poem is open; the later already-saved toast for the first
        // poem shows this call saved that poem.
        menu(R.id.ib_LeftMenu, 1);
        openFirstPoem();
        menu(R.id.ib_LeftMenu, 1);
        assertEquals("در علاقه ها موجود است", ShadowToast.getTextOfLatestToast());
        click(R.id.ib_Home);
        PoemData.poemId = 0;
        pick("MenuFrag", 1);
        // One row although the poem was added twice, because the second add saved nothing.
        assertEquals(1, ((ListFragment) fragment("FavoritesFrag")).getListAdapter().getCount());
        pick("FavoritesFrag", 0);
        assertNotNull(fragment("ViewerFrag"));
        assertEquals(1001, PoemData.poemId);
        // Added while the viewer shows; back rebuilds the favorites list with a new query, after
        // which row 0 gives poem 1002.
        new FavoritesManager(app).addFavorite(1, 1002, "ترکیب بند شماره ۱");
        back();
        pick("FavoritesFrag", 0);
        assertEquals(1002, PoemData.poemId);
    }

    @Test
    public void searchListsJustThePoemsHoldingTheWord() {
        start();
        pick("MenuFrag", 2);
        // The word occurs in verses of two poems, each listed once.
        search("دل");
        assertEquals(2, ((ListFragment) fragment("SearchFrag")).getListAdapter().getCount());
        search("کشیدیم");
        assertEquals(1, ((ListFragment) fragment("SearchFrag")).getListAdapter().getCount());
        pick("SearchFrag", 0);
        assertEquals(1001, PoemData.poemId);
        back();
        search("ناموجود");
        assertEquals(0, ((ListFragment) fragment("SearchFrag")).getListAdapter().getCount());
    }

    @Test
    public void aboutShowsThePoetDescription() {
        start();
        pick("MenuFrag", 3);
        assertTrue(((TextView) fragment("AboutFrag").getView()).getText().toString().startsWith("وحشی بافقی\n\nکمال الدین وحشی بافقی"));
    }

    @Test
    public void settingsSwitchTurnsMusicAndFollowsMuteButton() {
        start();
        menu(R.id.ib_LeftMenu, 0);
        Switch musicSwitch = (Switch) fragment("SettingsFrag").getView();
        assertTrue(musicSwitch.isChecked());
        // setChecked fires the listener, which drives the service and stores the preference.
        musicSwitch.setChecked(false);
        assertFalse(music.isPlaying());
        assertFalse(musicPlay());
        musicSwitch.setChecked(true);
        assertTrue(music.isPlaying());
        assertTrue(musicPlay());
        click(R.id.ib_Mute);
        // The mute button also updates the open switch.
        assertFalse(musicSwitch.isChecked());
    }
}
