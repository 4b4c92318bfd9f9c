/* Stand-in for the game's native library libhellocpp (its C++ side, not rebuilt):
   each call from Java logs one line through android.util.Log, tag "hellocpp". */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "hellocpp"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_zenteno_xc_MainGame_nativePaySuccess(JNIEnv *env, jclass cls, jint productIndex) {
    char line[32];
    snprintf(line, sizeof line, "nativePaySuccess %d", (int) productIndex);
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_zenteno_xc_MainGame_nativePayFail(JNIEnv *env, jclass cls) {
    say(env, "nativePayFail");
}

JNIEXPORT void JNICALL Java_com_zenteno_xc_MainGame_nativeJieSuo(JNIEnv *env, jclass cls) {
    say(env, "nativeJieSuo");
}
