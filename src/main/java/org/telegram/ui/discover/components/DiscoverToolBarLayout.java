/*
 * Builds a toolbar row with a category tab strip on the left and publish and notification image
 * buttons on the right, all aligned to the bottom. The row is kept in step with the
 * DiscoverViewPager given to the constructor. The tab list is read from the pager's adapter once,
 * during construction, so the adapter must already be set or the strip gets an empty list.
 * Selection flows both ways: a page change selects the matching tab, and picking a tab sets the
 * pager's current item. onMeasure re-measures the children so the strip gets the width left beside
 * the buttons, and every child spans the height below the status bar.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.discover.DiscoverNotifysActivity;
import org.telegram.ui.discover.DiscoverPublishManager;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.adapters.DiscoverViewPagerAdapter;

public class DiscoverToolBarLayout extends FrameLayout implements View.OnClickListener {

    private DiscoverNotifyView notifyButton;//通知
    private ImageView publishButton;//发布
    private DiscoverViewPager mViewPager;
    private List<DiscoverType> discoverTypes;
    private DiscoverCategoryLayout discoverCategoryLayout;
    /**
     * Only onPageSelected acts, pushing swipe-driven page changes to the tab strip; the other two
     * callbacks are required by the interface.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            discoverCategoryLayout.select(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public DiscoverToolBarLayout(Context context, DiscoverViewPager viewPager) {
        super(context);
        //设置背景
        setBackgroundColor(Theme.getColor("navigationBarBackground"));
        //取到viewPager来获取类型
        mViewPager = viewPager;
        // Must come after mViewPager is assigned, because getDiscoverTypes reads the adapter
        // through that field.
        discoverTypes = getDiscoverTypes();
        // The callback reads discoverCategoryLayout, which initChildren assigns on the next line.
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        initChildren();
    }

    /**
     * 初始化子View
     */
    private void initChildren() {
        //初始化类型控件
        discoverCategoryLayout = new DiscoverCategoryLayout(getContext(), discoverTypes);
        // Tab to pager direction; when the item actually changes, ViewPager reports it through
        // onPageSelected, which selects the same tab again.
        discoverCategoryLayout.setOnSelectChangeListener(position -> {
            mViewPager.setCurrentItem(position);
        });
        //添加标签
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        addView(discoverCategoryLayout, params);
        //初始化发布按钮
        publishButton = new ImageView(getContext());
        publishButton.setPadding(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
        publishButton.setImageDrawable(getResources().getDrawable(R.drawable.discover_publish));
        publishButton.setOnClickListener(this);
        AndroidUtilities.setButtonWord(publishButton, LocaleController.getString("DiscoverPostNews", R.string.DiscoverPostNews));
        publishButton.setBackgroundDrawable(Theme.createSelectorDrawable(Theme.getColor("listSelectorSDK21")));
        publishButton.setColorFilter(new PorterDuffColorFilter(Theme.getColor("backButtonBackground"), PorterDuff.Mode.MULTIPLY));
        // 34 x 32 dp is only the first measurement; onMeasure keeps the measured width but
        // replaces the height.
        LayoutParams paramsPublish = new LayoutParams(AndroidUtilities.dp(34), AndroidUtilities.dp(32));
        paramsPublish.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        paramsPublish.rightMargin = AndroidUtilities.dp(10);
        //添加发布按钮
        addView(publishButton, paramsPublish);

        notifyButton = new DiscoverNotifyView(getContext());
        notifyButton.setPadding(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
        notifyButton.setImageDrawable(getResources().getDrawable(R.drawable.discover_notification));
        notifyButton.setOnClickListener(this);
        AndroidUtilities.setButtonWord(notifyButton, LocaleController.getString("Alerts", R.string.Alerts));
        notifyButton.setBackgroundDrawable(Theme.createSelectorDrawable(Theme.getColor("listSelectorSDK21")));
        notifyButton.setColorFilter(new PorterDuffColorFilter(Theme.getColor("backButtonBackground"), PorterDuff.Mode.MULTIPLY));
        LayoutParams paramsNotify = new LayoutParams(AndroidUtilities.dp(34), AndroidUtilities.dp(32));
        paramsNotify.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        paramsNotify.leftMargin = AndroidUtilities.dp(10);
        // With RIGHT gravity the leftMargin has no effect on position. The 60 dp right margin puts
        // this button beside the publish button, which covers the rightmost 10 to 44 dp, leaving a
        // 16 dp gap between them.
        paramsNotify.rightMargin = AndroidUtilities.dp(60);
        //添加推送按钮
        addView(notifyButton, paramsNotify);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child first, so the button widths read below are already known.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //重新布局标签
        int categoryWidth = getMeasuredWidth() - (notifyButton.getMeasuredWidth() + publishButton.getMeasuredWidth()) - AndroidUtilities.dp(30);
        // The toolbar height includes the status bar, and bottom gravity keeps children below it;
        // for example, 80 px minus a 24 px status bar gives 56 px.
        int categoryHeight = getMeasuredHeight() - AndroidUtilities.statusBarHeight;
        discoverCategoryLayout.measure(MeasureSpec.makeMeasureSpec(categoryWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(categoryHeight, MeasureSpec.EXACTLY));
        //重新布局按钮位置
        publishButton.measure(MeasureSpec.makeMeasureSpec(publishButton.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(categoryHeight, MeasureSpec.EXACTLY));
        notifyButton.measure(MeasureSpec.makeMeasureSpec(notifyButton.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(categoryHeight, MeasureSpec.EXACTLY));
    }


    /**
     * 获取DiscoverType集合
     */
    private List<DiscoverType> getDiscoverTypes() {
        // Returns an empty list instead of null, so DiscoverCategoryLayout always receives a
        // non-null list.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return new ArrayList<>();
        }
        if (mViewPager.getAdapter() instanceof DiscoverViewPagerAdapter) {
            DiscoverViewPagerAdapter adapter = (DiscoverViewPagerAdapter) mViewPager.getAdapter();
            return adapter.getDiscoverTypes();
        }
        return new ArrayList<>();
    }

    public DiscoverCategoryLayout getDiscoverCategoryLayout() {
        return discoverCategoryLayout;
    }

    /**
     * Delegates to the notification view; call it when this toolbar is being discarded.
     */
    public void release() {
        notifyButton.release();
    }

    @Override
    public void onClick(View view) {
        // Matches by the two button instances created in initChildren; clicks from any other view
        // are ignored.
        if (view.equals(publishButton)) {
            //开始发布
            DiscoverPublishManager.getInstance(UserConfig.selectedAccount).startDiscoverPublish();
        } else if (view.equals(notifyButton)) {
            DiscoverNotifysActivity.startActivity();
        }
    }
}
