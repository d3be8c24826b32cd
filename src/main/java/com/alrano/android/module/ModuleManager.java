/*
 * Keeps one active manager and the last module page in static fields that every instance shares.
 * Building a manager makes it the active one and posts a ModuleUpdateTask to the main looper, so
 * that task runs on the main thread after the constructor has returned. refreshModules marks a
 * manager as loading and asks Requests for the module page, with a ModuleSyncHandler bound to that
 * manager. parseModuleData stores the page, clears the active manager's loading flag and tells the
 * listener.
 */
package com.alrano.android.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import com.alrano.android.callback.ModuleListener;
import com.alrano.android.request.ActionType;
import com.alrano.android.request.Requests;
import com.alrano.android.util.Endpoints;

/**
 * The app module of one api key. A new manager becomes the active one and loads its module page
 * from the main looper; the listener hears when it is loaded or closed.
 */
public class ModuleManager {
	public static ModuleListener listener;
	/**
	 * Replaced by every new manager, so parseModuleData always clears the flag of the manager
	 * built last, whichever manager asked for the page.
	 */
	static ModuleManager activeManager;

	private final Context context;
	private final String apiKey;
	private boolean loading;
	/* The module page that the server sent last */
	private static JSONObject moduleData;

	public ModuleManager(Context context, String apiKey) {
		this.context = context;
		this.apiKey = apiKey;
		activeManager = this;
		new Handler(Looper.getMainLooper()).post(new ModuleUpdateTask());
	}

	static void refreshModules(ModuleManager manager) {
		manager.setLoading(true);
		// Asks the first base URL in Endpoints.urls for the module page; the reply goes to a
		// handler that holds this manager.
		Requests.requestModule(manager.context, ActionType.MODULE, Endpoints.urls[0], manager.apiKey, null,
				new ModuleSyncHandler(manager));
	}

	static void parseModuleData(JSONObject data) {
		moduleData = data;
		// With no manager built yet, the page is still stored and the listener is still told.
		if (activeManager != null) {
			activeManager.setLoading(false);
		}
		if (listener != null) {
			listener.onModuleLoaded();
		}
	}

	void setLoading(boolean loading) {
		this.loading = loading;
	}
}
