/*
 * Stand-in for the native game engine libClawApp.so, which is not part of this project: a plain
 * stub, not the game. It implements every native method the Java layer declares. The service
 * checks answer true unless the system property claw.off names the service (a list such as
 * "admob,tapjoy"; the names are admob, tapjoy, offerwall, chartboost, flurry). Every call writes
 * one line with its arguments through android.util.Log under the tag ClawApp.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *format, ...) {
	char line[160];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "ClawApp"), (*env)->NewStringUTF(env, line));
}

static jboolean enabled(JNIEnv *env, const char *check, const char *service) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring off = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "claw.off"));
	jboolean on = JNI_TRUE;
	if (off != NULL) {
		const char *list = (*env)->GetStringUTFChars(env, off, NULL);
		on = strstr(list, service) == NULL;
		(*env)->ReleaseStringUTFChars(env, off, list);
	}
	say(env, "%s %s", check, on ? "true" : "false");
	return on;
}

/* Game: which services the build has */
JNIEXPORT jboolean JNICALL Java_com_Norlania_CrazyHamsterFree_Game_isAdmobEnabled(JNIEnv *env, jclass c) {
	return enabled(env, "isAdmobEnabled", "admob");
}
JNIEXPORT jboolean JNICALL Java_com_Norlania_CrazyHamsterFree_Game_areTapjoyAdsEnabled(JNIEnv *env, jclass c) {
	return enabled(env, "areTapjoyAdsEnabled", "tapjoy");
}
JNIEXPORT jboolean JNICALL Java_com_Norlania_CrazyHamsterFree_Game_isTapjoyOfferwallEnabled(JNIEnv *env, jclass c) {
	return enabled(env, "isTapjoyOfferwallEnabled", "offerwall");
}
JNIEXPORT jboolean JNICALL Java_com_Norlania_CrazyHamsterFree_Game_isChartboostEnabled(JNIEnv *env, jclass c) {
	return enabled(env, "isChartboostEnabled", "chartboost");
}
JNIEXPORT jboolean JNICALL Java_com_Norlania_CrazyHamsterFree_Game_isFlurryEnabled(JNIEnv *env, jclass c) {
	return enabled(env, "isFlurryEnabled", "flurry");
}

/* Game: virtual goods */
JNIEXPORT void JNICALL Java_com_Norlania_CrazyHamsterFree_Game_goodsExtraLives(JNIEnv *env, jclass c, jint lives) {
	say(env, "goodsExtraLives %d", lives);
}
JNIEXPORT void JNICALL Java_com_Norlania_CrazyHamsterFree_Game_goodsUnlockLevels(JNIEnv *env, jclass c) {
	say(env, "goodsUnlockLevels");
}

/* ClawActivity: keys and lifecycle */
JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawActivity_nativeKeyEvent(JNIEnv *env, jclass c, jint down, jint key) {
	say(env, "nativeKeyEvent %d %d", down, key);
}
JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawActivity_nativePause(JNIEnv *env, jclass c) {
	say(env, "nativePause");
}
JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawActivity_nativeResume(JNIEnv *env, jclass c) {
	say(env, "nativeResume");
}

/* ClawGLSurfaceView: surface, frames, accelerometer */
JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawGLSurfaceView_nativeResize(JNIEnv *env, jclass c, jint width, jint height) {
	say(env, "nativeResize %d %d", width, height);
}
JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawGLSurfaceView_nativeRender(JNIEnv *env, jclass c) {
	say(env, "nativeRender");
}
JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawGLSurfaceView_nativeAccelerometer(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) {
	say(env, "nativeAccelerometer %.1f %.1f %.1f", x, y, z);
}

/* ClawAudio: fills aSize bytes of the buffer with a square wave */
JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawAudio_nativeFillAudioBuffer(JNIEnv *env, jclass c, jshortArray buffer, jint size) {
	jsize count = (*env)->GetArrayLength(env, buffer);
	if (size / 2 < count)
		count = size / 2;
	jshort *samples = (*env)->GetShortArrayElements(env, buffer, NULL);
	for (jsize i = 0; i < count; i++)
		samples[i] = (i / 50) % 2 ? -8000 : 8000;
	(*env)->ReleaseShortArrayElements(env, buffer, samples, 0);
	say(env, "nativeFillAudioBuffer %d", size);
}
