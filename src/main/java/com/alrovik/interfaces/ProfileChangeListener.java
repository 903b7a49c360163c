/*
 * Declares a parameterless callback that signals a change to profile data.
 */
package com.alrovik.interfaces;

public interface ProfileChangeListener {
    public void onChange();
}
