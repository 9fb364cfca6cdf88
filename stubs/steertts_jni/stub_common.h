/*
 * STAND-IN for the on-device SteerTTS engine (libsteertts_jni), shared helpers.
 * The real engine is a neural synthesiser and is not rebuilt; this plain C
 * stand-in only lets the app run. This header holds what both stand-in files
 * use: small math (so the library needs no libm), whole-file reading and a
 * locale-free number parser.
 */
#ifndef STEERTTS_STUB_COMMON_H
#define STEERTTS_STUB_COMMON_H

#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ST_PI 3.14159265358979323846

static inline float st_clampf(float v, float lo, float hi) {
    return v < lo ? lo : v > hi ? hi : v;
}

/* 2^x for |x| < 60, from the integer part's exponent bits and a series for the rest. */
static inline double st_exp2(double x) {
    if (x > 60) x = 60;
    if (x < -60) x = -60;
    int i = (int) x;
    if ((double) i > x) i--;
    double f = (x - i) * 0.69314718055994531, term = 1, sum = 1;
    for (int k = 1; k < 10; k++) { term *= f / k; sum += term; }
    union { uint64_t u; double d; } b;
    b.u = (uint64_t) (i + 1023) << 52;
    return sum * b.d;
}

static inline double st_exp(double x) { return st_exp2(x * 1.4426950408889634); }

static inline float st_sigmoid(float x) { return (float) (1.0 / (1.0 + st_exp(-x))); }

/* sin(2 pi t) for a phase t in cycles. */
static inline double st_sin_cycles(double t) {
    t -= (double) (int64_t) t;
    if (t < 0) t += 1;
    /* fold to [-1/4, 1/4] cycles, where the series is short */
    if (t > 0.75) t -= 1;
    else if (t > 0.25) t = 0.5 - t;
    double x = t * 2 * ST_PI, x2 = x * x;
    return x * (1 - x2 / 6 * (1 - x2 / 20 * (1 - x2 / 42 * (1 - x2 / 72 * (1 - x2 / 110)))));
}

/* Reads a whole file, NUL-terminated; NULL when it can't be read. */
static inline char *st_read_file(const char *path, long *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    if (fseek(f, 0, SEEK_END) != 0) { fclose(f); return NULL; }
    long n = ftell(f);
    if (n < 0) { fclose(f); return NULL; }
    rewind(f);
    char *b = malloc((size_t) n + 1);
    if (b && fread(b, 1, (size_t) n, f) != (size_t) n) { free(b); b = NULL; }
    fclose(f);
    if (!b) return NULL;
    b[n] = 0;
    if (len) *len = n;
    return b;
}

/* "-1.25" style decimal, '.' whatever the C locale; *end is set past the number. */
static inline float st_parse_float(const char *s, const char **end) {
    double v = 0, scale = 1;
    int neg = 0, digits = 0;
    while (*s == ' ' || *s == '\t') s++;
    if (*s == '+' || *s == '-') neg = *s++ == '-';
    for (; *s >= '0' && *s <= '9'; s++, digits++) v = v * 10 + (*s - '0');
    if (*s == '.') for (s++; *s >= '0' && *s <= '9'; s++, digits++) { scale /= 10; v += (*s - '0') * scale; }
    if (end) *end = s;
    return digits ? (float) (neg ? -v : v) : 0.0f;
}

/* FNV-1a over n bytes. */
static inline uint32_t st_hash(const char *s, size_t n) {
    uint32_t h = 2166136261u;
    for (size_t i = 0; i < n; i++) { h ^= (unsigned char) s[i]; h *= 16777619u; }
    return h;
}

static inline char *st_strdup(const char *s) {
    size_t n = strlen(s) + 1;
    char *d = malloc(n);
    if (d) memcpy(d, s, n);
    return d;
}

#endif
