package com.alrano.android.re;

import org.json.JSONObject;

/**
 * Hears the result of an AdRequestTask; implemented by the library's caller.
 */
public interface AdResultListener {

	/** The server's parsed reply, or null when no endpoint answered. */
	void setResults(JSONObject results);

	/** Called after setResults, once the request is over. */
	void reEngagementInitialized();
}
