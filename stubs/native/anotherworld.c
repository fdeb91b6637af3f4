/* Stand-in for the game's native engine, libAnotherWorld.so: the JNI entry points of every native
 * method of GameActivity and of MainMenuActivity.nativeExit. The engine itself is not rebuilt: each
 * call prints one line, its name and its arguments, through the Java side's System.out (so the lines
 * land with the program's own output), except the per-frame nativeSleep, nativeUpdate and
 * nativeRender. nativeGetTouchMod answers the last value given to nativeSetTouchMod. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jint touchMod = 0;

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass printStream = (*env)->GetObjectClass(env, out);
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V"), text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

static const char *yesno(jboolean b)
{
    return b ? "true" : "false";
}

static void sayString(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    say(env, "%s(%s)", name, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

#define GAME(ret, name) JNIEXPORT ret JNICALL Java_com_evsavex_anotherworld_GameActivity_##name

GAME(void, nativePause)(JNIEnv *env, jobject self)
{
    say(env, "nativePause()");
}

GAME(void, nativeResume)(JNIEnv *env, jobject self)
{
    say(env, "nativeResume()");
}

GAME(void, nativeStop)(JNIEnv *env, jobject self)
{
    say(env, "nativeStop()");
}

GAME(void, nativeCreate)(JNIEnv *env, jobject self)
{
    say(env, "nativeCreate()");
}

GAME(void, nativeDestroy)(JNIEnv *env, jobject self)
{
    say(env, "nativeDestroy()");
}

GAME(void, nativeStart)(JNIEnv *env, jobject self)
{
    say(env, "nativeStart()");
}

GAME(void, nativeExit)(JNIEnv *env, jobject self)
{
    say(env, "nativeExit()");
}

GAME(void, nativeSwitchGraphics)(JNIEnv *env, jobject self)
{
    say(env, "nativeSwitchGraphics()");
}

GAME(void, nativeUnlockScene)(JNIEnv *env, jobject self, jint scene)
{
    say(env, "nativeUnlockScene(%d)", scene);
}

GAME(void, nativeSetVolume)(JNIEnv *env, jobject self, jint v)
{
    say(env, "nativeSetVolume(%d)", v);
}

GAME(void, nativeSetLowDef)(JNIEnv *env, jobject self, jboolean b)
{
    say(env, "nativeSetLowDef(%s)", yesno(b));
}

GAME(void, nativeSetDifficulty)(JNIEnv *env, jobject self, jint iDifficulty)
{
    say(env, "nativeSetDifficulty(%d)", iDifficulty);
}

GAME(void, nativeSetPadAndShootXY)(JNIEnv *env, jobject self, jint pad1_x, jint pad1_y, jint pad2_x, jint pad2_y)
{
    say(env, "nativeSetPadAndShootXY(%d, %d, %d, %d)", pad1_x, pad1_y, pad2_x, pad2_y);
}

GAME(void, nativeSetScreenWidth)(JNIEnv *env, jobject self, jint width)
{
    say(env, "nativeSetScreenWidth(%d)", width);
}

GAME(void, nativeSetScreenHeight)(JNIEnv *env, jobject self, jint height)
{
    say(env, "nativeSetScreenHeight(%d)", height);
}

GAME(void, nativeSetScreenOptimalWidth)(JNIEnv *env, jobject self, jint width)
{
    say(env, "nativeSetScreenOptimalWidth(%d)", width);
}

GAME(void, nativeSetScreenOptimalHeight)(JNIEnv *env, jobject self, jint height)
{
    say(env, "nativeSetScreenOptimalHeight(%d)", height);
}

GAME(void, nativeSetScreenResourceWidth)(JNIEnv *env, jobject self, jint rWidth)
{
    say(env, "nativeSetScreenResourceWidth(%d)", rWidth);
}

GAME(void, nativeSetScreenResourceHeight)(JNIEnv *env, jobject self, jint rHeight)
{
    say(env, "nativeSetScreenResourceHeight(%d)", rHeight);
}

GAME(void, nativeSetScreenResolution)(JNIEnv *env, jobject self, jint resolution)
{
    say(env, "nativeSetScreenResolution(%d)", resolution);
}

GAME(void, nativeSetScreenLarge)(JNIEnv *env, jobject self, jboolean large)
{
    say(env, "nativeSetScreenLarge(%s)", yesno(large));
}

GAME(void, nativeSetScreenScale)(JNIEnv *env, jobject self, jfloat widthRatio, jfloat heightRatio)
{
    say(env, "nativeSetScreenScale(%.2f, %.2f)", (double) widthRatio, (double) heightRatio);
}

GAME(void, nativeSetScreenBorder)(JNIEnv *env, jobject self, jint b1x, jint b1y, jint b2x, jint b2y)
{
    say(env, "nativeSetScreenBorder(%d, %d, %d, %d)", b1x, b1y, b2x, b2y);
}

GAME(void, nativeSetScreenPad)(JNIEnv *env, jobject self, jint size1, jint x1, jint y1, jint size2, jint x2, jint y2)
{
    say(env, "nativeSetScreenPad(%d, %d, %d, %d, %d, %d)", size1, x1, y1, size2, x2, y2);
}

GAME(void, nativeSetAlphaControl)(JNIEnv *env, jobject self, jfloat value)
{
    say(env, "nativeSetAlphaControl(%.2f)", (double) value);
}

GAME(void, nativeSetCrappyDevice)(JNIEnv *env, jobject self, jboolean crappyDevice)
{
    say(env, "nativeSetCrappyDevice(%s)", yesno(crappyDevice));
}

GAME(void, nativeTouchScrStart)(JNIEnv *env, jobject self, jint x, jint y, jint pid)
{
    say(env, "nativeTouchScrStart(%d, %d, %d)", x, y, pid);
}

GAME(void, nativeTouchScrMove)(JNIEnv *env, jobject self, jint xPrev, jint yPrev, jint x, jint y, jint pid)
{
    say(env, "nativeTouchScrMove(%d, %d, %d, %d, %d)", xPrev, yPrev, x, y, pid);
}

GAME(void, nativeTouchScrEnd)(JNIEnv *env, jobject self, jint xPrev, jint yPrev, jint x, jint y, jint pid)
{
    say(env, "nativeTouchScrEnd(%d, %d, %d, %d, %d)", xPrev, yPrev, x, y, pid);
}

GAME(void, nativeSetTouchMod)(JNIEnv *env, jobject self, jint iTouchMod)
{
    touchMod = iTouchMod;
    say(env, "nativeSetTouchMod(%d)", iTouchMod);
}

GAME(jint, nativeGetTouchMod)(JNIEnv *env, jobject self)
{
    return touchMod;
}

GAME(void, nativeSetLanguage)(JNIEnv *env, jobject self, jstring language)
{
    sayString(env, "nativeSetLanguage", language);
}

GAME(void, nativeSetRootDirectory)(JNIEnv *env, jobject self, jstring obb)
{
    sayString(env, "nativeSetRootDirectory", obb);
}

/* Called every frame: they print nothing. */
GAME(void, nativeSleep)(JNIEnv *env, jobject self)
{
}

GAME(void, nativeUpdate)(JNIEnv *env, jobject self)
{
}

GAME(void, nativeRender)(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_evsavex_anotherworld_MainMenuActivity_nativeExit(JNIEnv *env, jobject self)
{
    say(env, "MainMenuActivity.nativeExit()");
}
