/*
 * Checks two results of the build under Robolectric: that the manifest exposes the sample-text
 * activity a text-to-speech host asks for and that the activity hands back a greeting, and that
 * the hand-written R class holds the same ids as the R.txt table aapt wrote.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    /**
     * Resolves the request through the package manager, as a host would, then builds the resolved
     * activity; it finishes during setup and its result intent must carry the sample text.
     */
    @Test public void ttsHostGetsSampleTextFromManifestActivity() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("SteerTTS", ctx.getString(R.string.app_name));
        Intent ask = new Intent(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT).setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(ask, 0);
        assertNotNull("GET_SAMPLE_TEXT resolves from the manifest", ri);
        ask.setClassName(ctx, ri.activityInfo.name);
        ActivityController<GetSampleText> c = Robolectric.buildActivity(GetSampleText.class, ask).setup();
        Activity a = c.get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent()
                .getStringExtra(TextToSpeech.Engine.EXTRA_SAMPLE_TEXT).startsWith("Hi, I'm Steer"));
    }

    /**
     * Keeps the two shadow lookups short.
     */
    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }

    /** The hand-written R must keep the ids aapt gives the resources (public.xml). */
    @Test public void handWrittenRMatchesAapt() throws Exception {
        // R.txt lines read "int type name value"; the key is type.name, and Integer.decode accepts
        // the hex value; array lines start with "int[]" and are skipped by the equals check.
        Map<String, Integer> aapt = new HashMap<>();
        java.util.Properties config = new java.util.Properties();
        // Robolectric's test config names the resource apk, and R.txt is read from the aapt folder
        // beside it.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        String apk = config.getProperty("android_resource_apk");
        for (String l : Files.readAllLines(Paths.get(apk).resolveSibling("aapt/R.txt"))) {
            String[] p = l.split(" ");
            if (p.length == 4 && p[0].equals("int")) aapt.put(p[1] + "." + p[2], Integer.decode(p[3]));
        }
        int n = 0;
        // Every field of every nested class of R must match; a name missing from R.txt gives null
        // and fails the assertion.
        for (Class<?> k : R.class.getDeclaredClasses())
            for (Field f : k.getDeclaredFields()) {
                assertEquals(k.getSimpleName() + "." + f.getName(),
                        aapt.get(k.getSimpleName() + "." + f.getName()), (Integer) f.getInt(null));
                n++;
            }
        // Guards against R having so few fields that the loop above would pass without checking
        // much.
        assertTrue(n > 60);
    }
}
