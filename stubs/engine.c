/*
 * Stand-in for the game's native engine (libandroid.so), which is not rebuilt here.
 * It exports only the native methods that the Java shell calls, does no game work, and reports
 * each call through the game's own callback Game.PrintDebug as one line
 * "engine: <method> <arguments>" (ints in decimal, floats with %g, booleans as 0 or 1,
 * strings as they are, objects left out).
 * nativeCanInterrupt answers 1 (a safe point is reached); the boolean methods answer true.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define GAME(name) Java_com_solsatra_android_GAND_GloftTTHP_Game_##name
#define RENDERER(name) Java_com_solsatra_android_GAND_GloftTTHP_GameRenderer_##name
#define VIEW(name) Java_com_solsatra_android_GAND_GloftTTHP_GameGLSurfaceView_##name
#define SENSORS(name) Java_com_solsatra_android_GAND_GloftTTHP_GameSensorMgr_##name

static void report(JNIEnv *env, const char *format, ...)
{
    char line[512];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass game = (*env)->FindClass(env, "com/solsatra/android/GAND/GloftTTHP/Game");
    jmethodID printDebug = (*env)->GetStaticMethodID(env, game, "PrintDebug", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticVoidMethod(env, game, printDebug, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, game);
}

/* Game */
JNIEXPORT jint JNICALL GAME(nativeCanInterrupt)(JNIEnv *env, jclass cls)
{ report(env, "engine: nativeCanInterrupt"); return 1; }
JNIEXPORT void JNICALL GAME(nativeInit)(JNIEnv *env, jclass cls)
{ report(env, "engine: nativeInit"); }
JNIEXPORT void JNICALL GAME(nativeOnGamePadOpen)(JNIEnv *env, jclass cls, jint hidden)
{ report(env, "engine: nativeOnGamePadOpen %d", hidden); }
JNIEXPORT void JNICALL GAME(nativeOnKeyDown)(JNIEnv *env, jclass cls, jint code)
{ report(env, "engine: nativeOnKeyDown %d", code); }
JNIEXPORT void JNICALL GAME(nativeOnKeyUp)(JNIEnv *env, jclass cls, jint code)
{ report(env, "engine: nativeOnKeyUp %d", code); }
JNIEXPORT void JNICALL GAME(nativeOnTerminate)(JNIEnv *env, jclass cls)
{ report(env, "engine: nativeOnTerminate"); }
JNIEXPORT void JNICALL GAME(nativeSetAndroidKeyCodes)(JNIEnv *env, jclass cls, jint back, jint menu)
{ report(env, "engine: nativeSetAndroidKeyCodes %d %d", back, menu); }
JNIEXPORT void JNICALL GAME(nativeSetDeviceHandlesScrOrientation)(JNIEnv *env, jclass cls, jint handles)
{ report(env, "engine: nativeSetDeviceHandlesScrOrientation %d", handles); }
JNIEXPORT jboolean JNICALL GAME(nativeSetPhoneSupportGamepad)(JNIEnv *env, jclass cls, jint support)
{ report(env, "engine: nativeSetPhoneSupportGamepad %d", support); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL GAME(processTouchpadAsPointer)(JNIEnv *env, jclass cls, jint id, jobject parent, jboolean enable)
{ report(env, "engine: processTouchpadAsPointer %d %d", id, enable ? 1 : 0); return JNI_TRUE; }

/* GameRenderer */
JNIEXPORT void JNICALL RENDERER(nativeInit)(JNIEnv *env, jclass cls, jint manufacture, jint w, jint h, jstring version)
{
    const char *text = version ? (*env)->GetStringUTFChars(env, version, NULL) : NULL;
    report(env, "engine: nativeInit %d %d %d %s", manufacture, w, h, text ? text : "null");
    if (text) (*env)->ReleaseStringUTFChars(env, version, text);
}
JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *env, jclass cls)
{ report(env, "engine: nativeRender"); }
JNIEXPORT void JNICALL RENDERER(nativeResize)(JNIEnv *env, jclass cls, jint w, jint h)
{ report(env, "engine: nativeResize %d %d", w, h); }

/* GameGLSurfaceView */
JNIEXPORT void JNICALL VIEW(nativeOnTouch)(JNIEnv *env, jclass cls, jint action, jint x, jint y, jint id)
{ report(env, "engine: nativeOnTouch %d %d %d %d", action, x, y, id); }
JNIEXPORT void JNICALL VIEW(nativeOnTouchPad)(JNIEnv *env, jclass cls, jint action, jint x, jint y, jint id)
{ report(env, "engine: nativeOnTouchPad %d %d %d %d", action, x, y, id); }
JNIEXPORT void JNICALL VIEW(nativePause)(JNIEnv *env, jclass cls)
{ report(env, "engine: nativePause"); }
JNIEXPORT void JNICALL VIEW(nativeResume)(JNIEnv *env, jclass cls)
{ report(env, "engine: nativeResume"); }
JNIEXPORT void JNICALL VIEW(nativeSetContextLost)(JNIEnv *env, jclass cls)
{ report(env, "engine: nativeSetContextLost"); }

/* GameSensorMgr */
JNIEXPORT void JNICALL SENSORS(nativeAccelerator)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{ report(env, "engine: nativeAccelerator %g %g %g", x, y, z); }
JNIEXPORT void JNICALL SENSORS(nativeGyroscope)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{ report(env, "engine: nativeGyroscope %g %g %g", x, y, z); }
JNIEXPORT void JNICALL SENSORS(nativeOrientation)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{ report(env, "engine: nativeOrientation %g %g %g", x, y, z); }
JNIEXPORT void JNICALL SENSORS(nativeSetAccelerometerAvailable)(JNIEnv *env, jclass cls, jboolean available)
{ report(env, "engine: nativeSetAccelerometerAvailable %d", available ? 1 : 0); }
JNIEXPORT void JNICALL SENSORS(nativeSetGyroscopeAvailable)(JNIEnv *env, jclass cls, jboolean available)
{ report(env, "engine: nativeSetGyroscopeAvailable %d", available ? 1 : 0); }
