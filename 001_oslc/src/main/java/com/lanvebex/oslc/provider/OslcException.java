/*
 * Checked exception that carries an HTTP status; the status-only constructor takes its message
 * from UriUtils.getMessage for that status, and OslcExceptionManager turns it into a response.
 */
package com.lanvebex.oslc.provider;

import com.lanvebex.oslc.utils.UriUtils;

/**
 * Oslc Exception
 */
public class OslcException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private int status;
	
	public OslcException(int status) {
		this(status, UriUtils.getMessage(status) );
	}


	public OslcException(int status, String message) {
		super(message);
		this.status = status;
	}

	public OslcException(int status, Throwable cause) {
		super(cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	
}
