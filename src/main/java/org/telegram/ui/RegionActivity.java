/*
 * Lets the user pick a country, then a state and a city, from a locale-specific JSON asset, and
 * stores the choice in the user's profile details. A background task parses the asset into a
 * country list and two name-keyed maps of ';'-joined children. It then reads the saved location
 * from the cached full user, sorts so saved names come first, and only then attaches the adapter
 * on the UI thread. Tapping a row with children replaces mCurrentList with the next level and
 * raises type; the back button lowers it again, and tapping a leaf saves the path and closes the
 * fragment. The adapter, the click handler and the back handler all share type, mCurrentList and
 * the mSelect fields, so each level change updates them together.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.EmptyTextProgressView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

public class RegionActivity extends BaseFragment implements View.OnClickListener {

    private EmptyTextProgressView mEmptyView;
    private RecyclerListView mListView;
    private LinearLayoutManager mLayoutManager;
    private ListAdapter mListAdapter;
    /**
     * Country names in asset order; copied into mCurrentList for the top level and again when
     * going back to it.
     */
    private ArrayList<String> mCountries = new ArrayList<>();
    /**
     * Country name to its second level as a ';'-joined string such as "A;B;". When the asset gives
     * a single State object, this holds that state's cities instead. Countries without a State key
     * have no entry, which makes them leaves.
     */
    private HashMap<String, String> mStates = new HashMap<>();
    /**
     * State name to its ';'-joined cities. It is keyed by state name alone, so a same-named state
     * in a later country replaces the earlier entry. States without a City key have no entry and
     * are leaves.
     */
    private HashMap<String, String> mCitys = new HashMap<>();
    /**
     * Names shown on the current level; the list index is the adapter position minus one, because
     * position 0 is the header row.
     */
    private ArrayList<String> mCurrentList = new ArrayList<>();
    /**
     * Current depth: COUNTRY, STATE or CITY. Back handling, item clicks, hasItem and binding all
     * branch on it.
     */
    private int type = COUNTRY;
    private static final int COUNTRY = 1;
    private static final int STATE = 2;
    private static final int CITY = 3;
    /**
     * Path chosen so far. saveRegion writes whichever are non-null, and back navigation clears the
     * deeper ones.
     */
    private String mSelectCountry;
    private String mSelectState;
    private String mSelectCity;
    private String mCurrentName;
    /**
     * Location saved in the profile when the screen opened, as country, region and city, with null
     * entries when absent. Used for ordering and for the Selected marker.
     */
    private String[] mRegions = new String[3];
    private int preiousPosition;
    private Comparator<String> mComparator;


    @Override
    public boolean onFragmentCreate() {
        return true;
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("Region", R.string.Region));
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is handled as the back action: it closes the fragment at the top level and
                // otherwise rebuilds the level one step up.
                if (id == -1) {
                    if (type == COUNTRY) {
                        finishFragment();
                    } else if (type == STATE) {
                        type = COUNTRY;
                        mCurrentList.clear();
                        mCurrentList.addAll(mCountries);
                        Collections.sort(mCurrentList, mComparator);
                        mListAdapter.notifyDataSetChanged();
                        if (mLayoutManager != null) {
                            // Scrolls back toward the country that was opened. mSelectCountry is
                            // cleared only afterwards, because this lookup needs it.
                            mLayoutManager.scrollToPosition(mCurrentList.indexOf(mSelectCountry));
                        }
                        mSelectCountry = null;
                    } else if (type == CITY) {
                        type = STATE;
                        mCurrentList.clear();
                        // mSelectCountry is still set at this depth, so the opened country's state
                        // list can be rebuilt from mStates.
                        mCurrentList.addAll(Arrays.asList(mStates.get(mSelectCountry).split(";")));
                        Collections.sort(mCurrentList, mComparator);
                        mListAdapter.notifyDataSetChanged();
                        if (mLayoutManager != null) {
                            mLayoutManager.scrollToPosition(mCurrentList.indexOf(mSelectState));
                        }
                        mSelectState = null;
                        mSelectCity = null;
                    }
                }
            }
        });

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("homeBackgroundWhite"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        mEmptyView = new EmptyTextProgressView(context);
        mEmptyView.showProgress();
        frameLayout.addView(mEmptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        mListAdapter = new ListAdapter(context);
        mListView = new RecyclerListView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mListView.setEmptyView(mEmptyView);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(mListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        mListView.setOnItemClickListener((view, i) -> {
            // Position 0 is the header row; taps on it do nothing.
            if (i == 0) {
                return;
            }
            String name = mCurrentList.get(i - 1);
            mCurrentName = name;
            // hasItem decides whether the row opens a deeper level or ends the choice.
            boolean hasItem = hasItem(i - 1);
            if (type == COUNTRY && hasItem) {
                type = STATE;
                mSelectCountry = name;
                mCurrentList.clear();
                mCurrentList.addAll(Arrays.asList(mStates.get(name).split(";")));
                Collections.sort(mCurrentList, mComparator);
                mListAdapter.notifyDataSetChanged();
            } else if (type == STATE && hasItem) {
                type = CITY;
                mSelectState = name;
                mCurrentList.clear();
                mCurrentList.addAll(Arrays.asList(mCitys.get(name).split(";")));
                Collections.sort(mCurrentList, mComparator);
                mListAdapter.notifyDataSetChanged();
            } else {
                // Leaf tap: the name is stored at the current depth. Deeper selections are null
                // here because back navigation clears them, so saveRegion writes only the path
                // down to this level.
                if (type == CITY) {
                    mSelectCity = name;
                }
                if (type == STATE) {
                    mSelectState = name;
                }
                if (type == COUNTRY) {
                    mSelectCountry = name;
                }
                saveRegion();
                finishFragment();
            }

        });

        // Assigned before the load task is posted, because that task sorts with it.
        mComparator = (o1, o2) -> compareRegions(o1, o2);

        // Loading runs off the UI thread. The adapter is attached only afterwards, so the list
        // view does not read mCurrentList while it is being filled, and the empty view shows
        // progress meanwhile.
        Utilities.globalQueue.postRunnable(() -> {

            fillCountries();
            mCurrentList.addAll(mCountries);

            // Must run before sorting, since the comparator reads mRegions.
            obtainRawRegion();
            Collections.sort(mCurrentList, mComparator);

            AndroidUtilities.runOnUIThread(() -> mListView.setAdapter(mListAdapter));
        });
        return fragmentView;
    }

    // Moves the user's saved country, region and city to the top of the list
    private int compareRegions(String a1, String b1) {
        // A saved name at any level counts here. Only a pair containing a saved name gives a
        // non-zero result, and Collections.sort is stable, so other names keep asset order: with
        // saved country "C", ["A","C","B"] becomes ["C","A","B"].
        if (mRegions[0] != null && a1.equals(mRegions[0]) || mRegions[1] != null && a1.equals(mRegions[1]) || mRegions[2] != null && a1.equals(mRegions[2])) {
            return -1;
        }
        if (mRegions[0] != null && b1.equals(mRegions[0]) || mRegions[1] != null && b1.equals(mRegions[1]) || mRegions[2] != null && b1.equals(mRegions[2])) {
            return 1;
        }
        return 0;
    }

    /**
     * Reads the saved location from the locally cached full user of the current account. If that
     * user is not cached or has no description, mRegions stays all null, so nothing is reordered
     * or marked. Expects desc.data shaped like {"Location":{"country":..,"region":..,"city":..}},
     * with each key optional.
     */
    private void obtainRawRegion() {
        TLRPC.TL_userFull userFull = MessagesController.getInstance(currentAccount).getUserFull(UserConfig.getInstance(currentAccount).getClientUserId());
        if (userFull != null && userFull.details != null && userFull.details.desc != null && userFull.details.desc.data != null) {
            try {
                JSONObject jsonObject = new JSONObject(userFull.details.desc.data);
                if (jsonObject.has("Location")) {
                    JSONObject location = jsonObject.getJSONObject("Location");
                    if (location.has("country")) {
                        mRegions[0] = location.getString("country");
                    }
                    if (location.has("region")) {
                        mRegions[1] = location.getString("region");
                    }
                    if (location.has("city")) {
                        mRegions[2] = location.getString("city");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileLog.e(e);
            }
        }
    }

    /**
     * Builds, by concatenation, the same JSON shape that obtainRawRegion reads. A comma follows a
     * part only when the next part exists: country "A" and state "B" give
     * {"Location":{"country":"A","region":"B"}}.
     */
    private void saveRegion() {
        String countryName = "";
        String stateName = "";
        String cityName = "";
        if (mSelectCountry != null) {
            countryName = "\"country\":\"" + mSelectCountry + "\"";
        }
        if (mSelectState != null) {
            countryName += ",";
        }
        if (mSelectState != null) {
            stateName = "\"region\":\"" + mSelectState + "\"";
        }
        if (mSelectCity != null) {
            stateName += ",";
        }
        if (mSelectCity != null) {
            cityName = "\"city\":\"" + mSelectCity + "\"";
        }

        String text = String.format(Locale.US, "{\"Location\":{%s%s%s}}", countryName, stateName, cityName);

        TLRPC.TL_userFull userFull = MessagesController.getInstance(currentAccount).getUserFull(UserConfig.getInstance(currentAccount).getClientUserId());
        // Nothing is updated or sent when the cached description already equals the new text.
        if ((userFull == null || userFull.details == null || userFull.details.desc == null || !text.equals(userFull.details.desc.data))) {
            // The cached user is changed in place first, so screens reading it see the new
            // location before the server replies.
            if (userFull != null) {
                if (userFull.details == null) {
                    userFull.details = new TLRPC.TL_userInfoDetails();
                }
                if (userFull.details.desc == null) {
                    userFull.details.desc = new TLRPC.TL_dataJSON();
                }
                userFull.details.desc.data = text;
            }


            TLRPC.TL_account_updateProfile req = new TLRPC.TL_account_updateProfile();
            TLRPC.TL_userInfoDetails detail = new TLRPC.TL_userInfoDetails();
            TLRPC.TL_dataJSON desc = new TLRPC.TL_dataJSON();
            desc.data = text;
            detail.desc = desc;
            req.details = detail;

            // Tells listeners on this user's details to refresh. It is posted before the request
            // is sent, not when the response arrives.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateUserInfoDetails, UserConfig.getInstance(currentAccount).getClientUserId(), 4);
            // The response and any error are ignored; the local cache keeps the new value either
            // way.
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
                @Override
                public void run(TLObject response, TLRPC.TL_error error) {

                }
            });
        }
    }


    /**
     * Picks the asset by locale short name: zh_cn and zh_tw have their own files, and every other
     * locale uses the English one.
     */
    private void fillCountries() {
        try {
            LocaleController.LocaleInfo localeInfo = LocaleController.getInstance().getCurrentLocaleInfo();
            String localeFileName = "regions/LocList_en.json";
            if (localeInfo.shortName.equals("zh_cn")) {
                localeFileName = "regions/LocList_cn.json";
            } else if (localeInfo.shortName.equals("zh_tw")) {
                localeFileName = "regions/LocList_tw.json";
            }

            InputStream rawInputStream = ApplicationLoader.applicationContext.getResources().getAssets().open(localeFileName);
            BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(rawInputStream));
            StringBuilder cs = new StringBuilder();
            StringBuilder csS = new StringBuilder();
            StringBuilder csC = new StringBuilder();
            // Only the first line is read, so the whole JSON must sit on one line. An empty file
            // leaves all lists empty.
            String line = inputStreamReader.readLine();
            if (line != null) {
                JSONObject jsonObject = new JSONObject(line);
                JSONArray countries = jsonObject.getJSONObject("Location").getJSONArray("CountryRegion");
                for (int i = 0; i < countries.length(); i++) {
                    JSONObject object = (JSONObject) countries.get(i);
                    String name = object.getString("-Name");
                    // The code value is not kept, but getString throws if -Code is missing. That
                    // ends the load at this entry through the catch below, keeping what was
                    // gathered so far.
                    object.getString("-Code");
                    cs.append(name + ";");
                    mCountries.add(name);
                    // State may be an array of state objects or a single object. A country with
                    // neither gets no mStates entry.
                    if (object.has("State")) {
                        Object state = object.get("State");
                        if (state instanceof JSONArray) {
                            JSONArray states = (JSONArray) state;
                            for (int s = 0; s < states.length(); s++) {
                                JSONObject stateObject = (JSONObject) states.get(s);
                                String stateName = stateObject.getString("-Name");
                                stateObject.getString("-Code");
                                csS.append(stateName + ";");
                                if (stateObject.has("City")) {
                                    Object city = stateObject.get("City");
                                    if (city instanceof JSONArray) {
                                        JSONArray cityArray = (JSONArray) city;
                                        for (int c = 0; c < cityArray.length(); c++) {
                                            JSONObject cityObject = (JSONObject) cityArray.get(c);
                                            String cityName = cityObject.getString("-Name");
                                            cityObject.getString("-Code");
                                            csC.append(cityName + ";");
                                        }
                                    } else if (city instanceof JSONObject) {
                                        csC.append(((JSONObject) city).getString("-Name") + ";");
                                    }
                                    // The trailing ';' does no harm: split drops trailing empty
                                    // strings, so "X;Y;" yields [X, Y].
                                    mCitys.put(stateName, csC.toString());
                                    // The builder is reused for the next state, so it is emptied
                                    // after each put.
                                    csC.delete(0, csC.length());
                                }
                            }
                            mStates.put(name, csS.toString());
                            csS.delete(0, csS.length());
                        } else if (state instanceof JSONObject) {
                            JSONArray cityArray = ((JSONObject) state).getJSONArray("City");
                            for (int c = 0; c < cityArray.length(); c++) {
                                JSONObject cityObject = (JSONObject) cityArray.get(c);
                                String cityName = cityObject.getString("-Name");
                                cityObject.getString("-Code");
                                csS.append(cityName + ";");
                            }
                            mStates.put(name, csS.toString());
                            csS.delete(0, csS.length());
                        }
                    }
                }
            }
            inputStreamReader.close();
            rawInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.e(e);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Tells whether the row at this list index has a deeper level: a country with an mStates
     * entry, or a state with an mCitys entry. At CITY depth it is always false.
     */
    public boolean hasItem(int position) {
        String name = mCurrentList.get(position);
        if (type == COUNTRY) {
            return mStates.containsKey(name);
        } else if (type == STATE) {
            return mCitys.containsKey(name);
        }
        return false;
    }

    /**
     * Shows one header row followed by mCurrentList. Both come from the shared type and list, so
     * notifyDataSetChanged follows every list swap.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // The header row cannot be selected.
            int position = holder.getAdapterPosition();
            return position != 0;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header at position 0.
            return mCurrentList.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            switch (i) {
                // Header row, with a gray background and value-colored text.
                case 0:
                    view = new ImageTextCell(mContext);
                    ((ImageTextCell) view).setImagePadding(15);
                    ((ImageTextCell) view).getTextView().setTextColor(Theme.getColor("imageTextCell_valueTextColor"));
                    view.setPadding(0, AndroidUtilities.dp(4), 0, 0);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));
                    break;
                case 1:
                default:
                    view = new ImageTextCell(mContext);
                    ((ImageTextCell) view).setImagePadding(15);
                    ((ImageTextCell) view).setValueImagePadding(15);
                    break;
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            switch (viewHolder.getItemViewType()) {
                case 0:
                    ((ImageTextCell) viewHolder.itemView).setText(LocaleController.getString("All", R.string.All), false);
                    break;
                case 1:
                default:
                    ImageTextCell cell = (ImageTextCell) viewHolder.itemView;
                    String name = mCurrentList.get(i - 1);
                    // Rows that open a deeper level show an arrow.
                    if (hasItem(i - 1)) {
                        cell.setTextAndValueDrawable(name, mContext.getResources().getDrawable(R.drawable.right_arrow), false);
                    } else {
                        cell.setText(name, false);
                    }
                    // Marks the row matching the saved value for the current depth. mRegions is
                    // read once at load, so it shows the profile as it was when the screen opened.
                    if ((type == COUNTRY && mRegions[0] != null && name.equals(mRegions[0]))
                            || (type == STATE && mRegions[1] != null && name.equals(mRegions[1]))
                            || (type == CITY && mRegions[2] != null && name.equals(mRegions[2]))) {
                        cell.setValueText(LocaleController.getString("Selected", R.string.Selected));
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int i) {
            // Position 0 is the header type; every other position is a row.
            if (i == 0) {
                return 0;
            }
            return 1;
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Colors that are re-applied when the theme changes.
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteGrayText2),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarWhiteSelector),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle),
        };
    }

    public class City {
        public String name;
        public String code;
    }
}
