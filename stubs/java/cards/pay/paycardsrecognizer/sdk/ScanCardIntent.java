/*
 * A small replacement for the PayCards recognizer SDK (cards.pay.paycardsrecognizer.sdk), written for
 * this project because no registry here serves it. It is a stand-in: these machines have no camera,
 * so the Intent built here opens ScanCardActivity, which finishes at once as cancelled.
 */
package cards.pay.paycardsrecognizer.sdk;

import android.content.Context;
import android.content.Intent;

public final class ScanCardIntent {

    private ScanCardIntent() {
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Intent build() {
            return new Intent(context, ScanCardActivity.class);
        }
    }
}
