/*
 * Stand-in for libhydra, the native long-connection client behind com.renvaza (Hydra 1.3.0),
 * which cannot be had. It implements com.renvaza._internal.HydraJNIProxy's natives with no
 * server: init "connects" at once, login and token refresh are accepted at once (200; the Java
 * side has already refused an empty token), RPCs find no service. It keeps the delegates,
 * listeners, logger, uid, state and subscribed groups, writes HydraJNIProxy.state and calls the
 * Java proxies back on the calling thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum { UNAVAILABLE, CONNECTING, ANONYMOUS, LOGGING_IN, LOGED_IN };
enum { DISCONNECTED, CONN_CONNECTING, CONNECTED };
static const char *STATE_NAMES[] = {"Unavailable", "Connecting", "Anonymous", "LoggingIn", "LogedIn"};

#define MAX_REFS 16
static pthread_mutex_t lock;
static pthread_once_t lock_once = PTHREAD_ONCE_INIT;
static jobject delegates[MAX_REFS], listeners[MAX_REFS], logger;
static int n_delegates, n_listeners;
static int state = UNAVAILABLE;
static jlong uid, instance_id, last_accept_ts, last_session;
static char **groups;
static int n_groups;

static void init_lock(void) {
    pthread_mutexattr_t attr;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&lock, &attr);
}

static void lock_on(void) {
    pthread_once(&lock_once, init_lock);
    pthread_mutex_lock(&lock);
}

static void lock_off(void) {
    pthread_mutex_unlock(&lock);
}

static jlong now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (jlong) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Hands a line to the Java logger at Hydra's level 2 (info). */
static void hlog(JNIEnv *env, const char *fmt, ...) {
    char buf[512];
    va_list ap;
    if (!logger || (*env)->ExceptionCheck(env)) return;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, logger), "log", "(ILjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, buf);
    (*env)->CallVoidMethod(env, logger, m, 2, s);
    (*env)->DeleteLocalRef(env, s);
}

static int add_ref(JNIEnv *env, jobject *refs, int *n, jobject obj) {
    for (int i = 0; i < *n; i++) {
        if ((*env)->IsSameObject(env, refs[i], obj)) return 0;
    }
    if (*n == MAX_REFS) return 0;
    refs[(*n)++] = (*env)->NewGlobalRef(env, obj);
    return 1;
}

static void notify_connection(JNIEnv *env, int conn) {
    for (int i = 0; i < n_delegates && !(*env)->ExceptionCheck(env); i++) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, delegates[i]), "onConnectionChange", "(I)V");
        (*env)->CallVoidMethod(env, delegates[i], m, conn);
    }
}

/* Writes HydraJNIProxy.state, then tells each delegate the old and new ordinals. */
static void set_state(JNIEnv *env, jclass proxy, int next) {
    int old = state;
    if (old == next || (*env)->ExceptionCheck(env)) return;
    state = next;
    jclass cls = (*env)->FindClass(env, "com/renvaza/Hydra$State");
    jfieldID f = (*env)->GetStaticFieldID(env, cls, STATE_NAMES[next], "Lcom/renvaza/Hydra$State;");
    jobject value = (*env)->GetStaticObjectField(env, cls, f);
    (*env)->SetStaticObjectField(env, proxy, (*env)->GetStaticFieldID(env, proxy, "state", "Lcom/renvaza/Hydra$State;"), value);
    hlog(env, "state %s -> %s", STATE_NAMES[old], STATE_NAMES[next]);
    for (int i = 0; i < n_delegates && !(*env)->ExceptionCheck(env); i++) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, delegates[i]), "onStateChange", "(II)V");
        (*env)->CallVoidMethod(env, delegates[i], m, old, next);
    }
}

static void complete(JNIEnv *env, jobject completion, int code, const char *msg) {
    if ((*env)->ExceptionCheck(env)) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, completion), "onComplete", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, completion, m, code, (*env)->NewStringUTF(env, msg));
}

static jint do_init(JNIEnv *env, jclass proxy, jlong user, jstring tok) {
    lock_on();
    if (state == UNAVAILABLE) {
        uid = user;
        instance_id = now_ms();
        hlog(env, "init uid %lld", (long long) user);
        notify_connection(env, CONN_CONNECTING);
        set_state(env, proxy, CONNECTING);
        notify_connection(env, CONNECTED);
        set_state(env, proxy, ANONYMOUS);
        if (uid != 0 && tok && (*env)->GetStringLength(env, tok) > 0) {
            set_state(env, proxy, LOGGING_IN);
            set_state(env, proxy, LOGED_IN);
            last_accept_ts = now_ms();
        }
    }
    lock_off();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniInit(JNIEnv *env, jclass proxy, jlong user, jstring tok) {
    return do_init(env, proxy, user, tok);
}

/* The test servers' addresses have nothing to reach here. */
JNIEXPORT jint JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniInitWithTest(JNIEnv *env, jclass proxy, jlong user,
        jstring tok, jstring serverIP, jshort serverPort, jstring lbsServerIP, jshort lbsPort, jint lbsTimeout,
        jstring lbsToken, jshort staPort, jint staTimeout) {
    return do_init(env, proxy, user, tok);
}

JNIEXPORT jint JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniDeinit(JNIEnv *env, jclass proxy) {
    lock_on();
    if (state != UNAVAILABLE) {
        hlog(env, "deinit");
        uid = 0;
        for (int i = 0; i < n_groups; i++) free(groups[i]);
        n_groups = 0;
        set_state(env, proxy, UNAVAILABLE);
        notify_connection(env, DISCONNECTED);
    }
    lock_off();
    return 0;
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_setLogger(JNIEnv *env, jclass proxy, jobject l) {
    lock_on();
    if (logger) (*env)->DeleteGlobalRef(env, logger);
    logger = l ? (*env)->NewGlobalRef(env, l) : NULL;
    lock_off();
}

JNIEXPORT jlong JNICALL Java_com_renvaza__1internal_HydraJNIProxy_getInstanceId(JNIEnv *env, jclass proxy) {
    return instance_id;
}

JNIEXPORT jlong JNICALL Java_com_renvaza__1internal_HydraJNIProxy_getLastServerAcceptTs(JNIEnv *env, jclass proxy) {
    return last_accept_ts;
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniAddDelegate(JNIEnv *env, jclass proxy, jobject d) {
    lock_on();
    add_ref(env, delegates, &n_delegates, d);
    lock_off();
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniLogin(JNIEnv *env, jclass proxy, jlong user, jobject tok,
        jobject completion) {
    lock_on();
    if (state == UNAVAILABLE || state == CONNECTING) {
        complete(env, completion, 503, "Hydra is not connected");
    } else {
        uid = user;
        hlog(env, "login uid %lld", (long long) user);
        set_state(env, proxy, LOGGING_IN);
        set_state(env, proxy, LOGED_IN);
        last_accept_ts = now_ms();
        complete(env, completion, 200, "");
    }
    lock_off();
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniLogout(JNIEnv *env, jclass proxy) {
    lock_on();
    if (state == LOGGING_IN || state == LOGED_IN) {
        hlog(env, "logout uid %lld", (long long) uid);
        uid = 0;
        set_state(env, proxy, ANONYMOUS);
    }
    lock_off();
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniRefreshToken(JNIEnv *env, jclass proxy, jobject tok,
        jobject completion) {
    lock_on();
    if (state != LOGED_IN) {
        complete(env, completion, 401, "Not logged in");
    } else {
        hlog(env, "token refreshed for uid %lld", (long long) uid);
        last_accept_ts = now_ms();
        complete(env, completion, 200, "");
    }
    lock_off();
}

JNIEXPORT jlong JNICALL Java_com_renvaza__1internal_HydraJNIProxy_getUserId(JNIEnv *env, jclass proxy) {
    return uid;
}

/* No server clock to sync with: the local clock. */
JNIEXPORT jlong JNICALL Java_com_renvaza__1internal_HydraJNIProxy_getSyncedTimestamp(JNIEnv *env, jclass proxy) {
    return now_ms();
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_addHydraListener(JNIEnv *env, jclass proxy, jobject l) {
    lock_on();
    add_ref(env, listeners, &n_listeners, l);
    lock_off();
}

/* Adds or removes one group name ("s:NAME" or "d:A:B") in the kept set. */
static void change_group(JNIEnv *env, const char *name, int subscribe) {
    for (int i = 0; i < n_groups; i++) {
        if (strcmp(groups[i], name) == 0) {
            if (!subscribe) {
                free(groups[i]);
                groups[i] = groups[--n_groups];
                hlog(env, "unsubscribed %s", name);
            }
            return;
        }
    }
    if (subscribe) {
        groups = realloc(groups, (n_groups + 1) * sizeof *groups);
        groups[n_groups++] = strdup(name);
        hlog(env, "subscribed %s", name);
    }
}

static jobject list_get(JNIEnv *env, jobject list, jint i) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "get", "(I)Ljava/lang/Object;");
    return (*env)->CallObjectMethod(env, list, m, i);
}

static jint list_size(JNIEnv *env, jobject list) {
    if (!list) return 0;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "size", "()I");
    return (*env)->CallIntMethod(env, list, m);
}

static void change_str_groups(JNIEnv *env, jobject list, int subscribe) {
    char name[300];
    lock_on();
    for (jint i = 0, n = list_size(env, list); i < n && !(*env)->ExceptionCheck(env); i++) {
        jstring g = (jstring) list_get(env, list, i);
        if (!g) continue;
        const char *s = (*env)->GetStringUTFChars(env, g, NULL);
        snprintf(name, sizeof name, "s:%s", s);
        (*env)->ReleaseStringUTFChars(env, g, s);
        change_group(env, name, subscribe);
    }
    lock_off();
}

static void change_digit_groups(JNIEnv *env, jobject list, int subscribe) {
    char name[64];
    lock_on();
    for (jint i = 0, n = list_size(env, list); i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject g = list_get(env, list, i);
        if (!g) continue;
        jclass cls = (*env)->GetObjectClass(env, g);
        snprintf(name, sizeof name, "d:%lld:%lld",
                (long long) (*env)->GetLongField(env, g, (*env)->GetFieldID(env, cls, "a", "J")),
                (long long) (*env)->GetLongField(env, g, (*env)->GetFieldID(env, cls, "b", "J")));
        change_group(env, name, subscribe);
    }
    lock_off();
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniSubscribe(JNIEnv *env, jclass proxy, jobject list) {
    change_str_groups(env, list, 1);
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniUnsubscribe(JNIEnv *env, jclass proxy, jobject list) {
    change_str_groups(env, list, 0);
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniSubscribeDGroups(JNIEnv *env, jclass proxy, jobject list) {
    change_digit_groups(env, list, 1);
}

JNIEXPORT void JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniUnsubscribeDGroups(JNIEnv *env, jclass proxy, jobject list) {
    change_digit_groups(env, list, 0);
}

static const char *string_field(JNIEnv *env, jobject obj, const char *field, char *buf, size_t size) {
    jstring s = (jstring) (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "Ljava/lang/String;"));
    buf[0] = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

/* No server hosts any service, so every call completes with 404 (503 before a connection). */
JNIEXPORT jlong JNICALL Java_com_renvaza__1internal_HydraJNIProxy_jniRPC(JNIEnv *env, jclass proxy, jobject serviceId,
        jobject message, jobject completion) {
    char domain[128], service[128], msg[300];
    int code = 503;
    lock_on();
    jlong session = ++last_session;
    snprintf(msg, sizeof msg, "Hydra is not connected");
    if (state != UNAVAILABLE && state != CONNECTING) {
        code = 404;
        snprintf(msg, sizeof msg, "No service %s/%s", string_field(env, serviceId, "domain", domain, sizeof domain),
                string_field(env, serviceId, "serviceStr", service, sizeof service));
    }
    hlog(env, "rpc %lld: %d %s", (long long) session, code, msg);
    if (!(*env)->ExceptionCheck(env)) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, completion), "onRPCComplete",
                "(JILjava/lang/String;Ljava/lang/String;Ljava/util/HashMap;Ljava/lang/String;[B)V");
        (*env)->CallVoidMethod(env, completion, m, session, code, (*env)->NewStringUTF(env, msg), NULL, NULL, NULL, NULL);
    }
    lock_off();
    return session;
}
