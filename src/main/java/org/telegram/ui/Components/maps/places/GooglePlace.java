/*
 * Holds one page of a Google Places search as parsed from JSON. It has a list of results, each
 * with a name, an address and a position under geometry.location, plus the token for the following
 * page and the language. Field names keep the JSON's snake_case keys.
 */
package org.telegram.ui.Components.maps.places;

import java.util.List;

/** A Google Places search answer (the JSON the cloud passes on), with the language the cloud searched in. */
public class GooglePlace {
    private List<ResultsBean> results;
    /**
     * Sent back to Places to get the next page of the same search; Places leaves it out when there
     * are no more pages.
     */
    private String next_page_token;
    private String language;

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    public String getNext_page_token() {
        return next_page_token;
    }

    public void setNext_page_token(String next_page_token) {
        this.next_page_token = next_page_token;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public static class ResultsBean {
        private GeometryBean geometry;
        private String name;
        /**
         * Nearby searches fill vicinity, a short address, while text searches fill
         * formatted_address instead.
         */
        private String vicinity;
        private String formatted_address;

        public GeometryBean getGeometry() {
            return geometry;
        }

        public void setGeometry(GeometryBean geometry) {
            this.geometry = geometry;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public void setVicinity(String vicinity) {
            this.vicinity = vicinity;
        }

        public String getFormatted_address() {
            return formatted_address;
        }

        public void setFormatted_address(String formatted_address) {
            this.formatted_address = formatted_address;
        }
    }

    public static class GeometryBean {
        private LocationBean location;

        public LocationBean getLocation() {
            return location;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }
    }

    public static class LocationBean {
        /**
         * Degrees, as Google's responses give them.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
