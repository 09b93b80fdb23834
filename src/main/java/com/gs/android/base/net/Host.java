package com.gs.android.base.net;

/**
 * Base addresses of the SDK's servers. They are settings: the system property gs.host points them
 * all at one server, by default the one on this machine.
 */
public class Host {
    private static final String BASE = System.getProperty("gs.host", "http://127.0.0.1:18765");

    public static String payHost = BASE;

    public static String featureFlagsHost = BASE;

    public static String accountHost = BASE;

    public static String trackHost = BASE;

    public static String webHost = BASE;
}
