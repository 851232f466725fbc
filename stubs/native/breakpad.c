/*
 * Stand-in for libBreakpad (Google Breakpad's crash reporter, built with the NDK; not to be had here).
 * It lets CrashManager load its library and call breakpadInit; no crash handler is installed.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_landaRen_GetMobileInfo_CrashManager_breakpadInit(JNIEnv *env, jobject self, jstring dumpPath) {
}
