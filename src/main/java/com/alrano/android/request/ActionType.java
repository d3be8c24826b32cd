/*
 * Declares six action kinds: INSTALL, OPEN, EVENT, CLOSE, MODULE and WACTION.
 */
package com.alrano.android.request;

public enum ActionType {
	INSTALL, OPEN, EVENT, CLOSE, MODULE, WACTION
}
