// Stand-in for recyclerview-v7's RecyclerView (not served here): a ListView that shows a
// RecyclerView.Adapter's view holders, reusing a row's holder for rows of the same view type.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's RecyclerView is a ViewGroup that lays out holders through its LayoutManager. This
 * one is a ListView: getAdapter() returns the wrapping ListAdapter, and the LayoutManager only
 * reports positions.
 */
public class RecyclerView extends ListView {
    public static final int NO_POSITION = -1;

    /** Distinct adapter view types that get recycled rows; any further types are never recycled. */
    private static final int VIEW_TYPE_COUNT = 8;

    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int lastFirstVisible;
    private int lastFirstTop;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        HolderListAdapter listAdapter = new HolderListAdapter(adapter);
        adapter.listAdapter = listAdapter;
        setAdapter(listAdapter);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        if (scrollListeners.isEmpty()) {
            setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                    dispatchScrolled(firstVisible);
                }
            });
        }
        scrollListeners.add(listener);
    }

    /** dy is exact within a row; across rows it assumes rows as tall as the first visible one. */
    private void dispatchScrolled(int firstVisible) {
        View first = getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        int rowHeight = first == null ? 0 : first.getHeight();
        // Here dx is always 0, while the library also reports horizontal scrolling.
        int dy = (firstVisible - lastFirstVisible) * rowHeight + lastFirstTop - top;
        lastFirstVisible = firstVisible;
        lastFirstTop = top;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, 0, dy);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = NO_POSITION;
        private int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Gives the position of the last bind. The library can instead return NO_POSITION while
         * adapter changes are waiting for layout.
         */
        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private BaseAdapter listAdapter;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    public abstract static class LayoutManager {
        private RecyclerView recyclerView;

        public int getItemCount() {
            Adapter<?> adapter = recyclerView == null ? null : recyclerView.adapter;
            return adapter == null ? 0 : adapter.getItemCount();
        }

        int lastVisiblePosition() {
            return recyclerView == null ? NO_POSITION : recyclerView.getLastVisiblePosition();
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** The ListAdapter behind setAdapter(Adapter): the row view's tag is its ViewHolder. */
    private static final class HolderListAdapter extends BaseAdapter {
        private final Adapter<ViewHolder> adapter;
        private final List<Integer> viewTypes = new ArrayList<>();

        @SuppressWarnings("unchecked")
        HolderListAdapter(Adapter<?> adapter) {
            this.adapter = (Adapter<ViewHolder>) adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            int type = adapter.getItemViewType(position);
            int index = viewTypes.indexOf(type);
            if (index < 0 && viewTypes.size() < VIEW_TYPE_COUNT) {
                viewTypes.add(type);
                index = viewTypes.size() - 1;
            }
            return index < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
            if (holder == null || holder.itemViewType != type) {
                holder = adapter.onCreateViewHolder(parent, type);
                holder.itemViewType = type;
                holder.itemView.setTag(holder);
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
