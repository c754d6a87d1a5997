/*
 * Holds a place search reply: a list of results, each with a name, an address and a location given
 * as lat and lng.
 */
package com.jalvinia.bean;

import java.util.List;

/**
 * 地点检索结果（百度地图 place/v2/search）
 */
public class LocationBean {

    private List<AddressEntity> results;

    public List<AddressEntity> getResults() { return results; }

    public static class AddressEntity {
        private String name;
        private String address;
        private LocationEntity location;

        public String getName() { return name; }
        public String getAddress() { return address; }
        public LocationEntity getLocation() { return location; }

        public static class LocationEntity {
            /**
             * These are doubles, so an unset value reads 0.0, which cannot be told apart from a
             * real zero coordinate. Check location for null first.
             */
            private double lat;
            private double lng;

            public double getLat() { return lat; }
            public double getLng() { return lng; }
        }
    }
}
