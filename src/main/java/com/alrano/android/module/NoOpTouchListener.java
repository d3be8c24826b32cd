/*
 * Touch listener that takes no action on touches.
 */
package com.alrano.android.module;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so normal view handling still runs.
		return false;
	}


}
