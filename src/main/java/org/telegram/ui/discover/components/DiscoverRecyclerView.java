/*
 * Vertical list that tells registered observers when the first visible item changes during
 * scrolling. Observers are held weakly, keyed by their hashPosition. Each change notifies only the
 * observer whose key equals the new first position, with 0 treated as 1. The scroll listener adds
 * up scrolled distance in scrollY and treats an item scrolled more than two thirds out of view as
 * gone, so the next position becomes current. delaySendFirstNotify and delayNotify post the same
 * notification on the UI thread, and scrollToPositionWhit scrolls an item relative to the keyboard
 * top.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.discover.keyboard.KeyboardInject;
import org.telegram.ui.discover.observer.RecyclerViewEvent;

public class DiscoverRecyclerView extends RecyclerView {

    protected final LinearLayoutManager linearLayoutManager;

    /**
     * Position last reported as first visible, kept in step by the scroll listener.
     */
    protected int currentFirstVisibleItemPosition;
    protected HashMap<Integer, WeakReference<RecyclerViewEvent>> eventObserverMap = new HashMap<>();

    /**
     * Sum of every dy the scroll listener sees since this view was created.
     */
    private int scrollY;

    OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollY += dy;
            int findPosition = linearLayoutManager.findFirstVisibleItemPosition();
            View itemView = linearLayoutManager.findViewByPosition(findPosition);
            if (itemView == null) return;
            // The first item counts as gone once its top is more than two thirds of its height off
            // the list. For example, a 300 px item at top −210 exceeds 200, so findPosition + 1 is
            // stored and reported on each such scroll event.
            if (Math.abs(itemView.getTop()) > itemView.getHeight() / 1.5) {
                notifyFirstVisibleItemChange(findPosition, currentFirstVisibleItemPosition = findPosition + 1);
            } else {
                // At the very top nothing is sent while the stored position is still 0.
                if (findPosition == 0 && currentFirstVisibleItemPosition == 0) {
                    return;
                }
                // Otherwise observers hear only when the first position actually changes, and they
                // receive the old and new positions.
                if (findPosition != currentFirstVisibleItemPosition) {
                    notifyFirstVisibleItemChange(currentFirstVisibleItemPosition, findPosition);
                    currentFirstVisibleItemPosition = findPosition;
                }
            }
        }

    };

    public DiscoverRecyclerView(Context context) {
        super(context);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setItemPrefetchEnabled(true);
        linearLayoutManager.setInitialPrefetchItemCount(2); // cache preload layout size
        setLayoutManager(linearLayoutManager);
        // Gives each item a 10 dp gap below it.
        addItemDecoration(new SpacesItemDecoration(AndroidUtilities.dp(10)));
        addOnScrollListener(scrollListener);
    }

    /**
     * True only when the first child is adapter position 0 and its top is not above the list's top
     * edge; an empty list gives false.
     */
    public boolean isScrollTop() {
        View topView = getChildAt(0);
        if (topView == null) return false;
        ViewHolder viewHolder = findContainingViewHolder(topView);
        return viewHolder != null && viewHolder.getAdapterPosition() == 0 && topView.getTop() >= 0;
    }

    /**
     * Items not laid out fall back to smoothScrollToPosition. For a laid-out item, the scroll
     * moves its bottom edge, in window coordinates, to the value from
     * KeyboardInject.getKeyboardTop.
     */
    public void scrollToPositionWhit(int position) {
        ViewHolder viewHolder = findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            View itemView = viewHolder.itemView;
            int[] xyLocation = new int[2];
            itemView.getLocationInWindow(xyLocation);
            int actionBarHeight = AndroidUtilities.dp(88);
            // Every branch below gives smoothBy = y − 88 dp, so the total scroll is y + height −
            // keyboard top. For example, y 500, height 300 and keyboard top 600 scroll 200 px
            // down.
            int smoothBy = 0;
            if (xyLocation[1] > actionBarHeight) {
                smoothBy = xyLocation[1] - actionBarHeight;
            } else if (xyLocation[1] < 0) {
                smoothBy = -(actionBarHeight - xyLocation[1]);
            } else if (xyLocation[1] >= actionBarHeight) {
                smoothBy = -(actionBarHeight - xyLocation[1]);
            } else {
                smoothBy = -(actionBarHeight - xyLocation[1]);
            }
            // (HEight 这个高度是REcycyleView Item的高度)
            int height = itemView.getMeasuredHeight();
            int offset = height - KeyboardInject.getKeyboardTop() + actionBarHeight;
            smoothScrollBy(0, smoothBy + offset);
        } else {
            smoothScrollToPosition(position);
        }
    }

    public int getCurrentScrollY() {
        return scrollY;
    }

    public void delaySendFirstNotify() {
        delaySendFirstNotify(0, 1);
    }

    /**
     * After delay ms this posts a notification with −1 as the old position. Once the list has
     * scrolled (scrollY > 0) it reports the tracked position, otherwise the given
     * firstVisibleItem. The no-argument form uses delay 0 and item 1.
     */
    public void delaySendFirstNotify(int delay, int firstVisibleItem) {
        AndroidUtilities.runOnUIThread(() -> {
            notifyFirstVisibleItemChange(-1, scrollY > 0 ? currentFirstVisibleItemPosition : firstVisibleItem);
        }, delay);
    }

    /**
     * Re-sends the tracked position after delay ms, with −1 as the old position.
     */
    public void delayNotify(int delay) {
        AndroidUtilities.runOnUIThread(() -> {
            notifyFirstVisibleItemChange(-1, currentFirstVisibleItemPosition);
        }, delay);
    }

    public void registerRecyclerEventObserver(RecyclerViewEvent event) {
        if (event == null) return;
        // A later observer with the same hashPosition replaces the earlier one.
        eventObserverMap.put(event.hashPosition(), new WeakReference<>(event));
    }

    public void unRegisterRecyclerEventObserver(RecyclerViewEvent event) {
        if (event == null) return;
        // Removes by key, so it drops whichever observer currently holds this event's
        // hashPosition.
        eventObserverMap.remove(event.hashPosition());
    }

    private void notifyFirstVisibleItemChange(int oldFirstVisibleItemPosition, int newFirstVisibleItemPosition) {
        // Positions 0 and 1 both reach the observer at key 1. An entry whose observer was
        // collected is removed when its key comes up.
        if (newFirstVisibleItemPosition == 0) {
            newFirstVisibleItemPosition = 1;
        }
        WeakReference<RecyclerViewEvent> eventWeakReference = eventObserverMap.get(newFirstVisibleItemPosition);
        if (eventWeakReference == null) return;
        RecyclerViewEvent event = eventWeakReference.get();
        // remove event weakObjet
        if (event == null) {
            eventObserverMap.remove(newFirstVisibleItemPosition);
        } else {
            event.firstVisibleItemChange(oldFirstVisibleItemPosition, newFirstVisibleItemPosition);
        }
    }

    public void clearPoolCache() {
        // Swaps in a fresh view pool and forgets all observers; scrollY and the tracked position
        // are kept.
        setRecycledViewPool(new RecycledViewPool());
        eventObserverMap.clear();
    }

    /**
     * Adds only a bottom gap of space pixels under every item.
     */
    private static class SpacesItemDecoration extends ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = space;
        }
    }

}
