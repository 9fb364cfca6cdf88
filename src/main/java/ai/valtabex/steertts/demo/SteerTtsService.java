package ai.valtabex.steertts.demo;

import android.content.Intent;
import android.media.AudioFormat;
import android.os.Process;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.speech.tts.Voice;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Registers SteerTTS with the OS as a TextToSpeech engine.
 *
 * Rate, pitch and the requested voice are applied. Text is synthesized and streamed
 * sentence by sentence, so the first audio arrives before the whole utterance is done.
 *
 * Synthèse SteerTTS par phrase, avec envoi au fur et à mesure pour limiter le délai.
 */
public class SteerTtsService extends TextToSpeechService {

    private static final String TAG = "SteerTTS";

    /** The default voice name. / Nom de la voix par défaut. */
    static final String DEFAULT = "steertts-default";
    /** Pins a gender without pinning a voice. */
    static final String FEMALE = "steertts-female";
    static final String MALE = "steertts-male";

    /** Broadcast while speaking, carrying the style in use. / Diffusion de l'état de lecture. */
    static final String ACTION_STYLE = "ai.valtabex.steertts.demo.STYLE";

    private SteerTTS tts;

    private static final int FIRST = 100;

    private void broadcast(Style s, String voice, String text, String caller, boolean speaking) {
        // setPackage limits delivery to receivers in this app's own package.
        Intent i = new Intent(ACTION_STYLE).setPackage(getPackageName())
                .putExtra("speaking", speaking);
        // With no style, as in the final not-speaking broadcast, only the "speaking" extra is
        // sent.
        if (s != null) i.putExtra("style", s.toJson().toString()).putExtra("voice", voice)
                .putExtra("text", text).putExtra("caller", caller);
        sendBroadcast(i);
    }

    private String callerPackage(SynthesisRequest r) {
        // Maps the caller's UID from the request to its first package; null when there is none.
        // Résout l'uid du SynthesisRequest via PackageManager.
        String[] pkgs = getPackageManager().getPackagesForUid(r.getCallerUid());
        // A UID shared by several packages yields whichever package the package manager lists
        // first.
        return pkgs != null && pkgs.length > 0 ? pkgs[0] : null;
    }

    /** Accepts both the three-letter and the two-letter code for English. */
    private static boolean isEnglish(String lang) {
        return lang != null && (lang.equals("eng") || lang.equals("en"));
    }

    /** The model is loaded on first use and kept. / Le modèle est chargé à la 1re utilisation. */
    private synchronized SteerTTS engine() throws IOException {
        // The method is synchronized, so concurrent first calls load the model only once.
        if (tts == null) {
            // Installed into the app's own storage; the engine needs a real path.
            tts = new SteerTTS(SteerTTS.installModel(this).getPath(), 0);
        }
        return tts;
    }

    /**
     * Resolves the voice name Android asked for, together with the stored style's voice,
     * to a concrete speaker name.
     *
     * Résout le nom de voix Android vers un locuteur concret, en gardant le genre demandé.
     */
    public static String resolveVoice(SteerTTS tts, String requested, String styleVoice) {
        // A null or "female" style voice falls back to the engine's female voice, and so does a
        // name the engine gives no gender for. "male" takes the male voice, and any other known
        // speaker is kept as is.
        String conditioning = styleVoice == null || "female".equals(styleVoice)
                ? tts.genderVoice("female")
                : "male".equals(styleVoice)
                ? tts.genderVoice("male")
                : tts.voiceGender(styleVoice) != null ? styleVoice : tts.genderVoice("female");
        if (requested == null || DEFAULT.equals(requested)) return conditioning;
        // A pinned gender keeps the style's voice while it has that gender, else takes one of that gender.
        if (FEMALE.equals(requested) || MALE.equals(requested)) {
            String g = FEMALE.equals(requested) ? "female" : "male";
            return g.equals(tts.voiceGender(conditioning)) ? conditioning : tts.genderVoice(g);
        }
        // A concrete speaker name requested verbatim still synthesizes.
        // Un nom de locuteur exact reste utilisable tel quel.
        return tts.voiceGender(requested) != null ? requested : conditioning;
    }

    /**
     * Converts samples to 16-bit PCM and hands them to the callback in chunks;
     * false when the client stops accepting audio.
     */
    private static boolean send(SynthesisCallback cb, float[] wave) {
        // Rounded down to an even byte count so a 16-bit sample never splits across two chunks,
        // and never below one sample. For example, 4097 becomes 4096 and 1 becomes 2.
        int max = Math.max(2, cb.getMaxBufferSize() & ~1);
        // Never allocate more than this sentence has samples for.
        // N'allouer que le nécessaire.
        byte[] buf = new byte[Math.min(max, wave.length * 2)];
        int p = 0;
        // An empty wave gives a zero-length buffer, so nothing is sent and the result is true.
        for (float x : wave) {
            // Both p and the buffer length are even, so this flushes exactly when the buffer is
            // full.
            if (p + 1 >= buf.length) {
                if (cb.audioAvailable(buf, 0, p) != TextToSpeech.SUCCESS) return false;
                p = 0;
            }
            // Out-of-range samples are clipped rather than wrapped, so 1.5 plays as 32767.
            float v = Math.max(-1f, Math.min(1f, x));
            short s = (short) Math.round(v * 32767.0f);
            // Low byte first, which is little-endian 16-bit PCM.
            buf[p++] = (byte) s;
            buf[p++] = (byte) (s >> 8);
        }
        // The partial last chunk is flushed here.
        if (p > 0 && cb.audioAvailable(buf, 0, p) != TextToSpeech.SUCCESS) return false;
        return true;
    }

    /**
     * Sentences per paragraph, for streaming synthesis / Phrases par paragraphe, pour le streaming.
     */
    public static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        // Runs of newlines collapse, and each remaining line is cut into sentences at the spans
        // TextClean returns.
        for (String line : text.split("\\n+")) {
            for (int[] sp : TextClean.spans(line)) out.add(line.substring(sp[0], sp[1]));
        }
        // A long first sentence is split once at the earliest clause boundary within the first
        // 100 chars, so the first audio comes sooner.
        // Découpage secondaire si la première phrase est très longue et qu'une coupure naturelle existe.
        if (!out.isEmpty() && out.get(0).length() > 100) {
            String first = out.get(0);
            int bestCut = -1;
            for (String delim : new String[]{"; ", ", ", " — ", ": "}) {
                // Searching from index 30 keeps the first piece at least 30 characters long.
                int idx = first.indexOf(delim, 30);
                // The cut sits one past the delimiter's start, so ";", "," and ":" stay with the
                // first piece.
                if (idx > 0 && idx <= 100 && (bestCut < 0 || idx < bestCut)) bestCut = idx + 1;
            }
            // The split happens only if more than 20 characters remain after it. A 150-character
            // sentence with ", " at index 60 becomes 61 + 89.
            if (bestCut > 0 && first.length() - bestCut > 20) {
                out.set(0, first.substring(0, bestCut).trim());
                out.add(1, first.substring(bestCut).trim());
            }
        }
        return out;
    }

    private static Voice voice(String name, String gender) {
        HashSet<String> features = new HashSet<>();
        features.add(gender);
        // Every voice reports US English, high quality, low latency and no network need.
        return new Voice(name, Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, features);
    }

    @Override public void onCreate() {
        super.onCreate();
        Pronunciations.ensure(this);
        Player.initTap(this);
    }

    /** Cancels and frees the engine; closing runs on a background thread. / Libère le modèle. */
    @Override public void onDestroy() {
        // The engine is detached under the lock, so a later engine() call loads a fresh one
        // instead of reusing the closing one.
        SteerTTS dying;
        synchronized (this) {
            dying = tts;
            tts = null;
        }
        if (dying != null) {
            // Cancel first so an in-flight utterance stops at its next sentence; close runs apart.
            dying.cancel();
            // close() runs on its own thread, so onDestroy does not wait for it.
            new Thread(dying::close, "steertts-close").start();
        }
        super.onDestroy();
    }

    @Override public String onGetDefaultVoiceNameFor(String lang, String country, String variant) {
        return isEnglish(lang) ? DEFAULT : null;
    }

    @Override public String[] onGetLanguage() {
        return new String[]{"eng", "USA", ""};
    }

    @Override public List<Voice> onGetVoices() {
        List<Voice> voices = new ArrayList<>();
        voices.add(voice(DEFAULT, "default"));
        voices.add(voice(FEMALE, "female"));
        voices.add(voice(MALE, "male"));

        // Every engine speaker becomes an Android voice tagged with its gender.
        // Les noms de locuteurs deviennent de vrais Voice Android.
        try {
            // This may load the model. If that fails, only the three generic voices are listed.
            SteerTTS engine = engine();
            for (String gender : new String[]{"female", "male"}) {
                for (String raw : engine.voices(gender)) {
                    voices.add(voice(raw, gender));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "voices", e);
        }
        return voices;
    }

    @Override public int onIsLanguageAvailable(String lang, String country, String variant) {
        if (!isEnglish(lang)) return TextToSpeech.LANG_NOT_SUPPORTED;
        // Only the US region is available as a country; any other region gets the language alone.
        if (country == null || country.isEmpty()
                || country.equals("USA") || country.equals("US")) {
            return TextToSpeech.LANG_COUNTRY_AVAILABLE;
        }
        return TextToSpeech.LANG_AVAILABLE;
    }

    @Override public int onIsValidVoiceName(String name) {
        if (DEFAULT.equals(name) || FEMALE.equals(name) || MALE.equals(name)) return TextToSpeech.SUCCESS;
        try {
            // Any failure reaching the engine makes the name invalid.
            if (engine().voiceGender(name) != null) return TextToSpeech.SUCCESS;
        } catch (Exception ignored) {}
        return TextToSpeech.ERROR;
    }

    @Override public int onLoadLanguage(String lang, String country, String variant) {
        return onIsLanguageAvailable(lang, country, variant);
    }

    @Override public int onLoadVoice(String voiceName) {
        return onIsValidVoiceName(voiceName);
    }

    /** Cancels the utterance in progress. / Annule l'énoncé en cours. */
    @Override public void onStop() {
        // Never creates the engine just to cancel it.
        SteerTTS current = tts;
        if (current != null) current.cancel();
    }
    // --- Per-sentence streaming synthesis ---

    @Override public void onSynthesizeText(SynthesisRequest request, SynthesisCallback cb) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // getCharSequenceText() is preferred; getText() is the fallback.
        String text = request.getCharSequenceText() != null
                ? request.getCharSequenceText().toString() : request.getText();
        // Empty or blank text still opens and completes the stream in the same 24 kHz mono 16-bit
        // format, so the client sees a finished utterance.
        if (text == null || text.trim().isEmpty()) { cb.start(SteerTTS.SAMPLE_RATE, AudioFormat.ENCODING_PCM_16BIT, 1); cb.done(); return; }
        long t0 = System.nanoTime();
        try {
            SteerTTS t = engine();
            // onStop and onDestroy cancel the shared engine, so the flag is cleared before each
            // utterance.
            t.resetCancel();
            String caller = callerPackage(request);
            Style authored = Style.load(this);
            Style style = ContextStyler.decide(this, authored, text, caller);
            // The voice is resolved against the authored style's voice, not the one ContextStyler
            // returns.
            String voice = resolveVoice(t, request.getVoiceName(), authored.voice);
            // Pace: user rate x style pace; Android's rate 100 is the style's own pace. Clamped to 0.25x–4x.
            // Le débit système 100 = vitesse du style ; 50 = moitié, 200 = double.
            float pace = Math.max(0.25f, Math.min(4.0f, style.pace * request.getSpeechRate() / 100.0f));
            // Pitch: Android pitch 100 is neutral, 200 one octave up; the factor is turned into
            // semitones and applied to f0_med.
            // Le pitch Android (100 = neutre) agit sur f0_med en demi-tons.
            float pitchFactor = request.getPitch() / 100.0f;
            // A factor of zero or below has no logarithm, and a factor within 1% of neutral
            // changes nothing.
            if (pitchFactor > 0 && Math.abs(pitchFactor - 1.0f) > 0.01f) {
                // Semitones = 12 * log2(factor). Pitch 200 gives 12 and pitch 50 gives -12.
                double st = 12.0 * Math.log(pitchFactor) / Math.log(2.0);
                // 12 semitones adds about 5.74 to f0_med.
                double delta = st / 2.09;
                style.add("f0_med", (float) delta);
            }
            // Broadcast as speech starts. / Diffusé dès le départ.
            broadcast(style, voice, text, caller, true);
            // If the client refuses the stream, nothing is synthesized and done() is not called.
            // The finally block still reports that speaking stopped.
            if (cb.start(SteerTTS.SAMPLE_RATE, AudioFormat.ENCODING_PCM_16BIT, 1) != TextToSpeech.SUCCESS) return;
            Player.initTap(this);
            OutputStream tap = Player.newTap();
            Smooth wash = authored.smooth ? new Smooth() : null;
            long total = 0;
            double ttfaMs = -1;
            try {
                // Per sentence rather than per paragraph: the first audio comes sooner and a cancel
                // takes effect between sentences.
                //
                // Par phrase, pas par paragraphe : le premier son arrive plus vite et on peut couper entre phrases.
                for (String sentence : sentences(Spoken.say(text))) {
                    float[] wave = t.synthesize(Expression.bmp(sentence), voice, style.tagOrNull(),
                            style.ctrl(), pace, false);
                    if (wave == null) break; // cancelled / annulée
                    // Smoothing runs before the tap and the send.
                    // Lissage avant envoi.
                    if (wash != null) wash.process(wave);
                    // Time to first audio is taken after smoothing but before sending. It stays -1
                    // when no sentence produced audio.
                    if (ttfaMs < 0) ttfaMs = (System.nanoTime() - t0) / 1e6;
                    total += wave.length;
                    Player.writeTap(tap, wave);
                    if (!send(cb, wave)) break; // client stopped accepting audio
                }
            } finally {
                // A cancel, a refusing client or an error still closes the tap.
                Player.closeTap(tap);
            }
            // A cancel or a refusing client still completes the callback.
            cb.done();
            // total counts 24 kHz samples, so 48000 of them log as 2.00 s.
            Log.i(TAG, String.format(Locale.US,
                    "service %s for %s: %.2f s audio, first audio %.0f ms, %d threads [%s]",
                    voice, caller, total / (double) SteerTTS.SAMPLE_RATE, ttfaMs, t.threads(), style.reason));
        } catch (Exception e) {
            Log.e(TAG, "synthesis failed", e);
            cb.error(TextToSpeech.ERROR_SYNTHESIS);
        } finally {
            // Runs on every exit, including errors and the early return, so listeners always see
            // speaking end.
            broadcast(null, null, null, null, false);
        }
    }

}
