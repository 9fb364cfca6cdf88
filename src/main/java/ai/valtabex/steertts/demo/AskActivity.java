package ai.valtabex.steertts.demo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Voice entry point to the app: listens once for a spoken request, asking for
 * the microphone first when it is not yet granted.
 */
public class AskActivity extends Activity {
    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        if (!Listen.available(this)) {
            Toast.makeText(this, "Voice commands need Android's on-device speech recognition.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request code 41 is not checked in onRequestPermissionsResult, which ends the
            // activity on denial.
            requestPermissions(new String[]{ Manifest.permission.RECORD_AUDIO }, 41);
            return;
        }
        listen();
    }

    @Override public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        // An empty result, as when the request is cancelled, counts as a denial.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) listen();
        else finish();
    }

    private void listen() {
        // Only a null result closes the activity from here.
        Listen.once(this, text -> {
            // Nothing was heard: close after a short pause.
            if (text == null) getWindow().getDecorView().postDelayed(this::finish, 1300);
        });
    }
}
