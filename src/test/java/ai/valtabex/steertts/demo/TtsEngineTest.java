/*
 * Drives SteerTtsService the way the platform's TextToSpeech host does. It resolves the service
 * from the TTS_SERVICE intent in the own package and builds SynthesisRequests whose hidden setters
 * are called by reflection. Each request goes to onSynthesizeText with a Rec callback. Rec
 * collects the audio format, the PCM bytes and the counts of start, done and error calls, and
 * speak() requires exactly one start, one done and no error. The tests compare audio lengths
 * across texts, speech rates and a stop while audio flows. They also read the style broadcasts and
 * check the voice list against model/voices.json plus three gender entries.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioFormat;
import android.os.Bundle;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The phone TTS engine: SteerTtsService as the system's TextToSpeech host drives it. */
@RunWith(RobolectricTestRunner.class)
public class TtsEngineTest {

    /** Records what the service hands the system's callback. */
    static class Rec implements SynthesisCallback {
        /**
         * Counters let speak() assert that the service calls start and done once per request.
         */
        int rate, format, channels, starts, dones, errors;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        Runnable onAudio;
        /**
         * The most bytes the service may hand over in one audioAvailable call; audioAvailable
         * asserts it.
         */
        @Override public int getMaxBufferSize() { return 8192; }
        @Override public int start(int r, int f, int c) { rate = r; format = f; channels = c; starts++; return TextToSpeech.SUCCESS; }
        @Override public int audioAvailable(byte[] b, int off, int len) {
            // Each chunk must fit the buffer and hold whole 16-bit samples, so its length is even.
            assertTrue(len <= getMaxBufferSize() && len % 2 == 0);
            audio.write(b, off, len);
            // Runs after each chunk is written; the stop test uses it to call onStop while audio
            // flows.
            if (onAudio != null) onAudio.run();
            return TextToSpeech.SUCCESS;
        }
        @Override public int done() { dones++; return TextToSpeech.SUCCESS; }
        @Override public void error() { errors++; }
        @Override public void error(int code) { errors++; }
        @Override public boolean hasStarted() { return starts > 0; }
        /**
         * Either done or an error counts as finished.
         */
        @Override public boolean hasFinished() { return dones > 0 || errors > 0; }
    }

    /** The engine the system binds for android.intent.action.TTS_SERVICE. */
    private static SteerTtsService service() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to the app's own package, where exactly one service must
        // resolve, and it must be SteerTtsService.
        Intent bind = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, 0);
        assertEquals(1, found.size());
        assertEquals(SteerTtsService.class.getName(), found.get(0).serviceInfo.name);
        return Robolectric.buildService(SteerTtsService.class, bind).create().get();
    }

    /** A request as the system fills it in: language, rate, pitch 100, the caller's uid. */
    private static SynthesisRequest request(String text, String voice, int rate) throws Exception {
        SynthesisRequest r = new SynthesisRequest(text, new Bundle());
        // Hidden setters, called by reflection. The language uses three-letter codes, and pitch
        // 100 and rate 100 are the platform's normal values.
        call(r, "setLanguage", new Class<?>[]{String.class, String.class, String.class}, "eng", "USA", "");
        call(r, "setSpeechRate", new Class<?>[]{int.class}, rate);
        call(r, "setPitch", new Class<?>[]{int.class}, 100);
        call(r, "setCallerUid", new Class<?>[]{int.class}, android.os.Process.myUid());
        // Sets the voice name only when one is given; otherwise the request names no voice.
        if (voice != null) call(r, "setVoiceName", new Class<?>[]{String.class}, voice);
        return r;
    }

    private static void call(Object o, String name, Class<?>[] types, Object... args) throws Exception {
        // Looks the method up on SynthesisRequest, so call only works on requests.
        Method m = SynthesisRequest.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(o, args);
    }

    private static Rec speak(SteerTtsService s, String text, String voice, Runnable onAudio) throws Exception {
        return speak(s, request(text, voice, 100), onAudio);
    }

    /**
     * The counts are checked right after onSynthesizeText returns, so start and done must both
     * happen inside that call.
     */
    private static Rec speak(SteerTtsService s, SynthesisRequest r, Runnable onAudio) {
        Rec rec = new Rec();
        rec.onAudio = onAudio;
        s.onSynthesizeText(r, rec);
        assertEquals(0, rec.errors);
        assertEquals(1, rec.starts);
        assertEquals(1, rec.dones);
        return rec;
    }

    private static List<Intent> styleBroadcasts() {
        List<Intent> out = new ArrayList<>();
        // Keeps only ACTION_STYLE broadcasts, in the order they were sent.
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (SteerTtsService.ACTION_STYLE.equals(i.getAction())) out.add(i);
        return out;
    }

    /** name → gender, from the model's voices.json. */
    private static Map<String, String> modelVoices() throws Exception {
        Map<String, String> out = new HashMap<>();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("model/voices.json")) {
            JSONArray a = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("voices");
            for (int i = 0; i < a.length(); i++)
                out.put(a.getJSONObject(i).getString("name"), a.getJSONObject(i).optString("gender", "female"));
        }
        return out;
    }

    @Test public void speaksEachTextAsPcmOfItsOwnLengthAndBroadcastsTheStyle() throws Exception {
        SteerTtsService s = service();
        String longer = "The library opens at nine, and the reading room stays quiet until the evening bell.";
        Rec a = speak(s, "Hello there.", null, null);
        Rec b = speak(s, longer, null, null);
        // 24000 Hz, 16-bit, mono gives 48000 bytes a second, so 4800 bytes is 0.1 s.
        assertEquals(24000, a.rate);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, a.format);
        assertEquals(1, a.channels);
        byte[] pcm = b.audio.toByteArray();
        assertTrue(a.audio.size() > 4800);                 // over 0.1 s of sound
        assertTrue(pcm.length > 2 * a.audio.size());       // the longer text lasts longer
        int peak = 0;
        // Reads little-endian 16-bit samples: the low byte is masked, and the high byte's shift
        // keeps its sign through the short cast. For example, bytes 0x18 and 0xFC give -1000, so
        // the peak becomes 1000.
        for (int i = 0; i + 1 < pcm.length; i += 2) peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
        assertTrue("audible", peak > 1000);
        // the system's speech rate 200 speaks about twice as fast
        float ratio = speak(s, request(longer, null, 200), null).audio.size() / (float) pcm.length;
        assertTrue("rate 200 gives " + ratio, ratio > 0.4f && ratio < 0.65f);

        // speaking broadcast to the own package carries style, voice, text and caller; then "stopped"
        List<Intent> sent = styleBroadcasts();
        // Three requests so far, each sending a speaking broadcast and then a stopped one, makes
        // 6; indexes 2 and 3 belong to the longer text.
        assertEquals(6, sent.size());
        Intent on = sent.get(2), off = sent.get(3);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(pkg, on.getPackage());
        assertTrue(on.getBooleanExtra("speaking", false));
        assertEquals(longer, on.getStringExtra("text"));
        assertEquals(pkg, on.getStringExtra("caller"));
        assertTrue(modelVoices().containsKey(on.getStringExtra("voice")));
        assertFalse(Style.fromJson(new JSONObject(on.getStringExtra("style"))).reason.isEmpty());   // what the Listen card shows
        assertFalse(off.getBooleanExtra("speaking", true));
        assertNull(off.getStringExtra("style"));
        // Only checks that some audio comes out for the long run of digits.
        assertTrue(speak(s, "We owe 12345678901234567000 dollars.", null, null).audio.size() > 0);   // a long digit run
    }

    @Test public void stopCutsTheStreamAndTheNextRequestSpeaksAgain() throws Exception {
        SteerTtsService s = service();
        String text = "First comes the morning news. Then the weather for the day. "
                + "After that the traffic report. Last the sports results.";
        int whole = speak(s, text, null, null).audio.size();
        // onAudio runs after each chunk, so onStop arrives after the first one; speak() still
        // requires one done and no error.
        Rec cut = speak(s, text, null, s::onStop);          // the system stops while audio flows
        assertTrue(cut.audio.size() > 0);
        assertTrue(cut.audio.size() < whole / 2);
        // The request after a stop yields the full length again, so the stop does not carry over.
        assertEquals(whole, speak(s, text, null, null).audio.size());
    }

    @Test public void voicesAndLanguagesComeFromTheModel() throws Exception {
        SteerTtsService s = service();
        Map<String, String> model = modelVoices();
        Map<String, String> listed = new HashMap<>();
        // Takes the first element of each voice's feature set as its label.
        for (Voice v : s.onGetVoices()) listed.put(v.getName(), v.getFeatures().iterator().next());
        Map<String, String> expected = new HashMap<>(model);
        // Besides the model's voices, the list holds three entries labelled default, female and
        // male.
        expected.put(SteerTtsService.DEFAULT, "default");
        expected.put(SteerTtsService.FEMALE, "female");
        expected.put(SteerTtsService.MALE, "male");
        assertEquals(expected, listed);

        // eng with USA matches the country too; en with GBR matches only the language; French is
        // not supported.
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, s.onIsLanguageAvailable("eng", "USA", ""));
        assertEquals(TextToSpeech.LANG_AVAILABLE, s.onLoadLanguage("en", "GBR", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, s.onLoadLanguage("fra", "FRA", ""));
        // A name from the model's list is valid, and an unlisted name fails to load.
        assertEquals(TextToSpeech.SUCCESS, s.onIsValidVoiceName("voice_1469"));
        assertEquals(TextToSpeech.ERROR, s.onLoadVoice("voice_9999"));

        // a voice asked for by name is the one spoken with; a pinned gender picks that gender
        speak(s, "Good morning.", "voice_1469", null);
        speak(s, "Good morning.", SteerTtsService.MALE, null);
        List<Intent> sent = styleBroadcasts();
        // Index 0 is the speaking broadcast of the first request, and index 2 is the one for the
        // MALE request.
        assertEquals("voice_1469", sent.get(0).getStringExtra("voice"));
        assertEquals("male", model.get(sent.get(2).getStringExtra("voice")));
    }
}
