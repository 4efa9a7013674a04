// Stand-in for KTNET TradeSign's X509ExtensionException: a checked exception the kit only declares.
package tradesign.pki.x509;

public class X509ExtensionException extends Exception {
	private static final long serialVersionUID = 1L;

	public X509ExtensionException() {
		super();
	}

	public X509ExtensionException(String message) {
		super(message);
	}

	public X509ExtensionException(String message, Throwable cause) {
		super(message, cause);
	}
}
