package com.telrenex.ets.hub.pdfhandler;

/**
 * 문서 변환 에러 Exception 클래스
 *
 */
public class ETSCorePDFConvertException extends Exception {
	
	/** SerialVersionUID */
	private static final long serialVersionUID = -9031605799840293297L;
	
	/**
	 * 생성자
	 */
	public ETSCorePDFConvertException() {
		// This is a checked exception, so callers must catch or declare it. Every constructor only
		// forwards to Exception.
		super();
	}
	
	/**
	 * 생성자
	 * @param message
	 */
	public ETSCorePDFConvertException(String message) {
		super(message);
	}
	
	/**
	 * 생성자
	 * @param cause
	 */
	public ETSCorePDFConvertException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * 생성자
	 * @param message
	 * @param cause
	 */
	public ETSCorePDFConvertException(String message, Throwable cause) {
		super(message, cause);
	}
}
