package com.ixlavik.qukuailian.util;

import com.ixlavik.qukuailian.BuildConfig;

/**
 * The app's settings.
 */
public class Configure {

    public static final String USER_AGENT = "haoduola/" + BuildConfig.VERSION_NAME;

    /** Whether a new version first shows the welcome page. */
    public static boolean ifHaveWelcome = true;

    /** The backend's address, which every request and web page is built on. */
    public static String SERVER_ADDRESS = "http://localhost:8080/";

    /** The web home page; LunchActivity swaps "/blockchain/" for the H5 version. */
    public static String getServerUrl() {
        return SERVER_ADDRESS + "blockchain/index.html";
    }
}
