/*
 * Lists countries read line by line from the countries.txt asset, each line split on ";" into a
 * phone code, a short code and a display name. Every row is built at once in createView inside a
 * ScrollView. The phone code is shown as a "+code" value only when the constructor's needPhoneCode
 * is true. A tap hands the name and short code to the delegate set through
 * setCountrySelectActivityDelegate and closes the screen; if no delegate is set by then, the
 * choice goes nowhere.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.LayoutHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The countries of assets/countries.txt ("code;ISO;name" lines); a tap hands the country to the delegate and closes. */
public class CountrySelectActivity extends BaseFragment {

    public interface CountrySelectActivityDelegate {
        /**
         * name is the third field of the line and shortName the second.
         */
        void didSelectCountry(String name, String shortName);
    }

    /**
     * Fixed at construction; it decides for every row whether the phone code appears.
     */
    private final boolean needPhoneCode;
    private CountrySelectActivityDelegate delegate;

    public CountrySelectActivity(boolean needPhoneCode) {
        this.needPhoneCode = needPhoneCode;
    }

    public void setCountrySelectActivityDelegate(CountrySelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("ChooseCountry", R.string.ChooseCountry));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's item id.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // try-with-resources closes the reader even when reading a line throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("countries.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // For a line "12;AB;Name", args is {"12","AB","Name"}, giving the row "Name" with
                // the value "+12" when needPhoneCode is on.
                String[] args = line.split(";");
                ImageTextCell cell = new ImageTextCell(context);
                if (needPhoneCode) {
                    // A line with fewer than three fields throws here; the catch logs it and ends
                    // the loop, so rows already added stay and later lines are not read.
                    cell.setTextAndValueText(args[2], "+" + args[0], true);
                } else {
                    cell.setText(args[2], true);
                }
                // args is captured per line, so each row reports its own country.
                cell.setOnClickListener(v -> {
                    if (delegate != null) {
                        delegate.didSelectCountry(args[2], args[1]);
                    }
                    // Closes the screen whether or not a delegate is set.
                    finishFragment();
                });
                list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        fragmentView = scrollView;
        return fragmentView;
    }
}
