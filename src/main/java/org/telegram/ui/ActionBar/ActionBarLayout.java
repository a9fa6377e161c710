/*
 * Keeps a stack of fragments and shows only the top one. presentFragment pushes and shows a
 * fragment, while closeLastFragment and removeFragmentFromStack pop or drop one. Every change of
 * top goes through showFragment, which clears the layout, builds a container for the new top and
 * resumes it. Lifecycle calls keep a fixed order: the old top is paused before the new one is
 * shown; a closed fragment is paused, destroyed and unparented before the one beneath it is shown;
 * and an emptied stack finishes the activity. Activity events such as resume, pause, back, results
 * and permissions reach only the top fragment.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** The fragment stack: the top fragment's action bar and view fill the layout. */
public class ActionBarLayout extends FrameLayout {

    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    protected Activity parentActivity;
    private Runnable onFragmentShownListener;

    public ActionBarLayout(Context context) {
        super(context);
        // The context must be an Activity; any other context makes this cast throw.
        parentActivity = (Activity) context;
    }

    public void init(ArrayList<BaseFragment> stack) {
        // Keeps the caller's list object itself, so pushes and removals here change that list too.
        fragmentsStack = stack;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    private View createContainer(BaseFragment fragment) {
        View fragmentView = fragment.fragmentView;
        if (fragmentView == null) {
            fragmentView = fragment.createView(parentActivity);
        }
        ActionBar actionBar = fragment.actionBar;
        // With no action bar, or one that stays out of the container, the fragment view is
        // returned alone; it may be null, and showFragment then adds nothing.
        if (actionBar == null || !actionBar.getAddToContainer()) {
            removeFromParent(fragmentView);
            return fragmentView;
        }
        LinearLayout container = new LinearLayout(parentActivity);
        container.setOrientation(LinearLayout.VERTICAL);
        // A view that still has a parent cannot be added elsewhere, and the action bar and view
        // may still sit in the container built for an earlier show.
        removeFromParent(actionBar);
        container.addView(actionBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (fragmentView != null) {
            removeFromParent(fragmentView);
            // Height 0 with weight 1 gives the view all the height the action bar leaves.
            container.addView(fragmentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return container;
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void showFragment(BaseFragment fragment) {
        removeAllViews();
        View container = createContainer(fragment);
        if (container != null) {
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The listener runs before the fragment's onResume, and it also runs from
        // rebuildAllFragmentViews, not only on a present or a close.
        if (onFragmentShownListener != null) {
            onFragmentShownListener.run();
        }
        fragment.onResume();
    }

    /** Run each time a fragment comes on top: presented, or uncovered by a close. */
    public void setOnFragmentShownListener(Runnable listener) {
        onFragmentShownListener = listener;
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        if (fragment == null || parentActivity == null) {
            return false;
        }
        fragment.setParentLayout(this);
        // A fragment that refuses creation is unparented again, and the stack and screen stay as
        // they were.
        if (!fragment.onFragmentCreate()) {
            fragment.setParentLayout(null);
            return false;
        }
        BaseFragment currentFragment = getLastFragment();
        if (currentFragment != null) {
            currentFragment.onPause();
        }
        fragmentsStack.add(fragment);
        showFragment(fragment);
        // The old top is dropped only after the new one is shown. Since it is no longer last,
        // removeFragmentFromStack destroys it without a second onPause; it was already paused
        // above.
        if (removeLast && currentFragment != null) {
            removeFragmentFromStack(currentFragment);
        }
        return true;
    }

    public void closeLastFragment(BaseFragment fragment) {
        // A fragment below the top goes to removeFragmentFromStack, which destroys it without
        // touching the screen. The two methods cannot loop, because each hands over only the case
        // the other handles directly.
        if (fragment != getLastFragment()) {
            removeFragmentFromStack(fragment);
            return;
        }
        fragment.onPause();
        fragment.onFragmentDestroy();
        fragment.setParentLayout(null);
        fragmentsStack.remove(fragment);
        BaseFragment previous = getLastFragment();
        // With nothing left beneath, the activity itself is finished.
        if (previous == null) {
            removeAllViews();
            parentActivity.finish();
            return;
        }
        showFragment(previous);
    }

    public void removeFragmentFromStack(BaseFragment fragment) {
        if (fragment == getLastFragment()) {
            closeLastFragment(fragment);
            return;
        }
        fragment.onFragmentDestroy();
        fragment.setParentLayout(null);
        fragmentsStack.remove(fragment);
    }

    public void removeAllFragments() {
        BaseFragment lastFragment = getLastFragment();
        if (lastFragment != null) {
            lastFragment.onPause();
        }
        // Only the top was running, so only it is paused. Every fragment is then destroyed from
        // bottom to top; the activity is not finished and the shown listener does not run.
        for (BaseFragment fragment : fragmentsStack) {
            fragment.onFragmentDestroy();
            fragment.setParentLayout(null);
        }
        fragmentsStack.clear();
        removeAllViews();
    }

    /** Makes every fragment on the stack create its views again (after a theme change) and shows the top one. */
    public void rebuildAllFragmentViews() {
        for (BaseFragment fragment : fragmentsStack) {
            fragment.clearViews();
        }
        BaseFragment lastFragment = getLastFragment();
        if (lastFragment != null) {
            showFragment(lastFragment);
        }
    }

    public void onBackPressed() {
        BaseFragment lastFragment = getLastFragment();
        if (lastFragment != null && lastFragment.onBackPressed()) {
            // A true return from the fragment lets the back press go on. The last remaining
            // fragment is not closed; the task is moved to the background instead. An empty stack
            // does nothing.
            if (fragmentsStack.size() > 1) {
                lastFragment.finishFragment();
            } else {
                parentActivity.moveTaskToBack(true);
            }
        }
    }

    public void onResume() {
        BaseFragment lastFragment = getLastFragment();
        if (lastFragment != null) {
            lastFragment.onResume();
        }
    }

    public void onPause() {
        BaseFragment lastFragment = getLastFragment();
        if (lastFragment != null) {
            lastFragment.onPause();
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (parentActivity != null && intent != null) {
            parentActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The result goes to whichever fragment is on top when it arrives, which need not be the one
     * that started the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment lastFragment = getLastFragment();
        if (lastFragment != null) {
            lastFragment.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseFragment lastFragment = getLastFragment();
        if (lastFragment != null) {
            lastFragment.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }
}
