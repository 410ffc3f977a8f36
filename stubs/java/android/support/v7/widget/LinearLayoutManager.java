// Stand-in for recyclerview-v7's LinearLayoutManager (not served here): reports the positions
// shown by the RecyclerView (a ListView) it is attached to.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findLastVisibleItemPosition() {
        return lastVisiblePosition();
    }
}
