/*
 * Holds the app's process-wide settings as mutable statics: the two start-up URLs, the values
 * filled from the server's answer, and the folder for saved GIFs.
 */
package com.melvalia.gifs.bigrow.config;

import android.os.Environment;

import java.io.File;

/**
 * Nothing is final, so every reader sees the latest assignment; tests overwrite these between
 * runs.
 */
public class AppConfig {
    // The app's server. Here it is the stand-in site from stubs/site on this machine.
    public static String statusUrl = "http://localhost:8080/status.txt";
    /**
     * The JSON at this URL is read into ServerInfo.
     */
    public static String serverInfoUrl = "http://localhost:8080/server_info.json";
    // Filled from ServerInfo by RunActivity's ConfigTask.
    public static String bannerAdId = "";
    public static String interstitialAdId = "";
    // Holds one integer placeholder for the page number.
    public static String searchUrl = "";
    // Ends in a separator: DetailActivity uses it as a File parent and as a string prefix.
    public static String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BigRowGifs" + File.separator;
}
