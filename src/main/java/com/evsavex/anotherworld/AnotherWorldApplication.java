/*
 * Application subclass that holds the game's process-wide settings and resource helpers. onCreate
 * stores itself in a static Context, gets the shared DeviceScreen, loads a properties resource and
 * then reads saved settings. Settings come last because pad defaults come from the DeviceScreen.
 * The fields mirror the "AnotherWorldPref" preferences: volume, difficulty and controlMod are
 * written through at once, while level, low-definition and pad values change only in memory until
 * their save method commits them. Drawable names are built from the DeviceScreen PNG prefix, plus
 * a language prefix for button images.
 */
package com.evsavex.anotherworld;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.util.Utils;
import com.evsavex.android.DeviceScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class AnotherWorldApplication extends MainApplication {
    /**
     * Assigned in onCreate and null before it runs.
     */
    private static Context context = null;
    public static final String PREFS_NAME = "AnotherWorldPref";
    /**
     * Volume levels run from 0 (mute) to 3; unsaved volume defaults to medium.
     */
    public static final int VOLUME_FULL = 3;
    public static final int VOLUME_LOW = 1;
    public static final int VOLUME_MEDIUM = 2;
    public static final int VOLUME_MUTE = 0;
    /**
     * Build.MODEL substrings for which saved pad positions are ignored.
     */
    private static String[] smEdgeDevicesnames = {"SM-G925", "SM-G928", "SM-G935"};
    private boolean bGameHasLaunchNextActivity;
    private boolean bIsInGame;
    private boolean bLowDef;
    private int controlMod;
    private int currentLevel;
    private DeviceScreen deviceScreen;
    private int difficulty;
    private Activity mainActivity = null;
    /**
     * Starts true, unlike the other launch flag, and changes only through its accessors.
     */
    private boolean bMainHasLaunchNextActivity = true;
    private MediaPlayer mediaPlayerMMMusic;
    private Properties properties = null;
    private int[] UnlockedLevel;
    private int pad1_x;
    private int pad1_y;
    private int pad2_x;
    private int pad2_y;
    private int volume;

    /**
     * Defaults in place before onCreate; initSettings overwrites them, and an unsaved bLowDef
     * becomes false there even though it starts true here.
     */
    public AnotherWorldApplication() {
        this.bIsInGame = false;
        this.currentLevel = 0;
        this.difficulty = 1;
        this.bLowDef = true;
        this.controlMod = 2;
        this.bGameHasLaunchNextActivity = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The DeviceScreen must exist before initSettings, which reads the pad defaults from it.
        this.deviceScreen = DeviceScreen.getInstance(this);
        initProperties();
        initSettings();
    }

    public final String getProperty(String key) {
        // Properties is created before loading, so after a missing resource or a failed load any
        // absent key yields "unknown".
        if (this.properties.containsKey(key)) {
            return this.properties.getProperty(key);
        }
        return "unknown";
    }

    public final void initProperties() {
        try {
            this.properties = new Properties();
            // The finally block closes the stream even when load throws; an IOException from load
            // or close is only logged, which keeps whatever was loaded.
            InputStream in = getResources().openRawResource(R.raw.game_standalone);
            try {
                this.properties.load(in);
            } finally {
                in.close();
            }
            System.out.println("The properties are now loaded");
            System.out.println("properties: " + this.properties);
        } catch (Resources.NotFoundException e) {
            System.err.println("Did not find raw resource: " + e);
        } catch (IOException e) {
            System.err.println("Failed to open microlog property file");
        }
    }

    /**
     * Rereads the stored value on every call and overwrites the cached field.
     */
    public final int getVolume() {
        this.volume = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getInt("volume", VOLUME_MEDIUM);
        return this.volume;
    }

    public final void setVolume(int v) {
        // The field changes before the write, so a failed commit still leaves the new value in
        // memory; commit writes synchronously on the calling thread.
        this.volume = v;
        synchronized (this) {
            try {
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putInt("volume", this.volume);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final int getVersionCode() {
        try {
            // A failed lookup returns 0, the same value as the missing "version" default in
            // initSettings, so saved pads would then be read, each falling back to the screen
            // default.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Utils.filterPackageInfo(packageInfo);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private final void initSettings() {
        boolean useDefaultPads = true;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        this.volume = settings.getInt("volume", VOLUME_MEDIUM);
        this.currentLevel = settings.getInt("currentLevel", 0);
        this.UnlockedLevel = new int[2];
        // With nothing saved, this gives 0 | 3 = 3 for the first entry and 0 for the second.
        this.UnlockedLevel[0] = settings.getInt("UnlockedLevel0", this.UnlockedLevel[0] | 3);
        this.UnlockedLevel[1] = settings.getInt("UnlockedLevel1", this.UnlockedLevel[1]);
        this.difficulty = settings.getInt("difficulty", 1);
        this.bLowDef = settings.getBoolean("bLowDef", false);
        this.controlMod = settings.getInt("controlMod", 2);
        // Saved pad positions are only reused for the same app version and non-edge screens
        if (getVersionCode() == settings.getInt("version", 0) && !isSMEdgeDevice()) {
            useDefaultPads = false;
        }
        // After an app update the stored version differs, so positions come from DeviceScreen
        // until savePadSettings stores the new version.
        if (useDefaultPads) {
            this.pad1_x = this.deviceScreen.getPad1X();
            this.pad1_y = this.deviceScreen.getPad1Y();
            this.pad2_x = this.deviceScreen.getPad2X();
            this.pad2_y = this.deviceScreen.getPad2Y();
            return;
        }
        // Each key falls back to its screen default on its own.
        this.pad1_x = settings.getInt("pad1_x", this.deviceScreen.getPad1X());
        this.pad1_y = settings.getInt("pad1_y", this.deviceScreen.getPad1Y());
        this.pad2_x = settings.getInt("pad2_x", this.deviceScreen.getPad2X());
        this.pad2_y = settings.getInt("pad2_y", this.deviceScreen.getPad2Y());
    }

    public final void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public final Activity getMainActivity() {
        return this.mainActivity;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public boolean getbIsInGame() {
        return this.bIsInGame;
    }

    public void setbIsInGame(boolean bIsInGame) {
        this.bIsInGame = bIsInGame;
    }

    public int getCurrentLevel() {
        return this.currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    /**
     * Level changes made through the setters stay in memory only until this runs; UnlockedLevel
     * needs at least two entries.
     */
    public final void saveLevelSettings() {
        synchronized (this) {
            try {
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putInt("currentLevel", this.currentLevel);
                editor.putInt("UnlockedLevel0", this.UnlockedLevel[0]);
                editor.putInt("UnlockedLevel1", this.UnlockedLevel[1]);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int[] getUnlockedLevel() {
        // Returns the stored array itself, so a caller's writes to it change what
        // saveLevelSettings persists.
        return this.UnlockedLevel;
    }

    public void setUnlockedLevel(int[] unlockedLevel) {
        // Keeps the caller's array reference rather than a copy.
        this.UnlockedLevel = unlockedLevel;
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    public void setDifficulty(int _difficulty) {
        synchronized (this) {
            try {
                // The field is assigned inside the lock, and the change is committed at once.
                this.difficulty = _difficulty;
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putInt("difficulty", this.difficulty);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getbLowDef() {
        return this.bLowDef;
    }

    public void setbLowDef(boolean bLowDef) {
        // Memory only; saveLowDefSettings persists it.
        this.bLowDef = bLowDef;
    }

    public final void saveLowDefSettings() {
        synchronized (this) {
            try {
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putBoolean("bLowDef", this.bLowDef);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getcontrolMod() {
        return this.controlMod;
    }

    public void setcontrolMod(int _controlMod) {
        synchronized (this) {
            try {
                this.controlMod = _controlMod;
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putInt("controlMod", this.controlMod);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public MediaPlayer getMediaPlayerMMMusic() {
        return this.mediaPlayerMMMusic;
    }

    public void setMediaPlayerMMMusic(MediaPlayer mediaPlayerMMMusic) {
        this.mediaPlayerMMMusic = mediaPlayerMMMusic;
    }

    public int getPad1_x() {
        return this.pad1_x;
    }

    public int getPad1_y() {
        return this.pad1_y;
    }

    public void setPad1(int pad1_x, int pad1_y) {
        // Memory only; savePadSettings persists both pads.
        this.pad1_x = pad1_x;
        this.pad1_y = pad1_y;
    }

    public int getPad2_x() {
        return this.pad2_x;
    }

    public int getPad2_y() {
        return this.pad2_y;
    }

    public void setPad2(int pad2_x, int pad2_y) {
        this.pad2_x = pad2_x;
        this.pad2_y = pad2_y;
    }

    public final void savePadSettings() {
        synchronized (this) {
            try {
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                // The current version code is stored with the positions so initSettings reuses
                // them only under the same version.
                editor.putInt("version", getVersionCode());
                editor.putInt("pad1_x", this.pad1_x);
                editor.putInt("pad1_y", this.pad1_y);
                editor.putInt("pad2_x", this.pad2_x);
                editor.putInt("pad2_y", this.pad2_y);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPersonalBackground(View view, String wallpaper) {
        // With row 1 and "bg" the name is "com.evsavex.anotherworld:drawable/w800_bg";
        // getIdentifier returns 0 when no such resource exists.
        String pathName = this.deviceScreen.getPNGPath() + wallpaper;
        view.setBackgroundResource(getResources().getIdentifier(pathName, null, null));
    }

    private String getLangPath() {
        // Maps the language code to an asset prefix, with German as "ge_" and Spanish as "sp_";
        // any other language falls back to "en_".
        String lang = Locale.getDefault().getLanguage();
        if (lang == null) {
            return "en_";
        }
        if (lang.compareTo("fr") == 0) {
            return "fr_";
        }
        if (lang.compareTo("de") == 0) {
            return "ge_";
        }
        if (lang.compareTo("es") == 0) {
            return "sp_";
        }
        if (lang.compareTo("it") == 0) {
            return "it_";
        }
        return "en_";
    }

    public void setPersonalSrc(ImageButton button, String wallpaper) {
        // Only the first "en_" is replaced, so with French "en_play" resolves to the w800_fr_play
        // drawable on row 1; names without "en_" are used unchanged.
        String pathName = this.deviceScreen.getPNGPath() + wallpaper.replaceFirst("en_", getLangPath());
        button.setImageResource(getResources().getIdentifier(pathName, null, null));
    }

    public boolean getbGameHasLaunchNextActivity() {
        return this.bGameHasLaunchNextActivity;
    }

    public void setbGameHasLaunchNextActivity(boolean bGameHasLaunchNextActivity) {
        this.bGameHasLaunchNextActivity = bGameHasLaunchNextActivity;
    }

    public boolean getbMainHasLaunchNextActivity() {
        return this.bMainHasLaunchNextActivity;
    }

    public void setbMainHasLaunchNextActivity(boolean b) {
        this.bMainHasLaunchNextActivity = b;
    }

    private boolean isSMEdgeDevice() {
        String model = Build.MODEL;
        for (int i = 0; i < smEdgeDevicesnames.length; i++) {
            // This is a substring match, so "SM-G925F" matches the "SM-G925" entry.
            if (model.contains(smEdgeDevicesnames[i])) {
                return true;
            }
        }
        return false;
    }

    public void SetToImmersiveMode(Activity activity) {
        // The sticky immersive flags hide the status and navigation bars and let content lay out
        // behind them; swiping brings the bars back only for a short time.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
