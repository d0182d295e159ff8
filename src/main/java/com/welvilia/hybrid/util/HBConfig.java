package com.welvilia.hybrid.util;

/**
 * Globals of the hybrid library, set by the app at launch.
 */
public class HBConfig {

    /** Added to the WebView's user agent. */
    public static String USER_AGENT;
    public static String OPEN_MAIN;
    /** The web home page's URL. */
    public static String SERVER_URL;
}
