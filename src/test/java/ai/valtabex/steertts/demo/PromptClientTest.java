/*
 * Sends one generation request through ML Kit's GenerativeModelFutures client with AiCoreStandIn
 * installed, then checks the request AiCoreStandIn recorded and the reply that came back. The
 * request is built with a text prompt, a temperature and a maximum output length, the future is
 * waited on while the main looper is idled, and the recorded request's fields are compared with
 * what was set. The reply's first candidate is expected to carry the prompt's own text.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.google.android.gms.internal.mlkit_genai_prompt.zzcd;
import com.google.android.gms.internal.mlkit_genai_prompt.zzcl;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.genai.prompt.GenerateContentRequest;
import com.google.mlkit.genai.prompt.GenerateContentResponse;
import com.google.mlkit.genai.prompt.Generation;
import com.google.mlkit.genai.prompt.TextPart;
import com.google.mlkit.genai.prompt.java.GenerativeModelFutures;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.aicore.AiCoreStandIn;

/** The prompt client: a request built the way Nano builds it reaches the service as it was asked. */
@RunWith(RobolectricTestRunner.class)
public class PromptClientTest {
    @Test public void requestIsSentWithItsPromptTemperatureAndLengthAndTheReplyComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AiCoreStandIn.install(app);
        // An IllegalStateException here is ignored and the test goes on with the context as it is.
        try { MlKitContext.zzb(app); } catch (IllegalStateException alreadySetUp) {}
        GenerativeModelFutures model = GenerativeModelFutures.from(Generation.INSTANCE.getClient());

        GenerateContentRequest.Builder builder = new GenerateContentRequest.Builder(new TextPart("Say hello to the reader."));
        builder.setTemperature(0.3f);
        builder.setMaxOutputTokens(160);
        ListenableFuture<GenerateContentResponse> reply = model.generateContent(builder.build());
        // Waits up to 10 s, 200 checks 50 ms apart, idling the main looper each time so work
        // posted there can run.
        for (int i = 0; i < 200 && !reply.isDone(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        // Throws TimeoutException if the future is still not done, failing the test.
        GenerateContentResponse response = reply.get(1, TimeUnit.SECONDS);

        // Exactly one request must have been sent.
        assertEquals(1, AiCoreStandIn.requests().size());
        zzcl sent = AiCoreStandIn.requests().get(0);
        assertEquals(1, sent.zza.size());
        assertEquals("Say hello to the reader.", ((zzcd) sent.zza.get(0)).zzb);
        // A delta of zero asks for the exact float that was set.
        assertEquals(0.3f, sent.zzb, 0f);
        assertEquals(160, sent.zzf);     // the reply-length maximum
        assertTrue(sent.zze <= sent.zzf);
        assertEquals("Say hello to the reader.", response.getCandidates().get(0).getText());
    }
}
