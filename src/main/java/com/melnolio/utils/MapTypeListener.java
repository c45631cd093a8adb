package com.melnolio.utils;

/**
 * Implementers receive map type changes and dialog dismissals; onDialogEarnDismissed carries a
 * package name and a RecordOrWalking value.
 */
public interface MapTypeListener {
	void setupScreenWhenAsyncNotComplete();
	void mapTypeChange();
	void onDialogEarnDismissed(String packageName, RecordOrWalking recordOrWalking);
	void onDialogInfoDismissed();
}
