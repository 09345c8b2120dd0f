package ly.img.android.pesdk.backend.model.constant;

import android.R;

/**
 * The view states an image source can have its own picture for. Parcels store the ordinal, so the
 * order is fixed.
 */
public enum DrawableState {
    DEFAULT(),
    PRESSED(R.attr.state_pressed),
    SELECTED(R.attr.state_selected),
    CHECKED(R.attr.state_checked),
    FOCUSED(R.attr.state_focused),
    DISABLED(-R.attr.state_enabled);

    private final int[] states;

    /**
     * The Android state set this state stands for, as a StateListDrawable takes it.
     */
    public final int[] stateList;

    DrawableState(int... states) {
        this.states = states;
        this.stateList = states;
    }

    private boolean isIn(int[] stateSet) {
        for (int state : states) {
            boolean found = false;
            if (state < 0) {
                // A negative attr means the state must be absent.
                found = true;
                for (int s : stateSet) {
                    if (s == -state) {
                        found = false;
                    }
                }
            } else {
                for (int s : stateSet) {
                    if (s == state) {
                        found = true;
                    }
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * The state that an Android state set (View.getDrawableState) is in: the first of PRESSED,
     * SELECTED, CHECKED, FOCUSED, DISABLED that matches, else DEFAULT.
     */
    public static DrawableState findBestMatch(int[] stateSet) {
        if (stateSet != null) {
            for (DrawableState state : values()) {
                if (state != DEFAULT && state.isIn(stateSet)) {
                    return state;
                }
            }
        }
        return DEFAULT;
    }

    /**
     * The entry of {@code list} for {@code state}: the state itself if listed, else DEFAULT if
     * listed, else the first entry; null for an empty or missing list.
     */
    public static DrawableState findBestMatch(DrawableState state, DrawableState[] list) {
        if (list == null || list.length == 0) {
            return null;
        }
        for (DrawableState entry : list) {
            if (entry == state) {
                return entry;
            }
        }
        for (DrawableState entry : list) {
            if (entry == DEFAULT) {
                return entry;
            }
        }
        return list[0];
    }
}
