package com.alrovik.common;

/**
 * Held by MyApp. Nothing calls into it: the update prompt (FragmentUpdateApp) is reached through
 * TransportActivity, and MyApp.getVersionName gives the installed version.
 */
public class VersionChecker {
}
