/*
 * Sets a result whose EXTRA_SAMPLE_TEXT extra holds one fixed English sentence, then finishes
 * inside onCreate, so no screen is ever shown.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Returns the engine's sample text to the TTS host and finishes. */
public class GetSampleText extends Activity {
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setResult(Activity.RESULT_CANCELED, new Intent()
                .putExtra(android.speech.tts.TextToSpeech.Engine.EXTRA_SAMPLE_TEXT,
                        "Hi, I'm Steer, your phone's voice. "
                        + "Every word you hear is made right here on this device."));
        finish();
    }
}
