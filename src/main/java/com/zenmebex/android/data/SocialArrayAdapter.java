/*
 * Feeds a RecyclerView with social object cards. With no header payload, positions map one to one
 * onto items and every row is an item card. After setPanelRows gives a payload, position 0 is the
 * header and the last position is the footer. Between them sit the items, or one empty row when
 * there are none. getItemCount, getItemViewType and getItem all rely on this same layout, so a
 * change to one must be mirrored in the others.
 */
package com.zenmebex.android.data;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.view_models.ActivityFeedHeaderViewHolder;
import com.zenmebex.android.view_models.EmptyViewHolder;
import com.zenmebex.android.view_models.SocialFooterViewHolder;
import com.zenmebex.android.view_models.SocialObject;
import com.zenmebex.android.view_models.SocialViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows social objects as cards; the activity feed frames them with a header, an empty row while
 * there are none, and a footer.
 */
public class SocialArrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_FOOTER = 3;

    private final RecyclerViewClickListener listener;
    private ArrayList<SocialObject> items = new ArrayList<>(0);
    // The header payload; null means no header, empty or footer row.
    private HashMap<String, String> header;

    public SocialArrayAdapter(RecyclerViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Frames the items with the header (styled from payload), the empty row and the footer.
     */
    public void setPanelRows(HashMap<String, String> payload) {
        header = payload;
        notifyDataSetChanged();
    }

    public void updateItems(ArrayList<SocialObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The item shown at an adapter position; null for the framing rows and NO_POSITION.
     */
    public SocialObject getItem(int position) {
        // The header takes position 0, so items start one later: with a header, position 3 is
        // items.get(2). Indexes out of range, such as the footer, the empty row or -1, give null.
        int index = header == null ? position : position - 1;
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemViewType(int position) {
        if (header == null) {
            return TYPE_ITEM;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        // This is checked before the items, so with two items (count 4) position 3 is the footer
        // rather than an item.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // With no items, position 1 is the only position left between header and footer, and it
        // becomes the empty row.
        return items.isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (header == null) {
            return items.size();
        }
        // The header and footer add two rows, plus the empty row when there are no items: 0 items
        // give 3 rows, and 5 items give 7.
        return items.size() + (items.isEmpty() ? 3 : 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return new ActivityFeedHeaderViewHolder(inflater.inflate(R.layout.activity_feed_header, parent, false), listener);
            case TYPE_EMPTY:
                return new EmptyViewHolder(inflater.inflate(R.layout.social_empty_row, parent, false));
            case TYPE_FOOTER:
                return new SocialFooterViewHolder(inflater.inflate(R.layout.social_footer, parent, false), listener);
            default:
                return new SocialViewHolder(inflater.inflate(R.layout.social_item, parent, false), listener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than view type. Header and footer take no item, and
        // an item card gets getItem(position).
        if (holder instanceof ActivityFeedHeaderViewHolder) {
            ((ActivityFeedHeaderViewHolder) holder).populateView(header);
        } else if (holder instanceof SocialFooterViewHolder) {
            ((SocialFooterViewHolder) holder).populateView();
        } else if (holder instanceof SocialViewHolder) {
            ((SocialViewHolder) holder).populateView(getItem(position));
        }
    }
}
