/*
 * Passes a non-empty server sync result list to ActionStore.storeActions; null or empty lists are
 * ignored.
 */
package com.alrano.android.module;

import java.util.ArrayList;

import com.alrano.android.callback.ServerSyncListener;
import com.alrano.android.track.ActionStore;

class ActionSyncListener implements ServerSyncListener {

	@Override
	public void onServerSync(ArrayList results) {
		if (results != null && results.size() > 0) {
			ActionStore.storeActions(results, 0);
		}
	}
}
