/*
 * A small replacement for the PayCards recognizer SDK (cards.pay.paycardsrecognizer.sdk), written for
 * this project because no registry here serves it. It is a stand-in for the camera scanning screen:
 * these machines have no camera, so it finishes at once with RESULT_CANCELED.
 * It must be declared in the app's manifest.
 */
package cards.pay.paycardsrecognizer.sdk;

import android.app.Activity;
import android.os.Bundle;

public class ScanCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
