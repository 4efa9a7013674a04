/*
 * Exception for processing errors; the constructor logs the message and every stack frame, one per
 * line, at error level.
 */
package com.telrenex.ets.hub.exception;

import org.pmw.tinylog.Logger;

public class EtsProcessingException extends Exception {

	private static final long serialVersionUID = -2794923626603987202L;

	public EtsProcessingException(String message) {
		super (message);
		Logger.error ( "[ EtsProcessingException : " + message + " ]" );
		StackTraceElement[] ste = super.getStackTrace();
		for ( StackTraceElement s : ste )
		{
			Logger.error ( "\t " + s.toString() );
		}
	}
}
