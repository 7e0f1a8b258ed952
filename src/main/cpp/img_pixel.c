/*
 * ImgPixel-lib: turns a photo into a pixel picture for jni.util.JniUtil.
 * The colours are reduced by median cut over a 5-bit-per-channel histogram, then every pixel
 * takes the nearest colour of the palette. Transparent pixels count as white.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define BITS 5
#define SIDE (1 << BITS)
#define BINS (SIDE * SIDE * SIDE)
#define MAX_COLORS 60

typedef struct {
    int lo[3], hi[3];   /* inclusive bin bounds per channel */
    long count;
} Box;

static long *histogram;

static int bin(int r, int g, int b) {
    return ((r >> (8 - BITS)) << (2 * BITS)) | ((g >> (8 - BITS)) << BITS) | (b >> (8 - BITS));
}

static long *hist_at(int r, int g, int b) {
    return &histogram[(r << (2 * BITS)) | (g << BITS) | b];
}

/* Shrinks the box to the bins it really holds and counts its pixels. */
static void shrink(Box *box) {
    int lo[3] = {SIDE, SIDE, SIDE}, hi[3] = {-1, -1, -1};
    box->count = 0;
    for (int r = box->lo[0]; r <= box->hi[0]; r++)
        for (int g = box->lo[1]; g <= box->hi[1]; g++)
            for (int b = box->lo[2]; b <= box->hi[2]; b++) {
                long n = *hist_at(r, g, b);
                if (!n) continue;
                int c[3] = {r, g, b};
                for (int k = 0; k < 3; k++) {
                    if (c[k] < lo[k]) lo[k] = c[k];
                    if (c[k] > hi[k]) hi[k] = c[k];
                }
                box->count += n;
            }
    if (box->count) {
        memcpy(box->lo, lo, sizeof lo);
        memcpy(box->hi, hi, sizeof hi);
    }
}

/* Splits the box at the median of its longest side; 0 when it holds a single bin. */
static int split(Box *box, Box *out) {
    int axis = 0;
    for (int k = 1; k < 3; k++)
        if (box->hi[k] - box->lo[k] > box->hi[axis] - box->lo[axis]) axis = k;
    if (box->hi[axis] == box->lo[axis]) return 0;
    long half = box->count / 2, seen = 0;
    int cut = box->lo[axis];
    for (int v = box->lo[axis]; v < box->hi[axis]; v++) {
        int lo[3], hi[3];
        memcpy(lo, box->lo, sizeof lo);
        memcpy(hi, box->hi, sizeof hi);
        lo[axis] = hi[axis] = v;
        for (int r = lo[0]; r <= hi[0]; r++)
            for (int g = lo[1]; g <= hi[1]; g++)
                for (int b = lo[2]; b <= hi[2]; b++) seen += *hist_at(r, g, b);
        cut = v;
        if (seen >= half) break;
    }
    *out = *box;
    box->hi[axis] = cut;
    out->lo[axis] = cut + 1;
    shrink(box);
    shrink(out);
    return 1;
}

JNIEXPORT void JNICALL Java_jni_util_JniUtil_initImgStitcher(JNIEnv *env, jobject self) {
    if (!histogram) histogram = malloc(sizeof(long) * BINS);
}

/* The bitmap's pixels as bytes, 4 a pixel in the order R, G, B, A, row by row. */
JNIEXPORT jbyteArray JNICALL Java_jni_util_JniUtil_Bitmap2Bytes(JNIEnv *env, jobject self, jobject bitmap) {
    jclass type = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, type, "getPixels", "([IIIIIII)V"),
                           pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    jbyte *bytes = malloc((size_t) w * h * 4);
    for (int i = 0; i < w * h; i++) {
        unsigned int p = (unsigned int) argb[i];
        bytes[4 * i] = (jbyte) (p >> 16);
        bytes[4 * i + 1] = (jbyte) (p >> 8);
        bytes[4 * i + 2] = (jbyte) p;
        bytes[4 * i + 3] = (jbyte) (p >> 24);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    jbyteArray out = (*env)->NewByteArray(env, w * h * 4);
    (*env)->SetByteArrayRegion(env, out, 0, w * h * 4, bytes);
    free(bytes);
    return out;
}

JNIEXPORT jobject JNICALL Java_jni_util_JniUtil_CrossStitchedImg(JNIEnv *env, jobject self, jbyteArray src,
                                                                 jint width, jint height, jint colorNum) {
    Java_jni_util_JniUtil_initImgStitcher(env, self);
    int n = width * height;
    if (colorNum > MAX_COLORS) colorNum = MAX_COLORS;
    if (colorNum < 1) colorNum = 1;
    unsigned char *px = malloc((size_t) n * 3);
    jbyte *bytes = (*env)->GetByteArrayElements(env, src, NULL);
    memset(histogram, 0, sizeof(long) * BINS);
    for (int i = 0; i < n; i++) {
        unsigned char *p = (unsigned char *) bytes + 4 * i;
        int opaque = p[3] >= 128;
        for (int k = 0; k < 3; k++) px[3 * i + k] = opaque ? p[k] : 255;
        histogram[bin(px[3 * i], px[3 * i + 1], px[3 * i + 2])]++;
    }
    (*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);

    Box boxes[MAX_COLORS];
    int count = 1;
    boxes[0] = (Box) {{0, 0, 0}, {SIDE - 1, SIDE - 1, SIDE - 1}, 0};
    shrink(&boxes[0]);
    while (count < colorNum) {
        /* split the most populous box that can still be split */
        int best = -1;
        for (int i = 0; i < count; i++) {
            int single = boxes[i].lo[0] == boxes[i].hi[0] && boxes[i].lo[1] == boxes[i].hi[1] && boxes[i].lo[2] == boxes[i].hi[2];
            if (!single && (best < 0 || boxes[i].count > boxes[best].count)) best = i;
        }
        if (best < 0 || !split(&boxes[best], &boxes[count])) break;
        count++;
    }

    /* each box's colour: the mean of the pixels in it */
    double sum[MAX_COLORS][3] = {{0}};
    long members[MAX_COLORS] = {0};
    unsigned char *owner = malloc(BINS);
    for (int i = 0; i < count; i++)
        for (int r = boxes[i].lo[0]; r <= boxes[i].hi[0]; r++)
            for (int g = boxes[i].lo[1]; g <= boxes[i].hi[1]; g++)
                for (int b = boxes[i].lo[2]; b <= boxes[i].hi[2]; b++) owner[(r << (2 * BITS)) | (g << BITS) | b] = (unsigned char) i;
    for (int i = 0; i < n; i++) {
        int o = owner[bin(px[3 * i], px[3 * i + 1], px[3 * i + 2])];
        for (int k = 0; k < 3; k++) sum[o][k] += px[3 * i + k];
        members[o]++;
    }
    jint colors[MAX_COLORS];
    for (int i = 0; i < count; i++) {
        int c[3];
        for (int k = 0; k < 3; k++) c[k] = members[i] ? (int) (sum[i][k] / members[i] + 0.5) : 0;
        colors[i] = (jint) (0xFF000000u | (unsigned) c[0] << 16 | (unsigned) c[1] << 8 | (unsigned) c[2]);
    }

    /* every pixel takes the nearest colour */
    jint *map = malloc(sizeof(jint) * n);
    for (int i = 0; i < n; i++) {
        long best = -1;
        for (int j = 0; j < count; j++) {
            long d = 0;
            for (int k = 0; k < 3; k++) {
                long diff = (long) px[3 * i + k] - ((colors[j] >> (16 - 8 * k)) & 0xFF);
                d += diff * diff;
            }
            if (best < 0 || d < best) {
                best = d;
                map[i] = j;
            }
        }
    }

    jclass type = (*env)->FindClass(env, "jni/util/ImageResultData");
    jobject result = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, type, "row", "I"), height);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, type, "col", "I"), width);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, type, "colorSize", "I"), count);
    jintArray mapArray = (*env)->GetObjectField(env, result, (*env)->GetFieldID(env, type, "map", "[I"));
    jintArray colorArray = (*env)->GetObjectField(env, result, (*env)->GetFieldID(env, type, "colors", "[I"));
    (*env)->SetIntArrayRegion(env, mapArray, 0, n, map);
    (*env)->SetIntArrayRegion(env, colorArray, 0, count, colors);
    free(map);
    free(owner);
    free(px);
    return result;
}
