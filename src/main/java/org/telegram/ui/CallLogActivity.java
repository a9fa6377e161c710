/*
 * Builds a screen with a back button and the Calls title over an empty white FrameLayout; the back
 * item closes the fragment.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/** The larger program's call log; here only its title (calls are not part of this program). */
public class CallLogActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Calls", R.string.Calls));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled; any other id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Stored in fragmentView as well as returned, because ActionBarLayout reuses fragmentView
        // rather than calling createView again.
        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        return fragmentView;
    }
}
