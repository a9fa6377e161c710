/*
 * Sends place searches through the discover request channel and hands each parsed result to a
 * listener. search picks the nearby-search or text-search server depending on whether the query is
 * empty, then builds a parameter string. A first page carries location, language and an optional
 * quoted query, while a later page carries only the page token and language. The token of the last
 * sent request is kept in a field so the next search can cancel it. On reply, the map_data JSON is
 * parsed into a GooglePlace, stamped with the reply's language and passed on. getLanguageCode
 * turns the location's country code into a language tag.
 */
package org.telegram.ui.Components.maps.places;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.net.URLEncoder;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.ActionBar.ActionBarClearButton;
import org.telegram.ui.Components.maps.locations.LocationWrapper;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMapNearSearchModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMapPlaceModel;
import org.telegram.ui.discover.components.InteractiveFeature;

public class GooglePlacesService implements Place {

    private static final int SEARCH_RADIUS = 1000;

    private int searchReqeustToken = -1;
    private String languageCode;

    @Override
    public void search(final Object tag, final LocationWrapper location, final String query, final String pageToken, final PlaceSearchListener listener) {

        // A non-null tag is cast to ActionBarClearButton, so callers pass null or that type; no
        // request is sent while its feature is BEGIN.
        if (tag != null && ((ActionBarClearButton) tag).getFeature() == InteractiveFeature.Feature.BEGIN) {
            return;
        }

        // Cancels the previously sent search so only the newest one is pending.
        if (searchReqeustToken != -1) {
            ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(searchReqeustToken, false);
        }

        RequestModel requestModel = new RequestModel();

        // Empty or null query selects nearby search; any text selects text search.
        requestModel.setServer(TextUtils.isEmpty(query)
                ? MomentServer.SERVER_NAME_GET_MAP_NEAR_BY_SEARCH
                : MomentServer.SERVER_NAME_GET_MAP_TEXT_BY_SEARCH);

        RequestGetMapNearSearchModel findNearbyModel = new RequestGetMapNearSearchModel();

        if (TextUtils.isEmpty(pageToken)) {

            // First page: location must be non-null because its coordinates are read below, and
            // the computed code is stored in the field.
            languageCode = getLanguageCode(location);

            // URLEncoder turns spaces into "+", which is rewritten to "%20" and wrapped in single
            // quotes, e.g. lat 1.5, lng 2.5, country "cn", query "a b" gives
            // "location=1.5,2.5&language=zh-CN&query='a%20b'".
            findNearbyModel.setParams("location=" + location.getLat() + "," + location.getLng()
                    + (TextUtils.isEmpty(languageCode) ? "" : "&language=" + languageCode)
                    + (TextUtils.isEmpty(query) ? "" : "&query='" +
                    URLEncoder.encode(query).replaceAll("\\+", "%20") // encode space
                    + "'"));
        } else {
            // Follow-up page: the language key is always present here, even when empty, and a null
            // location yields "".
            findNearbyModel.setParams("pagetoken=" + pageToken + "&language=" + getLanguageCode(location));
        }
        requestModel.setBody(findNearbyModel);

        searchReqeustToken = DiscoverRequest.sendRequest(requestModel, tag, new DiscoverRequestDelegate<ResponseGetMapPlaceModel>() {
            @Override
            public void on(ResponseGetMapPlaceModel placeModel) {
                // map_data holds the JSON result, decoded into a String and parsed into
                // GooglePlace.
                GooglePlace googlePlace = JSON.parseObject(
                        new String(placeModel.getMap_data()),
                        GooglePlace.class);

                googlePlace.setLanguage(placeModel.getLanguage());

                // With no listener the parsed result is dropped.
                if (listener != null) {
                    listener.on(googlePlace);
                }
            }
        });

    }

    /**
     * Null wrapper, empty country code or any exception (logged) gives "". Otherwise cn, hk and tw
     * map to zh-CN, zh-HK and zh-TW, and anything else is lowercased, e.g. "US" becomes "us".
     */
    public static String getLanguageCode(LocationWrapper locationWrapper) {

        String languageCode = "";

        if (locationWrapper == null) {
            return languageCode;
        }

        try {
            String code = locationWrapper.getPlace().getCountryCode();
            if (TextUtils.isEmpty(code)) {
                return languageCode;
            }

            languageCode = "cn".equals(code.toLowerCase()) ? "zh-CN" :
                    "hk".equals(code.toLowerCase()) ? "zh-HK" :
                            "tw".equals(code.toLowerCase()) ? "zh-TW" :
                                    code.toLowerCase();
        } catch (Exception e) {
            FileLog.e(e);
        }

        return languageCode;
    }
}
