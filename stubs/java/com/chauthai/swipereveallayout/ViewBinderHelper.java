/*
 * A small replacement for the SwipeRevealLayout library (com.chauthai.swipereveallayout), written for
 * this project because no registry here serves it. Remembers which rows (by id) of a list are open,
 * so that a recycled SwipeRevealLayout shows the state of the row it is bound to.
 */
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private static final String BUNDLE_OPEN_IDS = "ViewBinderHelper_open_ids";

    private final Set<String> openIds = new HashSet<>();
    private final Map<SwipeRevealLayout, String> boundIds = new HashMap<>();

    /** Binds the layout to the row with this id and applies the row's saved state. */
    public void bind(SwipeRevealLayout layout, String id) {
        boundIds.put(layout, id);
        layout.setStateListener(null);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener((changed, opened) -> {
            String boundId = boundIds.get(changed);
            if (boundId == null) {
                return;
            }
            if (opened) {
                openIds.add(boundId);
            } else {
                openIds.remove(boundId);
            }
        });
    }

    public void saveStates(Bundle outState) {
        if (outState != null) {
            outState.putStringArrayList(BUNDLE_OPEN_IDS, new ArrayList<>(openIds));
        }
    }

    public void restoreStates(Bundle inState) {
        if (inState == null) {
            return;
        }
        ArrayList<String> saved = inState.getStringArrayList(BUNDLE_OPEN_IDS);
        if (saved != null) {
            openIds.clear();
            openIds.addAll(saved);
        }
    }
}
