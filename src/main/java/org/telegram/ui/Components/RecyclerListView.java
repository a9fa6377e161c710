package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.support.widget.RecyclerView;

public class RecyclerListView extends RecyclerView {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class Holder extends ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class SelectionAdapter extends Adapter {
        public abstract boolean isEnabled(ViewHolder holder);
    }

    public RecyclerListView(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (child.hasOnClickListeners()) {
            return;
        }
        child.setOnClickListener(view -> {
            ViewHolder holder = getChildViewHolder(view);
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
