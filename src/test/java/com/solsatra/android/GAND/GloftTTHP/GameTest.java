/*
 * Runs Game through Robolectric and checks what it did by reading back the log lines of tag "GAME"
 * that start with "engine: ", along with the shadows of the application, sensors, power,
 * telephony, audio and wifi services. launch, view, engine and last are static so
 * GameGLSurfaceViewTest can import them. Game keeps much of its state in static fields, so setUp
 * resets the ones these tests change. Each test builds its own activity through a controller to
 * drive the lifecycle step by step.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftTTHP.installer.GameInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Game and GameSensorMgr at work, checked through the stand-in engine's "engine:" log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Its shadow records the broadcasts sent and the receivers registered, which several tests
     * inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A true sbStarted means the installer already ran, so Game skips handing over to it; the
        // launch test clears the flag itself.
        GameInstaller.sbStarted = true;
        Game.gamepadActive = false;
        Game.pausing = false;
        Game.resumeState = 0;
    }

    /** The engine calls logged so far, without their "engine: " prefix. */
    static List<String> engine() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAME")) {
            // String.valueOf turns a null message into "null", which cannot match; substring(8)
            // cuts off the eight characters of "engine: ".
            if (String.valueOf(item.msg).startsWith("engine: ")) {
                lines.add(item.msg.substring(8));
            }
        }
        return lines;
    }

    /** The last count engine calls. */
    static List<String> last(int count) {
        List<String> lines = engine();
        // Returns a view over the end of the list: with five lines, last(2) holds indices 3 and 4;
        // having fewer lines than count makes subList throw.
        return lines.subList(lines.size() - count, lines.size());
    }

    static boolean logged(String text) {
        // Unlike engine, this matches any part of any GAME log message.
        return ShadowLog.getLogsForTag("GAME").stream().anyMatch(item -> String.valueOf(item.msg).contains(text));
    }

    static GameGLSurfaceView view(Game game) {
        // setContentView placed the view as the first child of the content frame, which is where
        // it is looked up.
        return (GameGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Game launch() {
        // Set here too because GameGLSurfaceViewTest calls launch without this class's setUp;
        // setup() drives create, start and resume, so the game is in the foreground.
        GameInstaller.sbStarted = true;
        return Robolectric.buildActivity(Game.class).setup().get();
    }

    private List<String> broadcastCommands() {
        List<String> commands = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // One line per broadcast, the action followed by its "command" extra, so the music
            // pause or stop request can be matched as text.
            commands.add(intent.getAction() + " " + intent.getStringExtra("command"));
        }
        return commands;
    }

    private boolean batteryReceiverRegistered() {
        // True while a GameBatteryReceiver is registered with the application.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof GameBatteryReceiver);
    }

    @Test
    public void launchGoesThroughTheInstallerOnceThenSetsUpTheGame() {
        GameInstaller.sbStarted = false;
        // With the flag cleared, the first Game must hand over to the installer; the static
        // wakeLock is cleared so the checks below see only the lock this launch takes.
        ReflectionHelpers.setStaticField(Game.class, "wakeLock", null);
        // Music reported as playing makes Game ask for a pause, which the last assertion checks.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The first Game only hands over to the installer: it is destroyed before any wake lock exists.
        Game first = Robolectric.buildActivity(Game.class, launch).create().destroy().get();
        assertTrue(first.isFinishing());
        Intent toInstaller = shadowOf(first).getNextStartedActivity();
        assertEquals(GameInstaller.class.getName(), toInstaller.getComponent().getClassName());

        // The installer sets sbStarted during create, finishes itself and starts Game by class
        // name.
        GameInstaller installer = Robolectric.buildActivity(GameInstaller.class, toInstaller).create().get();
        assertTrue(GameInstaller.sbStarted);
        assertTrue(installer.isFinishing());
        Intent toGame = shadowOf(installer).getNextStartedActivity();
        assertEquals(Game.class.getName(), toGame.getComponent().getClassName());

        // This second Game is set up fully because the flag is now set.
        Game game = Robolectric.buildActivity(Game.class, toGame).setup().get();
        assertFalse(game.isFinishing());
        assertTrue(view(game) instanceof GameGLSurfaceView);
        // Bit 1024 must be set among the game window's flags.
        assertEquals(1024, game.getWindow().getAttributes().flags & 1024);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        PhoneStateListener listener = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
        assertTrue(listener instanceof GamePhoneStateListener);
        // Both lines are sent during setup.
        assertTrue(engine().containsAll(Arrays.asList("nativeSetAndroidKeyCodes 4 82", "nativeSetDeviceHandlesScrOrientation 1")));
        assertTrue(broadcastCommands().contains("com.android.music.musicservicecommand pause"));
    }

    @Test
    public void lifecycleRegistersAndReleasesWhatTheGameUses() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // With one accelerometer present, exactly one sensor listener is registered.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        // Music is not marked active here, and the broadcast command is stop rather than the pause
        // seen in the launch test.
        assertTrue(broadcastCommands().contains("com.android.music.musicservicecommand stop"));
        assertTrue(batteryReceiverRegistered());
        assertEquals(1, shadowOf(sensorManager).getListeners().size());

        // Pausing tells the engine it can be interrupted and drops the battery receiver; stopping
        // terminates the engine and removes the sensor listeners.
        controller.pause();
        assertTrue(engine().contains("nativeCanInterrupt"));
        assertFalse(batteryReceiverRegistered());

        controller.stop();
        assertTrue(engine().contains("nativeOnTerminate"));
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());

        // Exit moves the task to the back and finishes the activity; the process kill and the wake
        // lock release come only with destroy.
        Game.Exit();
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void keysReachTheEngine() {
        Game game = launch();
        // The engine gets the raw Android key code for each press and release, and both handlers
        // report the key as consumed.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)));
        assertEquals(Arrays.asList("nativeOnKeyDown 19", "nativeOnKeyUp 19"), last(2));
    }

    @Test
    public void keyRules() {
        Game game = launch();
        // The last constructor argument is a scan code; with it the back key reaches the engine as
        // 1004 instead of 4, for both down and up.
        KeyEvent backDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 0, 305);
        KeyEvent backUp = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 305);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, backDown);
        game.onKeyUp(KeyEvent.KEYCODE_BACK, backUp);
        // A plain back press goes through as 4.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        int before = engine().size();
        // Search is consumed, while camera and volume are passed on; none of them reaches the
        // engine, as the unchanged size shows.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        assertFalse(game.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)));
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(before, engine().size());
        // Afterwards the view's skipFocusChange flag is set, so its next focus change is ignored.
        assertTrue(view(game).skipFocusChange);
        // The three lines before the mark are the two scan-code back events and the plain back
        // press, in that order.
        assertEquals(Arrays.asList("nativeOnKeyDown 1004", "nativeOnKeyUp 1004", "nativeOnKeyDown 4"),
                engine().subList(before - 3, before));

        // Of these three codes, only 4 returns true on a long press; null is accepted as the
        // event.
        assertFalse(game.onKeyLongPress(82, null));
        assertFalse(game.onKeyLongPress(27, null));
        assertTrue(game.onKeyLongPress(4, null));
    }

    @Test
    public void focusPausesAndResumesTheEngine() {
        Game game = launch();
        GameGLSurfaceView view = view(game);
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Losing focus pauses the engine and switches to render mode 0; regaining it resumes the
        // engine with mode 1.
        view.onWindowFocusChanged(false);
        assertEquals("nativePause", last(1).get(0));
        assertEquals(0, view.getRenderMode());

        // The ringer is silenced and music muted before focus returns, and the resume unmutes the
        // music stream.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
        view.onWindowFocusChanged(true);
        assertEquals("nativeResume", last(1).get(0));
        assertEquals(1, view.getRenderMode());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // A set skipFocusChange swallows exactly one change and is cleared by it.
        int before = engine().size();
        view.skipFocusChange = true;
        view.onWindowFocusChanged(false);
        assertEquals(before, engine().size());
        assertFalse(view.skipFocusChange);
    }

    @Test
    public void sensorsAreAnnouncedAndForwarded() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        launch();
        // Each sensor's availability is announced during setup, 1 for present and 0 for absent.
        assertTrue(engine().containsAll(Arrays.asList("nativeSetAccelerometerAvailable 1", "nativeSetGyroscopeAvailable 0")));

        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
        // Accelerometer axes are remapped: x, y, z of 1, 2, 3 go out as y, -x, z, that is 2, -1,
        // 3.
        assertEquals("nativeAccelerator 2 -1 3", last(1).get(0));
    }

    @Test
    public void sensorRemappingAndGyroscopeIntegration() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(gyroscope);
        shadowOf(sensorManager).addSensor(orientation);
        // A gyroscope and an orientation sensor are present, with no accelerometer.
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();

        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[] {1, 2, 3}).build());
        // Orientation values 1, 2, 3 go out as the first, the third and the negated second: 1, 3,
        // -2.
        assertEquals("nativeOrientation 1 3 -2", last(1).get(0));

        // The first reading only starts the clock; the next one, 0.02 s later, is integrated.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gyroscope, new float[] {0, 1.5f, 0}).setTimestamp(1000000000L).build());
        // Timestamps are in nanoseconds, so 1,020,000,000 minus 1,000,000,000 is 0.02 s; the
        // second reading's 1.5 times 0.02 gives 0.03 on two axes, with the first negated.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gyroscope, new float[] {1.5f, 1.5f, 0}).setTimestamp(1020000000L).build());
        // Only the second reading produced a gyroscope line.
        assertEquals(1, engine().stream().filter(line -> line.startsWith("nativeGyroscope")).count());
        assertEquals("nativeGyroscope -0.03 0.03 0", last(1).get(0));

        // After a stop, the first reading starts the clock again.
        controller.pause().stop().restart().start().resume();
        // Going through stop resets the gyroscope clock, so this reading, 7.98 s after the last
        // one, only starts it again and no second line appears.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gyroscope, new float[] {1.5f, 1.5f, 0}).setTimestamp(9000000000L).build());
        assertEquals(1, engine().stream().filter(line -> line.startsWith("nativeGyroscope")).count());
    }

    @Test
    public void deviceFactsForTheEngine() {
        // The device id set on the telephony shadow is what getIMEI returns after GetPhoneInfo.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        ShadowBuild.setManufacturer("Samsung");
        ShadowBuild.setModel("GT-I9000");
        Game game = launch();
        Game.GetPhoneInfo();
        assertEquals("490154203237518", Game.getIMEI());
        assertTrue(Game.getUserAgent().contains("GT-I9000"));
        // Model and manufacturer come back lower-cased.
        assertEquals("gt-i9000", Game.GetPhoneModel());
        assertEquals("samsung", Game.GetPhoneManufacturer());
        // For this model the playlist is disabled (1) and touch zones are off.
        assertEquals(1, Game.DisablePlaylist());
        assertFalse(Game.isNeedUsedTouchZone());
        assertEquals("1.0.0", Game.getVersionName(game, Game.class));

        // With no "SDFolder" preference the default folder is used; once the preference is
        // committed, the next call returns it.
        assertEquals("/sdcard/solsatra/games/GloftTTHP", Game.getSDFolder());
        game.getSharedPreferences(GameInstaller.mPreferencesName, Context.MODE_PRIVATE).edit()
                .putString("SDFolder", "/mnt/sdcard/game").commit();
        assertEquals("/mnt/sdcard/game", Game.getSDFolder());
    }

    @Test
    public void manufacturerCodes() {
        launch();
        // Each row holds manufacturer, model, product and the expected code; the two rows with the
        // same manufacturer and model differ only in product and give 6 and 3, so the product is
        // read too.
        String[][] cases = {
                {"motorola", "DROID2", "x", "7"}, {"motorola", "MB525", "x", "8"}, {"motorola", "XT720", "x", "1"},
                {"samsung", "GT-I9000", "x", "2"}, {"HTC", "T-Mobile G2", "htc_vision", "6"},
                {"HTC", "T-Mobile G2", "x", "3"}, {"Sony Ericsson", "R800i", "x", "4"}, {"SHARP", "IS03", "x", "5"},
                {"LGE", "P500", "x", "0"}};
        for (String[] c : cases) {
            ShadowBuild.setManufacturer(c[0]);
            ShadowBuild.setModel(c[1]);
            ShadowBuild.setProduct(c[2]);
            // GetPhoneInfo is called again after each build change, before the code is read.
            Game.GetPhoneInfo();
            // The message names the row that fails.
            assertEquals(c[0] + " " + c[1], Integer.parseInt(c[3]), Game.getManufacture());
        }
    }

    @Test
    public void languageIndices() {
        Locale saved = Locale.getDefault();
        String[] languages = {"en", "ko", "ja", "fr", "es", "it", "de", "pt", "zh", "ru", "nl"};
        // English, Korean, Japanese and Dutch all give 0; indices 6 and 7 are not reached by these
        // locales.
        int[] indices = {0, 0, 0, 1, 2, 3, 4, 5, 8, 9, 0};
        try {
            for (int i = 0; i < languages.length; i++) {
                Locale.setDefault(new Locale(languages[i]));
                assertEquals(languages[i], indices[i], Game.GetPhoneLanguage());
            }
        } finally {
            // The default locale is process-wide, so it is put back even when an assertion fails.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void textureFormatFromTheGlExtensions() {
        launch();
        // ATC wins over DXT1 and PVRTC wins over ATC: DXT1 alone gives 3, ATC beside DXT1 gives 2
        // and PVRTC beside ATC gives 1.
        String[] extensions = {"GL_EXT_texture_compression_dxt1", "GL_AMD_compressed_ATC_texture GL_EXT_texture_compression_dxt1",
                "GL_OES_x GL_IMG_texture_compression_pvrtc GL_AMD_compressed_ATC_texture"};
        try {
            for (int i = 0; i < extensions.length; i++) {
                ShadowGLES10.extensions = extensions[i];
                // The format is read again from the extension string on each GetPhoneInfo.
                Game.GetPhoneInfo();
                assertEquals(3 - i, Game.GetTextureFormat());
            }
        } finally {
            // The shadow's extension string is static, so it is reset for the tests that follow.
            ShadowGLES10.extensions = null;
        }
    }

    @Test
    public void systemActionsForTheEngine() {
        Game game = launch();
        // Pause sends the user to the home screen through an intent with the HOME category.
        Game.Pause();
        Intent home = shadowOf(game).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Empty and null addresses start nothing, while a real one starts an activity carrying it
        // as data.
        Game.openBrowser("");
        Game.openBrowser(null);
        assertNull(shadowOf(game).getNextStartedActivity());
        Game.openBrowser("http://localhost/news");
        assertEquals("http://localhost/news", shadowOf(game).getNextStartedActivity().getDataString());

        // 0 is passed through as it is, while 1 is stored as 8.
        Game.SetScreenOrientation(0);
        assertEquals(0, game.getRequestedOrientation());
        Game.SetScreenOrientation(1);
        assertEquals(8, game.getRequestedOrientation());

        WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
        // Turning wifi off and on shows both in WifiManager and in isWifiEnabled as 0 or 1.
        Game.enableWifi(0);
        assertEquals(0, Game.isWifiEnabled());
        Game.enableWifi(1);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, Game.isWifiEnabled());
    }

    @Test
    public void licenceAndDataBytes() {
        Game game = launch();
        assertArrayEquals("igli\n".getBytes(), Game.db());
        // No licence is held for this copy: the DRM refuses and the default bytes are handed on.
        assertArrayEquals(new byte[0], Game.dc());
        // The text is part of the message GloftDRM throws when no DrmString preference exists, and
        // none is written in this test.
        assertTrue(logged("no licence"));
        Game.d();
        // The text is part of the line Tracking.onLaunchGame logs.
        assertTrue(logged("Tracking event: launch game"));
        assertSame(game, Game.da());
    }

    @Test
    public void aCallSendsTheResumedGameToTheBackground() {
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing is stored as 1 and does not send the game back on resume, while off hook, stored
        // as 2, does.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Idling the main looper delivers any pending callback before resumeState is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Game.resumeState);
        controller.pause().resume();
        assertFalse(shadowOf(controller.get()).isTaskMovedToBack());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Game.resumeState);
        controller.pause().resume();
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
    }

    @Test
    public void batteryLowLetsTheScreenGo() {
        launch();
        // The broadcast reaches GameBatteryReceiver once the main looper runs; low releases the
        // wake lock and okay takes it again.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void gamepadModelsOpenTheGamepad() {
        // This build counts as a gamepad model, so setup marks the gamepad active and tells the
        // engine it is supported.
        ShadowBuild.setManufacturer("Sony Ericsson");
        ShadowBuild.setModel("R800i");
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        Game game = controller.get();
        assertTrue(Game.gamepadActive);
        assertTrue(engine().contains("nativeSetPhoneSupportGamepad 1"));

        Configuration config = new Configuration(game.getResources().getConfiguration());
        // Navigation hidden with the hard keyboard shown is what reports the gamepad as open, with
        // the value 2.
        config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        controller.configurationChange(config);
        assertEquals("nativeOnGamePadOpen 2", last(1).get(0));

        // Two interactions yield a single touchpad-as-pointer line, so the switch is logged only
        // once.
        game.onUserInteraction();
        game.onUserInteraction();
        assertEquals(1, engine().stream().filter(line -> line.startsWith("processTouchpadAsPointer")).count());
    }
}
