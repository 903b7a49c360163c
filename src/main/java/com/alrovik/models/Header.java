/*
 * A titled header that can carry an addon id and count. Equality and hashing use addonId alone, so
 * headers made with only a title all share addonId 0 and count as equal.
 */
package com.alrovik.models;

import java.util.Objects;

public class Header {
    public String title;
    /**
     * No constructor sets this; it stays 0 until assigned.
     */
    public int tiffinchat_message_count;
    public int addonId;
    public int count;

    public Header() {
    }

    public Header(String title) {
        this.title = title;
    }

    public Header(String title, int addonId) {
        this.title = title;
        this.addonId = addonId;
    }

    public Header(String title, int addonId, int count) {
        this.title = title;
        this.addonId = addonId;
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Header menu = (Header) o;
        return addonId == menu.addonId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(addonId);
    }
}
