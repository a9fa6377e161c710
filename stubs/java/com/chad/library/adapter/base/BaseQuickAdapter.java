// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves: only the members this project calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: an optional header at adapter position 0 (data
 * positions start after it), an empty view shown alone while the data is empty, and a load-more
 * footer after the data while a load-more listener is set. Listeners get data positions;
 * notify*, expand, collapse and getViewByPosition take adapter positions.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int HEADER_VIEW = 0x10000111;
    private static final int EMPTY_VIEW = 0x10000222;
    private static final int LOADING_VIEW = 0x10000333;

    private static final int LOAD_MORE_IDLE = 0;
    private static final int LOAD_MORE_LOADING = 1;
    private static final int LOAD_MORE_END = 2;

    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private FrameLayout headerLayout;
    private FrameLayout emptyLayout;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private int loadMoreState;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<>();
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    // adopts the list (callers pass their own list back after filling it)
    public void setNewData(List<T> newData) {
        data = newData != null ? newData : new ArrayList<>();
        loadMoreState = LOAD_MORE_IDLE;
        notifyDataSetChanged();
    }

    public void setHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new FrameLayout(header.getContext());
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        putInto(headerLayout, header, ViewGroup.LayoutParams.WRAP_CONTENT);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (putInto(emptyLayout, emptyView, ViewGroup.LayoutParams.MATCH_PARENT) && data.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private static boolean putInto(FrameLayout container, View view, int height) {
        if (view.getParent() == container) {
            return false;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        container.addView(view, params != null ? new FrameLayout.LayoutParams(params) : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreState = LOAD_MORE_IDLE;
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
    }

    // the page asked for has arrived: the footer asks again when it is bound next
    public void loadMoreComplete() {
        boolean shown = getLoadMoreViewCount() == 1;
        loadMoreState = LOAD_MORE_IDLE;
        if (!shown && getLoadMoreViewCount() == 1) {
            notifyItemInserted(getHeaderLayoutCount() + data.size());
        }
    }

    // nothing more to load: the footer goes away until setNewData
    public void loadMoreEnd() {
        // Unlike the library's loadMoreEnd(), which by default keeps the footer and switches it to
        // its no-more-data state (removing it only when gone is passed as true), this stub always
        // removes the footer.
        boolean shown = getLoadMoreViewCount() == 1;
        loadMoreState = LOAD_MORE_END;
        if (shown) {
            notifyItemRemoved(getHeaderLayoutCount() + data.size());
        }
    }

    public void bindToRecyclerView(RecyclerView view) {
        recyclerView = view;
        view.setAdapter(this);
    }

    public View getViewByPosition(int position, int viewId) {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    // inserts the sub items of the IExpandable at this adapter position after it; returns how many
    @SuppressWarnings("unchecked")
    public int expand(int position, boolean animate) {
        int index = position - getHeaderLayoutCount();
        T item = getItem(index);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) {
            return 0;
        }
        IExpandable<T> expandable = (IExpandable<T>) item;
        List<T> subItems = expandable.getSubItems();
        if (subItems == null || subItems.isEmpty()) {
            return 0;
        }
        expandable.setExpanded(true);
        data.addAll(index + 1, subItems);
        if (animate) {
            notifyItemRangeInserted(position + 1, subItems.size());
        } else {
            notifyDataSetChanged();
        }
        return subItems.size();
    }

    // removes the sub items that follow the IExpandable at this adapter position; returns how many
    public int collapse(int position, boolean animate) {
        int index = position - getHeaderLayoutCount();
        T item = getItem(index);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        List subItems = expandable.getSubItems();
        int count = 0;
        while (subItems != null && index + 1 < data.size() && subItems.contains(data.get(index + 1))) {
            data.remove(index + 1);
            count++;
        }
        expandable.setExpanded(false);
        if (count > 0) {
            if (animate) {
                notifyItemRangeRemoved(position + 1, count);
            } else {
                notifyDataSetChanged();
            }
        }
        return count;
    }

    // data position of the item's parent: a top-level IExpandable is its own parent,
    // anything else belongs to the nearest IExpandable before it with a lower level
    public int getParentPosition(T item) {
        int index = data.indexOf(item);
        if (index == -1) {
            return -1;
        }
        int level = item instanceof IExpandable ? ((IExpandable) item).getLevel() : Integer.MAX_VALUE;
        if (level == 0) {
            return index;
        }
        for (int i = index - 1; i >= 0; i--) {
            T other = data.get(i);
            if (other instanceof IExpandable && ((IExpandable) other).getLevel() < level) {
                return i;
            }
        }
        return -1;
    }

    private int getHeaderLayoutCount() {
        return headerLayout != null ? 1 : 0;
    }

    private boolean isEmptyViewShown() {
        return emptyLayout != null && data.isEmpty();
    }

    private int getLoadMoreViewCount() {
        return loadMoreListener != null && loadMoreState != LOAD_MORE_END && !data.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (isEmptyViewShown()) {
            return 1;
        }
        return getHeaderLayoutCount() + data.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyViewShown()) {
            return EMPTY_VIEW;
        }
        int index = position - getHeaderLayoutCount();
        if (index < 0) {
            return HEADER_VIEW;
        }
        return index < data.size() ? getDefItemViewType(index) : LOADING_VIEW;
    }

    protected int getDefItemViewType(int index) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    // every caller uses BaseViewHolder itself as K
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER_VIEW) {
            view = headerLayout;
        } else if (viewType == EMPTY_VIEW) {
            view = emptyLayout;
        } else if (viewType == LOADING_VIEW) {
            // The library's default footer has loading, failed and end states with text; this
            // stub's footer only ever shows a progress spinner.
            FrameLayout footer = new FrameLayout(mContext);
            int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            footer.addView(new ProgressBar(mContext), new FrameLayout.LayoutParams(size * 3 / 4, size * 3 / 4, Gravity.CENTER));
            view = footer;
        } else {
            view = getItemView(getLayoutId(viewType), parent);
        }
        K holder = createBaseViewHolder(view);
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == LOADING_VIEW) {
            if (loadMoreState == LOAD_MORE_IDLE && loadMoreListener != null) {
                loadMoreState = LOAD_MORE_LOADING;
                new Handler(Looper.getMainLooper()).post(loadMoreListener::onLoadMoreRequested);
            }
            return;
        }
        if (type == HEADER_VIEW || type == EMPTY_VIEW) {
            return;
        }
        if (onItemClickListener != null && !holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(v -> {
                int index = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && index >= 0 && index < data.size()) {
                    onItemClickListener.onItemClick(this, v, index);
                }
            });
        }
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    void dispatchChildClick(BaseViewHolder holder, View view) {
        int index = holder.getAdapterPosition() - getHeaderLayoutCount();
        if (onItemChildClickListener != null && index >= 0 && index < data.size()) {
            onItemChildClickListener.onItemChildClick(this, view, index);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        recyclerView = view;
    }
}
