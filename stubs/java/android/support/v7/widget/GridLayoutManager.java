// Stand-in for recyclerview-v7's GridLayoutManager (not served here): remembers its span count;
// the rows are still laid out one item per row by the ListView-based RecyclerView.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
