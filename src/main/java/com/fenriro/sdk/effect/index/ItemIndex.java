/*
 * Maps between a global time and a pair of window and time inside the window, over play durations
 * stored by list index. setDurations must run first, because it fills the table and caches the
 * total. getOffset sums the durations before a window. locate walks the running sum to find the
 * window that holds a time.
 */
package com.fenriro.sdk.effect.index;

import android.util.SparseIntArray;

import com.fenriro.sdk.effects.drawer.GLEffectsDrawer;
import com.fenriro.sdk.editor.info.TimeBundle;
import com.fenriro.sdk.editor.info.VideoRecordRange;

import java.util.List;

public class ItemIndex implements GLEffectsDrawer.WindowValidator {

    private final SparseIntArray durations = new SparseIntArray();
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The sum is linear in the window number. Windows past the stored range add 0, because
     * SparseIntArray.get returns 0 for missing keys.
     */
    public int getOffset(int window) {
        if ( window < 0 ) {
            return 0;
        }
        int offset = 0;
        for ( int i = 0; i < window; i++ ) {
            offset += durations.get(i);
        }
        return offset;
    }

    @Override
    public int validateWindow(int window, int position) {
        return position + getOffset(window);
    }

    public int getItemOffset(TimeBundle bundle) {
        return bundle.getTime() + getOffset(bundle.getWindow());
    }

    public void setDurations(List<VideoRecordRange> items) {
        durations.clear();
        for ( int i = 0; i < items.size(); i++ ) {
            // Play durations are cast to int, so any fraction or overflow beyond int is lost here.
            int duration = (int)items.get(i).getPlayDuration();
            durations.put(i, duration);
        }

        totalCount = getOffset(durations.size());
    }

    /**
     * With durations 100 and 200, a time of 150 gives window 1 and time 50. A boundary time of 100
     * stays in window 0 at time 100. Times of zero or less, or an empty table, give window 0 at
     * time 0.
     */
    public TimeBundle locate(int time) {
        int cursor = 0;
        int window = 0;
        int fragmentTime = 0;

        if ( time <= 0 || durations.size() == 0 ) {
            return new TimeBundle(window, fragmentTime);
        }

        if ( time > totalCount ) {
            // Past the end, the result clamps to the last window at its full duration.
            window = durations.size() - 1;
            fragmentTime = durations.get(durations.keyAt(window));
        } else {
            for ( int i = 0; i < durations.size(); i++ ) {
                cursor += durations.get(durations.keyAt(i));
                if ( time <= cursor ) {
                    fragmentTime = time - (cursor - durations.get(durations.keyAt(i)));
                    window = i;
                    break;
                }
            }
        }

        return new TimeBundle(window, fragmentTime);
    }
}
