/*
 * Launches the app from its launcher intent under Robolectric and follows each activity the
 * current one starts until none is started. It then makes the GL thread's calls on the last
 * activity's renderer for one frame.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as Android's launcher would, with the game's log on the console:
 * mvn -B -q test -Dtest=LaunchExample
 * Since no EGL exists here, it then plays the GL thread's part for one frame.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        Activity activity = null;
        // An activity that finishes inside onCreate, such as one that only forwards, skips the
        // rest of its lifecycle. Whatever it started becomes the next intent, and the loop ends
        // once nothing was started.
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            activity = controller.get();
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Runs the work posted to the main looper during the lifecycle, so the content view is
        // built before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The content view's first child holds the renderer in a field named renderer, which is
        // read by reflection.
        GameRenderer renderer = ReflectionHelpers.getField(
                ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "renderer");
        // The calls come in the GL thread's order (create, size, draw), with null for the GL
        // objects because none exist on this host.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, GameGLSurfaceView.viewWidth, GameGLSurfaceView.viewHeight);
        renderer.onDrawFrame(null);
    }
}
