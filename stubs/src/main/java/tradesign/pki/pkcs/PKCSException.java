// Stand-in for KTNET TradeSign's PKCSException: a checked exception the kit only declares.
package tradesign.pki.pkcs;

public class PKCSException extends Exception {
	private static final long serialVersionUID = 1L;

	public PKCSException() {
		super();
	}

	public PKCSException(String message) {
		super(message);
	}

	public PKCSException(String message, Throwable cause) {
		super(message, cause);
	}
}
