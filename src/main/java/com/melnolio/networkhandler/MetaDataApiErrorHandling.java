/*
 * Called on the UI thread with the first-load flag when a metadata fetch fails.
 */
package com.melnolio.networkhandler;

public interface MetaDataApiErrorHandling {
	public void catchMetaDataApiError(boolean isFirstLoad);
}
