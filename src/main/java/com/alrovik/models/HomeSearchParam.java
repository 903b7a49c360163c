/*
 * Bundles a home search request: customer id, search text, coordinates, location and action, all
 * strings.
 */
package com.alrovik.models;

public class HomeSearchParam {

    public String customer_id;
    public String searchLocation;
    public String latitude;
    public String longitude;
    public String action;
    public String location;

    /**
     * Parameter order differs from field order, with location before action, so swapping the last
     * two arguments swaps the values without any error.
     */
    public HomeSearchParam (String customer_id,
                String searchLocation,
                String latitude,
                String longitude,
                String location,
                String action) {

        this.customer_id = customer_id;
        this.searchLocation = searchLocation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.action = action;

    }

}
