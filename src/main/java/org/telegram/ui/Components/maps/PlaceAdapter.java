/*
 * Binds each PlaceResult to a location_place_item row. The row gets a list-selector background,
 * the title in blue for the don't-use entry and in black otherwise, and the address in grey.
 */
package org.telegram.ui.Components.maps;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.maps.places.PlaceResult;

/** Rows of places: the title over the address; the "don't show location" row shows its title alone, in blue. */
public class PlaceAdapter extends BaseQuickAdapter<PlaceResult, BaseViewHolder> {

    public PlaceAdapter(List<PlaceResult> data) {
        super(R.layout.location_place_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlaceResult item) {
        // Built at bind time, so the row takes the theme's current colours.
        helper.itemView.setBackground(Theme.createSelectorWithBackgroundDrawable(Theme.getColor(Theme.key_windowBackgroundWhite), Theme.getColor(Theme.key_listSelectorSDK21)));
        helper.setText(R.id.id_place_item_title, item.getTitle());
        ((TextView) helper.getView(R.id.id_place_item_title)).setTextColor(Theme.getColor(item.isDontuse()
                ? Theme.key_windowBackgroundWhiteBlueText : Theme.key_windowBackgroundWhiteBlackText));
        helper.setText(R.id.id_place_item_address, item.getAddress());
        ((TextView) helper.getView(R.id.id_place_item_address)).setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        helper.setGone(R.id.id_place_item_address, !item.isDontuse() && !TextUtils.isEmpty(item.getAddress()));
    }
}
