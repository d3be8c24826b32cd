/*
 * Answers whether a connected network exists, and holds tracking entries that failed to send in
 * one static map shared by all callers. storeActions appends entries to the list for their kind,
 * and takeActions hands that whole list over and removes it. Both methods are synchronized on the
 * class, so a store and a take never interleave.
 */
package com.alrano.android.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Network check for the tasks, and the tracking entries that failed to send, kept by kind until
 * they are taken to be sent again.
 */
public class ActionStore {
	private static final HashMap<Integer, ArrayList<String>> stored = new HashMap<Integer, ArrayList<String>>();

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network, as in airplane mode, gives false rather than an exception.
		return network != null && network.isConnected();
	}

	public static synchronized void storeActions(ArrayList actions, int kind) {
		ArrayList<String> kept = stored.get(kind);
		if (kept == null) {
			kept = new ArrayList<String>();
			stored.put(kind, kept);
		}
		// Each element is cast to String; a non-String element throws ClassCastException after the
		// earlier elements have already been kept.
		for (Object action : actions)
			kept.add((String) action);
	}

	/** The entries kept under kind, which are no longer kept; for Requests.requestBatchAction. */
	public static synchronized ArrayList<String> takeActions(int kind) {
		// Removing the list means each entry is handed out once, and a later store for the same
		// kind starts a new list.
		ArrayList<String> kept = stored.remove(kind);
		return kept == null ? new ArrayList<String>() : kept;
	}
}
