/*
 * Part of the small replacement for the FilePicker library (droidninja.filepicker), written for this
 * project because no registry here serves it. Opens the system picker it is given and answers its
 * caller as the library's picker does: the chosen items as an ArrayList<Uri> extra under
 * "SELECTED_PHOTOS" (photos) or "SELECTED_DOCS" (files).
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class FilePickerActivity extends Activity {

    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    private static final String EXTRA_PICKER = "droidninja.filepicker.PICKER";
    private static final String EXTRA_RESULT_KEY = "droidninja.filepicker.RESULT_KEY";
    private static final int PICK = 1;

    static Intent intent(Context context, Intent systemPicker, String resultKey) {
        return new Intent(context, FilePickerActivity.class)
                .putExtra(EXTRA_PICKER, systemPicker)
                .putExtra(EXTRA_RESULT_KEY, resultKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_PICKER), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        ArrayList<Uri> chosen = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    chosen.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                chosen.add(data.getData());
            }
        }
        if (chosen.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(getIntent().getStringExtra(EXTRA_RESULT_KEY), chosen));
        }
        finish();
    }
}
