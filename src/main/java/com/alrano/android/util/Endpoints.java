/*
 * Holds the server base URLs in a public, mutable static array that callers may replace before
 * requests are sent.
 */
package com.alrano.android.util;

/**
 * The AlraNo server's base URLs, each ending in "/", tried in order. A setting: the default is
 * the stand-in server on this machine's loopback; runs and tests point it elsewhere.
 */
public class Endpoints {
	public static String[] urls = { "http://127.0.0.1:8088/" };
}
