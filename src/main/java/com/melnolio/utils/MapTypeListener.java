package com.melnolio.utils;

/**
 * Implementers receive map type changes and dialog dismissals; onDialogEarnDismissed carries a
 * route code and a RecordOrWalking value.
 */
public interface MapTypeListener {
	void setupScreenWhenAsyncNotComplete();
	void mapTypeChange();
	void onDialogEarnDismissed(String routeCode, RecordOrWalking recordOrWalking);
	void onDialogInfoDismissed();
}
