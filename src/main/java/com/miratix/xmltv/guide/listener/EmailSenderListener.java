/*
 * No error detail is passed, since onSendError takes no arguments.
 */
package com.miratix.xmltv.guide.listener;

/**
 * Hears the outcome of a SendMailTask.
 */
public interface EmailSenderListener {
	void onSendComplete();

	void onSendError();
}
