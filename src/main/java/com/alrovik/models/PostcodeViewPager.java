package com.alrovik.models;

/**
 * Holds one pager page's title, subtitle and an int image reference.
 */
public class PostcodeViewPager {
    public String title;
    public String subtitle;
    public int image;
}
