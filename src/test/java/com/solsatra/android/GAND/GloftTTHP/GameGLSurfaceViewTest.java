/*
 * Exercises GameGLSurfaceView and its renderer by calling their input, renderer and EGL factory
 * methods directly, then checks the engine calls through GameTest's helpers. A reflective EGL10
 * proxy records every call it receives in eglCalls and hands out fresh contexts and surfaces. It
 * answers config queries from the configs map that offer fills, so config choice and context
 * binding can be checked against the exact arguments the view passed. Static Game flags are reset
 * before each test because the view reads them.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

import static com.solsatra.android.GAND.GloftTTHP.GameTest.engine;
import static com.solsatra.android.GAND.GloftTTHP.GameTest.last;
import static com.solsatra.android.GAND.GloftTTHP.GameTest.launch;
import static com.solsatra.android.GAND.GloftTTHP.GameTest.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Touch, rendering, video and the GL contexts, played as the GL thread and the input system
 * would call them. No EGL exists here: the tests hand in an EGL10 of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class GameGLSurfaceViewTest {
    /** The EGL calls made, as "method" followed by its arguments. */
    private final List<Object[]> eglCalls = new ArrayList<>();
    /** Attributes of the configs that eglChooseConfig offers. */
    private final Map<EGLConfig, Map<Integer, Integer>> configs = new HashMap<>();
    /**
     * One display object serves all calls, so tests can compare it by identity with the arguments
     * recorded in eglCalls.
     */
    private final EGLDisplay display = new EGLDisplay() {};

    /**
     * Each call is recorded before it is answered, so toString and calls that only report success
     * show up in eglCalls too; methods not listed return true.
     */
    private final EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
            (proxy, method, args) -> {
                // Proxy passes null arguments for methods without parameters; the empty array
                // keeps every record in the form of a name followed by its arguments.
                List<Object> call = new ArrayList<>(Arrays.asList(args == null ? new Object[0] : args));
                call.add(0, method.getName());
                eglCalls.add(call.toArray());
                switch (method.getName()) {
                    case "toString":
                        return "test EGL10";
                    // Reporting success keeps any error check made after an EGL call from failing.
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    // A new context is made for each call so creations can be told apart by
                    // identity; getGL is null because no GL calls go through it.
                    case "eglCreateContext":
                        return new EGLContext() {
                            public GL getGL() {
                                return null;
                            }
                        };
                    case "eglCreatePbufferSurface":
                    case "eglCreateWindowSurface":
                        return new EGLSurface() {};
                    // Mirrors the two-pass query: with a null array only the count is written to
                    // num_config, otherwise the offered configs are copied into the array first.
                    case "eglChooseConfig":
                        if (args[2] != null) {
                            // toArray fills the caller's array only when it has room for
                            // configs.size() entries; a smaller array is left untouched.
                            configs.keySet().toArray((EGLConfig[]) args[2]);
                        }
                        ((int[]) args[4])[0] = configs.size();
                        return true;
                    // Looks up the size that offer stored for that config; asking for an attribute
                    // that offer never set makes the unboxing throw a NullPointerException.
                    case "eglGetConfigAttrib":
                        ((int[]) args[3])[0] = configs.get(args[1]).get(args[2]);
                        return true;
                    default:
                        return true;
                }
            });

    /**
     * Game.gamepadActive and Game.pausing are static, so a value set by one test would otherwise
     * reach the next.
     */
    @Before
    public void setUp() {
        Game.gamepadActive = false;
        Game.pausing = false;
    }

    /**
     * Scans from the newest record backwards and returns the latest call with that name, or null
     * if it never happened.
     */
    private Object[] lastCall(String name) {
        for (int i = eglCalls.size() - 1; i >= 0; i--) {
            if (eglCalls.get(i)[0].equals(name)) {
                return eglCalls.get(i);
            }
        }
        return null;
    }

    /**
     * Shorthand for pointers numbered from id 0.
     */
    private static MotionEvent event(int action, int source, float... xy) {
        return eventFromId(0, action, source, xy);
    }

    /** An event whose pointers have the ids firstId, firstId + 1, ... at indices 0, 1, ... */
    private static MotionEvent eventFromId(int firstId, int action, int source, float... xy) {
        // Coordinates come in x, y pairs: 10, 20, 30, 40 gives two pointers, at (10, 20) and (30,
        // 40), and an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The source argument is what the tests vary to send an event down the touchscreen or the
        // touchpad path; times, meta state and flags stay zero.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, source, 0);
    }

    @Test
    public void touchesReachTheEngine() {
        Game game = launch();
        GameGLSurfaceView view = view(game);
        int screen = InputDevice.SOURCE_TOUCHSCREEN;
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, screen, 10, 20));
        // Shifting 1 by 8 puts pointer index 1 into the action, so the second finger goes down;
        // the engine gets one down line for that pointer alone, while a move reports every
        // pointer.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), screen, 10, 20, 30, 40));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, screen, 11, 21, 31, 41));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), screen, 11, 21, 31, 41));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, screen, 11, 21));
        // Each line is action, x, y and pointer id, with 1 for down, 2 for move and 0 for up; the
        // pointer-up of index 1 reports the coordinates held at that index, 31, 41.
        assertEquals(Arrays.asList("nativeOnTouch 1 10 20 0", "nativeOnTouch 1 30 40 1", "nativeOnTouch 2 11 21 0",
                "nativeOnTouch 2 31 41 1", "nativeOnTouch 0 31 41 1", "nativeOnTouch 0 11 21 0"), last(6));

        // The activity hands touchpad events to the view, which then counts a gamepad as active.
        game.onTouchEvent(event(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHPAD, 5, 6));
        assertEquals("nativeOnTouchPad 1 5 6 0", last(1).get(0));
    }

    @Test
    public void touchZonesHandOverBetweenFingers() {
        // The touch-zone behaviour below is only expected for this manufacturer and model, so the
        // build is set before the game is launched.
        ShadowBuild.setManufacturer("motorola");
        ShadowBuild.setModel("MB525");
        GameGLSurfaceView view = view(launch());
        int screen = InputDevice.SOURCE_TOUCHSCREEN;
        // The zones reach a quarter of the 320 pixel wide view around the finger.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, screen, 10, 10));
        // A move of 50 and 60 pixels from the first point stays inside the zone and is reported as
        // a plain move of id 0.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, screen, 60, 70));
        // The jump to 200, 300 leaves the zone, so the engine sees id 0 lifted and a new down for
        // id 1 at the same point, though only one finger touches.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, screen, 200, 300));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, screen, 210, 300));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, screen, 210, 300));
        // On the final up both ids are released, id 0 first and then id 1, at the last position.
        assertEquals(Arrays.asList("nativeOnTouch 1 10 10 0", "nativeOnTouch 2 60 70 0", "nativeOnTouch 0 200 300 0",
                "nativeOnTouch 1 200 300 1", "nativeOnTouch 2 210 300 1", "nativeOnTouch 0 210 300 0",
                "nativeOnTouch 0 210 300 1"), last(7));

        // The first finger lifts; the second one, id 1, is then the only pointer, at index 0.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, screen, 10, 10));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), screen, 10, 10, 200, 300));
        // ACTION_POINTER_UP without shifted index bits lifts the pointer at index 0, which is the
        // first finger.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP, screen, 10, 10, 200, 300));
        // The remaining finger now sits at index 0 but keeps id 1, and the engine line carries the
        // id rather than the index.
        view.onTouchEvent(eventFromId(1, MotionEvent.ACTION_MOVE, screen, 210, 300));
        assertEquals(Arrays.asList("nativeOnTouch 0 10 10 0", "nativeOnTouch 2 210 300 1"), last(2));
    }

    @Test
    public void aFingerLeftAfterTheFirstIsLiftedIsReadAtItsIndex() {
        // The first finger has lifted, so the second one, id 1, is the only pointer, at index 0.
        GameGLSurfaceView view = view(launch());
        // SDK_INT is forced to 10 for this one event and put back right after, so only that move
        // runs under the older level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        view.onTouchEvent(eventFromId(1, MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, 31, 41));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // With a gamepad active, touchpad-source events go to nativeOnTouchPad while touchscreen
        // events still go to nativeOnTouch.
        Game.gamepadActive = true;
        view.onTouchEvent(eventFromId(1, MotionEvent.ACTION_UP, InputDevice.SOURCE_TOUCHSCREEN, 31, 41));
        view.onTouchEvent(eventFromId(1, MotionEvent.ACTION_UP, InputDevice.SOURCE_TOUCHPAD, 31, 41));
        assertEquals(Arrays.asList("nativeOnTouch 2 31 41 1", "nativeOnTouch 0 31 41 1", "nativeOnTouchPad 0 31 41 1"),
                last(3));
    }

    @Test
    public void rendererInitialisesResizesAndRenders() {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view(launch()), "renderer");
        // The init line carries 320 by 470, the size the view has on the test display, and 1.0.0,
        // the version name GameTest also checks.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceCreated(null, null);
        assertEquals("nativeInit 0 320 470 1.0.0", last(1).get(0));
        assertTrue(engine().stream().filter(line -> line.equals("nativeInit")).count() <= 1);
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("nativeResize 320 470", "nativeRender"), last(2));

        // While Game.pausing is set a frame renders nothing: the last line is still the earlier
        // render, and only one render exists in total.
        Game.pausing = true;
        renderer.onDrawFrame(null);
        assertEquals("nativeRender", last(1).get(0));
        assertEquals(1, engine().stream().filter(line -> line.equals("nativeRender")).count());
    }

    @Test
    public void videoPlaysOnTheNextFrame() {
        Game game = launch();
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view(game), "renderer");
        // This only records the file; the player starts on the next frame, and that frame renders
        // nothing.
        Game.SetVideoFile("intro.mp4");
        renderer.onDrawFrame(null);
        assertFalse(engine().contains("nativeRender"));
        // The started intent names MyVideoView and passes the file name joined to
        // Game.getSDFolder's default folder.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MyVideoView.class.getName(), intent.getComponent().getClassName());
        assertEquals("/sdcard/solsatra/games/GloftTTHP/intro.mp4", intent.getStringExtra("video_name"));

        // setup runs onCreate, which builds the VideoView from the same extra and starts it.
        MyVideoView player = Robolectric.buildActivity(MyVideoView.class, intent).setup().get();
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/solsatra/games/GloftTTHP/intro.mp4", shadowOf(video).getVideoPath());
        // The value follows MyVideoView's completion flag: 0 after onCreate cleared it, and 1 once
        // onCompletion has run.
        assertEquals(0, Game.IsPlayingVideoDone());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(1, Game.IsPlayingVideoDone());
        // Completion also finishes the player activity, which hands control back to the game.
        assertTrue(player.isFinishing());
    }

    @Test
    public void contextsAreMadeBoundAndLost() {
        GameGLSurfaceView view = view(launch());
        GLSurfaceView.EGLContextFactory contextFactory = ReflectionHelpers.getField(view, "mEGLContextFactory");
        GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory = ReflectionHelpers.getField(view, "mEGLWindowSurfaceFactory");
        EGLConfig config = new EGLConfig() {};

        // A record holds the name, then the display, config, share context and attribute list;
        // here the last create call passes the returned context as its share context, so a second
        // context shares with it.
        EGLContext context = contextFactory.createContext(egl, display, config);
        // Index 4 is the attribute list passed with that create call, checked value by value.
        assertArrayEquals(new int[] {0x3098, 2, EGL10.EGL_NONE}, (int[]) lastCall("eglCreateContext")[4]);
        assertSame(context, lastCall("eglCreateContext")[3]);
        // Once the window surface exists, surfaces[1] and contexts[1] hold the second surface and
        // context that binding index 1 uses.
        EGLSurface window = surfaceFactory.createWindowSurface(egl, display, config, null);
        EGLSurface pbuffer = GameGLSurfaceView.surfaces[1];
        EGLContext shared = GameGLSurfaceView.contexts[1];

        // Index 1 binds the second surface for both draw and read with the shared context, index 0
        // binds the window with the main context, and -1 unbinds with EGL_NO_CONTEXT; each call
        // returns true while the view holds live contexts.
        assertTrue(Game.setCurrentContext(1));
        assertArrayEquals(new Object[] {"eglMakeCurrent", display, pbuffer, pbuffer, shared}, lastCall("eglMakeCurrent"));
        assertTrue(Game.setCurrentContext(0));
        assertArrayEquals(new Object[] {"eglMakeCurrent", display, window, window, context}, lastCall("eglMakeCurrent"));
        assertTrue(Game.setCurrentContext(-1));
        assertSame(EGL10.EGL_NO_CONTEXT, lastCall("eglMakeCurrent")[4]);

        // Destroying the window and the main context leads to four destroy calls in all, so the
        // second surface and context go as well, and the engine is told the context is lost;
        // binding fails after that.
        surfaceFactory.destroySurface(egl, display, window);
        contextFactory.destroyContext(egl, display, context);
        assertEquals(4, eglCalls.stream().filter(call -> call[0].toString().startsWith("eglDestroy")).count());
        assertEquals("nativeSetContextLost", last(1).get(0));
        assertFalse(Game.setCurrentContext(0));

        // With no GLSurfaceView known to Game, binding returns false rather than throwing.
        ReflectionHelpers.setStaticField(Game.class, "glSurfaceView", null);
        assertFalse(Game.setCurrentContext(1));
    }

    /**
     * Registers a config the proxy will offer, with exactly these six sizes; any other attribute
     * asked for it throws in the proxy.
     */
    private EGLConfig offer(int r, int g, int b, int a, int depth, int stencil) {
        EGLConfig config = new EGLConfig() {};
        Map<Integer, Integer> attribs = new HashMap<>();
        attribs.put(EGL10.EGL_RED_SIZE, r);
        attribs.put(EGL10.EGL_GREEN_SIZE, g);
        attribs.put(EGL10.EGL_BLUE_SIZE, b);
        attribs.put(EGL10.EGL_ALPHA_SIZE, a);
        attribs.put(EGL10.EGL_DEPTH_SIZE, depth);
        attribs.put(EGL10.EGL_STENCIL_SIZE, stencil);
        configs.put(config, attribs);
        return config;
    }

    @Test
    public void configChoiceIsExactColourWithEnoughDepthAndStencil() {
        GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(view(launch()), "mEGLConfigChooser");
        // With no configs offered, the chooser throws IllegalArgumentException instead of
        // returning null.
        assertThrows(IllegalArgumentException.class, () -> chooser.chooseConfig(egl, display));

        // Each of these four misses one rule: alpha 8, colour 8-8-8, depth 8 and stencil 0, so
        // none is chosen and null comes back.
        offer(5, 6, 5, 8, 16, 8);
        offer(8, 8, 8, 0, 24, 8);
        offer(5, 6, 5, 0, 8, 8);
        offer(5, 6, 5, 0, 16, 0);
        assertNull(chooser.chooseConfig(egl, display));
        // Colour 5-6-5 with no alpha, depth 24 and stencil 8 passes, and the very object that was
        // offered is returned.
        EGLConfig exact = offer(5, 6, 5, 0, 24, 8);
        assertSame(exact, chooser.chooseConfig(egl, display));
    }
}
