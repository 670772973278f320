/*
 * Checked exception for data failures; ChannelDAL wraps SQLiteException in it, keeping the cause.
 * Its four constructors mirror those of Exception.
 */
package com.miratix.xmltv;

public class TvDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public TvDataException() {
	}

	public TvDataException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TvDataException(String detailMessage) {
		super(detailMessage);
	}

	public TvDataException(Throwable throwable) {
		super(throwable);
	}
}
