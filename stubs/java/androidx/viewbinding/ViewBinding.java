/*
 * Small replacement for androidx.viewbinding (the interface stripe-android's generated view
 * bindings implement), written for this project because no registry here serves that artifact.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
