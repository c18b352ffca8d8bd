/*
 * Stand-in for libnativeanr, the crash-report SDK's native ANR helper, which cannot be had.
 * AnrTracesInfo.init loads it and calls nativeInit with the file the ANR traces should go to;
 * this stand-in only records that path and reports success, and dumps no traces itself.
 */
#include <jni.h>
#include <string.h>

static char traces_path[4096];

JNIEXPORT jint JNICALL
Java_com_yy_sdk_crashreport_anr_AnrTracesInfo_nativeInit(JNIEnv *env, jclass clazz, jint sdk_int,
        jstring trace_path, jboolean first, jboolean second, jboolean third)
{
    const char *path;

    (void) clazz; (void) sdk_int; (void) first; (void) second; (void) third;
    if (trace_path == NULL)
        return -1;
    path = (*env)->GetStringUTFChars(env, trace_path, NULL);
    if (path == NULL)
        return -1;
    strncpy(traces_path, path, sizeof(traces_path) - 1);
    (*env)->ReleaseStringUTFChars(env, trace_path, path);
    return 0;
}
