/*
 * Fragment that lets the user pick a place. It asks for location permission, gets a provider from
 * LocationFactory, reads the current position and loads nearby places in pages through a Place
 * backend from PlaceFactory. Two RecyclerViews share one FrameLayout: a neighbor list headed by a
 * synthetic "don't show location" entry, and a search result list shown while the action bar
 * search field is open. switchViewVisibily toggles between the two lists, and both load at most
 * three pages using next-page tokens. Picking an entry fills in a language code, passes the entry
 * to the listener given to create, and closes the fragment.
 */
package org.telegram.ui.Components.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SearchPlaceholder;
import org.telegram.ui.Components.maps.locations.Location;
import org.telegram.ui.Components.maps.locations.LocationChangeListener;
import org.telegram.ui.Components.maps.locations.LocationWrapper;
import org.telegram.ui.Components.maps.places.GooglePlace;
import org.telegram.ui.Components.maps.places.GooglePlacesService;
import org.telegram.ui.Components.maps.places.Place;
import org.telegram.ui.Components.maps.places.PlaceResult;

public class LocationPlacesActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Request code checked in onActivityResultFragment: RESULT_OK restarts the location lookup,
     * and a cancel shows the Google services alert.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1;

    /**
     * Identifies the fine-location permission request made in createView and handled in
     * onRequestPermissionsResultFragment.
     */
    private final static int LOCATION_PERMISSION_REQUEST_CODE = 77;

    /**
     * Page cap shared by both lists: once a list has loaded this many pages, load-more is ended
     * even if a next-page token remains.
     */
    private static final int MAX_REQUEST_COUNT = 3;


    private RecyclerView mSearchContainerView;
    private LinearLayout mLocationContainerView;
    private FrameLayout mContainerView;
    private RecyclerView mLocationRecyclerView;
    private ActionBarMenuItem mSearchItem;
    private PlaceAdapter mSearchAdapter;
    private PlaceAdapter mCurrentLocationNeighborAdapter;
    private SearchPlaceholder mSearchPlaceHolder;
    private ActionBarMenuItem mCancelItem;

    /**
     * Provider handed over by LocationFactory; its updates are cancelled in onFragmentDestroy.
     */
    private Location mLocation;

    /**
     * Backing list of the neighbor adapter; after creation and after every refresh, index 0 holds
     * the "don't show location" entry.
     */
    private List<PlaceResult> mCurrentLocationNeighborPlaces = new ArrayList<>();
    private List<PlaceResult> mSearchPlaces = new ArrayList<>();

    /**
     * Search backend created when the first position arrives; both search methods return early
     * while it is null.
     */
    private Place placeInstall;
    private LocationWrapper currentLocation;

    /**
     * Last search response, whose next-page token feeds the next load-more; it is reset to null
     * each time search opens.
     */
    private GooglePlace searchGooglePlace;
    /**
     * Whether the pending search response replaces the list instead of appending to it; the
     * response callback reads this field rather than its own argument.
     */
    private boolean searchRefresh = true;
    private String query;//搜索的条件
    /**
     * Compared against MAX_REQUEST_COUNT; it is zeroed on each refreshed search and each time
     * search opens.
     */
    private int searchNextPage;//下一页的页数

    /**
     * Last neighbor response; its token drives the next neighbor page, and its language is copied
     * into picked places.
     */
    private GooglePlace neighborGooglePlace;
    /**
     * Starts true so the first position update refreshes the list; searchNeighbor overwrites it,
     * so a later position update reuses whichever mode ran last.
     */
    private boolean neighborRefresh = true;
    /**
     * Counts loaded neighbor pages against MAX_REQUEST_COUNT and is never reset in this class.
     */
    private int neighborNextPage;

    private LocationPlaceChoeseListener choeseListener;

    /**
     * Private so that instances come only from create, which sets the listener.
     */
    private LocationPlacesActivity(){

    }
    public static LocationPlacesActivity create(LocationPlaceChoeseListener chooseListener){
        LocationPlacesActivity locationPlacesActivity = new LocationPlacesActivity();
        locationPlacesActivity.choeseListener = chooseListener;
        return locationPlacesActivity;
    }


    /**
     * Stops the provider's location updates when a provider was obtained.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if(mLocation != null){
            mLocation.cancenLocation();
        }
    }

    /**
     * Builds the action bar with a hidden Cancel text item (id 5) and a hidden search field, then
     * builds both lists, then starts the location lookup once permission is held.
     */
    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_close_white);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("Location", R.string.Location));
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button; 5 is the Cancel item, which closes the search field and
                // so leads to canCollapseSearch.
                if (id == -1) {
                    finishFragment();
                } else if (id == 5) {
                    actionBar.closeSearchField();
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        mCancelItem = menu.addTextItemWithWidth(5, LocaleController.getString("Cancel", R.string.Cancel), Theme.getColor(Theme.key_actionBarDefaultIcon), 80);
        // Cancel is visible only while the search field is expanded.
        mCancelItem.setVisibility(View.GONE);
        mSearchItem = menu.addItem(0, 0).setIsSearchField(true).setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onSearchExpand() {
                // Expanding hides the back button and swaps to the search list;
                // switchViewVisibily(true) also clears any earlier search state.
                getActionBar().getBackButton().setVisibility(View.GONE);
                switchViewVisibily(true);
                if (mCancelItem != null) {
                    mCancelItem.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean canCollapseSearch() {
                getActionBar().getBackButton().setVisibility(View.VISIBLE);
                switchViewVisibily(false);
                if (mCancelItem != null) {
                    mCancelItem.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public void onTextChanged(EditText editText) {
                // Every edit restarts the search from the first page.
                query = editText.getText().toString();
                search(query,true);
            }

            @Override
            public void onSearchCollapse() {

            }
        }).setSearchFieldHint(LocaleController.getString("LocationHeaderHint", R.string.LocationHeaderHint));
        // The search item stays hidden; it is opened from the placeholder tap in onClick.
        mSearchItem.setVisibility(View.GONE);

        // The container must exist before the two child builders add their views into it.
        fragmentView = mContainerView = new FrameLayout(context);
        createLocationChildrenView(context);
        createSearchChildrenView(context);
        switchViewVisibily(false);


        //开始定位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, fine location is requested at runtime and the answer arrives in
            // onRequestPermissionsResultFragment.
            if (ContextCompat.checkSelfPermission(getParentActivity(), android.Manifest.permission
                    .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                getParentActivity().requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                startRequestLocation();
            }
        } else {
            // Older versions grant permissions at install, so the lookup starts directly.
            startRequestLocation();
        }

        return fragmentView;
    }

    /**
     * Builds the neighbor pane: a tappable search placeholder above the neighbor list.
     */
    private void createLocationChildrenView(Context context) {
        mLocationContainerView = new LinearLayout(context);
        mLocationContainerView.setOrientation(LinearLayout.VERTICAL);
        mSearchPlaceHolder = new SearchPlaceholder(context);
        mSearchPlaceHolder.setHintText(LocaleController.getString("LocationHeaderHint", R.string.LocationHeaderHint));
        mSearchPlaceHolder.setOnClickListener(this);
        mLocationContainerView.addView(mSearchPlaceHolder, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, 15.0f, 20.0f, 15.0f, 20.0f));

        //因为不显示地点.所以需要将不使用的数据模拟出来
        mCurrentLocationNeighborPlaces.add(getDontLocationPlace());
        mLocationRecyclerView = new RecyclerView(context);
        mLocationRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mCurrentLocationNeighborAdapter = new PlaceAdapter(mCurrentLocationNeighborPlaces);
        mCurrentLocationNeighborAdapter.setOnItemClickListener((adapter, view, position) ->{
            // Ignores positions outside the current list, so a tap on a stale row does nothing.
            if(position >= 0 && position < mCurrentLocationNeighborPlaces.size()){
                if(choeseListener != null){
                    callCallback(mCurrentLocationNeighborPlaces.get(position));
                }
            }
        });
        // Load-more fetches the next neighbor page without clearing what is already listed.
        mCurrentLocationNeighborAdapter.setOnLoadMoreListener(() -> {
            searchNeighbor(false);
        },mLocationRecyclerView);
        mLocationRecyclerView.setAdapter(mCurrentLocationNeighborAdapter);
        mLocationContainerView.addView(mLocationRecyclerView, LayoutHelper.createLinear(LayoutHelper
                .MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        mContainerView.addView(mLocationContainerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT));
    }

    /**
     * Builds the search pane, which sits in the same FrameLayout on top of the neighbor pane.
     */
    private void createSearchChildrenView(Context context) {
        mSearchContainerView = new RecyclerView(context);
        mSearchContainerView.setLayoutManager(new LinearLayoutManager(context));
        mSearchAdapter = new PlaceAdapter(mSearchPlaces);
        mSearchAdapter.setOnItemClickListener((adapter, view, position)->{
            if(position >= 0 && position < mSearchPlaces.size()){
                if(choeseListener != null){
                    callCallback(mSearchPlaces.get(position));
                }
            }
        });
        // Load-more continues the current query with refresh false, so the stored next-page token
        // is sent.
        mSearchAdapter.setOnLoadMoreListener(() -> {
            search(query,false);
        },mSearchContainerView);
        mSearchContainerView.setAdapter(mSearchAdapter);
        mContainerView.addView(mSearchContainerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT));
    }

    /**
     * 点击回调
     */
    private void callCallback(PlaceResult placeResult){
        // Language comes from the last neighbor response if there is one, otherwise from a code
        // derived from the current position.
        if(neighborGooglePlace != null){
            //使用google地图
            placeResult.setLanguage(neighborGooglePlace.getLanguage());
        } else {
            if(currentLocation != null){
                placeResult.setLanguage(GooglePlacesService.getLanguageCode(currentLocation));
            }
        }
        // Second pass covers a neighbor response whose language is empty, filling it from the
        // position instead.
        if(TextUtils.isEmpty(placeResult.getLanguage())){
            if(currentLocation != null){
                placeResult.setLanguage(GooglePlacesService.getLanguageCode(currentLocation));
            }
        }
        // choeseListener is non-null here because both click handlers check it before calling.
        choeseListener.choese(placeResult);
        finishFragment();
    }

    /**
     * Synthetic entry flagged dontuse, titled with the LocationDontShowLocation string, with no
     * coordinates set.
     */
    private PlaceResult getDontLocationPlace() {
        PlaceResult placeResult = new PlaceResult();
        placeResult.setDontuse(true);
        placeResult.setTitle(LocaleController.getString("LocationDontShowLocation", R.string.LocationDontShowLocation));
        return placeResult;
    }

    //开始定位
    private void startRequestLocation(){
            // Asks LocationFactory for the provider, then subscribes to position updates. Each
            // update stores the position, rebuilds placeInstall through PlaceFactory and runs the
            // neighbor search again.
            LocationFactory.getLocationV2(location -> {
                this.mLocation = location;
                location.getCurrentLocation(new LocationChangeListener() {
                    @Override
                    public void change(LocationWrapper location) {
                        LocationPlacesActivity.this.currentLocation = location;
                        //开始查询
                        placeInstall = PlaceFactory.createPlaceByLocation(mLocation);
                        searchNeighbor(neighborRefresh);//第一次刷新周边的地点
                    }

                    @Override
                    public void isAvailable(boolean available) {

                    }
                });
            });
    }

    /**
     * Fetches one page of nearby places around currentLocation, with no query text.
     */
    private void searchNeighbor(boolean refresh){
        // Nothing can be searched until the first position has created placeInstall.
        if(placeInstall == null){
            return;
        }
        neighborRefresh = refresh;
        // Sends the last response's token, or an empty string before any response; the token is
        // sent whether or not refresh is set.
        placeInstall.search(null,currentLocation,null,neighborGooglePlace != null
                ? neighborGooglePlace.getNext_page_token() : "", googlePlace -> {
            this.neighborGooglePlace = googlePlace;
            List<PlaceResult> places = new ArrayList<>();
            // A response with null results leaves both the list and the load-more state unchanged.
            if(googlePlace.getResults() != null){
                for (GooglePlace.ResultsBean resultsBean : googlePlace.getResults()) {
                    PlaceResult placeResult = new PlaceResult();
                    placeResult.setLat(resultsBean.getGeometry().getLocation().getLat());
                    placeResult.setLng(resultsBean.getGeometry().getLocation().getLng());
                    placeResult.setTitle(resultsBean.getName());
                    placeResult.setAddress(resultsBean.getVicinity());
                    places.add(placeResult);
                }
                // A refresh rebuilds the list with the "don't show" entry first, then the new
                // places are appended.
                if(refresh) {
                    mCurrentLocationNeighborPlaces.clear();
                    mCurrentLocationNeighborPlaces.add(getDontLocationPlace());
                }
                mCurrentLocationNeighborPlaces.addAll(places);
                mCurrentLocationNeighborAdapter.setNewData(mCurrentLocationNeighborPlaces);
                // Example: the first page moves the counter from 0 to 1, and with a token present
                // load-more stays open; the third page makes it 3, which reaches
                // MAX_REQUEST_COUNT, so loading ends even though a token remains.
                neighborNextPage++;
                if(!TextUtils.isEmpty(neighborGooglePlace.getNext_page_token())){
                    if(neighborNextPage >= MAX_REQUEST_COUNT){
                        mCurrentLocationNeighborAdapter.loadMoreEnd();
                    } else {
                        mCurrentLocationNeighborAdapter.loadMoreComplete();
                    }
                } else {
                    mCurrentLocationNeighborAdapter.loadMoreEnd();
                }
            }
        });
    }



    /**
     * 根据条件查询
     */
    private void search(String query,boolean refresh){
        // Typing before the first position fix has no effect.
        if(placeInstall == null){
            return;
        }
        // Stored in a field because the response callback reads searchRefresh; if requests
        // overlap, the mode of the latest call applies.
        searchRefresh = refresh;
        if(refresh){
            //搜索从头开始
            searchNextPage = 0;
        }
        // An empty query clears the results without sending a request.
        if(TextUtils.isEmpty(query)){
            //清空后回复原来的样子
            mSearchPlaces.clear();
            mSearchAdapter.notifyDataSetChanged();
        } else {
            // A refresh sends no token, so paging restarts; load-more sends the token from the
            // last search response.
            placeInstall.search(mSearchItem.getClearButton(),currentLocation,query,!refresh && searchGooglePlace != null
                    ? searchGooglePlace.getNext_page_token() : null, googlePlace -> {
                // Responses that arrive after the search pane is hidden are dropped, and no state
                // changes.
                if(mSearchContainerView != null && mSearchContainerView.getVisibility() == View.VISIBLE){
                    this.searchGooglePlace = googlePlace;
                    List<PlaceResult> places = new ArrayList<>();
                    if(googlePlace.getResults() != null){
                        for (GooglePlace.ResultsBean resultsBean : googlePlace.getResults()) {
                            PlaceResult placeResult = new PlaceResult();
                            placeResult.setLat(resultsBean.getGeometry().getLocation().getLat());
                            placeResult.setLng(resultsBean.getGeometry().getLocation().getLng());
                            placeResult.setTitle(resultsBean.getName());
                            // Only non-empty queries reach this branch, so the address comes from
                            // getFormatted_address.
                            if(TextUtils.isEmpty(query)){
                                placeResult.setAddress(resultsBean.getVicinity());
                            } else {
                                placeResult.setAddress(resultsBean.getFormatted_address());
                            }
                            places.add(placeResult);
                        }
                        if(searchRefresh) {
                            mSearchPlaces.clear();
                        }
                        mSearchPlaces.addAll(places);
                        mSearchAdapter.setNewData(mSearchPlaces);
                        // Same paging rule as the neighbor list: the third loaded page ends
                        // load-more even if a token exists.
                        searchNextPage++;
                        if(!TextUtils.isEmpty(searchGooglePlace.getNext_page_token())){
                            if(searchNextPage >= MAX_REQUEST_COUNT){
                                mSearchAdapter.loadMoreEnd();
                            } else {
                                mSearchAdapter.loadMoreComplete();
                            }
                        } else {
                            mSearchAdapter.loadMoreEnd();
                        }
                    } else {
                        // With null results, a refresh empties the list, while a load-more leaves
                        // it as it was.
                        if(searchRefresh) {
                            mSearchPlaces.clear();
                            mSearchAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }


    /**
     * Shows one pane and hides the other. Opening search first resets all search state and paging,
     * so each search session starts empty.
     */
    private void switchViewVisibily(boolean searchVisility) {
        if (searchVisility) {

            mSearchPlaces.clear();
            mSearchAdapter.notifyDataSetChanged();
            searchGooglePlace = null;
            searchRefresh = true;
            query = "";
            searchNextPage = 0;

        }
        mSearchContainerView.setVisibility(searchVisility ? View.VISIBLE : View.GONE);
        mLocationContainerView.setVisibility(searchVisility ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Tapping the placeholder opens the hidden action bar search, which fires onSearchExpand.
        if (v.equals(mSearchPlaceHolder)) {
            mSearchItem.openSearch(true);
        }
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);
        // Other request codes are left to the base class.
        if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
            if (resultCode == Activity.RESULT_OK) {
                startRequestLocation();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showDialog(AlertsCreator.createGoogleServicesAlert(this));
            }
        }
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // Only the first result is checked because a single permission was requested; a
                // denial or an empty result shows the location permission alert instead of
                // starting the lookup.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRequestLocation();
                } else {
                    showDialog(AlertsCreator.createOpenLocationPermissionAlert(getParentActivity()));
                }
        }
    }
}
