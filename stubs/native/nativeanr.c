/*
 * Stand-in for libnativeanr, the crash-report SDK's native ANR helper, which cannot be had.
 * AnrTracesInfo.init loads it and calls nativeInit with the file the ANR traces should go to (the
 * Java side keeps that path); this host sends no ANR signal to catch, so the stand-in dumps no
 * traces: it succeeds when it is given a path and fails without one.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_yy_sdk_crashreport_anr_AnrTracesInfo_nativeInit(JNIEnv *env, jclass clazz, jint sdk_int,
        jstring trace_path, jboolean first, jboolean second, jboolean third)
{
    (void) env; (void) clazz; (void) sdk_int; (void) first; (void) second; (void) third;
    return trace_path == NULL ? -1 : 0;
}
