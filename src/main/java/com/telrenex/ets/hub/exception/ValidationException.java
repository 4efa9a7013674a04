/*
 * Exception for validation failures; the constructor logs the message at error level as soon as it
 * is created.
 */
package com.telrenex.ets.hub.exception;

import org.pmw.tinylog.Logger;

public class ValidationException extends Exception{

	private static final long serialVersionUID = -7300920280870774141L;

	public ValidationException ( String message )
	{
		super(message);
		Logger.error( "[ ValidationException : " + message + " ]");
	}
}
