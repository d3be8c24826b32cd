/*
 * Callback interface that receives the result list from a server sync.
 */
package com.alrano.android.callback;

import java.util.ArrayList;

public interface ServerSyncListener {

	void onServerSync(ArrayList results);
}
