package com.miui.referrer.api;

/**
 * Stand-in for the GetApps install-referrer library's listener, which no registry here serves. AppsFlyer's SDK names
 * this type, so a plain JVM must find it to load AppsFlyer's classes; it is empty, and nothing here implements it.
 */
public interface GetAppsReferrerStateListener {
}
