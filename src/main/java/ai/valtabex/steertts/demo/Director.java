package ai.valtabex.steertts.demo;

import android.util.Log;

import java.io.File;

/*
 * Plans how each sentence of a document should sound: delivery controls per sentence and, where
 * a planner provides it, music per paragraph. The single Director (Director3) is used when it
 * reads; otherwise the native director.bin model.
 */
final class Director {
    private Director() {
    }

    private static final String TAG = "SteerTTS";

    private static long handle;
    private static boolean tried;
    private static String[] moods = new String[0];
    private static volatile boolean oneControls; /* which planner fed the last planning */
    private static volatile android.content.Context appContext;

    static final int DIMS = 6;

    /* the last three plans, keyed by document id and planner mode */
    private static final java.util.Map<String, Planned> cache =
            new java.util.LinkedHashMap<String, Planned>(8, 0.75f, true) {
                @Override
                public boolean removeEldestEntry(java.util.Map.Entry<String, Planned> eldest) {
                    return size() > 3;
                }
            };

    /** What planning returns: the document's controls plus, when a planner gave them, one
     * [Heard] per paragraph.
     */
    public static final class Planned {
        /* flat [sentences x DIMS] delivery controls */
        final float[] plans;
        /* one [Heard] per paragraph of the document, or null */
        final java.util.List<SceneDirector.Heard> music;

        public Planned(float[] plans, java.util.List<SceneDirector.Heard> music) {
            this.plans = plans;
            this.music = music;
        }
    }

    /** The document's delivery controls and music, cached per document and planner mode.
     * Null when no planner is available here. */
    public static Planned planned(android.content.Context ctx, Doc doc) {
        boolean reading = Director3.reading(ctx);
        // One key per planner mode, so switching modes never returns a plan made by another
        // planner.
        String k = reading ? doc.id + "|one"
                : Director3.music(ctx) ? doc.id + "|music" : doc.id;
        Planned hit;
        // The first lookup takes no class lock, so cached reads do not wait behind a running plan.
        // The second lookup under the lock catches a plan another thread just finished.
        synchronized (cache) {
            hit = cache.get(k);
        }
        if (hit != null) {
            /* the controls that follow come from the planner of this plan */
            oneControls = reading;
            return hit;
        }
        synchronized (Director.class) {
            synchronized (cache) {
                hit = cache.get(k);
            }
            if (hit != null) {
                oneControls = reading;
                return hit;
            }
            appContext = ctx.getApplicationContext();
            oneControls = reading;
            // The native model is loaded only when the single Director is not reading.
            long h = reading ? 0 : handle(ctx);
            long t0 = System.nanoTime();
            /* one call per document: DIMS controls per sentence, then the music head */
            Inputs in = new Inputs(doc);
            int n = in.texts.length;
            // Each sentence gives DIMS controls, then intensity, awe and one weight per mood. With
            // 4 moods that is 12 values per sentence, and for 10 sentences the music slice runs
            // from 60 to 120.
            int dims = DIMS + 2 + moods.length;
            float[] head = reading ? Director3.plan(ctx, doc, in) : null;
            Planned pl;
            if (head != null) {
                // After n*DIMS controls the head holds 16 music values per sentence, which
                // perParagraph reads as mood weights followed by intensity and awe.
                pl = new Planned(java.util.Arrays.copyOf(head, n * DIMS),
                        perParagraph(
                                java.util.Arrays.copyOfRange(head, n * DIMS, n * (DIMS + 16)),
                                Director3.MOODS, doc.paraOf, doc.paragraphs.size()));
            } else if (h == 0) {
                // Also reached when the single Director is reading but returns nothing, since h is
                // 0 then.
                return null;
            } else if (Director3.music(ctx)) {
                /* controls from director.bin, music from the single Director */
                float[] plans = nativePlan(h, in.texts, in.dialogue, in.speaker, in.paraLen,
                                           in.paraIndex, null);
                if (plans == null) return null;
                float[] music = Director3.plan(ctx, doc, in);
                pl = new Planned(plans, music == null
                        ? null
                        : perParagraph(
                                java.util.Arrays.copyOfRange(music, n * DIMS, n * (DIMS + 16)),
                                Director3.MOODS, doc.paraOf, doc.paragraphs.size()));
            } else if (moods.length > 0) {
                float[] out = nativePlanMusic(h, in.texts, in.dialogue, in.speaker,
                                              in.paraLen, in.paraIndex, null);
                if (out == null) return null;
                pl = new Planned(java.util.Arrays.copyOf(out, n * DIMS),
                        perParagraph(
                                java.util.Arrays.copyOfRange(out, n * DIMS, n * dims),
                                moods, doc.paraOf, doc.paragraphs.size()));
            } else {
                float[] plans = nativePlan(h, in.texts, in.dialogue, in.speaker, in.paraLen,
                                           in.paraIndex, null);
                if (plans == null) return null;
                pl = new Planned(plans, null);
            }
            int music = 0;
            if (pl.music != null)
                for (var w : pl.music) if (w != null) music++;
            Log.i(TAG, "director: " + n + " sentences planned by "
                    + (reading ? "the single Director" : "director.bin")
                    + (reading || !Director3.music(ctx)
                    ? "" : " (music by the single Director)")
                    + " in " + ((System.nanoTime() - t0) / 1_000_000) + " ms"
                    + (pl.music != null ? ", music for " + music + " paragraphs" : ""));
            synchronized (cache) {
                // Null results are never cached, so a later call tries again.
                cache.put(k, pl);
            }
            return pl;
        }
    }

    /** The document's music, one [Heard] per paragraph; null when no planner gives music. */
    public static java.util.List<SceneDirector.Heard> music(android.content.Context ctx, Doc doc) {
        // moods(ctx) loads the native model as a side effect.
        if (!Director3.music(ctx) && moods(ctx).length == 0) return null;
        Planned p = planned(ctx, doc);
        return p == null ? null : p.music;
    }

    /* averages the per-sentence music heads into one Heard per paragraph; null for a
     * paragraph without sentences */
    public static java.util.List<SceneDirector.Heard> perParagraph(
            float[] head, String[] names, int[] paraOf, int paragraphs) {
        final int dims = names.length + 2;
        // The sentence count comes from the slice length. With 4 names dims is 6, so 60 values
        // give 10 sentences.
        final int n = head.length / dims;
        float[][] sum = new float[paragraphs][];
        float[] inten = new float[paragraphs];
        float[] awe = new float[paragraphs];
        int[] cnt = new int[paragraphs];
        // Stops at the shorter of the head and paraOf.
        for (int i = 0; i < n && i < paraOf.length; i++) {
            int p = paraOf[i];
            if (sum[p] == null) sum[p] = new float[names.length];
            for (int j = 0; j < names.length; j++)
                sum[p][j] += head[i * dims + j];
            inten[p] += head[i * dims + names.length];
            /* taken from the paragraph's first sentence, not averaged */
            if (cnt[p] == 0) awe[p] = head[i * dims + names.length + 1];
            cnt[p]++;
        }
        java.util.List<SceneDirector.Heard> out = new java.util.ArrayList<>(paragraphs);
        for (int p = 0; p < paragraphs; p++) {
            if (cnt[p] == 0) {
                out.add(null);
                continue;
            }
            var m = new java.util.HashMap<String, Float>();
            for (int j = 0; j < names.length; j++) m.put(names[j], sum[p][j] / cnt[p]);
            out.add(new SceneDirector.Heard(m, inten[p] / cnt[p], awe[p]));
        }
        return out;
    }

    /** Delivery controls, DIMS per sentence. Null when no planner is available here. */
    public static float[] plan(android.content.Context ctx, Doc doc) {
        Planned p = planned(ctx, doc);
        return p == null ? null : p.plans;
    }

    /** The base style with the planner's controls (rate, loud, f0_med, f0_iqr, f0_end) added. */
    public static Style planned(Style base, float[] row, int i, float strength, float easing) {
        Style s = base.copy();
        // appContext and oneControls are set by the last planned(ctx, doc), so controls follow the
        // planner of that plan.
        float[] d = oneControls
                ? Director3.controls(appContext, row, i, strength)
                : null;
        // With neither source present, the returned copy is the base unchanged.
        if (d != null || handle != 0) {
            if (d == null)
                d = nativeControls(handle, row, i, strength);
            d = ease(d, easing);
            for (int k = 0; k < 5; k++)
                s.add(new String[]{"rate", "loud", "f0_med", "f0_iqr", "f0_end"}[k], d[k]);
        }
        return s;
    }

    /** Scales the controls by strength below 1: loud only when negative, f0_iqr only when
     * positive, the rest always. */
    public static float[] ease(float[] d, float strength) {
        // At strength 1 or more the same array is returned, not a copy.
        if (strength >= 1f) return d;
        float[] out = d.clone();
        for (int i = 0; i < out.length; i++)
            out[i] = i == 3 ? (d[i] > 0 ? d[i] * strength : d[i])
                    : i == 1 ? (d[i] < 0 ? d[i] * strength : d[i])
                    : d[i] * strength;
        return out;
    }

    /** The director.bin controls for the bench, uncached; null without the native model. */
    public static float[] benchOld(android.content.Context ctx, Inputs in) {
        long h = handle(ctx);
        return h == 0 ? null : nativePlan(h, in.texts, in.dialogue, in.speaker, in.paraLen,
                                          in.paraIndex, null);
    }

    /** The pause the model wants after a line, in ms. */
    public static int pauseMs(float[] row, int nlines, float strength) {
        return nativePauseMs(row, nlines, strength);
    }

    public static String[] moods(android.content.Context ctx) {
        handle(ctx);
        return moods;
    }

    /** Whether a mood is one of the scene moods. */
    public static boolean sceneMood(Expression.Mood m) {
        String n = m.name;
        return n.equals("tense") || n.equals("sombre")
                || n.equals("bright") || n.equals("action");
    }

    /** The format number from a director.bin header; -1 when the file is not one. */
    public static int format(java.io.File bin) {
        try (var in = new java.io.FileInputStream(bin)) {
            byte[] h = new byte[8];
            // A file shorter than 8 bytes, or one with other first four bytes, counts as not a
            // director.bin.
            if (in.read(h) != 8
                    || h[0] != 'S' || h[1] != 'T' || h[2] != 'D' || h[3] != 'R') return -1;
            // The format is read little-endian from bytes 4 to 7.
            return (h[4] & 0xff) | (h[5] & 0xff) << 8
                    | (h[6] & 0xff) << 16 | (h[7] & 0xff) << 24;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String sha12(java.io.File f) {
        try (var in = new java.io.FileInputStream(f)) {
            var d = java.security.MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) d.update(buf, 0, n);
            var s = new StringBuilder();
            for (byte b : d.digest()) s.append(String.format("%02x", b));
            // 12 hex characters are the first 6 bytes of the digest, for the log only; "?" marks a
            // read failure.
            return s.substring(0, 12);
        } catch (Exception e) {
            return "?";
        }
    }

    private static synchronized long handle(android.content.Context ctx) {
        if (!tried) {
            // Set before loading, so a failed load is never retried: handle stays 0 and moods
            // stays empty.
            tried = true;
            try {
                File dir = SteerTTS.installModel(ctx);
                File bin = new File(dir, "director.bin");
                handle = nativeLoad(dir.getPath());
                if (handle != 0) {
                    moods = nativeMoods(handle);
                    Log.i(TAG, "director: format " + format(bin)
                            + ", sha256 " + sha12(bin)
                            + ", " + (moods.length > 0
                            ? moods.length + " music moods (" + String.join(",", moods) + ")"
                            : "no music"));
                }
            } catch (Exception | UnsatisfiedLinkError e) {
                Log.w(TAG, "director", e);
            }
        }
        return handle;
    }

    private static native long nativeLoad(String dir);
    private static native float[] nativePlan(long handle, String[] texts, boolean[] dialogue,
                                             boolean[] speaker, int[] paraLen, int[] paraIndex,
                                             String selectMood);
    private static native float[] nativePlanMusic(long handle, String[] texts, boolean[] dialogue,
                                                  boolean[] speaker, int[] paraLen, int[] paraIndex,
                                                  String selectMood);
    private static native int nativePauseMs(float[] row, int nlines, float strength);
    private static native float[] nativeControls(long handle, float[] row, int nlines, float strength);
    private static native void nativeFree(long handle);
    private static native String[] nativeMoods(long handle);

    /** A slower, quieter style with a falling end, for a last line. */
    public static Style lastLine(Style s) {
        Style out = s.copy();
        out.add("rate", -0.3f);
        out.add("f0_end", -0.6f);
        out.add("loud", -0.4f);
        return out;
    }

    /** The per-sentence inputs the model reads. The speaker flag comes from the sentence's
     * paragraph. */
    public static final class Inputs {
        final String[] texts;
        final boolean[] dialogue, speaker;
        final int[] paraLen, paraIndex;

        public Inputs(Doc doc) {
            int n = doc.sentences.size();
            texts = new String[n];
            dialogue = new boolean[n];
            speaker = new boolean[n];
            paraLen = new int[n];
            paraIndex = new int[n];
            Cast cast = doc.cast();
            var counts = new java.util.HashMap<Integer, Integer>();
            var seen = new java.util.HashMap<Integer, Integer>();
            for (int i = 0; i < n; i++)
                counts.merge(i < doc.paraOf.length ? doc.paraOf[i] : 0, 1, Integer::sum);
            for (int i = 0; i < n; i++) {
                int p = i < doc.paraOf.length ? doc.paraOf[i] : 0;
                Cast.Line line = p < cast.lines.length ? cast.lines[p] : null;
                String s = doc.sentences.get(i);
                texts[i] = Narration.display(s);
                for (Narration.Seg g : Narration.segments(s, line))
                    dialogue[i] |= g.dialogue;
                speaker[i] = line != null && line.speaker != null;
                paraLen[i] = counts.get(p);
                // paraIndex is the 0-based position within the paragraph. paraOf [0,0,1] gives
                // paraLen [2,2,1] and paraIndex [0,1,0].
                int seg = seen.getOrDefault(p, 0);
                paraIndex[i] = seg;
                seen.put(p, seg + 1);
            }
        }
    }
}
