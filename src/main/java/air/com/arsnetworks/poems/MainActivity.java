/*
 * Hosts the poem reader: a single activity swaps full-screen fragments in one container and drives
 * a bound background-music service, toolbar popup menus and a banner ad. onCreate only starts
 * LoadTask. LoadTask prepares the database off the UI thread, then builds the layout, wires the
 * buttons, seeds the static PoemData fields with the first poem and binds the music service.
 * Fragments, the fragment manager and the music flags are static, so other classes reach them
 * through MainActivity and they outlive any one activity instance. showFragment must not run
 * before LoadTask has set fragmentManager.
 */
package air.com.arsnetworks.poems;

import air.com.arsnetworks.poems.utils.BackgroundMusicService;
import air.com.arsnetworks.poems.utils.DatabaseHelper;
import air.com.arsnetworks.poems.utils.FavoritesManager;
import air.com.arsnetworks.poems.vahshi.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only in LoadTask.onPostExecute, so showFragment and onBackPressed throw a
     * NullPointerException if they run earlier.
     */
    public static FragmentManager fragmentManager;

    /**
     * One shared instance of each screen is reused on every navigation, so arguments set on it
     * persist until replaced.
     */
    public static Fragment menuFragment = new MenuFragment();
    public static Fragment poemListFragment = new PoemListFragment();
    public static Fragment categoryFragment = new CategoryFragment();
    public static Fragment favoritesFragment = new FavoritesFragment();
    public static Fragment poemData = new PoemData();
    public static Fragment viewerFragment = new ViewerFragment();
    public static Fragment aboutFragment = new AboutFragment();
    public static Fragment searchFragment = new SearchFragment();
    public static Fragment settingsFragment = new SettingsFragment();

    public static long currentPoemId = 0;
    public static boolean backPressedExit = false;
    private static String appVersion;

    private ProgressDialog progressDialog;
    private DatabaseHelper databaseHelper;
    private AdView adView;
    /**
     * Static, so onDestroy must reset it; otherwise a new activity instance would start with stale
     * values.
     */
    static boolean musicBound = false;
    static boolean musicPlaying = false;
    /**
     * Filled in by onServiceConnected; every music call is guarded by musicBound plus a null
     * check.
     */
    private static BackgroundMusicService musicService;
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BackgroundMusicService.LocalBinder binder = (BackgroundMusicService.LocalBinder) service;
            musicService = binder.getService();
            musicBound = true;
            // Applies the saved "musicPlay" preference once the service is reachable; it defaults
            // to true, so music starts on first launch.
            setMusicPlaying(MainActivity.this, PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext()).getBoolean("musicPlay", true));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    private ImageButton rightMenuButton;
    private ImageButton muteButton;
    private ImageButton leftMenuButton;

    /**
     * Replaces whatever is in R.id.container with f under the given tag, which lets later code
     * find it with findFragmentByTag (for example "MenuFrag" and "SettingsFrag"). When b is null
     * the fragment keeps the arguments it already had.
     */
    public static void showFragment(Fragment f, Bundle b, boolean animated, boolean addtobackstack, String tag) {
        if(b != null)
            f.setArguments(b);
        FragmentTransaction t = fragmentManager.beginTransaction();
        if(animated)
            t.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        t.replace(R.id.container, f, tag);
        // Only back-stacked transactions can be undone by popBackStack in onBackPressed; the first
        // menu screen is shown without it and so acts as the root.
        if(addtobackstack)
            t.addToBackStack(null);
        t.commit();
    }

    public static void muteMusic(AppCompatActivity ctx) {
        if(musicBound && musicService != null) {
            musicService.loadMusic();
            ((MainActivity) ctx).muteButton.setImageResource(R.drawable.ic_volume_off_white);
            musicPlaying = true;
        }
    }

    /**
     * Only acts once the service is bound. Turning on is skipped when musicPlaying is already
     * true; turning off always rewinds the track and clears the flag, even if it was already off.
     * The mute icon is switched to match, which requires ctx to be a MainActivity.
     */
    public static void setMusicPlaying(AppCompatActivity ctx, boolean playing) {
        if(musicBound && musicService != null) {
            if(playing) {
                if(!musicPlaying) {
                    musicService.resumeMusic();
                    ((MainActivity) ctx).muteButton.setImageResource(R.drawable.ic_volume_up_white);
                    musicPlaying = true;
                }
            } else {
                musicService.rewindMusic();
                ((MainActivity) ctx).muteButton.setImageResource(R.drawable.ic_volume_off_white);
                musicPlaying = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The menu screen is the home screen: when it is visible, back asks for confirmation and
        // the positive button finishes the activity; otherwise back only pops one back-stack
        // entry.
        Fragment fragment = fragmentManager.findFragmentByTag("MenuFrag");
        if(fragment == null || !fragment.isVisible()) {
            // Static flag set before the pop so other classes can read it after the pop.
            backPressedExit = true;
            fragmentManager.popBackStack();
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("خروج از برنامه")
                    .setMessage("آیا مایل به خروج از برنامه هستید؟")
                    .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton("خیر", null)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Makes the hardware volume keys adjust the music stream, which the background music plays
        // on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The layout is not set here; LoadTask.onPostExecute sets it once the database is ready.
        new LoadTask().execute();
    }

    @Override
    protected void onDestroy() {
        // Unbinding alone would leave the service running because it was also started with
        // startService, so it is stopped explicitly. The static flags are reset for the next
        // activity instance.
        if(musicBound && musicService != null) {
            unbindService(musicConnection);
            musicBound = false;
            musicPlaying = false;
            Intent musicIntent = new Intent(this, BackgroundMusicService.class);
            stopService(musicIntent);
        }
        if(adView != null) {
            // The listener is cleared first so no ad callback reaches this activity after it is
            // destroyed.
            adView.setAdListener(null);
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing leaves musicPlaying unchanged, so onResume can tell whether the user had music
        // on before the activity went to the background.
        if(musicBound && musicService != null) {
            musicService.pauseMusic();
        }
        if(adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(musicBound && musicService != null) {
            if(musicPlaying)
                musicService.resumeMusic();
        }
        if(adView != null)
            adView.resume();
    }

    /**
     * Inner (non-static) task so its callbacks can use the activity's fields. onPreExecute and
     * onPostExecute run on the UI thread and doInBackground on a worker thread.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            databaseHelper = new DatabaseHelper(MainActivity.this);
            // The free-space check and the progress dialog apply only when the database file is
            // not there yet.
            if(!databaseHelper.databaseExists()) {
                // Usable bytes are turned into whole megabytes by integer division before the
                // comparison; for example 5,767,168 bytes becomes 5632 KB and then 5 MB.
                if (Environment.getDataDirectory().getUsableSpace() / 1024 / 1024 < BuildConfig.DB_REQ_SPACE) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                            .setTitle("خطا")
                            .setMessage("فضای خالی کافی برای اجرای برنامه موجود نیست. (3Mb)\nپس از بررسی برنامه را دوباره اجرا کنید.")
                            .setCancelable(false)
                            .setPositiveButton("خروج", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.finish();
                                }
                            }).show();
                    // A cancelled AsyncTask does not call onPostExecute, so the layout is never
                    // built and only the exit dialog remains.
                    cancel(true);
                } else {
                    // Not cancelable, so the user cannot dismiss it; onPostExecute closes it at
                    // the very end.
                    progressDialog = ProgressDialog.show(MainActivity.this, "در حال اجرا...", "در حال پردازش اطلاعات، لطفاً صبر کنید...", false, false);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Creates a fresh helper on the worker thread; this replaces the one from onPreExecute
            // and is later closed in onPostExecute.
            databaseHelper = new DatabaseHelper(MainActivity.this);
            try {
                databaseHelper.copyDatabase();
            } catch (IOException e) {
                // An IOException is rethrown as an Error, which ends the app instead of continuing
                // without a database.
                throw new Error("Unable to create database.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setContentView(R.layout.activity_main);

            if(!"_none_.dat".equals("_none_.dat")) {
                File oldDatabase = MainActivity.this.getDatabasePath("_none_.dat");
                if (oldDatabase.exists() && !oldDatabase.delete())
                    Log.v(getClass().getName(), "Old DB delete failed!");
            }

            // From here on showFragment can be used; the menu is shown without a back-stack entry
            // so it stays at the bottom.
            fragmentManager = getSupportFragmentManager();
            showFragment(menuFragment, null, true, false, "MenuFrag");

            rightMenuButton = (ImageButton) findViewById(R.id.ib_RightMenu);
            rightMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightMenuButton.setSelected(true);
                    PopupMenu popup = new PopupMenu(MainActivity.this, rightMenuButton);
                    popup.inflate(R.menu.main_right);
                    // Force the popup to show the item icons
                    try {
                        // Reads PopupMenu's private mPopup helper and calls its
                        // setForceShowIcon(true) so the menu items show their icons. If any
                        // reflective step throws, this click handler returns before the popup is
                        // shown.
                        Field field = PopupMenu.class.getDeclaredField("mPopup");
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = menuPopupHelper.getClass();
                        Method setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                    } catch (Exception e) {
                        return;
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_about:
                                    Intent intentAbout = new Intent(MainActivity.this, AboutActivity.class);
                                    startActivity(intentAbout);
                                    return true;
                                case R.id.action_lfsite:
                                    Intent intentLF = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example"));
                                    startActivity(intentLF);
                                    return true;
                                case R.id.action_arssite:
                                    Intent intentARS = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
                                    startActivity(intentARS);
                                    return true;
                                case R.id.action_ourapps:
                                    // The store and news pages get the English app name and
                                    // appVersion as query parameters; appVersion is set later in
                                    // onPostExecute but always before any click can happen.
                                    Intent intentOurapps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.publisher.example/ourapps.php?App=" + getString(R.string.app_name_en) + "&UDID=0&Lang=Fa&Ver=" + appVersion + "&Dev=Android"));
                                    startActivity(intentOurapps);
                                    return true;
                                case R.id.action_news:
                                    Intent intentNews = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.publisher.example/news.php?App=" + getString(R.string.app_name_en) + "&UDID=0&Lang=Fa&Ver=" + appVersion + "&Dev=Android"));
                                    startActivity(intentNews);
                                    return true;
                                case R.id.action_email:
                                    // The body carries the OS release, SDK level, model and
                                    // product so that support mails include device details.
                                    String emailBody = "App: " + getString(R.string.app_name_en);
                                    emailBody += "\nOS Version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
                                    emailBody += "\nModel (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    // The message/rfc822 type limits the chooser to mail clients;
                                    // if no activity can handle it, the catch below shows a toast
                                    // instead of crashing.
                                    emailIntent.setType("message/rfc822");
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@publisher.example"});
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (Ver:" + appVersion + ")");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "یادداشت\n\n\n_________________________________\n" + emailBody);
                                    try {
                                        startActivity(Intent.createChooser(emailIntent, "ارسال ایمیل"));
                                    } catch (android.content.ActivityNotFoundException ex) {
                                        Toast.makeText(MainActivity.this, "برنامه ای برای ارسال ایمیل روی دستگاه یافت نشد", Toast.LENGTH_SHORT).show();
                                    }
                                    return true;
                                case R.id.action_exit:
                                    MainActivity.this.finish();
                                    return true;
                            }
                            return false;
                        }
                    });
                    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            rightMenuButton.setSelected(false);
                        }
                    });
                    popup.show();
                }
            });

            muteButton = (ImageButton) findViewById(R.id.ib_Mute);
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles playback, saves the new state under the same key that
                    // onServiceConnected reads, and refreshes an open settings screen so its
                    // display matches.
                    setMusicPlaying(MainActivity.this, !musicPlaying);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("musicPlay", musicPlaying).apply();
                    SettingsFragment sf = (SettingsFragment)fragmentManager.findFragmentByTag("SettingsFrag");
                    if(sf != null)
                        sf.refreshSettings();
                }
            });

            ImageButton homeButton = (ImageButton) findViewById(R.id.ib_Home);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops every back-stack entry, then shows the menu again with a back-stack
                    // entry, so back from here leads to the confirmation dialog while the menu is
                    // visible.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    showFragment(menuFragment, null, true, true, "MenuFrag");
                }
            });

            leftMenuButton = (ImageButton) findViewById(R.id.ib_LeftMenu);
            leftMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftMenuButton.setSelected(true);
                    PopupMenu popup = new PopupMenu(MainActivity.this, leftMenuButton);
                    popup.inflate(R.menu.main_left);
                    // Force the popup to show the item icons
                    try {
                        Field field = PopupMenu.class.getDeclaredField("mPopup");
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = menuPopupHelper.getClass();
                        Method setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                    } catch (Exception e) {
                        return;
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_settings:
                                    showFragment(settingsFragment, null, true, true, "SettingsFrag");
                                    return true;
                                case R.id.action_addfav:
                                    FavoritesManager fm = new FavoritesManager(MainActivity.this.getApplicationContext());
                                    // Checked by PoemData.poemId, so a poem already in the
                                    // favorites is not added twice; the manager is closed on both
                                    // paths.
                                    if(fm.isFavorite(PoemData.poemId))
                                        Toast.makeText(getApplicationContext(), "در علاقه ها موجود است", Toast.LENGTH_LONG).show();
                                    else {
                                        fm.addFavorite(currentPoemId, PoemData.poemId, PoemData.poemTitle);
                                        Toast.makeText(getApplicationContext(), "به علاقه ها اضافه شد", Toast.LENGTH_LONG).show();
                                    }
                                    fm.close();
                                    return true;
                                case R.id.action_copy:
                                    // Before Honeycomb only the older text-based clipboard service
                                    // exists; newer versions use ClipData with the app name as the
                                    // label.
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(PoemData.poemText);
                                    } else {
                                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        android.content.ClipData clip = android.content.ClipData.newPlainText(getString(R.string.app_name), PoemData.poemText);
                                        clipboard.setPrimaryClip(clip);
                                    }
                                    Toast.makeText(getApplicationContext(), "در حافظه کپی شد", Toast.LENGTH_LONG).show();
                                    return true;
                                case R.id.action_share:
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    // The shared text is the current poem followed by a credit
                                    // line and the two store links taken from resources.
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, PoemData.poemText + "\n\nتولید شده توسط نرم افزار " + getString(R.string.app_name)
                                            + "\nPlayStore: " + getString(R.string.play_store)
                                            + "\niTunes: " + getString(R.string.itunes));
                                    sendIntent.setType("text/plain");
                                    MainActivity.this.startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.btn_share_caption)));
                                    return true;
                            }
                            return false;
                        }
                    });
                    popup.show();
                    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

                        @Override
                        public void onDismiss(PopupMenu menu) {
                            leftMenuButton.setSelected(false);
                        }
                    });
                }
            });

            PackageInfo pInfo = null;
            try {
                // If the package lookup fails, the version falls back to "1.0" so the menu links
                // and the email subject still get a value.
                pInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(pInfo != null)
                appVersion = pInfo.versionName;
            else
                appVersion = "1.0";

            // Seeds PoemData with the first poem so the copy, share and favorite actions have
            // content before the user opens any poem.
            currentPoemId = databaseHelper.getFirstPoemId();
            PoemData.poemId = currentPoemId;
            PoemData.poemTitle = databaseHelper.getPoemTitle(currentPoemId);
            PoemData.poemText = databaseHelper.getPoemText(currentPoemId);
            Bundle b = new Bundle();
            // The first category id is passed in advance, so the category screen opens on it when
            // it is first shown.
            b.putLong("catID", databaseHelper.getFirstCategoryId());
            categoryFragment.setArguments(b);
            if(databaseHelper != null) {
                databaseHelper.close();
                databaseHelper = null;
            }

            adView = (AdView) findViewById(R.id.adView);
            // The banner stays hidden until an ad loads and is hidden again if loading fails, so
            // no empty space remains when there is no ad.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            Intent musicIntent = new Intent(MainActivity.this, BackgroundMusicService.class);
            // Starting the service before binding keeps it alive independently of the binding
            // until onDestroy stops it; the binding then triggers onServiceConnected.
            startService(musicIntent);
            bindService(musicIntent, musicConnection, Context.BIND_AUTO_CREATE);

            // The dialog exists only on the first run, when the database had to be prepared;
            // otherwise progressDialog is still null.
            if(progressDialog != null)
                progressDialog.dismiss();
        }
    }
}
