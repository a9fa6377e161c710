/*
 * A RecyclerView that adds item clicks and an empty view. One data observer follows whichever
 * adapter is set, and after each change, insert or removal it swaps the visibility of the list and
 * the empty view. A click handler is put on each child as it is attached to the window, and it
 * reports the adapter position to the single listener unless the adapter marks that holder
 * disabled.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.support.widget.RecyclerView;

public class RecyclerListView extends RecyclerView {

    /** Set while the list is hidden (a secondary passcode is in use). */
    public boolean mIsHideList;
    private OnItemClickListener onItemClickListener;
    private View emptyView;

    /**
     * onChanged, inserts and removals are the callbacks through which the item count can change,
     * so only they recheck emptiness.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class Holder extends ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An adapter of this type decides per holder whether a tap is reported; with any other adapter
     * every tap is.
     */
    public abstract static class SelectionAdapter extends Adapter {
        public abstract boolean isEnabled(ViewHolder holder);
    }

    public RecyclerListView(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** The view shown in place of the list while it has no adapter or no items. */
    public void setEmptyView(View view) {
        emptyView = view;
        // Checked at once, so setting the view after the adapter still applies.
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        // A null adapter counts as empty; the list goes INVISIBLE, not GONE, so it keeps its place
        // in the layout.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering keeps a replaced adapter from toggling this list, and leaves each
            // adapter with at most this one observer.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // A child that already has a click listener keeps it and is never reported here; this
        // includes recycled views that got this handler on an earlier attach.
        if (child.hasOnClickListeners()) {
            return;
        }
        child.setOnClickListener(view -> {
            ViewHolder holder = getChildViewHolder(view);
            // Read at tap time, so a moved item reports its current position; NO_POSITION, as
            // during a pending removal, is ignored.
            int position = holder.getAdapterPosition();
            Adapter adapter = getAdapter();
            if (onItemClickListener == null || position == NO_POSITION
                    || adapter instanceof SelectionAdapter && !((SelectionAdapter) adapter).isEnabled(holder)) {
                return;
            }
            onItemClickListener.onItemClick(view, position);
        });
    }
}
