/*
 * Hosts a native game in a fullscreen activity. A static initializer reads the processor line of
 * /proc/cpuinfo and loads one of two native libraries. onCreate wires up a GL surface view, a
 * telephony listener, a wake lock and a sensor manager, and the lifecycle and key callbacks
 * forward events to native methods. Most state sits in static fields, so the public static helpers
 * (device probing, language and texture queries, wifi, browser, orientation) work without an
 * activity reference, but many of them dereference instance, which onCreate sets. onPause blocks
 * until native code allows interruption, and Exit sets a flag that makes onDestroy kill the
 * process.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftTTHP.DRM.Gloft.GloftDRM;
import com.solsatra.android.GAND.GloftTTHP.GLUtils.Device;
import com.solsatra.android.GAND.GloftTTHP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftTTHP.installer.GameInstaller;
import com.solsatra.android.GAND.GloftTTHP.installer.utils.Tracking;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.Locale;

/**
 * Registers itself as a surface holder callback and a global layout listener only when the gamepad
 * check in onCreate passes; all four of those callbacks take no action.
 */
public class Game extends Activity implements SurfaceHolder.Callback, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Static so the static helpers can test it; Exit sets it to null, after which
     * setCurrentContext returns false and showProcessInfo does nothing.
     */
    private static GameGLSurfaceView glSurfaceView = null;
    private static GameSensorMgr sensorMgr = null;
    public static Game instance = null;
    private static WifiManager wifiManager = null;
    private static TelephonyManager telephonyManager = null;
    private static boolean pendingFlag = false;
    /**
     * model, manufacturer and product hold lower-cased copies of the Build strings and stay empty
     * until GetPhoneInfo or isSupportGamePad fills them; every substring check below then returns
     * its default (0 or false) because indexOf of any listed substring in an empty string is -1.
     */
    private static String model = "";
    private static String manufacturer = "";
    private static String product = "";
    private static String cpuName = "";
    private static float bogoMips = 0;
    private static float cpuMaxFreq = 0;
    private static String glRenderer = "";
    /**
     * Stays 0 unless GetPhoneInfo finds one of the three compression extensions, which set 1, 2 or
     * 3.
     */
    private static int textureCompressFormat = 0;
    private static String deviceId = "";
    private static String country = "";
    private static String deviceName = "";
    private static String osVersion = "";
    public static String versionName = "";
    /**
     * True only while onPause runs, from before the native interrupt wait until its last line.
     */
    public static boolean pausing = false;
    /**
     * Set false in onCreate; when true, onResume skips resuming the surface view.
     */
    private static boolean skipResume = false;
    public static String pendingMessage = null;
    public static boolean gamepadActive = false;
    /**
     * Set by Exit; onDestroy kills the process only when this is true.
     */
    private static boolean exitRequested = false;
    public static boolean notified = false;
    /**
     * A value of 2 makes onResume send the app back to the background instead of fetching the wifi
     * manager again.
     */
    static int resumeState = 0;
    private AudioManager audioManager;
    private boolean musicWasActive = false;
    /**
     * Created in onCreate; keepScreenOn is the only code that acquires or releases it.
     */
    private static PowerManager.WakeLock wakeLock;
    private static boolean enabled = true;
    private static int hintCode = 0;
    private static int igpMode = 0;
    /**
     * Holds a stream only while getResourceFull reads, and is reset to null afterwards.
     */
    private static InputStream rawResourceStream;
    private static Resources resources;
    private static GloftDRM drm = null;
    private static Device device = null;
    /**
     * Makes onUserInteraction attempt the touchpad setup once per activity instance.
     */
    private boolean touchpadChecked = false;
    /**
     * Registered for call-state events in onCreate and detached in Exit and onDestroy by listening
     * with no events.
     */
    private PhoneStateListener phoneListener = new GamePhoneStateListener(this);
    /**
     * Registered in onResume and unregistered in onPause; the calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private BroadcastReceiver batteryReceiver = new GameBatteryReceiver(this);

    static {
        // Runs once, when the class loads, before any native method can be called. The last line
        // starting with Processor decides: a value containing ARMv6 loads android1, and any other
        // value, or no such line, loads android. For example, "Processor : ARMv6-compatible rev 7"
        // yields "ARMv6-compatible rev 7" and therefore android1.
        try {
            FileReader fileReader = new FileReader(new File("/proc/cpuinfo"));
            LineNumberReader lineReader = new LineNumberReader(fileReader);
            String processorName = "";

            while (true) {
                String line = lineReader.readLine();
                if (line == null) {
                    break;
                }

                // indexOf == 0 means the line begins with the key; the value is everything after
                // the first colon, trimmed.
                if (line.indexOf("Processor") == 0) {
                    processorName = line.substring(line.indexOf(":") + 1).trim();
                }
            }

            lineReader.close();
            fileReader.close();

            if (processorName.contains("ARMv6")) {
                System.loadLibrary("android1");
            } else {
                System.loadLibrary("android");
            }
        } catch (UnsatisfiedLinkError err) {
            Log.e("GAME", "native code library failed to load.\n" + err + " android");
            err.printStackTrace();
        } catch (IOException e) {
            Log.e("GAME", e.getMessage());
        }
    }

    /**
     * Returns 1 when the cached model contains any of the four listed substrings, otherwise 0;
     * before model is filled it always returns 0.
     */
    public static int DisablePlaylist() {
        return (model.indexOf("sgh-t959") != -1) || (model.indexOf("gt-i9000") != -1) ||
                (model.indexOf("sc-02b") != -1) || (model.indexOf("shw-m110s") != -1)
                ? 1 : 0;
    }

    /**
     * Order matters: the task goes to the background, sensors and the phone listener are detached,
     * static references are cleared, the activity is finished, and then exitRequested is set.
     * finish only schedules destruction, so onDestroy still sees the flag. instance must be
     * non-null.
     */
    public static void Exit() {
        sendAppToBackground();

        if (sensorMgr != null) {
            sensorMgr.unregisterSensors();
        }

        wifiManager = null;

        // Exceptions from detaching the listener are swallowed so the rest of the teardown still
        // runs.
        try {
            if (telephonyManager != null) {
                telephonyManager.listen(instance.phoneListener, 0);
            }
        } catch (Exception e) {
            ;
        }

        glSurfaceView = null;
        telephonyManager = null;
        instance.finish();
        exitRequested = true;
    }

    public static long GetCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Holds the value GetPhoneInfo parsed from cpuinfo_max_freq, or 0 before that call.
     */
    public static float GetPhoneCPUFreq() {
        return cpuMaxFreq;
    }

    public static String GetPhoneCPUName() {
        return cpuName;


    }

    public static String GetPhoneGPUName() {
        return glRenderer;
    }

    /**
     * Fills the static device fields and logs CPU, memory and GL details. The GL queries run only
     * when the surface view exists, and glGetString needs a current GL context on the calling
     * thread. Each file read has its own try block, so a failing read is logged and the later
     * reads still run.
     */
    public static void GetPhoneInfo() {
        Log.i("GAME", "GetPhoneInfo");

        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
        }

        country = Locale.getDefault().getCountry();
        deviceName = Build.MANUFACTURER + "_" + Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        if (glSurfaceView != null) {
            try {
                glRenderer = android.opengl.GLES10.glGetString(android.opengl.GLES10.GL_RENDERER);
                Log.i("GAME", "GL_RENDERER: " + glRenderer);
                String vendor = android.opengl.GLES10.glGetString(android.opengl.GLES10.GL_VENDOR);
                Log.i("GAME", "GL_VENDOR: " + vendor);
                String version = android.opengl.GLES10.glGetString(android.opengl.GLES10.GL_VERSION);
                Log.i("GAME", "GL_VERSION: " + version);
                String extensions = android.opengl.GLES10.glGetString(android.opengl.GLES10.GL_EXTENSIONS);
                Log.i("GAME", extensions);

                // Find a supported Texture Compress method
                if (extensions.indexOf("GL_IMG_texture_compression_pvrtc", 0) >= 0) {
                    Log.i("GAME", "Using PVR compress");
                    textureCompressFormat = 1;
                } else if (extensions.indexOf("GL_AMD_compressed_ATC_texture", 0) >= 0) {
                    Log.i("GAME", "Using ATC compress");
                    textureCompressFormat = 2;
                } else if (extensions.indexOf("GL_EXT_texture_compression_dxt1", 0) >= 0) {
                    Log.i("GAME", "Using DXT compress");
                    textureCompressFormat = 3;
                } else {
                    Log.e("GAME", "Using Unknown compress");
                }
            } catch (Exception e) {

                Log.e("GAME", "GetPhoneTextureCompress Error " + e.getMessage());
            }
        }

        manufacturer = Build.MANUFACTURER.toLowerCase();
        Log.i("GAME", "Manufacturer: " + manufacturer);

        model = Build.MODEL.toLowerCase();
        Log.i("GAME", "Model: " + model);

        product = Build.PRODUCT.toLowerCase();
        Log.i("GAME", "Device: " + Build.DEVICE);

        try {
            // Get CPU
            FileReader cpuInfoFileReader = new FileReader(new File("/proc/cpuinfo"));
            LineNumberReader cpuInfoReader = new LineNumberReader(cpuInfoFileReader);

            while (true) {
                String line = cpuInfoReader.readLine();
                if (line == null) {
                    break;
                }

                if (line.indexOf("Processor") == 0) {
                    cpuName = line.substring(line.indexOf(":") + 1).trim();
                    Log.i("GAME", "CPU: " + cpuName);
                } else if (line.indexOf("BogoMIPS") == 0) {
                    bogoMips = Float.valueOf(line.substring(line.indexOf(":") + 1).trim()).floatValue();
                    Log.i("GAME", "BogoMIPS: " + bogoMips);
                }
            }

            cpuInfoReader.close();
            cpuInfoFileReader.close();
        } catch (IOException e) {
            Log.e("GAME", e.getMessage());
        }

        try {
            // The current and minimum frequencies are only logged; only the maximum is stored.
            FileReader cpuFreqFileReader = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
            LineNumberReader cpuFreqReader = new LineNumberReader(cpuFreqFileReader);

            Log.i("GAME", "scaling_cur_freq: " + cpuFreqReader.readLine());

            cpuFreqReader.close();
            cpuFreqFileReader.close();
        } catch (IOException e) {
            Log.e("GAME", e.getMessage());
        }

        try {
            FileReader cpuFreqFileReader = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
            LineNumberReader cpuFreqReader = new LineNumberReader(cpuFreqFileReader);

            Log.i("GAME", "cpuinfo_min_freq: " + cpuFreqReader.readLine());

            cpuFreqReader.close();
            cpuFreqFileReader.close();
        } catch (IOException e) {
            Log.e("GAME", e.getMessage());
        }

        try {
            FileReader cpuFreqFileReader = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            LineNumberReader cpuFreqReader = new LineNumberReader(cpuFreqFileReader);

            cpuMaxFreq = Float.valueOf(cpuFreqReader.readLine().trim());
            Log.i("GAME", "cpuinfo_max_freq: " + cpuMaxFreq);

            cpuFreqReader.close();
            cpuFreqFileReader.close();
        } catch (IOException e) {
            Log.e("GAME", e.getMessage());
        }

        try {
            // Every meminfo line is logged unchanged and nothing is stored.
            FileReader memInfoFileReader = new FileReader(new File("/proc/meminfo"));
            LineNumberReader memInfoReader = new LineNumberReader(memInfoFileReader);

            while (true) {
                String line = memInfoReader.readLine();
                if (line == null) {
                    break;
                }

                Log.i("GAME", line);
            }

            memInfoReader.close();
            memInfoFileReader.close();
        } catch (IOException e) {
            Log.e("GAME", e.getMessage());
        }
    }

    /**
     * Maps the default locale's three-letter ISO 639-2 code to an index. Unlisted codes fall back
     * to 0, the same as eng, kor and jpn. For example, a German locale gives deu and returns 4,
     * and spa returns 2. The values 6 and 7 are never returned.
     */
    public static int GetPhoneLanguage() {
        String currentLang = Locale.getDefault().getISO3Language();

        Log.i("GAME", "------- GetPhoneLanguage currentLang=" + currentLang);
        int langIdx = 0;

        if (currentLang.equals("eng") || currentLang.equals("kor") || currentLang.equals("jpn")) {
            langIdx = 0;
        } else if (currentLang.equals("fra")) {
            langIdx = 1;
        } else if (currentLang.equals("deu")) {
            langIdx = 4;
        } else if (currentLang.equals("ita")) {
            langIdx = 3;
        } else if (currentLang.equals("spa")) {
            langIdx = 2;
        } else if (currentLang.equals("bra") || currentLang.equals("por")) {
            langIdx = 5;
        } else if (currentLang.equals("zho")) {
            langIdx = 8;
        } else if (currentLang.equals("rus")) {
            langIdx = 9;
        }

        Log.i("GAME", "------- GetPhoneLanguage langIdx=" + langIdx);
        return langIdx;
    }

    public static String GetPhoneManufacturer() {
        return manufacturer;
    }

    public static String GetPhoneModel() {
        return model;
    }

    public static int GetTextureFormat() {
        Log.i("GAME", "GetTextureCompress " + textureCompressFormat);
        return textureCompressFormat;
    }

    public static int IsPlayingVideoDone() {
        return GameRenderer.IsPlayingVideoDone();
    }

    /**
     * Starts the home screen through GameRenderer.context rather than pausing anything directly;
     * the system then pauses this activity as it leaves the foreground.
     */
    public static void Pause() {
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent = localIntent.addCategory(Intent.CATEGORY_HOME);
        GameRenderer.context.startActivity(localIntent);
    }

    public static void PrintDebug(String arg) {
        Log.i("GAME", arg);
    }

    /**
     * Acts only above API level 8, because the reverse-landscape constant exists from API 9. An
     * orient of 0 selects landscape and any other value selects reverse landscape. The
     * getRequestedOrientation result is discarded.
     */
    public static void SetScreenOrientation(int orient) {
        if (Build.VERSION.SDK_INT > 8) {
            int orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            if (orient == 0) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            instance.setRequestedOrientation(orientation);
            instance.getRequestedOrientation();
        }
    }

    public static void SetVideoFile(String path) {
        Log.i("GAME", "SetVideoFile " + path);
        GameRenderer.SetVideoFile(path);
    }

    /**
     * Needs instance; initializes Tracking with the telephony service before recording the launch.
     */
    public static void d() {
        Tracking.init((TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE));
        Tracking.onLaunchGame();
    }

    public static Activity da() {
        if (instance == null) {
            Log.i("GAME", "Fatal Error Game Instance null");
        }
        return instance;
    }

    /**
     * Returns the bytes of the igli raw resource, or Device's default bytes when getResourceFull
     * returns null. If resources has not been set yet, the dereference fails inside
     * getResourceFull's catch block, which returns null, so the fallback is used.
     */
    public static byte[] db() {
        byte[] fallbackBytes = Device.getDefaultBytes();
        byte[] igliBytes = getResourceFull(R.raw.igli);
        return (igliBytes != null ? igliBytes : fallbackBytes);
    }

    /**
     * Creates the GloftDRM helper on first use from instance. If getDrmString throws, the default
     * bytes are returned; otherwise the string is encoded with the platform default charset.
     */
    public static byte[] dc() {
        if (drm == null) {
            drm = new GloftDRM(instance);
        }

        byte[] drmBytes = Device.getDefaultBytes();
        try {
            drmBytes = drm.getDrmString().getBytes();
        } catch (Exception e) {
            Log.i("GAME", e.toString());
        }
        return drmBytes;
    }

    /**
     * 0 turns wifi off and any other value turns it on. It does nothing while wifiManager is null,
     * which holds after onStop or Exit until the next onResume that does not have resumeState 2.
     * Exceptions are swallowed.
     */
    public static void enableWifi(int enable) {
        try {
            if (wifiManager != null) {
                if (enable == 0) {
                    wifiManager.setWifiEnabled(false);
                } else {
                    wifiManager.setWifiEnabled(true);
                }
            }
        } catch (Exception e) {
            ;
        }

    }

    public static String getIMEI() {
        return Device.getIMEI();
    }

    /**
     * Classifies the device by substring matches on the cached manufacturer, checked in order,
     * with model checks inside two branches; unmatched devices, or a call before manufacturer is
     * filled, give 0. In the first branch, a model that satisfies isNeedInvertTouchZone gives 7
     * even if it also contains mb525. sendAppToBackground treats type 5 specially.
     */
    public static int getManufacture() {
        Log.i("GAME", "getManufacture() s_model " + model);
        int manufactureType = 0;
        if (manufacturer.indexOf("motorola") != -1) {
            if (isNeedInvertTouchZone()) {
                manufactureType = 7;
            } else if (model.indexOf("mb525") != -1) {
                manufactureType = 8;
            } else {
                manufactureType = 1;
            }
        } else if (manufacturer.indexOf("samsung") != -1) {
            manufactureType = 2;
        } else if (manufacturer.indexOf("htc") != -1) {
            if ((model.indexOf("t-mobile g2") != -1) && (product.indexOf("htc_vision") != -1)) {
                manufactureType = 6;
            } else {
                manufactureType = 3;
            }
        } else if (manufacturer.indexOf("sony") != -1) {
            manufactureType = 4;
        } else if (manufacturer.indexOf("sharp") != -1) {
            manufactureType = 5;
        }

        return manufactureType;
    }

    /**
     * Chooses which configuration field is passed on to nativeOnGamePadOpen: navigationHidden for
     * models containing the three listed substrings, hardKeyboardHidden otherwise. It reads
     * Build.MODEL directly, so it does not depend on the cached model. The log prints
     * hardKeyboardHidden twice.
     */
    protected static int getNavigationHidden(Configuration conf) {
        Log.i("GAME", "getNavigationHidden: " + conf.hardKeyboardHidden + " - " + conf.navigationHidden + " - " + conf.hardKeyboardHidden);

        int navHidden = 0;

        String mdl = Build.MODEL.toLowerCase();

        if (mdl.indexOf("r800i") != -1 || mdl.indexOf("r800x") != -1 || mdl.indexOf("r800a") != -1) {
            navHidden = conf.navigationHidden;
        } else {
            navHidden = conf.hardKeyboardHidden;
        }

        return navHidden;
    }

    /**
     * Sizes the buffer from available() and fills it with one read call. Any exception is printed
     * and the method returns null, which db relies on to choose its fallback.
     */
    public static byte[] getResourceFull(int resId) {
        try {
            rawResourceStream = resources.openRawResource(resId);
            int available = rawResourceStream.available();
            byte[] data = new byte[available];
            rawResourceStream.read(data, 0, available);
            rawResourceStream.close();
            rawResourceStream = null;
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the SDFolder preference, or the fixed path when the stored string is empty.
     */
    public static String getSDFolder() {
        String str = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
        if ("".equals(str)) {
            str = "/sdcard/solsatra/games/GloftTTHP";
        }

        return str;
    }

    public static String getUserAgent() {
        return Device.getUserAgent();
    }

    /**
     * Resolves the package name through a ComponentName for the given class and returns its
     * versionName, or null when the package is not found.
     */
    public static String getVersionName(Context context, Class cls) {
        try {
            ComponentName comp = new ComponentName(context, cls);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNeedGcOnFrame() {
        return false;
    }

    /**
     * True when the cached model contains any of the three listed substrings; getManufacture and
     * isNeedUsedTouchZone build on this.
     */
    public static boolean isNeedInvertTouchZone() {
        return model.indexOf("droid2") != -1 || model.indexOf("milestone2") != -1 || model.indexOf("motoa953") != -1;
    }

    public static boolean isNeedUsedTouchZone() {
        return isNeedInvertTouchZone() || model.indexOf("mb525") != -1;
    }

    /**
     * Logs the cached values, then refreshes manufacturer and model from Build, so later checks
     * see the lower-cased strings even if GetPhoneInfo has not run. Returns true only when both
     * the manufacturer and the model substring match.
     */
    protected static boolean isSupportGamePad() {
        Log.i("GAME", manufacturer + " " + model);
        manufacturer = Build.MANUFACTURER.toLowerCase();
        model = Build.MODEL.toLowerCase();
        return (manufacturer.indexOf("sony") == -1 || model.indexOf("r800") == -1) ? false : true;
    }

    /**
     * Needs a non-null wifiManager, which holds from onResume (unless resumeState is 2) until
     * onStop or Exit.
     */
    public static int isWifiEnabled() {
        return wifiManager.isWifiEnabled() ? 1 : 0;
    }

    /**
     * Returns true only when the lock's state actually changed; requesting the state it already
     * has, or calling before onCreate creates the lock, returns false. The isHeld checks keep the
     * reference-counted lock from being acquired twice or released while not held.
     */
    public static boolean keepScreenOn(boolean enable) {
        Log.i("GAME", "------- keepScreenOn ------ keep=" + enable);

        if (enable && wakeLock != null) {
            if (wakeLock.isHeld() == false) {
                Log.i("GAME", "s_fullWakeLock.acquire();");
                wakeLock.acquire();
                return true;
            }
        } else if (enable == false && wakeLock != null) {
            if (wakeLock.isHeld() == true) {
                Log.i("GAME", "s_fullWakeLock.release();");
                wakeLock.release();
                return true;
            }
        }

        return false;
    }

    /**
     * Negative modes are clamped to 0; the value is only stored.
     */
    public static void launchIGP(int mode) {
        if (mode < 0) {
            mode = 0;
        }
        igpMode = mode;
    }

    /**
     * onPause polls this every 20 ms and continues only once it returns nonzero.
     */
    private static native int nativeCanInterrupt();

    public static native void nativeInit();

    private static native void nativeOnGamePadOpen(int navigationHidden);

    private static native void nativeOnKeyDown(int keyCode);

    private static native void nativeOnKeyUp(int keyCode);

    public static native void nativeOnTerminate();

    /**
     * Called once in onCreate with the platform's back and menu key codes.
     */
    private static native void nativeSetAndroidKeyCodes(int backKeyCode, int menuKeyCode);

    /**
     * onCreate passes 1 above API level 8, the same condition under which SetScreenOrientation
     * acts, and 0 otherwise.
     */
    private static native void nativeSetDeviceHandlesScrOrientation(int handles);

    public static native boolean nativeSetPhoneSupportGamepad(int supported);

    /**
     * Null or empty URLs are ignored. Start failures, such as no activity to handle the URL, are
     * printed and not rethrown.
     */
    public static void openBrowser(String url) {
        if (url != null && url.length() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                GameRenderer.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once from onUserInteraction with 0, the root view's parent and true; a false result
     * is only logged.
     */
    public static native boolean processTouchpadAsPointer(int arg0, ViewParent arg1, boolean arg2);

    /**
     * Type 5 from getManufacture goes to the home screen through an intent; every other type moves
     * this task back, which needs instance.
     */
    public static void sendAppToBackground() {
        int manufactureType = getManufacture();
        if (manufactureType == 5) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent = intent.addCategory(Intent.CATEGORY_HOME);
            GameRenderer.context.startActivity(intent);
        } else {
            instance.moveTaskToBack(true);
        }
    }

    /**
     * Returns false while the view is null; otherwise it delegates to the static GameGLSurfaceView
     * method.
     */
    public static boolean setCurrentContext(int id) {
        if (glSurfaceView == null) {
            return false;
        }
        return GameGLSurfaceView.setCurrentContext(id);
    }

    public static void showProcessInfo() {
        if (glSurfaceView != null) {
            GameGLSurfaceView.ShowProcessInfo();
        }
    }

    /**
     * Reports the new hidden state to native code on every configuration change, whether or not
     * gamepad support was detected.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        nativeOnGamePadOpen(getNavigationHidden(newConfig));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;

        // Start installer
        if (!GameInstaller.sbStarted) {
            Log.i("GAME", "------- Game::onCreate(), start installer ------");

            // Until the installer has started, this activity hands off to it and finishes without
            // further setup; if starting it throws, setup continues below.
            try {
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), getPackageName()
                        + ".installer.GameInstaller");
                startActivity(intent);
                finish();
                return;
            } catch (Exception e) {
                ;
            }
        }

        // Window flags and the no-title feature must come before setContentView, because
        // requestWindowFeature throws once content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        versionName = getVersionName(instance, getClass());
        Log.i("GAME", "s_version " + versionName);

        // Refreshes model and manufacturer before the view reads its touch-zone checks.
        boolean supportGamePad = isSupportGamePad();
        glSurfaceView = new GameGLSurfaceView(this);
        setContentView(glSurfaceView);

        // The manager survives across activity instances because the field is static; one is
        // created here only if missing.
        if (Game.sensorMgr == null) {
            Game.sensorMgr = new GameSensorMgr();
        }

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Pairs with listen(phoneListener, 0) in Exit and onDestroy.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The result is discarded; only GetPhoneInfo stores deviceId.
        telephonyManager.getDeviceId();
        country = Locale.getDefault().getCountry();
        deviceName = Build.MANUFACTURER + "_" + Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        PowerManager powerMgr = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard lit, and ON_AFTER_RELEASE keeps the screen
        // on briefly after release; keepScreenOn(true) acquires the lock at the end of onCreate.
        wakeLock = powerMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Game");

        // Only devices that pass isSupportGamePad register the surface and layout callbacks, take
        // focus and report gamepad state to native code.
        if (supportGamePad) {
            // Gamepad support
            glSurfaceView.getHolder().addCallback(this);
            glSurfaceView.requestFocus();
            glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            nativeSetPhoneSupportGamepad(1);
            gamepadActive = true;
            nativeOnGamePadOpen(getNavigationHidden(getResources().getConfiguration()));
        }

        skipResume = false;
        nativeSetAndroidKeyCodes(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU);

        if (Build.VERSION.SDK_INT > 8) {
            nativeSetDeviceHandlesScrOrientation(1);
        } else {
            nativeSetDeviceHandlesScrOrientation(0);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // If other music is playing, a pause command is broadcast to the music service; onResume
        // later broadcasts stop on every resume.
        musicWasActive = audioManager.isMusicActive();

        if (musicWasActive == true) {
            Log.i("GAME", "Music on! Pausing the sound.");
            Intent pauseMusicIntent = new Intent("com.android.music.musicservicecommand");
            pauseMusicIntent.putExtra("command", "pause");
            sendBroadcast(pauseMusicIntent);
        }

        keepScreenOn(true);

        // Must run before db or getResourceFull, which read resources; GameRenderer.context must
        // already be set at this point.
        resources = GameRenderer.context.getResources();
        rawResourceStream = null;
        SUtils.setContext(this);
        Device.init();
        device = new Device();
    }

    /**
     * Releases the wake lock and detaches the phone listener; only when Exit has set exitRequested
     * does it also kill the process, after super.onDestroy.
     */
    protected void onDestroy() {
        Log.i("GAME", "onDestroy");
        keepScreenOn(false);
        if (telephonyManager != null) {
            telephonyManager.listen(this.phoneListener, 0);
        }
        this.phoneListener = null;
        super.onDestroy();
        if (exitRequested) {
            Process.killProcess(Process.myPid());
        }
    }

    public void onGlobalLayout() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key not returned early is consumed, including search, which reaches native code on
        // neither key down nor key up.
        boolean retFlag = true;

        Log.i("GAME", " OnKeyDown keycode = " + keyCode);
        // Returning false leaves these keys to default system handling. For the volume keys, the
        // surface view is first told to skip its next focus change.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            return false;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            glSurfaceView.skipFocusChange = true;
            return false;
        }

        // Scan code 305 on the back key is reported as 1004 so native code can tell it apart from the
        // plain key. onKeyUp uses the same mapping so native always receives matching down and up
        // codes.
        Log.i("GAME", " OnKeyDown msg.getScanCode() = " + event.getScanCode());
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getScanCode() == 305) {
            nativeOnKeyDown(1004);
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Search button
        } else {
            nativeOnKeyDown(keyCode);
        }

        return retFlag;
    }

    /**
     * Every long press except the menu and camera keys is consumed.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CAMERA) {
            return true;
        }

        return false;
    }

    /**
     * Mirrors onKeyDown, so each key that native code saw going down also arrives going up with
     * the same code.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean retFlag = true;

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Search button
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            glSurfaceView.skipFocusChange = true;
            return false;
        } else {
            Log.i("GAME", " OnKeyUp msg.getScanCode() = " + event.getScanCode());
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getScanCode() == 305) {
                nativeOnKeyUp(1004);
            } else {
                nativeOnKeyUp(keyCode);
            }
        }

        return retFlag;
    }

    /**
     * Blocks the calling thread, polling nativeCanInterrupt every 20 ms with no timeout. Only
     * after native code allows interruption are the battery receiver, surface view and sensors
     * paused.
     */
    protected void onPause() {
        boolean canInterrupt;

        Log.i("GAME", "onPause");
        pausing = true;

        do {
            // Wait for nativeCanInterrupt
            canInterrupt = nativeCanInterrupt() != 0;

            if (!canInterrupt) {
                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                    ;
                }
            }
        } while (!canInterrupt);

        // Pairs with registerReceiver in onResume.
        unregisterReceiver(batteryReceiver);
        super.onPause();

        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }

        if (sensorMgr != null) {
            // onPause is called statically on GameSensorMgr, guarded by the instance null check.
            GameSensorMgr.onPause();
        }

        pausing = false;
    }

    protected void onRestart() {
        Log.i("GAME", "onRestart");
        super.onRestart();
    }

    /**
     * Broadcasts stop to the music service, registers the battery receiver, resumes the surface
     * unless skipResume is set, and registers sensors, creating the manager if needed.
     */
    protected void onResume() {
        Log.i("GAME", "onResume");
        super.onResume();

        Intent stopMusicIntent = new Intent("com.android.music.musicservicecommand");
        stopMusicIntent.putExtra("command", "stop");
        sendBroadcast(stopMusicIntent);

        IntentFilter filterIntents = new IntentFilter();
        filterIntents.addAction(Intent.ACTION_BATTERY_LOW);
        filterIntents.addAction(Intent.ACTION_BATTERY_OKAY);

        Intent intent = registerReceiver(batteryReceiver, filterIntents);
        // registerReceiver returns a matching sticky intent or null, so null alone does not show
        // that registration failed.
        if (intent == null) {
            Log.i("GAME", "onResume registerReceiver ERROR!!!");
        } else {
            Log.i("GAME", "onResume registerReceiver OK!");
        }

        if (glSurfaceView != null && !skipResume) {
            glSurfaceView.onResume();
        }

        if (sensorMgr == null) {
            sensorMgr = new GameSensorMgr();
        }

        sensorMgr.registerSensors();

        // A resumeState of 2 sends the app straight back out; otherwise wifiManager, cleared in
        // onStop, is fetched again.
        if (resumeState == 2) {
            sendAppToBackground();

        } else {

            if (wifiManager == null) {
                wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            }

            System.gc();
        }
    }

    public boolean onSearchRequested() {
        return false;
    }

    protected void onStart() {
        Log.i("GAME", "onStart");
        super.onStart();
    }

    /**
     * nativeOnTerminate runs on every stop, not only on exit. Clearing wifiManager makes
     * enableWifi do nothing until the next onResume.
     */
    protected void onStop() {
        Log.i("GAME", "onStop");

        if (sensorMgr != null) {
            sensorMgr.unregisterSensors();
        }
        nativeOnTerminate();
        wifiManager = null;

        super.onStop();
    }

    /**
     * Any touch sets gamepadActive. The source is compared for equality, so only events whose
     * source is exactly the touchpad go to the surface view; all others are consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gamepadActive = true;

        if (InputDevice.SOURCE_TOUCHPAD == event.getSource()) {
            return glSurfaceView.onTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * On the first user interaction, passes the root view's parent to processTouchpadAsPointer.
     * The flag is set whether or not that succeeded, so the attempt is not retried.
     */
    @Override
    public void onUserInteraction() {
        if (!this.touchpadChecked) {
            try {
                View rootView = getWindow().getDecorView().getRootView();
                if (rootView != null) {
                    ViewParent rootParent = rootView.getParent();
                    if (rootParent != null) {
                        if (!processTouchpadAsPointer(0, rootParent, true)) {
                            Log.i("GAME", "processTouchpadAsPointer failed!");
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("GAME", "Unable to set processTouchpadAsPointer: " + e.toString());
            }
            this.touchpadChecked = true;
        }
    }

    /**
     * Registered in onCreate only on gamepad devices; these three callbacks take no action.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
