/*
 * Click listener whose handler does nothing, so every click is ignored.
 */
package com.alrano.android.module;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

	@Override
	public void onClick(View view) {
	}
}
