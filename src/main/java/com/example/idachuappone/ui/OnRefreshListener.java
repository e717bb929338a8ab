package com.example.idachuappone.ui;

/**
 * Callback of RefreshListView: the footer asks the host for the next page.
 */
public interface OnRefreshListener {
	/**
	 * Called when the footer is reached; the host loads and appends the next page.
	 */
	void onLoadMoring();
}
