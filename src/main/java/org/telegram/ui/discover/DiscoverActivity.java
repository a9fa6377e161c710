/*
 * Discover screen fragment that shows a pager of feed pages under a custom toolbar. initlizate
 * builds the pages: recommend and follow depend on MessagesController flags, and friends is always
 * present. One notification jumps the pager to the friends page, and another rebuilds the whole
 * UI. Video playback follows the lifecycle and page changes: it stops on pause, resumes on resume,
 * and is released on each page change before the new page autoplays. Pages and toolbar are
 * released on destroy and before every rebuild.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.adapters.DiscoverViewPagerAdapter;
import org.telegram.ui.discover.components.DiscoverToolBarLayout;
import org.telegram.ui.discover.components.DiscoverView;
import org.telegram.ui.discover.components.DiscoverViewPager;
import org.telegram.ui.discover.components.PublishProgressView;
import org.telegram.ui.discover.keyboard.KeyboardInject;
import org.telegram.ui.discover.video.VideoController;

public class DiscoverActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private LinearLayout contentView;
    private DiscoverViewPager viewPager;
    private DiscoverViewPagerAdapter mViewPagerAdapter;
    private List<DiscoverView> discoverViews;
    private DiscoverToolBarLayout discoverToolBarLayout;

    @Override
    public boolean onFragmentCreate() {
        // These observers must stay paired with the removals in onFragmentDestroy.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateDiscoverSwitchPage);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateDiscoverActionSetting);
        return super.onFragmentCreate();
    }


    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateDiscoverSwitchPage);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateDiscoverActionSetting);
        // Lists are null if createView never ran.
        if (discoverViews != null) {
            for (DiscoverView view : discoverViews) {
                view.release();
            }
        }
        if (discoverToolBarLayout != null) {
            discoverToolBarLayout.release();
        }
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        // The built-in action bar is hidden; DiscoverToolBarLayout acts as the header.
        actionBar.setVisibility(View.GONE);

        contentView = new LinearLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // 处理点击穿透
                boolean isKeyboardVisible = KeyboardInject.isVisible();
                // While the keyboard is open, a touch only closes it.
                if (isKeyboardVisible) {
                    KeyboardInject.tryCloseKeyboard();
                }
                // Returning true intercepts the gesture, so children never receive that touch.
                return isKeyboardVisible;
            }
        };
        fragmentView = contentView;
        contentView.setOrientation(LinearLayout.VERTICAL);

        // Runs after contentView is set, since initlizate returns early without it.
        initlizate();

        return fragmentView;
    }

    /**
     * May run again from a notification, so old pages and toolbar are released and all views
     * removed before new ones are built.
     */
    private void initlizate() {
        if (contentView == null) {
            return;
        }
        if (discoverViews != null) {
            for (DiscoverView view : discoverViews) {
                view.release();
            }
        }
        if (discoverToolBarLayout != null) {
            discoverToolBarLayout.release();
        }
        contentView.removeAllViews();

        // The progress view is attached as the header of the friends page only.
        PublishProgressView publishProgressView = new PublishProgressView(getParentActivity());
        discoverViews = new ArrayList<>();
        // Page order is recommend (if enabled), friends, follow (if enabled), so friends sits at
        // index 0 or 1.
        if (MessagesController.getInstance(currentAccount).discoverRecommentEnable) {
            discoverViews.add(new DiscoverView.DiscoverViewBuilder(this)
                    .discoverType(DiscoverType.RECOMMEND)
                    .allowFirstMediaAutoPlay(false)
                    .build());
        }
        discoverViews.add(new DiscoverView.DiscoverViewBuilder(this)
                .discoverType(DiscoverType.FRIENDS)
                .allowFirstMediaAutoPlay(false)
                .headerPublishView(publishProgressView)
                .build());
        if (MessagesController.getInstance(currentAccount).discoverFollowEnable) {
            discoverViews.add(new DiscoverView.DiscoverViewBuilder(this)
                    .discoverType(DiscoverType.FOLLOW)
                    .allowFirstMediaAutoPlay(false)
                    .build());
        }

        viewPager = new DiscoverViewPager(getParentActivity());
        // Keeps two pages on each side alive; with at most three pages, all stay attached.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Stops any playing video before the newly selected page autoplays its first
                // media.
                VideoController.getInstance().release();
                discoverViews.get(i).tryAutoPlayFirstMeida();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPagerAdapter = new DiscoverViewPagerAdapter(discoverViews);
        viewPager.setAdapter(mViewPagerAdapter);

        discoverToolBarLayout = new DiscoverToolBarLayout(getParentActivity(), viewPager) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Height is forced to the action bar height, plus the status bar height on API
                // 21+.
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(ActionBar.getCurrentActionBarHeight() + (Build.VERSION.SDK_INT >= 21 ? AndroidUtilities.statusBarHeight : 0), MeasureSpec.EXACTLY));
            }
        };
        // A single tap on the category strip, confirmed once no second tap follows, scrolls the
        // current page to the top; the double-tap callbacks only defer to the defaults.
        GestureDetector mDoubleTapGestureDetector = new GestureDetector(getParentActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                discoverViews.get(viewPager.getCurrentItem()).scrollTop();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
        });
        discoverToolBarLayout.getDiscoverCategoryLayout().setOnTouchListener((View v, MotionEvent e) -> mDoubleTapGestureDetector.onTouchEvent(e));

        // Toolbar wraps its content; the pager fills the remaining height.
        contentView.addView(discoverToolBarLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        contentView.addView(viewPager, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }


    /**
     * Returns null before createView has built the pager.
     */
    public DiscoverView getCurrentDiscoverView() {
        if (viewPager != null) {
            return discoverViews.get(viewPager.getCurrentItem());
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoController.getInstance().resume();
        // Assumes createView has run, since viewPager and discoverViews are read without null
        // checks.
        discoverViews.get(viewPager.getCurrentItem()).tryAutoPlayFirstMeida();

        // Only when both passcode hashes are set does each page refresh its visibility.
        if (SharedConfig.passcodeHash.length() != 0 && SharedConfig.passcodeSecondaryHash.length() != 0) {
            for (DiscoverView view : discoverViews) {
                view.refreshVisibility();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoController.getInstance().stop();
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),
        };
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Searched by type because the friends index shifts with the recommend flag.
        if (id == NotificationCenter.updateDiscoverSwitchPage && viewPager != null) {
            if (discoverViews == null) {
                return;
            }
            for (int i = 0; i < discoverViews.size(); i++) {
                if (discoverViews.get(i).getDiscoverType() == DiscoverType.FRIENDS) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        } else if (id == NotificationCenter.updateDiscoverActionSetting) {
            // Rebuilding creates a new pager, so the selected page resets.
            initlizate();
        }
    }
}
