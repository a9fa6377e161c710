/*
 * Fragment that shows one discover item in detail. startActivity stores the message id and
 * presents a new instance through the LaunchActivity held by ApplicationLoader.mActivity.
 * createView builds a DETAIL-type DiscoverView with refresh disabled for that id. Video stops on
 * pause and resumes on resume, and the view is released on destroy.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.discover.components.DiscoverView;
import org.telegram.ui.discover.video.VideoController;

public class DiscoverDetailsActivity extends BaseFragment {

    private String mMessageDetailId;

    public static void startActivity(String messageId){
        DiscoverDetailsActivity fragment = new DiscoverDetailsActivity();
        // Must be set before presentation because createView reads it; mActivity must hold a
        // LaunchActivity for the cast.
        fragment.mMessageDetailId = messageId;
        ((LaunchActivity) ApplicationLoader.mActivity.get()).presentFragment(fragment);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle("");
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button set above.
                if (id == -1) {
                    DiscoverDetailsActivity.this.finishFragment();
                }

            }
        });
        // fragmentView holds a DiscoverView, which onFragmentDestroy relies on when casting.
        fragmentView = new DiscoverView.DiscoverViewBuilder(this)
                .discoverType(DiscoverType.DETAIL)
                .allowRefresh(false)
                .messageInfo(mMessageDetailId)
                .build();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoController.getInstance().resume();
    }


    @Override
    public void onPause() {
        super.onPause();
        VideoController.getInstance().stop();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        DiscoverView discoverView = (DiscoverView) fragmentView;
        // Releases the view built in createView.
        discoverView.release();
    }
}
