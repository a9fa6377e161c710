/*
 * Pages through a caller-built list of BackupImageView, each view serving as its own page key; the
 * views are attached in instantiateItem and detached in destroyItem but never recreated.
 */
package org.telegram.ui.discover.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.telegram.ui.Components.BackupImageView;

import java.util.List;

/** The photos of a card's carousel, one view per page. */
public class PhotoViewPagerAdapter extends PagerAdapter {

    private final List<BackupImageView> views;

    public PhotoViewPagerAdapter(List<BackupImageView> views) {
        this.views = views;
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
        // Detaching from any old parent first avoids the exception addView throws for a view that
        // already has one.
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
