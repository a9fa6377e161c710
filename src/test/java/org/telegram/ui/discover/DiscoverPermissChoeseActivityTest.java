/*
 * Checks the visibility-type chooser, which is created with the current type and a callback. It
 * lists Public, Friends and Private, and only the current type's row shows a check mark. A tap on
 * another type hands that type to the callback and takes the chooser off the top of the stack. The
 * fragment is presented directly, and the main looper is idled so its list is laid out before the
 * rows are read.
 */
package org.telegram.ui.discover;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Accounts;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.discover.api.PermissionType;
import org.telegram.ui.discover.components.PermissionTypeCell;

import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverPermissChoeseActivityTest {

    @Test
    public void listsTheTypesWithTheCurrentCheckedAndHandsTheTappedOne() throws Exception {
        Accounts.reset();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActionBarLayout layout = activity.getActionBarLayout();
        ArrayList<PermissionType> chosen = new ArrayList<>();
        DiscoverPermissChoeseActivity fragment = DiscoverPermissChoeseActivity.create(PermissionType.MESSAGE_TYPE_VISIBLE_TO_FRIENDS, chosen::add);
        activity.presentFragment(fragment);
        // Runs the posted layout work so the RecyclerListView has its children.
        shadowOf(getMainLooper()).idle();

        RecyclerListView listView = (RecyclerListView) fragment.getFragmentView();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<PermissionTypeCell> cells = new ArrayList<>();
        // Only PermissionTypeCell children are collected; any other child of the list is skipped.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof PermissionTypeCell) {
                PermissionTypeCell cell = (PermissionTypeCell) child;
                cells.add(cell);
                names.add(PermissionType.getPermissName(cell.getPermissionType()));
                // The second child of each cell is its check mark.
                View check = cell.getChildAt(1);
                assertEquals(cell.getPermissionType() == PermissionType.MESSAGE_TYPE_VISIBLE_TO_FRIENDS ? View.VISIBLE : View.INVISIBLE, check.getVisibility());
            }
        }
        assertEquals("[Public, Friends, Private]", names.toString());

        // A click on the list's second child must not reach the callback.
        listView.getChildAt(1).performClick();
        assertEquals(0, chosen.size());
        // cells holds the rows in list order, so index 2 is Private.
        cells.get(2).performClick();
        assertEquals(PermissionType.MESSAGE_TYPE_PRIVATE, chosen.get(0));
        assertNotSame(fragment, layout.getLastFragment());
    }
}
