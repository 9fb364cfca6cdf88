/*
 * STAND-IN for the on-device SteerTTS speech engine (libsteertts_jni), the natives of
 * SteerTTS.java. The real engine is a neural synthesiser and is not rebuilt here. This plain C
 * stand-in keeps the callers' contract so the app runs:
 *  - the handle holds the voice list read from <model>/voices.json, the emotion tags (with the
 *    control offsets each one stands for) read from <model>/tags.txt, the thread count and a
 *    cancel flag;
 *  - "speech" is one harmonic tone per syllable, mono float PCM at 24,000 Hz. Its length follows
 *    the syllables, punctuation pauses and rate; its pitch, pace and timbre follow the voice
 *    (gender, pitch_register, pace, name); the steering controls ("rate=0.40,f0_med=0.70") and
 *    tags shift speed, loudness, pitch, pitch range, the final rise or fall, pauses, brightness
 *    and voicing (whisper is noise). A style reference audio file sets the base pitch from its
 *    zero-crossing rate;
 *  - with markup, "[tag]" switches the tag from there on, "<break time=..>" pauses and other
 *    "<..>" elements are silent;
 *  - streaming hands one chunk per clause to the Java Sink: onChunk(audio, voicedStartFrame =
 *    samples of leading silence in the chunk, seconds = the chunk's start time in the
 *    utterance, readable = the clause's text without markup), and stops when the sink returns
 *    false or once cancelled. synthesize() gives the same samples in one array, or null once
 *    cancelled. The cancel flag stays set until nativeResetCancel.
 * It makes test tones, not speech.
 */
#include <jni.h>
#include <stdatomic.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

#include "stub_common.h"
#include "ai_valtabex_steertts_demo_SteerTTS.h"

#define SR 24000
#define NCTRL 12

/* SteerTTS.CONTROLS, in the same order */
static const char *CONTROLS[NCTRL] = {
    "rate", "loud", "f0_med", "f0_iqr", "f0_end", "pause",
    "tilt", "voiced", "flat", "centroid", "cpps", "h1h2"};
enum { C_RATE, C_LOUD, C_F0MED, C_F0IQR, C_F0END, C_PAUSE,
       C_TILT, C_VOICED, C_FLAT, C_CENTROID, C_CPPS, C_H1H2 };

typedef struct { char *name, *gender, *pitch, *pace; } voice_t;
typedef struct { char *name; float ctrl[NCTRL]; } tag_t;

typedef struct {
    voice_t *voices; int nvoices;
    tag_t *tags; int ntags;
    int threads;
    atomic_int cancel;
} engine_t;

/* ---------- voices.json: {"voices": [{"name": .., "gender": .., "pitch_register": .., "pace": ..}]} */

static const char *js_ws(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
    return p;
}

/* Reads a JSON string at p (on the opening quote) into a new buffer; returns the position after
 * it, or NULL on a malformed string. */
static const char *js_string(const char *p, char **out) {
    if (*p != '"') return NULL;
    size_t cap = 16, n = 0;
    char *b = malloc(cap);
    for (p++; *p && *p != '"'; p++) {
        if (n + 4 >= cap) b = realloc(b, cap *= 2);
        if (*p != '\\') { b[n++] = *p; continue; }
        p++;
        switch (*p) {
            case 'n': b[n++] = '\n'; break;
            case 't': b[n++] = '\t'; break;
            case 'r': b[n++] = '\r'; break;
            case 'b': b[n++] = '\b'; break;
            case 'f': b[n++] = '\f'; break;
            case 'u': {
                unsigned c = 0;
                for (int i = 1; i <= 4; i++) {
                    char h = p[i];
                    if (!h) { free(b); return NULL; }
                    c = c * 16 + (unsigned) (h <= '9' ? h - '0' : (h | 32) - 'a' + 10);
                }
                p += 4;
                if (c < 0x80) b[n++] = (char) c;
                else if (c < 0x800) { b[n++] = (char) (0xC0 | c >> 6); b[n++] = (char) (0x80 | (c & 63)); }
                else { b[n++] = (char) (0xE0 | c >> 12); b[n++] = (char) (0x80 | (c >> 6 & 63));
                       b[n++] = (char) (0x80 | (c & 63)); }
                break;
            }
            case 0: free(b); return NULL;
            default: b[n++] = *p;
        }
    }
    if (*p != '"') { free(b); return NULL; }
    b[n] = 0;
    *out = b;
    return p + 1;
}

/* Skips any JSON value; NULL when malformed. */
static const char *js_skip(const char *p) {
    p = js_ws(p);
    if (*p == '"') { char *s; p = js_string(p, &s); if (p) free(s); return p; }
    if (*p == '{' || *p == '[') {
        char close = *p == '{' ? '}' : ']';
        p = js_ws(p + 1);
        if (*p == close) return p + 1;
        for (;;) {
            if (close == '}') {
                char *k;
                if (!(p = js_string(js_ws(p), &k))) return NULL;
                free(k);
                p = js_ws(p);
                if (*p++ != ':') return NULL;
            }
            if (!(p = js_skip(p))) return NULL;
            p = js_ws(p);
            if (*p == ',') { p++; continue; }
            return *p == close ? p + 1 : NULL;
        }
    }
    if (!*p) return NULL;
    while (*p && !strchr(",]} \t\r\n", *p)) p++;   /* number, true, false, null */
    return p;
}

/* One voice object; fields other than the four are skipped. A voice with no gender is female,
 * as Voices.java reads it. */
static const char *js_voice(const char *p, voice_t *v) {
    memset(v, 0, sizeof *v);
    p = js_ws(p);
    if (*p++ != '{') return NULL;
    p = js_ws(p);
    if (*p == '}') return p + 1;
    for (;;) {
        char *k;
        if (!(p = js_string(js_ws(p), &k))) return NULL;
        p = js_ws(p);
        if (*p++ != ':') { free(k); return NULL; }
        p = js_ws(p);
        char **slot = !strcmp(k, "name") ? &v->name : !strcmp(k, "gender") ? &v->gender
                    : !strcmp(k, "pitch_register") ? &v->pitch : !strcmp(k, "pace") ? &v->pace : NULL;
        free(k);
        if (slot && *p == '"') { free(*slot); p = js_string(p, slot); }
        else p = js_skip(p);
        if (!p) return NULL;
        p = js_ws(p);
        if (*p == ',') { p++; continue; }
        if (*p != '}') return NULL;
        if (!v->gender) v->gender = st_strdup("female");
        if (!v->pitch) v->pitch = st_strdup("mid");
        if (!v->pace) v->pace = st_strdup("average");
        return p + 1;
    }
}

static void voice_free(voice_t *v) { free(v->name); free(v->gender); free(v->pitch); free(v->pace); }

/* Loads the voice list; voices before a malformed one are kept. */
static int load_voices(engine_t *e, const char *dir) {
    char path[4096];
    snprintf(path, sizeof path, "%s/voices.json", dir);
    char *doc = st_read_file(path, NULL);
    if (!doc) return 0;
    const char *p = js_ws(doc);
    if (*p++ != '{') { free(doc); return 0; }
    while (p && *(p = js_ws(p)) == '"') {
        char *k;
        if (!(p = js_string(p, &k))) break;
        p = js_ws(p);
        if (*p++ != ':') { free(k); break; }
        if (strcmp(k, "voices") == 0 && *(p = js_ws(p)) == '[') {
            p = js_ws(p + 1);
            while (p && *p == '{') {
                voice_t v;
                const char *q = js_voice(p, &v);
                if (!q || !v.name) { voice_free(&v); p = NULL; break; }
                e->voices = realloc(e->voices, sizeof(voice_t) * (e->nvoices + 1));
                e->voices[e->nvoices++] = v;
                p = js_ws(q);
                if (*p == ',') p = js_ws(p + 1);
            }
            free(k);
            break;
        }
        free(k);
        p = js_skip(p);
        if (p && *(p = js_ws(p)) == ',') p++;
    }
    free(doc);
    return e->nvoices;
}

/* ---------- controls and tags */

static int control_index(const char *name, size_t n) {
    for (int i = 0; i < NCTRL; i++)
        if (strlen(CONTROLS[i]) == n && strncmp(CONTROLS[i], name, n) == 0) return i;
    return -1;
}

static int tag_index(const engine_t *e, const char *name, size_t n) {
    for (int i = 0; i < e->ntags; i++)
        if (strlen(e->tags[i].name) == n && strncasecmp(e->tags[i].name, name, n) == 0) return i;
    return -1;
}

/* Adds "name=value" items (comma or space separated) to ctrl; a bare item that names a tag sets
 * *tag. Unknown items change nothing. */
static void parse_items(const engine_t *e, const char *s, float *ctrl, int *tag) {
    while (s && *s) {
        while (*s == ',' || *s == ' ' || *s == '\t') s++;
        const char *a = s;
        while (*s && *s != ',' && *s != ' ' && *s != '\t' && *s != '=') s++;
        size_t n = (size_t) (s - a);
        if (*s == '=') {
            float v = st_parse_float(s + 1, &s);
            int c = control_index(a, n);
            if (c >= 0) ctrl[c] += v;
            while (*s && *s != ',' && *s != ' ') s++;
        } else if (n > 0 && tag) {
            int t = tag_index(e, a, n);
            if (t >= 0) *tag = t;
        }
    }
}

/* tags.txt: one tag per line, its name then its control offsets ("rate=0.3 f0_med=0.6");
 * '#' starts a comment line. */
static void load_tags(engine_t *e, const char *dir) {
    char path[4096];
    snprintf(path, sizeof path, "%s/tags.txt", dir);
    char *doc = st_read_file(path, NULL);
    if (!doc) return;
    char *save = NULL;
    for (char *line = strtok_r(doc, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
        while (*line == ' ' || *line == '\t') line++;
        if (!*line || *line == '#') continue;
        char *end = line;
        while (*end && *end != ' ' && *end != '\t') end++;
        char keep = *end;
        *end = 0;
        e->tags = realloc(e->tags, sizeof(tag_t) * (e->ntags + 1));
        tag_t *t = &e->tags[e->ntags++];
        t->name = st_strdup(line);
        memset(t->ctrl, 0, sizeof t->ctrl);
        if (keep) parse_items(e, end + 1, t->ctrl, NULL);
    }
    free(doc);
}

/* ---------- voices */

static const voice_t *find_voice(const engine_t *e, const char *name) {
    for (int i = 0; name && i < e->nvoices; i++)
        if (strcmp(e->voices[i].name, name) == 0) return &e->voices[i];
    return NULL;
}

static const voice_t *first_of(const engine_t *e, const char *gender) {
    for (int i = 0; i < e->nvoices; i++)
        if (strcmp(e->voices[i].gender, gender) == 0) return &e->voices[i];
    return NULL;
}

/* A named voice, a gender's first voice for "female"/"male", else the first voice. */
static const voice_t *resolve_voice(const engine_t *e, const char *name) {
    const voice_t *v = find_voice(e, name);
    if (!v && name) v = first_of(e, name);
    return v ? v : e->nvoices ? &e->voices[0] : NULL;
}

typedef struct { double f0, speed, bright; uint32_t seed; } vparam_t;

static void voice_params(const voice_t *v, vparam_t *p) {
    uint32_t h = v ? st_hash(v->name, strlen(v->name)) : 0;
    int male = v && strcmp(v->gender, "male") == 0;
    p->f0 = male ? 118 : 205;
    if (v && strcmp(v->pitch, "low") == 0) p->f0 *= 0.84;
    if (v && strcmp(v->pitch, "high") == 0) p->f0 *= 1.19;
    p->f0 *= 1 + ((h & 255) / 255.0 - 0.5) * 0.12;           /* each voice its own pitch */
    p->speed = !v ? 1 : strcmp(v->pace, "slow") == 0 ? 0.88 : strcmp(v->pace, "fast") == 0 ? 1.12 : 1;
    p->bright = 0.35 + ((h >> 8) & 255) / 255.0 * 0.35;     /* and its own timbre */
    p->seed = h;
}

/* Base pitch of a reference recording (16-bit or float WAV, else raw float32 at 24 kHz) from its
 * zero-crossing rate; 0 when the file gives none. */
static double reference_f0(const char *path) {
    struct stat st;
    if (!path || stat(path, &st) != 0 || !S_ISREG(st.st_mode)) return 0;
    long n;
    unsigned char *b = (unsigned char *) st_read_file(path, &n);
    if (!b) return 0;
    long off = 0, end = n;
    int bits = 32, fmt = 3, ch = 1, rate = SR;
    if (n >= 12 && memcmp(b, "RIFF", 4) == 0 && memcmp(b + 8, "WAVE", 4) == 0) {
        off = end = 0;
        for (long p = 12; p + 8 <= n;) {
            long len = (long) (b[p + 4] | b[p + 5] << 8 | b[p + 6] << 16 | (uint32_t) b[p + 7] << 24);
            if (memcmp(b + p, "fmt ", 4) == 0 && p + 24 <= n) {
                fmt = b[p + 8] | b[p + 9] << 8; ch = b[p + 10] | b[p + 11] << 8;
                rate = (int) (b[p + 12] | b[p + 13] << 8 | b[p + 14] << 16 | (uint32_t) b[p + 15] << 24);
                bits = b[p + 22] | b[p + 23] << 8;
            } else if (memcmp(b + p, "data", 4) == 0) {
                off = p + 8; end = off + len > n ? n : off + len;
                break;
            }
            p += 8 + len + (len & 1);
        }
    }
    int step = ch * bits / 8;
    if (step <= 0 || rate <= 0 || !((fmt == 1 && bits == 16) || (fmt == 3 && bits == 32))) { free(b); return 0; }
    long crossings = 0, voiced = 0;
    float prev = 0;
    for (long p = off; p + step <= end; p += step) {
        float x;
        if (bits == 16) x = (int16_t) (b[p] | b[p + 1] << 8) / 32768.0f;
        else { union { uint32_t u; float f; } c; c.u = b[p] | b[p + 1] << 8 | b[p + 2] << 16 | (uint32_t) b[p + 3] << 24; x = c.f; }
        if (x > 1e-3f || x < -1e-3f) {
            voiced++;
            if ((x > 0) != (prev > 0)) crossings++;
            prev = x;
        }
    }
    free(b);
    if (voiced < rate / 20 || crossings < 2) return 0;
    return st_clampf((float) (crossings / 2.0 / ((double) voiced / rate)), 60, 400);
}

/* ---------- text to clauses of syllables */

typedef struct { int letters; uint32_t hash; int tag; int word_end; } syl_t;
typedef struct {
    int from, to;          /* syllables */
    char punct;            /* '.', '?', '!', ',' ... or 0 */
    double pause;          /* seconds of silence after it, before scaling */
    int fixed;             /* pause from <break>, not scaled by pace */
    char *readable;
} clause_t;

typedef struct {
    syl_t *syl; int nsyl, capsyl;
    clause_t *cl; int ncl, capcl;
    double lead;           /* a <break> before any syllable */
    char *text; size_t ntext, captext;   /* the current clause's readable text */
    int tag;
} parse_t;

static void text_add(parse_t *ps, const char *s, size_t n) {
    if (ps->ntext + n + 1 > ps->captext) {
        ps->captext = (ps->ntext + n + 1) * 2;
        ps->text = realloc(ps->text, ps->captext);
    }
    memcpy(ps->text + ps->ntext, s, n);
    ps->ntext += n;
    ps->text[ps->ntext] = 0;
}

/* Splits a word into syllables: each is its consonants plus one vowel group; trailing consonants
 * join the last. A silent final 'e' makes no syllable of its own. */
static void add_word(parse_t *ps, const char *w, size_t n) {
    if (n == 0) return;
    int start = 0, groups = 0;
    size_t i = 0;
    int cuts[128], ncut = 0;
    while (i < n) {
        char c = (char) (w[i] | 32);
        int vowel = c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u' || c == 'y';
        if (vowel) {
            groups++;
            while (i < n && strchr("aeiouy", w[i] | 32)) i++;
            if (ncut < 128) cuts[ncut++] = (int) i;
        } else i++;
    }
    if (groups > 1 && (w[n - 1] | 32) == 'e' && n >= 2 && !strchr("aeiouy", w[n - 2] | 32)) ncut--;
    if (ncut == 0) cuts[ncut++] = (int) n;
    cuts[ncut - 1] = (int) n;
    for (int k = 0; k < ncut; k++) {
        if (ps->nsyl == ps->capsyl) ps->syl = realloc(ps->syl, sizeof(syl_t) * (ps->capsyl = ps->capsyl * 2 + 16));
        syl_t *s = &ps->syl[ps->nsyl++];
        int letters = 0;
        for (int j = start; j < cuts[k]; j++) letters += ((unsigned char) w[j] & 0xC0) != 0x80;
        s->letters = letters;
        s->hash = st_hash(w + start, (size_t) (cuts[k] - start));
        s->tag = ps->tag;
        s->word_end = k == ncut - 1;
        start = cuts[k];
    }
}

/* Ends the current clause at a punctuation mark. Marks with no syllables since the last clause
 * lengthen the last clause's pause instead. */
static void end_clause(parse_t *ps, char punct, double pause, int fixed) {
    int from = ps->ncl ? ps->cl[ps->ncl - 1].to : 0;
    if (ps->nsyl == from) {
        if (ps->ncl) {
            clause_t *c = &ps->cl[ps->ncl - 1];
            if (pause > c->pause) c->pause = pause;
            if (!c->punct) c->punct = punct;
            if (fixed) c->fixed = 1;
            if (ps->ntext) {
                size_t old = strlen(c->readable);
                c->readable = realloc(c->readable, old + ps->ntext + 1);
                memcpy(c->readable + old, ps->text, ps->ntext + 1);
            }
        } else ps->lead += fixed ? pause : pause * 0.5;
        ps->ntext = 0;
        return;
    }
    if (ps->ncl == ps->capcl) ps->cl = realloc(ps->cl, sizeof(clause_t) * (ps->capcl = ps->capcl * 2 + 8));
    clause_t *c = &ps->cl[ps->ncl++];
    c->from = from;
    c->to = ps->nsyl;
    c->punct = punct;
    c->pause = pause;
    c->fixed = fixed;
    /* trimmed readable text */
    const char *t = ps->text ? ps->text : "";
    size_t a = 0, b = ps->ntext;
    while (a < b && t[a] == ' ') a++;
    while (b > a && t[b - 1] == ' ') b--;
    c->readable = malloc(b - a + 1);
    memcpy(c->readable, t + a, b - a);
    c->readable[b - a] = 0;
    ps->ntext = 0;
}

/* Pause after a punctuation mark, in seconds; 0 for characters that are none. */
static double punct_pause(const unsigned char *p, int *len, char *kind) {
    *len = 1;
    switch (*p) {
        case ',': *kind = ','; return 0.16;
        case ';': case ':': *kind = ';'; return 0.22;
        case '.': *kind = '.'; return 0.38;
        case '!': *kind = '!'; return 0.38;
        case '?': *kind = '?'; return 0.38;
        case '\n': *kind = '.'; return 0.30;
    }
    if (p[0] == 0xE2 && p[1] == 0x80 && (p[2] == 0xA6 || p[2] == 0x94 || p[2] == 0x93)) {
        *len = 3; *kind = '-'; return 0.25;            /* ellipsis, em and en dash */
    }
    return 0;
}

static int is_word_byte(unsigned char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c >= 0x80;
}

/* Handles the markup element at p ("[tag]" or "<name ...>"); returns its length, 0 if none. */
static int markup_at(parse_t *ps, const engine_t *e, const char *p) {
    if (*p == '[') {
        int n = 1;
        while (n <= 41 && p[n] && p[n] != ']' && p[n] != '\n') n++;
        if (p[n] != ']' || n < 2) return 0;
        const char *a = p + 1, *b = p + n;
        while (a < b && *a == ' ') a++;
        while (b > a && b[-1] == ' ') b--;
        int t = tag_index(e, a, (size_t) (b - a));
        if (t >= 0) ps->tag = t;
        else if (b - a == 4 && strncasecmp(a, "none", 4) == 0) ps->tag = -1;
        return n + 1;
    }
    if (*p == '<') {
        int n = 1;
        if (p[n] == '/') n++;
        int name = n;
        while (p[n] >= 'a' && p[n] <= 'z') n++;
        if (n == name) return 0;
        int nameEnd = n;
        while (n - nameEnd <= 40 && p[n] && p[n] != '>' && p[n] != '<' && p[n] != '\n') n++;
        if (p[n] != '>' || n - nameEnd > 40) return 0;
        if (p[1] != '/' && nameEnd - name == 5 && strncmp(p + name, "break", 5) == 0) {
            double sec = 0.3;
            const char *t = strstr(p + nameEnd, "time=");
            if (t && t < p + n) {
                t += 5;
                if (*t == '"' || *t == '\'') t++;
                const char *u;
                float v = st_parse_float(t, &u);
                sec = (u[0] == 'm' && u[1] == 's') ? v / 1000.0 : v;
                if (sec < 0) sec = 0;
                if (sec > 10) sec = 10;
            }
            end_clause(ps, 0, sec, 1);
        }
        return n + 1;
    }
    return 0;
}

static void parse_text(parse_t *ps, const engine_t *e, const char *text, int markup, int tag) {
    memset(ps, 0, sizeof *ps);
    ps->tag = tag;
    const unsigned char *p = (const unsigned char *) text;
    while (*p) {
        if (markup && (*p == '[' || *p == '<')) {
            int n = markup_at(ps, e, (const char *) p);
            if (n) { p += n; continue; }
        }
        int len;
        char kind;
        double pause = punct_pause(p, &len, &kind);
        if (pause > 0) {
            if (*p != '\n') text_add(ps, (const char *) p, (size_t) len);
            /* a run such as "?!" or "..." counts once, with its first mark */
            p += len;
            while (*p) {
                int l2;
                char k2;
                double more = punct_pause(p, &l2, &k2);
                if (more <= 0 || *p == '\n') break;
                if (more > pause) pause = more;
                text_add(ps, (const char *) p, (size_t) l2);
                p += l2;
            }
            end_clause(ps, kind, pause, 0);
            continue;
        }
        if (is_word_byte(*p)) {
            const unsigned char *w = p;
            /* an apostrophe inside a word belongs to it ("don't") */
            while (is_word_byte(*p) || (*p == '\'' && is_word_byte(p[1]))) {
                int k;
                char kd;
                if (*p >= 0x80 && punct_pause(p, &k, &kd) > 0) break;
                p++;
            }
            add_word(ps, (const char *) w, (size_t) (p - w));
            text_add(ps, (const char *) w, (size_t) (p - w));
            continue;
        }
        if (*p == ' ' || *p == '\t' || *p == '\r') {
            if (ps->ntext && ps->text[ps->ntext - 1] != ' ') text_add(ps, " ", 1);
        } else if (*p == '-' && p[1] == ' ' && p > (const unsigned char *) text && p[-1] == ' ') {
            text_add(ps, "-", 1);
            end_clause(ps, '-', 0.22, 0);
        } else {
            text_add(ps, (const char *) p, 1);   /* other symbols are read, not sounded */
        }
        p++;
    }
    end_clause(ps, 0, 0.30, 0);
}

static void parse_free(parse_t *ps) {
    for (int i = 0; i < ps->ncl; i++) free(ps->cl[i].readable);
    free(ps->syl);
    free(ps->cl);
    free(ps->text);
}

/* ---------- rendering */

typedef struct { float *a; size_t n, cap; } buf_t;

static float *buf_grow(buf_t *b, size_t more) {
    if (b->n + more > b->cap) {
        b->cap = (b->n + more) * 2 + SR;
        b->a = realloc(b->a, b->cap * sizeof(float));
    }
    float *p = b->a + b->n;
    memset(p, 0, more * sizeof(float));
    b->n += more;
    return p;
}

typedef struct {
    const engine_t *e;
    vparam_t v;
    float base[NCTRL];     /* controls from the call, before the tag's offsets */
    double rate;
} style_t;

static void effective(const style_t *st, int tag, float *c) {
    for (int i = 0; i < NCTRL; i++)
        c[i] = st_clampf(st->base[i] + (tag >= 0 ? st->e->tags[tag].ctrl[i] : 0), -3, 3);
}

static double speed_of(const style_t *st, const float *c) {
    return st->rate * st->v.speed * st_exp2(0.25 * c[C_RATE]);
}

/* One syllable: harmonics of a gliding f0 under a raised-cosine envelope, mixed with noise by
 * the voicing controls. pos is the syllable's place in its clause (0..1). */
static void render_syllable(const style_t *st, const syl_t *s, double pos, int last, char punct, buf_t *out) {
    float c[NCTRL];
    effective(st, s->tag, c);
    double speed = speed_of(st, c);
    double dur = (0.115 + 0.018 * s->letters) / speed;
    if (dur < 0.06) dur = 0.06;
    if (dur > 0.6) dur = 0.6;
    size_t n = (size_t) (dur * SR);
    float *o = buf_grow(out, n);

    double iqr = 2.0 * st_exp2(0.35 * c[C_F0IQR] - 0.35 * c[C_FLAT]);            /* semitones */
    double centred = ((s->hash >> 4) & 1023) / 1023.0 * 2 - 1;
    double st0 = iqr * centred - 1.5 * pos;                                      /* declination */
    double glide = 0;
    if (last) glide = 3.0 * c[C_F0END] + (punct == '?' ? 4 : punct == '.' || punct == '!' ? -2 : 0);
    double f0 = st->v.f0 * st_exp2(2.09 * c[C_F0MED] / 12.0);
    double amp = 0.22 * st_exp2(0.35 * c[C_LOUD]) * (punct == '!' && last ? 1.2 : 1);
    double bright = st_clampf((float) (st->v.bright * st_exp2(0.15 * (c[C_TILT] + c[C_CENTROID]))), 0.08f, 0.92f);
    double h1 = st_exp2(0.3 * c[C_H1H2]);
    double voicing = st_clampf(1 + c[C_VOICED] / 3.0f, 0, 1);
    double breath = st_clampf((float) ((1 - voicing) + 0.04 * (c[C_CPPS] < 0 ? -c[C_CPPS] : 0)), 0, 1);
    double w[8], wsum = 0, r = 1;                /* harmonic k weighs bright^k */
    for (int k = 0; k < 8; k++, r *= bright) {
        w[k] = (k == 0 ? h1 : 1) * r;
        wsum += w[k];
    }
    uint32_t rng = s->hash ^ st->v.seed ^ 0x9E3779B9u;
    if (!rng) rng = 1;
    double phase = 0, lp = 0;
    double att = 0.012 * SR, rel = 0.025 * SR;
    for (size_t i = 0; i < n; i++) {
        double t = (double) i / n;
        double f = f0 * st_exp2((st0 + glide * t) / 12.0);
        phase += f / SR;
        phase -= (double) (int64_t) phase;
        double v = 0;
        for (int k = 0; k < 8; k++) {
            if (f * (k + 1) > 10000) break;
            v += w[k] * st_sin_cycles(phase * (k + 1));
        }
        v /= wsum;
        rng ^= rng << 13; rng ^= rng >> 17; rng ^= rng << 5;
        double noise = (rng / 4294967295.0) * 2 - 1;
        lp += 0.35 * (noise - lp);
        double env = 1;
        if (i < att) { double q = st_sin_cycles(0.25 * i / att); env = q * q; }
        else if (n - i < rel) { double q = st_sin_cycles(0.25 * (n - i) / rel); env = q * q; }
        o[i] = (float) (amp * env * (voicing * v + breath * lp * 1.5));
    }
}

/* The samples of one clause (its syllables with word gaps), appended to out. */
static int render_clause(const style_t *st, const parse_t *ps, const clause_t *cl, atomic_int *cancel, buf_t *out) {
    int n = cl->to - cl->from;
    for (int i = cl->from; i < cl->to; i++) {
        if (atomic_load(cancel)) return 0;
        const syl_t *s = &ps->syl[i];
        render_syllable(st, s, n > 1 ? (double) (i - cl->from) / (n - 1) : 0, i == cl->to - 1, cl->punct, out);
        if (s->word_end && i < cl->to - 1) {
            float c[NCTRL];
            effective(st, s->tag, c);
            buf_grow(out, (size_t) (0.035 / speed_of(st, c) * SR));
        }
    }
    return 1;
}

static double clause_pause(const style_t *st, const parse_t *ps, const clause_t *cl) {
    if (cl->fixed) return cl->pause;
    float c[NCTRL];
    effective(st, ps->syl[cl->to - 1].tag, c);
    return cl->pause * st_exp2(0.5 * c[C_PAUSE]) / speed_of(st, c);
}

typedef int (*chunk_fn)(void *ctx, const float *a, size_t n, size_t voicedStart, double seconds,
                        const char *readable);

/* Renders the text clause by clause; each chunk is the silence before the clause (a short
 * lead-in for the first) then the clause, and the last chunk also carries the final pause.
 * Returns 1 when done, 0 when cancelled or stopped by the sink. */
static int render(engine_t *e, const char *text, const char *voice, const char *styleAudio,
                  const char *tag, double rate, int markup, chunk_fn fn, void *ctx) {
    style_t st;
    memset(&st, 0, sizeof st);
    st.e = e;
    voice_params(resolve_voice(e, voice), &st.v);
    st.rate = rate > 0.05 ? rate : 1;
    int t = -1;
    double ref = reference_f0(styleAudio);
    if (ref > 0) st.v.f0 = ref;
    else parse_items(e, styleAudio, st.base, &t);
    parse_items(e, tag, st.base, &t);

    parse_t ps;
    parse_text(&ps, e, text ? text : "", markup, t);
    buf_t b = {0};
    double carried = 0.04 + ps.lead, at = 0;
    int ok = 1;
    for (int i = 0; i < ps.ncl && ok; i++) {
        if (atomic_load(&e->cancel)) { ok = 0; break; }
        clause_t *cl = &ps.cl[i];
        b.n = 0;
        size_t lead = (size_t) (carried * SR);
        buf_grow(&b, lead);
        if (!render_clause(&st, &ps, cl, &e->cancel, &b)) { ok = 0; break; }
        carried = clause_pause(&st, &ps, cl);
        if (i == ps.ncl - 1) buf_grow(&b, (size_t) (carried * SR));
        if (atomic_load(&e->cancel)) { ok = 0; break; }
        ok = fn(ctx, b.a, b.n, lead, at, cl->readable);
        at += (double) b.n / SR;
    }
    free(b.a);
    parse_free(&ps);
    return ok && !atomic_load(&e->cancel);
}

/* ---------- JNI */

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    char *d = st_strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

static jobjectArray string_array(JNIEnv *env, const char **items, int n) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; a && i < n; i++) {
        jstring s = (*env)->NewStringUTF(env, items[i]);
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return a;
}

static engine_t *E(jlong h) { return (engine_t *) (intptr_t) h; }

JNIEXPORT jlong JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeCreate(JNIEnv *env, jclass cls, jstring dir, jint nthreads) {
    char *d = jstr(env, dir);
    if (!d) return 0;
    engine_t *e = calloc(1, sizeof *e);
    if (!load_voices(e, d)) { free(e); free(d); return 0; }
    load_tags(e, d);
    free(d);
    long cpus = sysconf(_SC_NPROCESSORS_ONLN);
    e->threads = nthreads > 0 ? nthreads : cpus > 0 ? (int) cpus : 1;
    atomic_init(&e->cancel, 0);
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeDestroy(JNIEnv *env, jclass cls, jlong h) {
    engine_t *e = E(h);
    if (!e) return;
    for (int i = 0; i < e->nvoices; i++) voice_free(&e->voices[i]);
    for (int i = 0; i < e->ntags; i++) free(e->tags[i].name);
    free(e->voices);
    free(e->tags);
    free(e);
}

JNIEXPORT jint JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeThreads(JNIEnv *env, jclass cls, jlong h) {
    return E(h)->threads;
}

JNIEXPORT jobjectArray JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeTags(JNIEnv *env, jclass cls, jlong h) {
    engine_t *e = E(h);
    const char **names = malloc(sizeof(char *) * (e->ntags + 1));
    for (int i = 0; i < e->ntags; i++) names[i] = e->tags[i].name;
    jobjectArray a = string_array(env, names, e->ntags);
    free(names);
    return a;
}

/* Voices whose gender, pitch_register or pace is the intent; all of them for a null or empty
 * intent. In file order. */
JNIEXPORT jobjectArray JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeVoices(JNIEnv *env, jclass cls, jlong h, jstring intent) {
    engine_t *e = E(h);
    char *in = jstr(env, intent);
    const char **names = malloc(sizeof(char *) * (e->nvoices + 1));
    int n = 0;
    for (int i = 0; i < e->nvoices; i++) {
        voice_t *v = &e->voices[i];
        if (!in || !*in || !strcmp(in, v->gender) || !strcmp(in, v->pitch) || !strcmp(in, v->pace))
            names[n++] = v->name;
    }
    jobjectArray a = string_array(env, names, n);
    free(names);
    free(in);
    return a;
}

JNIEXPORT jstring JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeVoiceGender(JNIEnv *env, jclass cls, jlong h, jstring voice) {
    char *name = jstr(env, voice);
    const voice_t *v = find_voice(E(h), name);
    free(name);
    return v ? (*env)->NewStringUTF(env, v->gender) : NULL;
}

/* "female"/"male": that gender's first voice. A voice name: the voice of the other gender that
 * matches it best (same pitch_register and pace, then same pitch_register, then the first). */
JNIEXPORT jstring JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeGenderVoice(JNIEnv *env, jclass cls, jlong h, jstring voice) {
    engine_t *e = E(h);
    char *name = jstr(env, voice);
    const voice_t *out = NULL, *v = find_voice(e, name);
    if (v) {
        const char *other = strcmp(v->gender, "male") == 0 ? "female" : "male";
        int best = -1;
        for (int i = 0; i < e->nvoices; i++) {
            const voice_t *w = &e->voices[i];
            if (strcmp(w->gender, other) != 0) continue;
            int score = 2 * !strcmp(w->pitch, v->pitch) + !strcmp(w->pace, v->pace);
            if (score > best) { best = score; out = w; }
        }
    } else if (name) {
        out = first_of(e, name);
    }
    free(name);
    return out ? (*env)->NewStringUTF(env, out->name) : NULL;
}

static int collect(void *ctx, const float *a, size_t n, size_t voicedStart, double seconds, const char *readable) {
    buf_t *b = ctx;
    memcpy(buf_grow(b, n), a, n * sizeof(float));
    return 1;
}

JNIEXPORT jfloatArray JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeSynthesize(JNIEnv *env, jclass cls, jlong h,
        jstring text, jstring voice, jstring styleAudio, jstring tag, jfloat rate, jboolean markup) {
    engine_t *e = E(h);
    if (atomic_load(&e->cancel)) return NULL;
    char *t = jstr(env, text), *v = jstr(env, voice), *sa = jstr(env, styleAudio), *tg = jstr(env, tag);
    buf_t b = {0};
    int ok = render(e, t, v, sa, tg, rate, markup, collect, &b);
    free(t); free(v); free(sa); free(tg);
    jfloatArray out = NULL;
    if (ok) {
        out = (*env)->NewFloatArray(env, (jsize) b.n);
        if (out && b.n) (*env)->SetFloatArrayRegion(env, out, 0, (jsize) b.n, b.a);
    }
    free(b.a);
    return out;
}

typedef struct { JNIEnv *env; jobject sink; jmethodID on; } sink_t;

static int to_sink(void *ctx, const float *a, size_t n, size_t voicedStart, double seconds, const char *readable) {
    sink_t *s = ctx;
    JNIEnv *env = s->env;
    jfloatArray arr = (*env)->NewFloatArray(env, (jsize) n);
    if (!arr) return 0;
    (*env)->SetFloatArrayRegion(env, arr, 0, (jsize) n, a);
    jstring r = (*env)->NewStringUTF(env, readable);
    jboolean more = (*env)->CallBooleanMethod(env, s->sink, s->on, arr, (jint) voicedStart, (jdouble) seconds, r);
    (*env)->DeleteLocalRef(env, arr);
    if (r) (*env)->DeleteLocalRef(env, r);
    if ((*env)->ExceptionCheck(env)) return 0;   /* the exception reaches the Java caller */
    return more == JNI_TRUE;
}

JNIEXPORT void JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeStream(JNIEnv *env, jclass cls, jlong h,
        jstring text, jstring voice, jstring styleAudio, jstring tag, jfloat rate, jobject sink) {
    engine_t *e = E(h);
    if (!sink || atomic_load(&e->cancel)) return;
    jclass sc = (*env)->GetObjectClass(env, sink);
    sink_t s = {env, sink, (*env)->GetMethodID(env, sc, "onChunk", "([FIDLjava/lang/String;)Z")};
    if (!s.on) return;
    char *t = jstr(env, text), *v = jstr(env, voice), *sa = jstr(env, styleAudio), *tg = jstr(env, tag);
    render(e, t, v, sa, tg, rate, 1, to_sink, &s);
    free(t); free(v); free(sa); free(tg);
}

JNIEXPORT void JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeResetCancel(JNIEnv *env, jclass cls, jlong h) {
    atomic_store(&E(h)->cancel, 0);
}

JNIEXPORT void JNICALL Java_ai_valtabex_steertts_demo_SteerTTS_nativeCancel(JNIEnv *env, jclass cls, jlong h) {
    atomic_store(&E(h)->cancel, 1);
}
