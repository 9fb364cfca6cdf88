/*
 * STAND-IN for the on-device director model of the SteerTTS engine (libsteertts_jni), the
 * natives of Director.java. The real director is a learned model and is not rebuilt here. This
 * plain C stand-in reads <model>/director.bin (made by make_director.py beside this file) and
 * plans with it:
 *  - per sentence it computes features from the inputs (bias, length, '!', '?', hesitation
 *    marks, commas, capitals, dialogue and speaker flags, place in the paragraph, one-sentence
 *    paragraph, and per music mood the share of the mood's cue words);
 *  - a linear layer of the file's weights gives the 6 delivery controls (rate, loud, f0_med,
 *    f0_iqr, f0_end, pause; clamped to -3..3), and a second one the music head: one softmax
 *    weight per mood, then intensity and awe (sigmoids);
 *  - nativePlan returns [n x 6]; nativePlanMusic returns [n x 6] then [n x (moods + 2)];
 *    nativeControls and nativePauseMs scale one sentence's row by a strength.
 *
 * director.bin, all little-endian: "STDR", u32 format (1), u32 features F, u32 controls D (6),
 * u32 moods M; per mood: u8 name length, name, u16 cue count, per cue u8 length + bytes;
 * then float32 weights [D][F] for the controls and [M + 2][F] for the music head.
 * It plans from surface cues, not meaning.
 */
#include <jni.h>

#include "stub_common.h"
#include "ai_valtabex_steertts_demo_Director.h"

#define DIMS 6
#define NBASE 12           /* features before the per-mood cue shares */

typedef struct { char *name; char **cues; int ncues; } mood_t;

typedef struct {
    int nfeat, nmoods;
    mood_t *moods;
    float *wctrl;          /* [DIMS][nfeat] */
    float *wmusic;         /* [nmoods + 2][nfeat] */
} director_t;

static void director_free(director_t *d) {
    if (!d) return;
    for (int i = 0; i < d->nmoods; i++) {
        for (int j = 0; j < d->moods[i].ncues; j++) free(d->moods[i].cues[j]);
        free(d->moods[i].cues);
        free(d->moods[i].name);
    }
    free(d->moods);
    free(d->wctrl);
    free(d->wmusic);
    free(d);
}

typedef struct { const unsigned char *p; long left; } rd_t;

static int rd_bytes(rd_t *r, void *out, long n) {
    if (r->left < n) return 0;
    memcpy(out, r->p, (size_t) n);
    r->p += n;
    r->left -= n;
    return 1;
}

static int rd_u32(rd_t *r, uint32_t *v) {
    unsigned char b[4];
    if (!rd_bytes(r, b, 4)) return 0;
    *v = b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24;
    return 1;
}

static char *rd_str(rd_t *r, long n) {
    char *s = malloc((size_t) n + 1);
    if (!rd_bytes(r, s, n)) { free(s); return NULL; }
    s[n] = 0;
    return s;
}

static int rd_floats(rd_t *r, float *out, long n) {
    for (long i = 0; i < n; i++) {
        uint32_t u;
        if (!rd_u32(r, &u)) return 0;
        union { uint32_t u; float f; } c = {u};
        out[i] = c.f;
    }
    return 1;
}

static director_t *director_load(const char *dir) {
    char path[4096];
    snprintf(path, sizeof path, "%s/director.bin", dir);
    long len;
    char *file = st_read_file(path, &len);
    if (!file) return NULL;
    rd_t r = {(const unsigned char *) file, len};
    director_t *d = calloc(1, sizeof *d);
    uint32_t format, nfeat, dims, nmoods;
    int ok = len >= 4 && memcmp(file, "STDR", 4) == 0;
    r.p += 4; r.left -= 4;
    ok = ok && rd_u32(&r, &format) && format == 1 && rd_u32(&r, &nfeat) && rd_u32(&r, &dims)
            && rd_u32(&r, &nmoods) && dims == DIMS && nmoods < 64;
    if (ok) {
        d->nmoods = (int) nmoods;
        d->nfeat = (int) nfeat;
        ok = nfeat == (uint32_t) (NBASE + nmoods);
        d->moods = calloc(nmoods + 1, sizeof(mood_t));
    }
    for (uint32_t m = 0; ok && m < nmoods; m++) {
        unsigned char n;
        unsigned char c2[2];
        ok = rd_bytes(&r, &n, 1) && (d->moods[m].name = rd_str(&r, n)) && rd_bytes(&r, c2, 2);
        if (!ok) break;
        d->moods[m].ncues = c2[0] | c2[1] << 8;
        d->moods[m].cues = calloc((size_t) d->moods[m].ncues + 1, sizeof(char *));
        for (int j = 0; ok && j < d->moods[m].ncues; j++)
            ok = rd_bytes(&r, &n, 1) && (d->moods[m].cues[j] = rd_str(&r, n));
    }
    if (ok) {
        d->wctrl = malloc(sizeof(float) * DIMS * nfeat);
        d->wmusic = malloc(sizeof(float) * (nmoods + 2) * nfeat);
        ok = rd_floats(&r, d->wctrl, (long) DIMS * nfeat) && rd_floats(&r, d->wmusic, (long) (nmoods + 2) * nfeat);
    }
    free(file);
    if (!ok) { director_free(d); return NULL; }
    return d;
}

/* ---------- features */

static int lower_ascii(int c) { return c >= 'A' && c <= 'Z' ? c + 32 : c; }

/* Does the word (lowercased) start with the cue? Cues are stems: "laugh" takes "laughed". */
static int cue_hit(const char *w, size_t n, const char *cue) {
    size_t k = strlen(cue);
    if (k > n) return 0;
    for (size_t i = 0; i < k; i++) if (lower_ascii((unsigned char) w[i]) != cue[i]) return 0;
    return 1;
}

static void features(const director_t *d, const char *t, int dialogue, int speaker, int paraLen, int paraIndex, float *f) {
    int words = 0, bangs = 0, asks = 0, hesit = 0, commas = 0, upper = 0, letters = 0;
    int *hits = calloc((size_t) d->nmoods + 1, sizeof(int));
    const unsigned char *p = (const unsigned char *) (t ? t : "");
    while (*p) {
        if ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9') || *p == '\'') {
            const unsigned char *w = p;
            int up = 0, let = 0;
            while ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9') || *p == '\'') {
                if (*p >= 'A' && *p <= 'Z') up++;
                if ((*p | 32) >= 'a' && (*p | 32) <= 'z') let++;
                p++;
            }
            words++;
            if (let >= 2) { letters += let; upper += up == let ? let : 0; }
            for (int m = 0; m < d->nmoods; m++)
                for (int j = 0; j < d->moods[m].ncues; j++)
                    if (cue_hit((const char *) w, (size_t) (p - w), d->moods[m].cues[j])) { hits[m]++; break; }
            continue;
        }
        if (*p == '!') bangs++;
        else if (*p == '?') asks++;
        else if (*p == ',') commas++;
        else if (*p == '.' && p[1] == '.') { hesit++; while (p[1] == '.') p++; }
        else if (p[0] == 0xE2 && p[1] == 0x80 && (p[2] == 0xA6 || p[2] == 0x94)) { hesit++; p += 2; }
        p++;
    }
    float fw = words > 0 ? (float) words : 1;
    f[0] = 1;
    f[1] = st_clampf(words / 15.0f, 0, 3);
    f[2] = st_clampf(bangs / 2.0f, 0, 1);
    f[3] = asks > 0;
    f[4] = st_clampf((float) hesit, 0, 1);
    f[5] = dialogue != 0;
    f[6] = speaker != 0;
    f[7] = paraIndex == 0;
    f[8] = paraIndex >= paraLen - 1;
    f[9] = st_clampf(commas * 5.0f / fw, 0, 1);
    f[10] = letters > 0 ? (float) upper / letters : 0;
    f[11] = paraLen <= 1;
    for (int m = 0; m < d->nmoods; m++) f[NBASE + m] = st_clampf(hits[m] / 2.0f, 0, 1);
    free(hits);
}

static float dotw(const float *w, const float *f, int n) {
    float s = 0;
    for (int i = 0; i < n; i++) s += w[i] * f[i];
    return s;
}

/* The plan: controls for every sentence, then (music) the music head of every sentence. */
static jfloatArray plan(JNIEnv *env, jlong h, jobjectArray texts, jbooleanArray dialogue, jbooleanArray speaker,
                        jintArray paraLen, jintArray paraIndex, jstring selectMood, int music) {
    director_t *d = (director_t *) (intptr_t) h;
    if (!d || !texts) return NULL;
    jsize n = (*env)->GetArrayLength(env, texts);
    jboolean *dl = dialogue ? (*env)->GetBooleanArrayElements(env, dialogue, NULL) : NULL;
    jboolean *sp = speaker ? (*env)->GetBooleanArrayElements(env, speaker, NULL) : NULL;
    jint *pl = paraLen ? (*env)->GetIntArrayElements(env, paraLen, NULL) : NULL;
    jint *pi = paraIndex ? (*env)->GetIntArrayElements(env, paraIndex, NULL) : NULL;
    int mdims = d->nmoods + 2;
    int select = -1;
    if (selectMood) {
        const char *sm = (*env)->GetStringUTFChars(env, selectMood, NULL);
        for (int m = 0; sm && m < d->nmoods; m++) if (strcmp(sm, d->moods[m].name) == 0) select = m;
        if (sm) (*env)->ReleaseStringUTFChars(env, selectMood, sm);
    }
    size_t total = (size_t) n * DIMS + (music ? (size_t) n * mdims : 0);
    float *out = calloc(total + 1, sizeof(float));
    float *f = malloc(sizeof(float) * d->nfeat);
    float *logit = malloc(sizeof(float) * (d->nmoods + 1));
    for (jsize i = 0; i < n; i++) {
        jstring js = (jstring) (*env)->GetObjectArrayElement(env, texts, i);
        const char *t = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL;
        features(d, t, dl && dl[i], sp && sp[i], pl ? pl[i] : 1, pi ? pi[i] : 0, f);
        if (t) (*env)->ReleaseStringUTFChars(env, js, t);
        if (js) (*env)->DeleteLocalRef(env, js);
        for (int k = 0; k < DIMS; k++)
            out[(size_t) i * DIMS + k] = st_clampf(dotw(d->wctrl + k * d->nfeat, f, d->nfeat), -3, 3);
        if (!music) continue;
        float *row = out + (size_t) n * DIMS + (size_t) i * mdims;
        float max = -1e30f, sum = 0;
        for (int m = 0; m < d->nmoods; m++) {
            logit[m] = dotw(d->wmusic + m * d->nfeat, f, d->nfeat);
            if (logit[m] > max) max = logit[m];
        }
        for (int m = 0; m < d->nmoods; m++) sum += (row[m] = (float) st_exp(logit[m] - max));
        for (int m = 0; m < d->nmoods; m++) row[m] = select >= 0 ? (m == select) : row[m] / sum;
        row[d->nmoods] = st_sigmoid(dotw(d->wmusic + d->nmoods * d->nfeat, f, d->nfeat));
        row[d->nmoods + 1] = st_sigmoid(dotw(d->wmusic + (d->nmoods + 1) * d->nfeat, f, d->nfeat));
    }
    if (dl) (*env)->ReleaseBooleanArrayElements(env, dialogue, dl, JNI_ABORT);
    if (sp) (*env)->ReleaseBooleanArrayElements(env, speaker, sp, JNI_ABORT);
    if (pl) (*env)->ReleaseIntArrayElements(env, paraLen, pl, JNI_ABORT);
    if (pi) (*env)->ReleaseIntArrayElements(env, paraIndex, pi, JNI_ABORT);
    jfloatArray a = (*env)->NewFloatArray(env, (jsize) total);
    if (a) (*env)->SetFloatArrayRegion(env, a, 0, (jsize) total, out);
    free(out);
    free(f);
    free(logit);
    return a;
}

/* One sentence's DIMS controls: row is either that sentence's row, or the flat plan with the
 * sentence index as the second argument. */
static int row_of(JNIEnv *env, jfloatArray row, jint i, float *r) {
    memset(r, 0, sizeof(float) * DIMS);
    if (!row) return 0;
    jsize len = (*env)->GetArrayLength(env, row);
    jsize at = len > DIMS && i >= 0 && (jlong) (i + 1) * DIMS <= len ? i * DIMS : 0;
    (*env)->GetFloatArrayRegion(env, row, at, len - at < DIMS ? len - at : DIMS, r);
    return 1;
}

JNIEXPORT jlong JNICALL Java_ai_valtabex_steertts_demo_Director_nativeLoad(JNIEnv *env, jclass cls, jstring dir) {
    if (!dir) return 0;
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    if (!d) return 0;
    director_t *m = director_load(d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    return (jlong) (intptr_t) m;
}

JNIEXPORT jfloatArray JNICALL Java_ai_valtabex_steertts_demo_Director_nativePlan(JNIEnv *env, jclass cls, jlong h,
        jobjectArray texts, jbooleanArray dialogue, jbooleanArray speaker, jintArray paraLen, jintArray paraIndex,
        jstring selectMood) {
    return plan(env, h, texts, dialogue, speaker, paraLen, paraIndex, selectMood, 0);
}

JNIEXPORT jfloatArray JNICALL Java_ai_valtabex_steertts_demo_Director_nativePlanMusic(JNIEnv *env, jclass cls, jlong h,
        jobjectArray texts, jbooleanArray dialogue, jbooleanArray speaker, jintArray paraLen, jintArray paraIndex,
        jstring selectMood) {
    return plan(env, h, texts, dialogue, speaker, paraLen, paraIndex, selectMood, 1);
}

/* The pause after a line: 320 ms x 2^(0.6 x strength x the row's pause control), within
 * 0..3000 ms. */
JNIEXPORT jint JNICALL Java_ai_valtabex_steertts_demo_Director_nativePauseMs(JNIEnv *env, jclass cls, jfloatArray row,
        jint nlines, jfloat strength) {
    float r[DIMS];
    row_of(env, row, nlines, r);
    double ms = 320 * st_exp2(0.6 * strength * r[5]);
    return (jint) st_clampf((float) (ms + 0.5), 0, 3000);
}

/* The sentence's controls scaled by the strength, within -3..3. */
JNIEXPORT jfloatArray JNICALL Java_ai_valtabex_steertts_demo_Director_nativeControls(JNIEnv *env, jclass cls, jlong h,
        jfloatArray row, jint nlines, jfloat strength) {
    float r[DIMS];
    row_of(env, row, nlines, r);
    for (int k = 0; k < DIMS; k++) r[k] = st_clampf(r[k] * strength, -3, 3);
    jfloatArray a = (*env)->NewFloatArray(env, DIMS);
    if (a) (*env)->SetFloatArrayRegion(env, a, 0, DIMS, r);
    return a;
}

JNIEXPORT void JNICALL Java_ai_valtabex_steertts_demo_Director_nativeFree(JNIEnv *env, jclass cls, jlong h) {
    director_free((director_t *) (intptr_t) h);
}

JNIEXPORT jobjectArray JNICALL Java_ai_valtabex_steertts_demo_Director_nativeMoods(JNIEnv *env, jclass cls, jlong h) {
    director_t *d = (director_t *) (intptr_t) h;
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, d ? d->nmoods : 0, sc, NULL);
    for (int m = 0; a && d && m < d->nmoods; m++) {
        jstring s = (*env)->NewStringUTF(env, d->moods[m].name);
        (*env)->SetObjectArrayElement(env, a, m, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return a;
}
