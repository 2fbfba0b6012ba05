// Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper: written from this app's calls; keeps
// which row ids are open across view recycling and saved state.
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ViewBinderHelper {
    private static final String KEY_OPEN_IDS = "ViewBinderHelper.openIds";
    private final Map<SwipeRevealLayout, String> ids = new HashMap<>();
    private final HashSet<String> openIds = new HashSet<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, String id) {
        ids.put(layout, id);
        layout.binder = this;
        if (openIds.contains(id)) layout.open(false);
        else layout.close(false);
    }

    void onStateChanged(SwipeRevealLayout layout, boolean opened) {
        String id = ids.get(layout);
        if (!opened) {
            openIds.remove(id);
            return;
        }
        if (openOnlyOne) {
            openIds.clear();
            for (SwipeRevealLayout other : ids.keySet()) if (other != layout) other.close(true);
        }
        openIds.add(id);
    }

    public void saveStates(Bundle outState) {
        outState.putStringArrayList(KEY_OPEN_IDS, new ArrayList<>(openIds));
    }

    public void restoreStates(Bundle inState) {
        ArrayList<String> saved = inState.getStringArrayList(KEY_OPEN_IDS);
        if (saved == null) return;
        openIds.clear();
        openIds.addAll(saved);
    }
}
