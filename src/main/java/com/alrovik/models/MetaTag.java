/*
 * Holds a restaurant's page metadata: title, description and keyword text for the info, review,
 * offer and booking pages, plus two app link strings. Every value, ids included, is stored as a
 * string.
 */
package com.alrovik.models;

public class MetaTag {
    public String id;
    public String restaurant_id;
    public String info_meta_title;
    public String info_meta_description;
    public String info_meta_keyword;
    public String review_meta_title;
    public String review_meta_description;
    public String review_meta_keyword;
    public String offer_meta_title;
    public String offer_meta_description;
    public String offer_meta_keyword;
    public String booking_meta_title;
    public String booking_meta_description;
    public String booking_meta_keyword;
    public String android_link;
    public String ios_link;
    public String created;
}
