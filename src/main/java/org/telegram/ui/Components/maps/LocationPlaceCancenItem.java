/*
 * Action bar menu item subclass that only forwards both constructor forms to ActionBarMenuItem and
 * adds no behavior of its own.
 */
package org.telegram.ui.Components.maps;

import android.content.Context;

import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;

public class LocationPlaceCancenItem extends ActionBarMenuItem {


    /**
     * Icon-style item with the given background and icon colors.
     */
    public LocationPlaceCancenItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor) {
        super(context, menu, backgroundColor, iconColor);
    }

    /**
     * Variant that can add a search container with the given hint color.
     */
    public LocationPlaceCancenItem(Context context, ActionBarMenu menu, int backgroundColor, boolean addSearchContainer, int searchContainerHintColor) {
        super(context, menu, backgroundColor, addSearchContainer, searchContainerHintColor);
    }
}
