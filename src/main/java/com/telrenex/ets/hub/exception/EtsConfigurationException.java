/*
 * Exception for configuration errors; the constructor logs the message at error level via tinylog
 * when it is created.
 */
package com.telrenex.ets.hub.exception;

import org.pmw.tinylog.Logger;

public class EtsConfigurationException extends Exception {

	private static final long serialVersionUID = 4559106538100764177L;

	public EtsConfigurationException ( String message )
	{
		super( message );
		Logger.error("[ EtsConfigurationException : " + message + " ]" );
	}
}
