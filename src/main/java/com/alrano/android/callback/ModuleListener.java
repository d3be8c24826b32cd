package com.alrano.android.callback;

/**
 * A ModuleListener object is used to get notified when a Module event occurs.
 *
 */
public interface ModuleListener {
	
	/**
	 * Called when the AlraNo module is loaded.
	 */
	public abstract void onModuleLoaded();
	
	/**
	 * Called when the AlraNo module is closed.
	 */
	public abstract void onModuleClosed();

}
