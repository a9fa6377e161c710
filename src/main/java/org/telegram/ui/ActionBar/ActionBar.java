/*
 * Top bar of a screen: an optional back button at the left, a lazily created title and a
 * right-aligned menu, sized to a fixed height plus status-bar padding. The back button and the
 * menu items report clicks through the one ActionBarMenuOnItemClick listener, with -1 meaning
 * back. The title's left margin depends on whether the back button is shown, so setBackButtonImage
 * and setTitleCenter re-place it. An open search field in the menu hides the title and widens the
 * menu over the row.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.LayoutHelper;

public class ActionBar extends FrameLayout {

    /**
     * The default does nothing and callers override onItemClick; the back button passes -1.
     */
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {

        }
    }

    private ImageView backButtonImageView;
    private SimpleTextView titleTextView;
    private ActionBarMenu menu;
    private boolean addToContainer = true;
    private boolean castShadows = true;
    private boolean titleCenter;
    private boolean bigTitle;
    private boolean occupyStatusBar;
    protected ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
    }

    /**
     * 56dp converted to pixels for the screen density, e.g. 168px at density 3.
     */
    public static int getCurrentActionBarHeight() {
        return AndroidUtilities.dp(56);
    }

    public void setBackButtonImage(int resource) {
        // A zero resource hides an existing back button rather than removing it, so a later call
        // reuses the same view.
        if (resource == 0) {
            if (backButtonImageView != null) {
                backButtonImageView.setVisibility(GONE);
            }
            return;
        }
        // The button is built once: 54x54dp at the top left, tinted with the theme's icon colour.
        // Its click reports -1 to the listener read at click time, so a listener set later is
        // still used.
        if (backButtonImageView == null) {
            backButtonImageView = new ImageView(getContext());
            backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
            backButtonImageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_actionBarDefaultIcon), PorterDuff.Mode.MULTIPLY));
            AndroidUtilities.setButtonWord(backButtonImageView, LocaleController.getString("Back", R.string.Back));
            addView(backButtonImageView, LayoutHelper.createFrame(54, 54, Gravity.LEFT | Gravity.TOP));
            backButtonImageView.setOnClickListener(v -> {
                if (actionBarMenuOnItemClick != null) {
                    actionBarMenuOnItemClick.onItemClick(-1);
                }
            });
        }
        backButtonImageView.setVisibility(VISIBLE);
        backButtonImageView.setImageResource(resource);
        // Showing the button moves a left-aligned title from 16dp to 64dp so it clears the 54dp
        // button.
        updateTitlePosition();
    }

    public void setBackButtonColor(int color) {
        if (backButtonImageView != null) {
            backButtonImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }

    public View getBackButton() {
        return backButtonImageView;
    }

    /**
     * The text size comes from bigTitle at creation; setBigTitle changes it afterwards.
     */
    private void createTitleTextView() {
        if (titleTextView != null) {
            return;
        }
        titleTextView = new SimpleTextView(getContext());
        titleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        titleTextView.setTextSize(bigTitle ? 28 : 18);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 54, Gravity.LEFT | Gravity.TOP));
        updateTitlePosition();
    }

    private void updateTitlePosition() {
        if (titleTextView == null) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) titleTextView.getLayoutParams();
        if (titleCenter) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Only a visible button counts; a created but GONE one leaves the 16dp margin.
            boolean hasBack = backButtonImageView != null && backButtonImageView.getVisibility() == VISIBLE;
            layoutParams.leftMargin = AndroidUtilities.dp(hasBack ? 64 : 16);
        }
        titleTextView.setLayoutParams(layoutParams);
    }

    public void setTitle(CharSequence value) {
        // A null value never creates the title view; on an existing one it clears the text.
        if (value != null) {
            createTitleTextView();
        }
        if (titleTextView != null) {
            titleTextView.setText(value);
        }
    }

    /**
     * Creates the title on demand, so setTitleColor works before any setTitle.
     */
    public SimpleTextView getTitleTextView() {
        createTitleTextView();
        return titleTextView;
    }

    public void setTitleColor(int color) {
        getTitleTextView().setTextColor(color);
    }

    public void setTitleCenter(boolean center) {
        titleCenter = center;
        updateTitlePosition();
    }

    public void setBigTitle(boolean value) {
        bigTitle = value;
        if (titleTextView != null) {
            titleTextView.setTextSize(bigTitle ? 28 : 18);
        }
    }

    public void setAllowOverlayTitle(boolean value) {

    }

    /**
     * The shadow comes from elevation: 2dp in pixels when on, none when off.
     */
    public void setCastShadows(boolean value) {
        castShadows = value;
        setElevation(castShadows ? AndroidUtilities.dp(2) : 0);
    }

    /**
     * Idempotent: later calls return the same menu, which is built with this bar as its parent so
     * its items can reach onSearchFieldVisibilityChanged.
     */
    public ActionBarMenu createMenu() {
        if (menu != null) {
            return menu;
        }
        menu = new ActionBarMenu(getContext(), this);
        addView(menu, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 54, Gravity.RIGHT | Gravity.TOP));
        return menu;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    /** Whether the bar reaches under the status bar (only where the window draws there). */
    public void setOccupyStatusBar(boolean value) {
        occupyStatusBar = value;
        // A top padding of the status bar's height pushes the content down; onMeasure adds the
        // same padding to the height.
        setPadding(0, occupyStatusBar ? AndroidUtilities.statusBarHeight : 0, 0, 0);
    }

    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean getAddToContainer() {
        return addToContainer;
    }

    /** The bar takes the whole width it is given, also in a parent that measures it to wrap (a Toolbar), so the menu stays clear of the back button. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is exact: 64dp with a big title, else 56dp, plus the top padding; e.g. at
        // density 3 with a 72px status bar, 168 + 72 = 240px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((bigTitle ? AndroidUtilities.dp(64) : getCurrentActionBarHeight()) + getPaddingTop(), MeasureSpec.EXACTLY));
    }

    public void closeSearchField() {
        if (menu != null) {
            menu.closeSearchField();
        }
    }

    /** An open search field takes the row from the back button (if shown) to the end; the title hides under it. */
    void onSearchFieldVisibilityChanged(boolean visible) {
        if (titleTextView != null) {
            titleTextView.setVisibility(visible ? GONE : VISIBLE);
        }
        // The menu exists here, since the call comes from one of its items. Widening it to
        // MATCH_PARENT lets the weighted search container fill the row, and the 54dp margin
        // matches the back button's width so the field starts after it.
        LayoutParams layoutParams = (LayoutParams) menu.getLayoutParams();
        layoutParams.width = visible ? LayoutHelper.MATCH_PARENT : LayoutHelper.WRAP_CONTENT;
        boolean hasBack = backButtonImageView != null && backButtonImageView.getVisibility() == VISIBLE;
        layoutParams.leftMargin = visible && hasBack ? AndroidUtilities.dp(54) : 0;
        menu.setLayoutParams(layoutParams);
    }
}
