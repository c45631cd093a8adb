/*
 * Called on the UI thread when a routes fetch fails or returns empty.
 */
package com.melnolio.networkhandler;

public interface RoteApiErrorHandling {
	public void catchRoteApiError(boolean isFirstLoad);
}
