/*
 * A menu button that shows an icon and can carry a search field. The search field, its clear
 * button and their container are added to the parent menu, not to the item, and stay hidden until
 * openSearch. openSearch and closeSearch toggle the container, the keyboard and focus, tell the
 * ActionBar through parentMenu.parentActionBar to hide or show its title and resize the menu, and
 * report to the listener. Text changes show or hide the clear button and are forwarded to the
 * listener.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.LayoutHelper;

public class ActionBarMenuItem extends FrameLayout {

    /** Hears the search field of a search item: opened, asked to close, closed, typed in. */
    public static class ActionBarMenuItemSearchListener {
        public void onSearchExpand() {

        }

        public boolean canCollapseSearch() {
            return true;
        }

        public void onSearchCollapse() {

        }

        public void onTextChanged(EditText editText) {

        }
    }

    /**
     * Its parentActionBar is reached from openSearch and closeSearch, so the menu must have one
     * set.
     */
    private final ActionBarMenu parentMenu;
    private final int iconColor;
    private int searchHintColor;
    private FrameLayout searchContainer;
    private EditText searchField;
    private ActionBarClearButton clearButton;
    private ActionBarMenuItemSearchListener listener;

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor) {
        super(context);
        parentMenu = menu;
        this.iconColor = iconColor;
        // A zero background colour leaves the item without a ripple; a non-zero one becomes the
        // ripple colour of Theme.createSelectorDrawable.
        if (backgroundColor != 0) {
            setBackground(Theme.createSelectorDrawable(backgroundColor));
        }
    }

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int backgroundColor, boolean addSearchContainer, int searchContainerHintColor) {
        // Passes iconColor 0, so icons set on a search item are not tinted.
        this(context, menu, backgroundColor, 0);
        searchHintColor = searchContainerHintColor;
        setIsSearchField(addSearchContainer);
    }

    public ImageView setIcon(int resId) {
        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setImageResource(resId);
        // A zero iconColor leaves the drawable's own colours. Each call adds another view, so two
        // calls stack two icons.
        if (iconColor != 0) {
            iconView.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
        }
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return iconView;
    }

    /**
     * Gives the item a search field: it opens over the menu's row (the title hides) with a clear
     * button at its end, which spins while a search the button is handed to is on its way.
     */
    public ActionBarMenuItem setIsSearchField(boolean value) {
        // Returns early when turning the field off or when it exists already; false never removes
        // an existing field.
        if (!value || searchContainer != null) {
            return this;
        }
        searchContainer = new FrameLayout(getContext());
        searchContainer.setVisibility(GONE);
        // Index 0 puts the container before the menu's other items; width 0 with weight 1 lets it
        // take the row's spare width.
        parentMenu.addView(searchContainer, 0, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f, 16, 0, 0, 0));

        searchField = new EditText(getContext());
        searchField.setSingleLine(true);
        searchField.setBackground(null);
        searchField.setPadding(0, 0, 0, 0);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        searchField.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        // A hint colour of 0 from the constructor falls back to the theme's actionBarDefaultHint.
        searchField.setHintTextColor(searchHintColor != 0 ? searchHintColor : Theme.getColor("actionBarDefaultHint"));
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is shown only while the field holds text; clearButton is assigned
                // further down, before any text can change.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
                if (listener != null) {
                    listener.onTextChanged(searchField);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The 48dp right margin leaves room for the 48dp-wide clear button at the container's
        // right end.
        searchContainer.addView(searchField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 36, Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0, 48, 0));

        clearButton = new ActionBarClearButton(getContext());
        clearButton.setScaleType(ImageView.ScaleType.CENTER);
        clearButton.setImageResource(R.drawable.ic_close_white);
        clearButton.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_actionBarDefaultIcon), PorterDuff.Mode.MULTIPLY));
        clearButton.setVisibility(INVISIBLE);
        AndroidUtilities.setButtonWord(clearButton, LocaleController.getString("ClearButton", R.string.ClearButton));
        // Emptying the text fires the watcher above, which hides the button and notifies the
        // listener.
        clearButton.setOnClickListener(v -> searchField.setText(""));
        searchContainer.addView(clearButton, LayoutHelper.createFrame(48, LayoutHelper.MATCH_PARENT, Gravity.RIGHT));
        return this;
    }

    public ActionBarMenuItem setActionBarMenuItemSearchListener(ActionBarMenuItemSearchListener listener) {
        this.listener = listener;
        return this;
    }

    public ActionBarMenuItem setSearchFieldHint(CharSequence hint) {
        if (searchField != null) {
            searchField.setHint(hint);
        }
        return this;
    }

    public ActionBarClearButton getClearButton() {
        return clearButton;
    }

    /** Opens the search field (empty, focused) unless it is open already. */
    public void openSearch(boolean openKeyboard) {
        // A no-op for an item without a search field, or when the field is already open, so
        // onSearchExpand fires once per opening.
        if (searchContainer == null || searchContainer.getVisibility() == VISIBLE) {
            return;
        }
        searchContainer.setVisibility(VISIBLE);
        // Any text from a previous search is dropped each time the field opens.
        searchField.setText("");
        searchField.requestFocus();
        if (openKeyboard) {
            AndroidUtilities.showKeyboard(searchField);
        }
        if (listener != null) {
            listener.onSearchExpand();
        }
        // Called last, after the listener's onSearchExpand, so the title hides and the menu widens
        // once the field is showing.
        parentMenu.parentActionBar.onSearchFieldVisibilityChanged(true);
    }

    /** Closes the open search field if the listener lets it. */
    void closeSearch() {
        // && binds tighter than ||, so the field stays open when it is absent or already closed,
        // or when a set listener's canCollapseSearch returns false; with no listener it always
        // closes.
        if (searchContainer == null || searchContainer.getVisibility() != VISIBLE || listener != null && !listener.canCollapseSearch()) {
            return;
        }
        searchContainer.setVisibility(GONE);
        // Hides the keyboard and drops focus before the bar restores its title, and
        // onSearchCollapse runs last. The entered text is kept until the next openSearch.
        AndroidUtilities.hideKeyboard(searchField);
        searchField.clearFocus();
        parentMenu.parentActionBar.onSearchFieldVisibilityChanged(false);
        if (listener != null) {
            listener.onSearchCollapse();
        }
    }
}
