// Stand-in for recyclerview-v7's StaggeredGridLayoutManager (not served here): remembers its span
// count; every span reports the last position shown by the ListView-based RecyclerView.
package android.support.v7.widget;

import java.util.Arrays;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    private final int spanCount;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int[] findLastVisibleItemPositions(int[] into) {
        int[] positions = into == null ? new int[spanCount] : into;
        Arrays.fill(positions, lastVisiblePosition());
        return positions;
    }
}
