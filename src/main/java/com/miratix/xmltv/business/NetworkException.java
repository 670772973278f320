/*
 * Checked exception for network failures, carrying either a message or a wrapped cause.
 */
package com.miratix.xmltv.business;

public class NetworkException extends Exception{

	private static final long serialVersionUID = 2L;
	
	public NetworkException(String string) {
		super(string);
	}

	public NetworkException(Exception ex) {
		super(ex);
	}
}
