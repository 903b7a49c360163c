/*
 * Pairs a media URL with a video flag, and both are set through the only constructor.
 */
package com.alrovik.models;

public class RestaurantGallery {

    public boolean isVideo;
    public String url;

    public RestaurantGallery(boolean isVideo, String url){
        this.isVideo = isVideo;
        this.url = url;
    }

}
