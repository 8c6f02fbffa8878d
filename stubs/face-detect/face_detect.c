/*
 * Stand-in for the vendor's face-detect native library (libface-detect.so) behind
 * hik.business.facedetectsdk.FaceDetect. No face model runs here: a frame counts as a live face
 * when its luma plane is not flat, with a confidence that grows with the contrast; a flat frame
 * has no face.
 *
 * Argument order, as FaceDetect names it: (angle, width, height, threadNum) for init and
 * (angle, width, height) for a frame.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>

#define INIT_OK 1
#define DETECT_OK 1
#define ERR_INIT (-2044715008)      /* SDK 初始化失败 */
#define ERR_NO_FACE (-2147483603)   /* 未检测到人脸 */
#define ERR_QUALITY (-2147483602)   /* 人像质量太低 */

/* a luma standard deviation below this is a flat frame */
#define FLAT_STDDEV 2.0
/* the standard deviation that gives full confidence */
#define FULL_STDDEV 32.0

static int g_inited;
static int g_angle, g_width, g_height;

JNIEXPORT jint JNICALL Java_hik_business_facedetectsdk_FaceDetect_nativeInit(JNIEnv *env, jobject self,
        jstring path, jint angle, jint width, jint height, jint threads) {
    (void) self; (void) threads;
    g_inited = 0;
    if (path == NULL || width <= 0 || height <= 0) return ERR_INIT;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return ERR_INIT;
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return ERR_INIT;
    int c = fgetc(f);
    fclose(f);
    if (c == EOF) return ERR_INIT;     /* empty model file */
    g_angle = angle;
    g_width = width;
    g_height = height;
    g_inited = 1;
    return INIT_OK;
}

JNIEXPORT jint JNICALL Java_hik_business_facedetectsdk_FaceDetect_nativeGetModelData(JNIEnv *env, jobject self,
        jbyteArray payload, jbyteArray allnss, jint angle, jint width, jint height, jboolean drop,
        jobject conf, jfloat targetAngle) {
    (void) self; (void) allnss; (void) angle; (void) drop; (void) targetAngle;
    if (!g_inited || width != g_width || height != g_height) return ERR_INIT;
    if (payload == NULL || conf == NULL) return ERR_QUALITY;
    jsize len = (*env)->GetArrayLength(env, payload);
    long pixels = (long) width * height;
    if (len < pixels * 3 / 2) return ERR_QUALITY;    /* not a whole NV21 frame */

    jbyte *y = (*env)->GetByteArrayElements(env, payload, NULL);
    if (y == NULL) return ERR_QUALITY;
    double sum = 0, sq = 0;
    for (long i = 0; i < pixels; i++) {
        double v = (unsigned char) y[i];
        sum += v;
        sq += v * v;
    }
    (*env)->ReleaseByteArrayElements(env, payload, y, JNI_ABORT);
    double mean = sum / pixels;
    double var = sq / pixels - mean * mean;
    double sd = var > 0 ? sqrt(var) : 0;
    if (sd < FLAT_STDDEV) return ERR_NO_FACE;

    /* the Java side reads the confidence back from the Float object it passed */
    jclass cls = (*env)->GetObjectClass(env, conf);
    jfieldID value = (*env)->GetFieldID(env, cls, "value", "F");
    if (value == NULL) return ERR_QUALITY;
    (*env)->SetFloatField(env, conf, value, (jfloat) (sd >= FULL_STDDEV ? 1.0 : sd / FULL_STDDEV));
    return DETECT_OK;
}

JNIEXPORT jint JNICALL Java_hik_business_facedetectsdk_FaceDetect_nativeDestroy(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    g_inited = 0;
    return 0;
}
