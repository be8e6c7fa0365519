/* The natives of zalvinia.LVComm, over the network variables of NetVar.h. */
#include <jni.h>
#include <stdio.h>
#include <time.h>
#include "NetVar.h"

static int debugPrint;

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec * 1.0e-9;
}

static jint create(JNIEnv *env, jstring hostName, jstring elementName, const char *kind) {
    const char *host = (*env)->GetStringUTFChars(env, hostName, NULL);
    const char *element = (*env)->GetStringUTFChars(env, elementName, NULL);
    char path[512];
    snprintf(path, sizeof path, "%s%s", host, element);
    (*env)->ReleaseStringUTFChars(env, hostName, host);
    (*env)->ReleaseStringUTFChars(env, elementName, element);
    int handle = NetVarOpen(path);
    if (debugPrint) {
        printf("%s %s: handle %d\n", kind, path, handle);
        fflush(stdout);
    }
    return handle;
}

static jint flush(jint reader, double timeOut, int n) {
    double values[n];
    double end = now() + timeOut;
    int dropped = 0;
    while (now() < end && NetVarRead(reader, values, n))
        dropped++;
    if (debugPrint) {
        printf("flush handle %d: %d dropped\n", reader, dropped);
        fflush(stdout);
    }
    return dropped;
}

/* type is 'D' for a Java double[], else an int[] (Int or Bool). */
static jint get(JNIEnv *env, jint reader, jarray values, int n, char type) {
    double v[n];
    jint iv[n];
    if (!NetVarRead(reader, v, n))
        return 0;
    if (type == 'D') {
        (*env)->SetDoubleArrayRegion(env, values, 0, n, v);
    } else {
        for (int i = 0; i < n; i++)
            iv[i] = (jint) v[i];
        (*env)->SetIntArrayRegion(env, values, 0, n, iv);
    }
    return 1;
}

/* A Bool ('B') is sent as 1 when nonzero, else 0. */
static void put(jint writer, double *v, int n, char type) {
    for (int i = 0; type == 'B' && i < n; i++)
        v[i] = v[i] != 0;
    NetVarWrite(writer, v, n);
}

static void putArray(JNIEnv *env, jint writer, jarray values, char type) {
    jsize n = (*env)->GetArrayLength(env, values);
    double v[n];
    jint iv[n];
    if (type == 'D') {
        (*env)->GetDoubleArrayRegion(env, values, 0, n, v);
    } else {
        (*env)->GetIntArrayRegion(env, values, 0, n, iv);
        for (int i = 0; i < n; i++)
            v[i] = iv[i];
    }
    put(writer, v, n, type);
}

#define NVI(ret, name, ...) \
    JNIEXPORT ret JNICALL Java_zalvinia_LVComm_NVi##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)

/* The six natives of one type T, whose values Java holds in a JArray of JType. */
#define NVI_TYPE(T, JType, JArray, type) \
    NVI(jint, FlushBuffer##T, jint r, jdouble timeOut) { return flush(r, timeOut, 1); } \
    NVI(jint, FlushBuffer##T##Array, jint r, jdouble timeOut, jint n) { return flush(r, timeOut, n); } \
    NVI(jint, Get##T##IfAvailable, jint r, JArray values) { return get(env, r, values, 1, type); } \
    NVI(jint, Get##T##ArrayIfAvailable, jint r, JArray values) { \
        return get(env, r, values, (*env)->GetArrayLength(env, values), type); } \
    NVI(void, Send##T, jint w, JType value) { double v = value; put(w, &v, 1, type); } \
    NVI(void, Send##T##Array, jint w, JArray values) { putArray(env, w, values, type); }

NVI_TYPE(Double, jdouble, jdoubleArray, 'D')
NVI_TYPE(Int, jint, jintArray, 'I')
NVI_TYPE(Bool, jint, jintArray, 'B')

NVI(jint, CreateReader, jstring hostName, jstring elementName) {
    return create(env, hostName, elementName, "reader");
}

NVI(jint, CreateWriter, jstring hostName, jstring elementName) {
    return create(env, hostName, elementName, "writer");
}

NVI(void, CleanUp) { NetVarCloseAll(); }

NVI(void, SetDebugPrint, jint option) { debugPrint = option; }
