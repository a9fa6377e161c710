package org.telegram.ui.ActionBar;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;

public class BaseFragment {

    private static int lastClassGuid;

    private boolean isFinished;
    protected Dialog visibleDialog;
    /**
     * This is the account selected when the fragment is made; switching accounts later does not
     * change it.
     */
    protected int currentAccount = UserConfig.selectedAccount;
    /**
     * Each fragment takes the next number of a static counter, so the first fragment gets 1.
     */
    protected int classGuid = ++lastClassGuid;
    protected boolean hasOwnBackground;
    protected boolean inPreviewMode;

    protected View fragmentView;
    protected ActionBarLayout parentLayout;
    protected ActionBar actionBar;
    protected Bundle arguments;
    protected boolean swipeBackEnabled = true;

    public BaseFragment() {

    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public View createView(Context context) {
        return null;
    }

    public Bundle getArguments() {
        return arguments;
    }


    /**
     * Moving the fragment detaches its views from their old parent. A view built on another
     * Context is dropped: fragmentView waits to be rebuilt, and the action bar is made again
     * below. Moving to null keeps both views.
     */
    protected void setParentLayout(ActionBarLayout layout) {
        if (parentLayout != layout) {
            if (fragmentView != null) {
                ViewGroup parent = (ViewGroup) fragmentView.getParent();
                if (parent != null) {
                    parent.removeView(fragmentView);
                }
                if (layout != null && layout.getContext() != fragmentView.getContext()) {
                    fragmentView = null;
                }
            }
            if (actionBar != null && layout != null && layout.getContext() != actionBar.getContext()) {
                if (actionBar.getParent() instanceof ViewGroup) {
                    ((ViewGroup) actionBar.getParent()).removeView(actionBar);
                }
                actionBar = null;
            }
            parentLayout = layout;
            // A new action bar needs a layout to take its Context from.
            if (parentLayout != null && actionBar == null) {
                actionBar = createActionBar(parentLayout.getContext());
            }
        }
    }

    /** Drops the views (a new theme): the next show creates them again with the current colours. */
    protected void clearViews() {
        if (fragmentView != null && fragmentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        fragmentView = null;
        if (actionBar != null && actionBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
        // Without a layout, the detached old action bar stays in actionBar.
        if (parentLayout != null) {
            actionBar = createActionBar(parentLayout.getContext());
        }
    }

    protected ActionBar createActionBar(Context context) {
        return new ActionBar(context);
    }

    public ActionBarLayout getParentLayout() {
        return parentLayout;
    }

    public void finishFragment() {
        // This does nothing for a finished fragment or one that has no layout.
        if (isFinished || parentLayout == null) {
            return;
        }
        parentLayout.closeLastFragment(this);
    }

    /**
     * The animated flag is ignored.
     */
    public void finishFragment(boolean animated) {
        finishFragment();
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isFinishing() {
        return isFinished;
    }

    /** The fragment's own transition, or null for the plain one (this stack does not animate). */
    protected AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable callback) {
        return null;
    }

    public void saveSelfArgs(Bundle args) {

    }

    public void restoreSelfArgs(Bundle args) {

    }

    public void removeSelfFromStack() {
        if (isFinished || parentLayout == null) {
            return;
        }
        parentLayout.removeFragmentFromStack(this);
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
        // From here on, finishFragment and removeSelfFromStack do nothing, and the action bar
        // takes no input.
        isFinished = true;
        if (actionBar != null) {
            actionBar.setEnabled(false);
        }
    }


    public void onResume() {

    }

    /**
     * Any exception from dismissing is logged, not thrown.
     */
    public void onPause() {
        try {
            if (visibleDialog != null && visibleDialog.isShowing()) {
                visibleDialog.dismiss();
                visibleDialog = null;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public boolean onBackPressed() {
        return true;
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {

    }

    public boolean presentFragment(BaseFragment fragment) {
        return parentLayout != null && parentLayout.presentFragment(fragment);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public Activity getParentActivity() {
        if (parentLayout != null) {
            return parentLayout.parentActivity;
        }
        return null;
    }

    public void startActivityForResult(final Intent intent, int requestCode) {
        if (parentLayout != null) {
            parentLayout.startActivityForResult(intent, requestCode);
        }
    }

    public Dialog showDialog(Dialog dialog) {
        // Returns null without showing anything when there is no dialog or layout, or when the
        // activity is gone or finishing.
        if (dialog == null || parentLayout == null || parentLayout.parentActivity == null || parentLayout.parentActivity.isFinishing()) {
            return null;
        }
        try {
            // Only one dialog is shown at a time, so the previous one is dismissed first.
            if (visibleDialog != null) {
                visibleDialog.dismiss();
                visibleDialog = null;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        try {
            visibleDialog = dialog;
            visibleDialog.setCanceledOnTouchOutside(true);
            visibleDialog.setOnDismissListener(d -> {
                // Only the current dialog clears the field. A late callback from an older dialog
                // cannot null out its successor.
                if (d == visibleDialog) {
                    visibleDialog = null;
                }
            });
            visibleDialog.show();
            return visibleDialog;
        } catch (Exception e) {
            FileLog.e(e);
        }
        return null;
    }


    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[0];
    }
}
