/*
 * Refreshes modules for the currently active manager, or does nothing when none is set.
 */
package com.alrano.android.module;

class ModuleUpdateTask implements Runnable {
	
	@Override
	public void run() {
		if (ModuleManager.activeManager != null) {
			ModuleManager.refreshModules(ModuleManager.activeManager);
		}
	}



}
