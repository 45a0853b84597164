/*
 * Base RecyclerView adapter over ListItem entries. Each entry's view type picks the view a
 * subclass builds in createItemView, and binding hands the entry to that view's setItem. Every
 * holder comes from createItemViewHolder as an ItemViewHolder, so the overridden callbacks cast
 * without checks. Type 5 rows span the full width: grids get this from a span lookup, staggered
 * layouts from full-span layout params. Inserts send range notifications, while setItems swaps the
 * whole list and refreshes everything.
 */
package com.oblario.coin.cn.common.list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 列表适配管理
 */
public abstract class ListItemAdapter extends RecyclerView.Adapter {
    /**
     * Backing list. setItems replaces it with the caller's own list, so later edits to that list
     * reach the adapter.
     */
    private List<ListItem> items;

    public ListItemAdapter() {
        this.items = new ArrayList<>();
    }

    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    public void addItems(int pos, List<ListItem> items) {
        this.items.addAll(pos, items);
        // The parameter shadows the field, so the size is that of the inserted batch. Example:
        // with 4 rows, appending 3 adds them at 4 and notifies range (4, 3).
        notifyItemRangeInserted(pos, items.size());
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Full span is set when the holder is attached, because staggered layout params exist only
        // once the view sits in the layout.
        applyFullSpan((ItemViewHolder) holder);
    }

    // View type 5 takes the whole row in staggered and grid layouts
    public void applyFullSpan(@NonNull ItemViewHolder holder) {
        if (holder.getItemViewType() == 5) {
            ViewGroup.LayoutParams lp = holder.getItemView().getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sLp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sLp.setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is installed only when the manager is already set at attach time. Other
        // managers keep their own span handling.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isTopFullspanned = 5 == getItemViewType(position);
                    // In a 3-column grid a type 5 row takes 3 spans and every other row takes 1.
                    return isTopFullspanned ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void appendItems(List<ListItem> items) {
        // Appending is an insert at the current end, so it gets the same range notification.
        addItems(this.items.size(), items);
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    protected abstract BaseItemView createItemView(ViewGroup parent, int viewType);

    public void bindItemView(ItemViewHolder holder, int position) {
        // A null entry value leaves the view unchanged, because setItem ignores it.
        holder.getItemView().setItem(getItem(position));
    }

    public final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseItemView view = createItemView(parent, viewType);
        return new ItemViewHolder(view);
    }

}
