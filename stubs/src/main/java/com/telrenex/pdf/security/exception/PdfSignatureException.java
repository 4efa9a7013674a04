// Replacement of the maker's PDF signing library (not served): the checked exception of its signing calls.
package com.telrenex.pdf.security.exception;

public class PdfSignatureException extends Exception {
	private static final long serialVersionUID = 1L;

	public PdfSignatureException() {
		super();
	}

	public PdfSignatureException(String message) {
		super(message);
	}

	public PdfSignatureException(String message, Throwable cause) {
		super(message, cause);
	}
}
