/*
 * DialogHelper calls one method per click: positive, negative, or neutral for its single OK
 * button.
 */
package com.miratix.xmltv.guide.listener;

/**
 * Hears which button of a DialogHelper dialog was clicked.
 */
public interface DialogListener {
	void onPositiveButtonClicked();

	void onNegativeButtonClicked();

	void onNeutralButtonClicked();
}
