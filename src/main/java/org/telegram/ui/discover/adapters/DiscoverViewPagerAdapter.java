/*
 * Serves a caller-built list of DiscoverView pages to a ViewPager, using each view itself as its
 * page key, and reports their DiscoverType values in the same order for labels. Views are only
 * attached and detached here, never recreated, so a page keeps its state when it scrolls off and
 * back.
 */
package org.telegram.ui.discover.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.components.DiscoverView;

import java.util.ArrayList;
import java.util.List;

/** The Discover tab's feeds, one page each. */
public class DiscoverViewPagerAdapter extends PagerAdapter {

    private final List<DiscoverView> views;

    public DiscoverViewPagerAdapter(List<DiscoverView> views) {
        this.views = views;
    }

    /** The feeds' types in page order (the tab labels). */
    public List<DiscoverType> getDiscoverTypes() {
        List<DiscoverType> types = new ArrayList<>();
        for (DiscoverView view : views) {
            types.add(view.getDiscoverType());
        }
        return types;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view still attached elsewhere is detached first, because addView throws for a child
        // that already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
