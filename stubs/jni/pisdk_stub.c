/*
 * Stand-in for the PowerInfo SDK's native libraries (PI_iLiveBase, PI_MediaCore, pslstreaming,
 * AEC, UAC, ac, transcoder_jni, urlnativelib, ...; not served by any registry, and the device /
 * renderer behind them cannot be had here). It implements every native method the SDK's Java
 * code declares with plain behaviour: success codes, empty data, handles that count, audio passed
 * through, and plain-HTTP posts to the room server (domain and port given by PIiRoom.initialize).
 * Built by build.sh into one library that is installed under every name the Java code loads.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

static JavaVM *g_vm;
static char g_domain[256] = "127.0.0.1";
static int g_rs_port = 80;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* ---- plain HTTP/1.0 POST; returns malloc'd body, sets *status; NULL on network failure ---- */
static char *http_post(const char *url, const char *headers, const char *body, int timeout_ms, int *status) {
    char host[256] = {0}, path[2048] = "/";
    int port = 80;
    const char *p = strstr(url, "://");
    p = p ? p + 3 : url;
    const char *slash = strchr(p, '/');
    size_t hostlen = slash ? (size_t) (slash - p) : strlen(p);
    if (hostlen >= sizeof(host)) return NULL;
    memcpy(host, p, hostlen);
    if (slash) snprintf(path, sizeof(path), "%s", slash);
    char *colon = strchr(host, ':');
    if (colon) { *colon = 0; port = atoi(colon + 1); }
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    char portstr[16];
    snprintf(portstr, sizeof(portstr), "%d", port);
    if (getaddrinfo(host, portstr, &hints, &res) != 0 || !res) return NULL;
    int fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
    if (fd < 0) { freeaddrinfo(res); return NULL; }
    struct timeval tv = {timeout_ms / 1000, (timeout_ms % 1000) * 1000};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
    if (connect(fd, res->ai_addr, res->ai_addrlen) != 0) { close(fd); freeaddrinfo(res); return NULL; }
    freeaddrinfo(res);
    size_t blen = body ? strlen(body) : 0;
    char head[4096];
    int hl = snprintf(head, sizeof(head), "POST %s HTTP/1.0\r\nHost: %s:%d\r\nContent-Length: %zu\r\n%s%s\r\n",
                      path, host, port, blen, headers ? headers : "Content-Type: application/json\r\n",
                      headers && *headers && headers[strlen(headers) - 1] != '\n' ? "\r\n" : "");
    if (write(fd, head, hl) != hl || (blen && write(fd, body, blen) != (ssize_t) blen)) { close(fd); return NULL; }
    size_t cap = 8192, len = 0;
    char *buf = malloc(cap + 1);
    ssize_t n;
    while ((n = read(fd, buf + len, cap - len)) > 0) {
        len += n;
        if (len == cap) { cap *= 2; buf = realloc(buf, cap + 1); }
    }
    close(fd);
    buf[len] = 0;
    if (len == 0) { free(buf); return NULL; }
    *status = 0;
    sscanf(buf, "HTTP/%*s %d", status);
    char *sep = strstr(buf, "\r\n\r\n");
    char *out = strdup(sep ? sep + 4 : "");
    free(buf);
    return out;
}

static jstring post_rs(JNIEnv *env, jstring jurl, jstring jbody, jstring jheader, jint timeout) {
    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    const char *body = jbody ? (*env)->GetStringUTFChars(env, jbody, NULL) : NULL;
    const char *header = jheader ? (*env)->GetStringUTFChars(env, jheader, NULL) : NULL;
    char full[2300];
    if (strncmp(url, "http://", 7) == 0) snprintf(full, sizeof(full), "%s", url);
    else {
        pthread_mutex_lock(&g_lock);
        snprintf(full, sizeof(full), "http://%s:%d%s%s", g_domain, g_rs_port, url[0] == '/' ? "" : "/", url);
        pthread_mutex_unlock(&g_lock);
    }
    int status = 0;
    char *resp = http_post(full, header, body, timeout > 0 ? timeout : 5000, &status);
    (*env)->ReleaseStringUTFChars(env, jurl, url);
    if (body) (*env)->ReleaseStringUTFChars(env, jbody, body);
    if (header) (*env)->ReleaseStringUTFChars(env, jheader, header);
    jstring result = NULL;
    if (resp && status == 200) result = (*env)->NewStringUTF(env, resp);
    free(resp);
    return result;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_Base_1Global_1Init(JNIEnv *env, jclass c, jint id, jint domain, jint runtime) {
    (void) env; (void) c; (void) id; (void) runtime;
    g_rs_port = domain;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_Base_1Global_1Init2(JNIEnv *env, jclass c, jint id, jint domain, jint runtime, jint image) {
    (void) env; (void) c; (void) id; (void) runtime; (void) image;
    g_rs_port = domain;
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_Base_1Set_1Domain(JNIEnv *env, jclass c, jstring domain) {
    (void) c;
    if (!domain) return;
    const char *d = (*env)->GetStringUTFChars(env, domain, NULL);
    pthread_mutex_lock(&g_lock);
    if (*d) snprintf(g_domain, sizeof(g_domain), "%s", d);
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, domain, d);
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_Get_1Base_1Version(JNIEnv *env, jclass c) {
    (void) c;
    return (*env)->NewStringUTF(env, "stand-in-1.0");
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_Room_1Server_1Post(JNIEnv *env, jclass c, jint mode, jstring url, jstring body, jint timeout) {
    (void) c; (void) mode;
    return post_rs(env, url, body, NULL, timeout);
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_Room_1Server_1Post_1With_1Header(JNIEnv *env, jclass c, jint mode, jstring url, jstring body, jstring header, jint timeout) {
    (void) c; (void) mode;
    return post_rs(env, url, body, header, timeout);
}

JNIEXPORT jobject JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1GetNSTestResult(JNIEnv *env, jclass c) {
    (void) c;
    jclass cls = (*env)->FindClass(env, "com/ixnefen/ps_native/NSTestResult");
    if (!cls) return NULL;
    jobject r = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetObjectField(env, r, (*env)->GetFieldID(env, cls, "targetAddr", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, g_domain));
    return r;
}

JNIEXPORT jdoubleArray JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1getPzvtData(JNIEnv *env, jclass c) {
    (void) c;
    return (*env)->NewDoubleArray(env, 2); /* server clock offset 0 + 0 s */
}

JNIEXPORT jintArray JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1get_1audio_1delay(JNIEnv *env, jclass c, jint sr, jint ch) {
    (void) c; (void) sr; (void) ch;
    return (*env)->NewIntArray(env, 2);
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1refreshPzvt(JNIEnv *env, jclass c, jint mode, jobject cb) {
    (void) c; (void) mode;
    if (!cb) return -1;
    jclass cls = (*env)->GetObjectClass(env, cb);
    (*env)->CallVoidMethod(env, cb, (*env)->GetMethodID(env, cls, "onRefreshResult", "(I)V"), 0);
    return 0;
}

/* ---- ps timer: one thread per task calling callback.onFired() every interval ms ---- */
#define MAX_TASKS 64
typedef struct { jobject cb; long interval; volatile int active; pthread_t thread; } ps_task;
static ps_task g_tasks[MAX_TASKS];

static void *task_loop(void *arg) {
    ps_task *t = arg;
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != 0) return NULL;
    jclass cls = (*env)->GetObjectClass(env, t->cb);
    jmethodID m = (*env)->GetMethodID(env, cls, "onFired", "()V");
    while (t->active) {
        struct timespec ts = {t->interval / 1000, (t->interval % 1000) * 1000000L};
        nanosleep(&ts, NULL);
        if (t->active) {
            (*env)->CallVoidMethod(env, t->cb, m);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
    }
    (*env)->DeleteGlobalRef(env, t->cb);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_psAddTask(JNIEnv *env, jclass c, jobject cb, jlong interval, jstring name) {
    (void) c; (void) name;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_TASKS; i++) {
        if (!g_tasks[i].active && !g_tasks[i].cb) {
            g_tasks[i].cb = (*env)->NewGlobalRef(env, cb);
            g_tasks[i].interval = interval > 0 ? interval : 1000;
            g_tasks[i].active = 1;
            pthread_create(&g_tasks[i].thread, NULL, task_loop, &g_tasks[i]);
            pthread_detach(g_tasks[i].thread);
            pthread_mutex_unlock(&g_lock);
            return i + 1;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return -1;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_psRemoveTask(JNIEnv *env, jclass c, jint id) {
    (void) env; (void) c;
    if (id < 1 || id > MAX_TASKS || !g_tasks[id - 1].active) return -1;
    g_tasks[id - 1].active = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_psTimerRelease(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    for (int i = 0; i < MAX_TASKS; i++) g_tasks[i].active = 0;
}

/* ---- media core ---- */
JNIEXPORT jstring JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_AppKeyDecode(JNIEnv *env, jclass c, jstring s) {
    (void) env; (void) c;
    return s; /* app keys are plain JSON here */
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_AppKeyEncode(JNIEnv *env, jclass c, jstring s) {
    (void) env; (void) c;
    return s;
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_GetVersion(JNIEnv *env, jclass c) {
    (void) c;
    return (*env)->NewStringUTF(env, "stand-in-1.0");
}

/* ---- phttp: responses kept by handle ---- */
#define MAX_RESP 64
static struct { int used; int code; char *body; } g_resp[MAX_RESP];

JNIEXPORT jint JNICALL Java_com_ixnefen_phttp_PHttp_phttpUrlTask(JNIEnv *env, jclass c, jstring jurl, jstring jbody) {
    (void) c;
    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    const char *body = jbody ? (*env)->GetStringUTFChars(env, jbody, NULL) : NULL;
    int status = 0;
    char *resp = http_post(url, NULL, body, 10000, &status);
    (*env)->ReleaseStringUTFChars(env, jurl, url);
    if (body) (*env)->ReleaseStringUTFChars(env, jbody, body);
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_RESP; i++) {
        if (!g_resp[i].used) {
            g_resp[i].used = 1;
            g_resp[i].code = resp ? status : 0;
            g_resp[i].body = resp ? resp : strdup("network error");
            pthread_mutex_unlock(&g_lock);
            return i + 1;
        }
    }
    pthread_mutex_unlock(&g_lock);
    free(resp);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_phttp_PHttp_getPHttpRespCode(JNIEnv *env, jclass c, jint h) {
    (void) env; (void) c;
    return h >= 1 && h <= MAX_RESP && g_resp[h - 1].used ? g_resp[h - 1].code : 0;
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_phttp_PHttp_getPHttpRespBodyOrReason(JNIEnv *env, jclass c, jint h) {
    (void) c;
    return (*env)->NewStringUTF(env, h >= 1 && h <= MAX_RESP && g_resp[h - 1].used ? g_resp[h - 1].body : "no response");
}

JNIEXPORT void JNICALL Java_com_ixnefen_phttp_PHttp_phttpUrlTaskRelease(JNIEnv *env, jclass c, jint h) {
    (void) env; (void) c;
    if (h < 1 || h > MAX_RESP) return;
    pthread_mutex_lock(&g_lock);
    free(g_resp[h - 1].body);
    g_resp[h - 1].body = NULL;
    g_resp[h - 1].used = 0;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_psloglib_PSLogManager_getUrl(JNIEnv *env, jobject thiz, jint index, jstring domain, jint port) {
    (void) thiz; (void) index;
    const char *d = domain ? (*env)->GetStringUTFChars(env, domain, NULL) : NULL;
    char url[512];
    snprintf(url, sizeof(url), "http://%s:%d/", d && *d ? d : g_domain, port);
    if (d) (*env)->ReleaseStringUTFChars(env, domain, d);
    return (*env)->NewStringUTF(env, url);
}

/* ---- streaming ---- */
static int g_next_psl = 1;

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_createStream(JNIEnv *env, jclass c, jint type, jstring url, jint delay, jint a, jint v, jint d) {
    (void) env; (void) c; (void) type; (void) url; (void) delay; (void) a; (void) v; (void) d;
    pthread_mutex_lock(&g_lock);
    int id = g_next_psl++;
    pthread_mutex_unlock(&g_lock);
    return id;
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_transcoder_PSJNILib_getCap(JNIEnv *env, jclass c, jint id) {
    (void) c; (void) id;
    return (*env)->NewStringUTF(env, "{\"level\":100}");
}

/* ---- audio engine: keeps the capture format; the frames' peak is the amplitude ---- */
typedef struct { int sample_rate, channels, spf, amplitude, calc; } engine;

JNIEXPORT jlong JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_createNativeCallback(JNIEnv *env, jclass c, jobject cb) {
    (void) c;
    return (jlong) (intptr_t) (*env)->NewGlobalRef(env, cb);
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_destroyNativeCallback(JNIEnv *env, jclass c, jlong cb) {
    (void) c;
    if (cb) (*env)->DeleteGlobalRef(env, (jobject) (intptr_t) cb);
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeCreate(JNIEnv *env, jclass c, jint mode, jlong cb) {
    (void) env; (void) c; (void) mode; (void) cb;
    return (jlong) (intptr_t) calloc(1, sizeof(engine));
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeDestroy(JNIEnv *env, jclass c, jlong h) {
    (void) env; (void) c;
    free((void *) (intptr_t) h);
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeOnAudioCaptureStarted(JNIEnv *env, jclass c, jlong h, jint sr, jint ch, jint spf, jint stuck) {
    (void) env; (void) c; (void) stuck;
    engine *e = (engine *) (intptr_t) h;
    e->sample_rate = sr; e->channels = ch; e->spf = spf;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeGetSampleRate(JNIEnv *env, jclass c, jlong h) {
    (void) env; (void) c;
    return ((engine *) (intptr_t) h)->sample_rate;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeGetChannelNum(JNIEnv *env, jclass c, jlong h) {
    (void) env; (void) c;
    return ((engine *) (intptr_t) h)->channels;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeGetProcessFrameSamples(JNIEnv *env, jclass c, jlong h) {
    (void) env; (void) c;
    return ((engine *) (intptr_t) h)->spf;
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeToggleCalculateAmplitude(JNIEnv *env, jclass c, jlong h, jboolean on) {
    (void) env; (void) c;
    ((engine *) (intptr_t) h)->calc = on;
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeOnAudioFrameCaptured(JNIEnv *env, jclass c, jlong h, jbyteArray buf, jint size) {
    (void) c;
    engine *e = (engine *) (intptr_t) h;
    if (!e->calc || !buf) return;
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    int peak = 0;
    for (int i = 0; i + 1 < size; i += 2) {
        int v = (short) ((b[i] & 0xff) | (b[i + 1] << 8));
        if (v < 0) v = -v;
        if (v > peak) peak = v;
    }
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    e->amplitude = peak;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeGetLastAmplitude(JNIEnv *env, jclass c, jlong h) {
    (void) env; (void) c;
    return ((engine *) (intptr_t) h)->amplitude;
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_transcoder_source_NativeAudioCapture_nativeCreate(JNIEnv *env, jclass c, jint type, jlong engine_handle) {
    (void) env; (void) c; (void) type;
    return engine_handle; /* the capture feeds the engine it belongs to */
}

/* ---- audio mixer: per source position and length (ms) ---- */
#define MAX_SRC 16
typedef struct { int ssrc; long pos, len; } msrc;
typedef struct { msrc src[MAX_SRC]; int n; } mixer;

static msrc *find_src(mixer *m, int ssrc) {
    for (int i = 0; i < m->n; i++) if (m->src[i].ssrc == ssrc) return &m->src[i];
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeCreate(JNIEnv *env, jclass c, jint sr, jint ch, jint spf, jboolean fix) {
    (void) env; (void) c; (void) sr; (void) ch; (void) spf; (void) fix;
    return (jlong) (intptr_t) calloc(1, sizeof(mixer));
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeAddSource(JNIEnv *env, jclass c, jlong h, jint type, jint ssrc, jstring path) {
    (void) env; (void) c; (void) type; (void) path;
    mixer *m = (mixer *) (intptr_t) h;
    msrc *s = find_src(m, ssrc);
    if (!s && m->n < MAX_SRC) { s = &m->src[m->n++]; s->ssrc = ssrc; }
    return (jlong) (intptr_t) s;
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeGetSource(JNIEnv *env, jclass c, jlong h, jint ssrc) {
    (void) env; (void) c;
    return (jlong) (intptr_t) find_src((mixer *) (intptr_t) h, ssrc);
}

JNIEXPORT void JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeSeek(JNIEnv *env, jclass c, jlong h, jint ssrc, jlong pos) {
    (void) env; (void) c;
    msrc *s = find_src((mixer *) (intptr_t) h, ssrc);
    if (s) s->pos = pos < 0 ? 0 : (s->len > 0 && pos > s->len ? s->len : pos);
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeGetProgressMs(JNIEnv *env, jclass c, jlong h, jint ssrc) {
    (void) env; (void) c;
    msrc *s = find_src((mixer *) (intptr_t) h, ssrc);
    return s ? s->pos : -3;
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeGetLengthMs(JNIEnv *env, jclass c, jlong h, jint ssrc) {
    (void) env; (void) c;
    msrc *s = find_src((mixer *) (intptr_t) h, ssrc);
    return s ? s->len : 0;
}

JNIEXPORT void JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeSetOnlineMusicSourceDuration(JNIEnv *env, jclass c, jlong src, jlong duration) {
    (void) env; (void) c;
    if (src) ((msrc *) (intptr_t) src)->len = duration;
}

JNIEXPORT void JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeDestroy(JNIEnv *env, jclass c, jlong h) {
    (void) env; (void) c;
    free((void *) (intptr_t) h);
}

/* ---- latency test: the recording is played back as is (loopback) ---- */
static jbyte g_loop[48000 * 4];
static int g_loop_len;

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_utils_LatencyTest_onRecorded(JNIEnv *env, jclass c, jbyteArray data, jint len) {
    (void) c;
    if (len > (jint) sizeof(g_loop)) len = sizeof(g_loop);
    (*env)->GetByteArrayRegion(env, data, 0, len, g_loop);
    g_loop_len = len;
    return len;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_utils_LatencyTest_getPlayout(JNIEnv *env, jclass c, jbyteArray data, jint len) {
    (void) c;
    int n = len < g_loop_len ? len : g_loop_len;
    if (n > 0) (*env)->SetByteArrayRegion(env, data, 0, n, g_loop);
    return n;
}

/* ---- UAC: no USB audio device ---- */
JNIEXPORT jstring JNICALL Java_com_ixnefen_uac_LibUAC_nativeGetVersionName(JNIEnv *env, jclass c) {
    (void) c;
    return (*env)->NewStringUTF(env, "stand-in-1.0");
}

/* ---- cocos push: command buffers that block until aborted ---- */
typedef struct { volatile int abort; } cocos_buf;

JNIEXPORT jlong JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_nativeSetup(JNIEnv *env, jobject t) {
    (void) env; (void) t;
    return (jlong) (intptr_t) calloc(1, 1);
}

JNIEXPORT void JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_nativeRelease(JNIEnv *env, jobject t, jlong s) {
    (void) env; (void) t;
    free((void *) (intptr_t) s);
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_nativeSetupBuffer(JNIEnv *env, jobject t) {
    (void) env; (void) t;
    return (jlong) (intptr_t) calloc(1, sizeof(cocos_buf));
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_nativeReleaseBuffer(JNIEnv *env, jobject t, jlong b) {
    (void) env; (void) t;
    free((void *) (intptr_t) b);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_setBufferAbort(JNIEnv *env, jobject t, jlong b, jint abort) {
    (void) env; (void) t;
    if (b) ((cocos_buf *) (intptr_t) b)->abort = abort;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_getBufferAbort(JNIEnv *env, jobject t, jlong b) {
    (void) env; (void) t;
    return b ? ((cocos_buf *) (intptr_t) b)->abort : 1;
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_nativeReadBuffer(JNIEnv *env, jobject t, jlong b) {
    (void) env; (void) t; (void) b;
    struct timespec ts = {0, 50000000L};
    nanosleep(&ts, NULL); /* no remote commands arrive */
    return NULL;
}

/* ---- every other native method: success code (0), empty string, no data ---- */

JNIEXPORT void JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeGlobalInitialize(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_audio_1mixer_AudioMixer_nativeUpdateSource(JNIEnv *env, jclass clazz, jlong mixer, jint ssrc, jint localLeftGain, jint remoteLeftGain, jint localRightGain, jint remoteRightGain, jboolean streaming, jboolean playing, jboolean paused) {
}

JNIEXPORT jint JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_nativePush(JNIEnv *env, jobject thiz, jlong sender, jstring value, jint length, jbyteArray buff, jint size) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_nativeSetPSCocosRemoteCtrlFlag(JNIEnv *env, jobject thiz, jlong cocosBufferId, jlong operate, jint flag) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_game_cocos_CocosPushInterFace_nativeRequestKeyFrame(JNIEnv *env, jobject thiz, jlong sender) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_libaec_LibAecAndroid_APMChangeStandalonePlayer(JNIEnv *env, jclass clazz, jint impl, jint sampleRate, jint channels, jobject aecTrack, jobject noAecTrack) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_ixnefen_libaec_LibAecNative_supportAlsa(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_libaec_LibAecNative_APMGetEcLastDelay(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_libaec_LibAecNative_APMProcessStream(JNIEnv *env, jclass clazz, jint inBuffer, jint outBuffer, jint totalSize, jbyteArray recycleBuffer, jint size, jint sampleRate) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_libaec_LibAecNative_APMToggleAec2(JNIEnv *env, jclass clazz, jboolean enable, jboolean hardwareAec, jboolean enableMobile, jboolean enableAgc, jboolean enableNs, jint turnDownRender, jboolean neaOnlyLinear, jboolean neaUpdateLinearParam, jint nedEnrExitThreshold, jint nedEnrThreshold, jint nedTriggerThreshold, jint nedHoldDuration, jboolean feaSuppression, jint feaSuppressionBottomLine, jint daSuppressionBottomLine, jboolean nesBanComfortNoise, jboolean fmpNeNonActivity, jboolean fmpNeLowPower, jint fmpLowPowerThreshold, jint fmpLowPowerExitThreshold, jint fmpTriggerThreshold, jint fmpHoldDuration, jint fmpRampDuration, jint fmpRampExitDuration, jboolean forceFarendActivity, jint lastDelay) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_libaec_LibAecNative_GetPlayerDelay(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixnefen_libaec_LibAecNative_APMCreateInstance(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_libaec_LibAecNative_APMToggleChannel(JNIEnv *env, jclass clazz, jlong channelMask, jboolean channelOut) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_libaec_LibAecNative_UACTestAlone(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_libaec_LibAecNative_UACTestStop(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_libaec_LibAecNative_UACTestWithAec(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_libaec_LibAecNative_initJniHelper(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_libaec_LibAecNative_testAgc(JNIEnv *env, jclass clazz, jint targetLevel, jint lowLimit, jint highLimit, jboolean limiterEnable) {
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_getLocalIP(JNIEnv *env, jclass clazz, jstring devName, jint type) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_CloseConn(JNIEnv *env, jclass clazz, jlong handle, jlong structPtr, jint u20, jint u100) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_CreatePushConn(JNIEnv *env, jclass clazz, jlong connId, jstring broadcastId, jstring tk) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_FeatureParam(JNIEnv *env, jclass clazz, jstring paramName) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_GetNetworkDeviceAvailable(JNIEnv *env, jclass clazz, jint physicalInterfaces) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_SetA50KeyIntLimit(JNIEnv *env, jclass clazz, jint limit) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_SetA50PushEnable(JNIEnv *env, jclass clazz, jint value) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_SetCallMode(JNIEnv *env, jclass clazz, jint callMode) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_SetConnCallback(JNIEnv *env, jclass clazz, jobject callback) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_SetConnID(JNIEnv *env, jclass clazz, jlong handle) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_SetConnNode(JNIEnv *env, jclass clazz, jstring host, jint port) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_getLocalPhyPort(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_media_1core_LibMediaCoreNative_startProxy(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_phttp_PHttpGlobalConfig_currentLogicPort(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_phttp_PHttpGlobalConfig_init(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixnefen_phttp_PHttpGlobalConfig_connectTimeout(JNIEnv *env, jclass clazz, jint timeout) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_phttp_PHttpGlobalConfig_setLogicPortRange(JNIEnv *env, jclass clazz, jint min, jint max) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_phttp_PHttpGlobalConfig_setOverPtcpFlag(JNIEnv *env, jclass clazz, jint flag, jint thresholdMsecs) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_phttp_PHttpGlobalConfig_setTopoNO(JNIEnv *env, jclass clazz, jint topoNo) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_phttp_PHttpGlobalConfig_setWsOverPtcpFlag(JNIEnv *env, jclass clazz, jint flag, jint thresholdMsecs, jint heartbeat) {
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1get_1audio_1delay2(JNIEnv *env, jclass clazz, jint sampleRate, jint channels) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1get_1device_1info(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_Add_1RS_1Domain(JNIEnv *env, jclass clazz, jint domain) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1resumePzvt(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1set_1device_1info(JNIEnv *env, jclass clazz, jstring model, jstring brand, jstring osVersion) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1set_1device_1info2(JNIEnv *env, jclass clazz, jstring model, jstring brand, jstring osVersion, jint sdkLevel) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_checkPZBDataAvailability(JNIEnv *env, jclass clazz, jstring data, jint source) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_checkSoundCardSupport(JNIEnv *env, jclass clazz, jstring model, jstring brand, jint sampleRate, jint channels) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_latencyReport(JNIEnv *env, jclass clazz, jstring server, jstring session, jstring info, jint latency, jint type, jint flag) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_psTimerInit(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1pzvtGlobalInit(JNIEnv *env, jclass clazz, jint ndSelect) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_Base_1Set_1Foreground_1Status(JNIEnv *env, jclass clazz, jint status) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1HttpsCallback(JNIEnv *env, jclass clazz, jobject httpsResult, jlong opaque) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1StartNSTest(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1StopNSTest(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1hibernatePzvt(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1stopPzvt(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_PI_1togglePzvtFrequency(JNIEnv *env, jclass clazz, jint frequency) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_forceNetworkIpv6(JNIEnv *env, jclass clazz, jint force) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_ps_1native_PIiLiveBaseJNI_setNetworkIpvx(JNIEnv *env, jclass clazz, jint networkType) {
}

JNIEXPORT jdouble JNICALL Java_com_ixnefen_transcoder_PSJNILib_getPLR(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_GetSampleInfoStats(JNIEnv *env, jclass clazz, jint pslId, jint streamType, jlongArray innerSampleBrNative) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_GlobalInit(JNIEnv *env, jclass clazz, jint flags, jstring groupId, jstring logDir, jint logLevelConsole, jstring deviceId, jstring appId, jstring appKey, jint logLevel) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_InsertEventTrackingData2(JNIEnv *env, jclass clazz, jint sinkId, jint event, jlong timeMs) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_destroyStream(JNIEnv *env, jclass clazz, jint pslId) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_getLastStatus(JNIEnv *env, jclass clazz, jint pslId) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_getdatabr2(JNIEnv *env, jclass clazz, jint pslId) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_getdelayms2(JNIEnv *env, jclass clazz, jint pslId) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_getnetbr2(JNIEnv *env, jclass clazz, jint pslId) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_nstestRule(JNIEnv *env, jclass clazz, jint pslId, jstring content) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_postIAEvent2(JNIEnv *env, jclass clazz, jint pslId, jint eventId, jstring jsonData, jlong ts) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_pushData(JNIEnv *env, jclass clazz, jint pslId, jbyteArray data, jint size, jboolean keyFrame, jlong pts, jlong pzvt, jlong serverPzvt) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_pushVideo(JNIEnv *env, jclass clazz, jint pslId, jbyteArray data, jint size, jboolean keyFrame, jlong pts, jlong pzvt, jlong serverPzvt) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_resetTargetDelay(JNIEnv *env, jclass clazz, jint pslId, jint targetDelayMs, jint flags) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_setCameraFacing(JNIEnv *env, jclass clazz, jint pslId, jint cameraFacing) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_setMasterSlave(JNIEnv *env, jclass clazz, jint pslId, jint level) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_setStreamPaused(JNIEnv *env, jclass clazz, jint pslId, jboolean paused) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_updateStreamParam(JNIEnv *env, jclass clazz, jint pslId, jint key, jstring value) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_PSJNILib_usEnablePush(JNIEnv *env, jclass clazz, jint pslId, jint yIndicate, jint flags) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_ixnefen_transcoder_PSJNILib_getTotalSent(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_PSJNILib_nativeSetAndroidFeature(JNIEnv *env, jclass clazz, jstring model, jint sdkInt) {
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeCreateEncoder(JNIEnv *env, jclass clazz, jlong nativeHandle, jint eid, jint outFmt, jint bitRate, jint sr, jint chn, jint spf) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeAddEncoderOutput(JNIEnv *env, jclass clazz, jlong nativeHandle, jint eid, jint oid, jint sid) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeChangeEncoder(JNIEnv *env, jclass clazz, jlong nativeHandle, jint eid, jint format, jint samplerate, jint channel, jint sampleperframe, jint bitrate) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeChangeSourceOfEncoder(JNIEnv *env, jclass clazz, jlong nativeHandle, jint eid, jint oid, jint sid) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeDestroyEncoder(JNIEnv *env, jclass clazz, jlong nativeHandle, jint eid, jint oid) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeInjectMixer(JNIEnv *env, jclass clazz, jlong nativeHandle, jlong mixer) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeOnAudioCaptureError(JNIEnv *env, jclass clazz, jlong nativeHandle, jint errorCode) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeRegisterSource(JNIEnv *env, jclass clazz, jlong nativeHandle, jint sid) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeRemoveEncoderOutput(JNIEnv *env, jclass clazz, jlong nativeHandle, jint eid, jint oid, jint sid) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeSetExtraTsProvider(JNIEnv *env, jclass clazz, jlong nativeHandle, jint eid, jlong extraTsProvider, jint samplerate) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeSetMicVolume(JNIEnv *env, jclass clazz, jlong nativeHandle, jfloat mic, jfloat acc) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeSetUseMusicProgressAsExtraTs(JNIEnv *env, jclass clazz, jlong nativeHandle, jint eid, jboolean sync, jint samplerate) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_nativeToggleAec(JNIEnv *env, jclass clazz, jlong nativeHandle, jboolean allow) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_AudioEngine_updateThresholds(JNIEnv *env, jclass clazz, jint frameDuration0, jlong minSpeedFor32bit, jint maxContinuedFrameDrop, jint maxDriftCount, jlong minSpeedFor16bit, jint lowLatencyRatio) {
}

JNIEXPORT jboolean JNICALL Java_com_ixnefen_transcoder_source_NativeAudioCapture_supportAlsa(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_source_NativeAudioCapture_nativeStartCapture(JNIEnv *env, jclass clazz, jlong handle, jint sampleRate, jint channelCount, jint bufferSize, jboolean stereoEnabled) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_NativeAudioCapture_nativeDestroy(JNIEnv *env, jclass clazz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_NativeAudioCapture_nativeRestartCapture(JNIEnv *env, jclass clazz, jlong handle, jboolean stereoEnabled) {
}

JNIEXPORT void JNICALL Java_com_ixnefen_transcoder_source_NativeAudioCapture_nativeStopCapture(JNIEnv *env, jclass clazz, jlong handle) {
}

JNIEXPORT jboolean JNICALL Java_com_ixnefen_transcoder_utils_LatencyTest_supportAAudio(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_ixnefen_transcoder_utils_LatencyTest_supportALSA(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_utils_LatencyTest_echo(JNIEnv *env, jclass clazz, jboolean on) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_utils_LatencyTest_init(JNIEnv *env, jclass clazz, jboolean internalSoundcard, jint capMode, jint playMode, jint channelNum, jint sampleRate, jint sampleCount) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_utils_LatencyTest_latency(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_transcoder_utils_LatencyTest_toggle(JNIEnv *env, jclass clazz, jboolean on) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_uac_LibUAC_nativeDeviceManufacturer(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_ixnefen_uac_LibUAC_nativeDeviceProduct(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_ixnefen_uac_LibUAC_nativeAvailable(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnefen_utils_DeviceUtil_applyAffinityPolicy(JNIEnv *env, jclass clazz, jint policy) {
    return 0;
}
