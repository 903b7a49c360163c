/*
 * Plain holder of seven public string fields; it has no methods.
 */
package com.alrovik.models;

public class ButtonStates {
    public String gallery;
    public String links;
    public String news;
    public String video;
    public String text;
    public String social;
    public String banner;
}
