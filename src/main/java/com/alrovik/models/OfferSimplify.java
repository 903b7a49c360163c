/*
 * Pairs a title with a subtitle, both fixed at construction.
 */
package com.alrovik.models;

public class OfferSimplify {
    public String title;
    public String subtitle;

    public OfferSimplify(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
