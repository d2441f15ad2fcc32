/*
 * Shared constants: the push notification title and topic, the site's base address and the path
 * suffixes that are appended to it for the menu pages, and settings flags.
 */
package com.utils;

public class AppConstants {

    public static final String  FCM_TITLE = "Restaurant Offers";
    public static final String TOPIC = "pizzapompeiioffers";

    public static final String APP_URL = "https://restaurant.example";
    /**
     * Each suffix starts and ends with a slash, so base plus suffix gives the exact address that
     * page-finished handling compares against.
     */
    public static final String ORDERS = "/ordernow/";
    public static final String EXTRAS = "/extras/";
    public static final String REVIEW = "/review/";

    public static final boolean  JAVASCRIPT_ENABLE = true;
    public static final boolean CACHE_ENABLE = true;
    public static final boolean APP_DEFAULT_VALUE = true;

}
