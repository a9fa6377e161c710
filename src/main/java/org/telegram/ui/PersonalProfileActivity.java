/*
 * Shows a read-only list of a user's details. Name, username and phone come from the user cached
 * in MessagesController under the "user_id" argument; bio and region come from the TL_userFull
 * passed in with setUserInfo. setUserInfo must be called before createView, because rows are built
 * once there; without it only the first three rows can appear. addRow drops every empty value, and
 * region() turns the JSON stored in the details' description into one line.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.LayoutHelper;

/** The larger program's details of a user: name, username, phone, bio and region. */
public class PersonalProfileActivity extends BaseFragment {

    /**
     * Stays null unless setUserInfo is called, which leaves out the bio and region rows.
     */
    private TLRPC.TL_userFull userInfo;

    public PersonalProfileActivity(Bundle args) {
        super(args);
    }

    public void setUserInfo(TLRPC.TL_userFull info) {
        userInfo = info;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("PersonalInformation", R.string.PersonalInformation));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // A missing argument gives id 0; when no user is cached under the id, the name, username
        // and phone rows are skipped.
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(arguments.getInt("user_id", 0));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("whiteSection"));
        if (user != null) {
            addRow(layout, LocaleController.getString("FirstName", R.string.FirstName), ContactsController.formatName(user.first_name, user.last_name));
            // The "@" and "+" prefixes are added only to non-empty values, so an empty username
            // gives null and no row.
            addRow(layout, LocaleController.getString("Username", R.string.Username), TextUtils.isEmpty(user.username) ? null : "@" + user.username);
            addRow(layout, LocaleController.getString("PhoneNumber", R.string.PhoneNumber), TextUtils.isEmpty(user.phone) ? null : "+" + user.phone);
        }
        if (userInfo != null) {
            addRow(layout, LocaleController.getString("UserBio", R.string.UserBio), userInfo.about);
            addRow(layout, LocaleController.getString("Region", R.string.Region), region());
        }
        fragmentView = layout;
        return fragmentView;
    }

    /** Country, region and city from the user's details, as RegionActivity stores them. */
    private String region() {
        // Any missing level or empty text returns null, which addRow turns into no row.
        if (userInfo.details == null || userInfo.details.desc == null || TextUtils.isEmpty(userInfo.details.desc.data)) {
            return null;
        }
        try {
            // optJSONObject gives null when "Location" is absent or not an object, rather than
            // throwing.
            JSONObject location = new JSONObject(userInfo.details.desc.data).optJSONObject("Location");
            if (location == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            // Keys are read in the fixed order country, region, city; missing ones are skipped and
            // the rest are joined by ", ", so {"country":"A","city":"C"} gives "A, C".
            for (String key : new String[]{"country", "region", "city"}) {
                if (location.has(key)) {
                    builder.append(builder.length() > 0 ? ", " : "").append(location.getString(key));
                }
            }
            // A Location object with none of the keys gives "", which addRow also drops.
            return builder.toString();
        } catch (Exception e) {
            // Malformed JSON is logged, and no region row appears.
            FileLog.e(e);
            return null;
        }
    }

    private static void addRow(LinearLayout layout, String label, String value) {
        // null or "" adds nothing, so a label never shows without a value.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ImageTextCell cell = new ImageTextCell(layout.getContext());
        cell.setTextAndValueText(label, value, true);
        layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
    }
}
