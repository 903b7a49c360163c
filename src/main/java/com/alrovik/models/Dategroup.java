/*
 * Holds a single title string set through the constructor.
 */
package com.alrovik.models;

public class Dategroup {

    public String title;

    public Dategroup(String title) {
        this.title = title;
    }
}
