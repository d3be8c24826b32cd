/*
 * Handles the module server sync by reading the first result as a JSON string and handing it to
 * ModuleManager for parsing.
 */
package com.alrano.android.module;

import java.util.ArrayList;

import org.json.JSONObject;

import com.alrano.android.callback.ServerSyncListener;
import com.alrano.android.util.AppLogger;

class ModuleSyncHandler implements ServerSyncListener {
	
	final ModuleManager manager;

	ModuleSyncHandler(ModuleManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServerSync(ArrayList results) {
		if (results != null) {
			String data = (String) results.get(0);
			if (data.length() > 0) {
				try {
					// If the JSON fails to parse, the error is logged and the shared listener is
					// told the module closed.
					ModuleManager.parseModuleData(new JSONObject(data));
				} catch (Exception e) {
					AppLogger.e("AlraNo", "Error in converting string to JSONObject");
					if (ModuleManager.listener != null) {
						ModuleManager.listener.onModuleClosed();
					}
				}
			}
			AppLogger.d("AlraNo", "Successfully obtained Module data from server");
		} else {
			// A null result means no data arrived, so loading is cleared and the listener is told
			// the module closed.
			manager.setLoading(false);
			if (ModuleManager.listener != null) {
				ModuleManager.listener.onModuleClosed();
			}
		}
	}


}
