// Stand-in for KTNET TradeSign's ASN1Exception: a checked exception the kit only declares.
package tradesign.pki.asn1;

public class ASN1Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public ASN1Exception() {
		super();
	}

	public ASN1Exception(String message) {
		super(message);
	}

	public ASN1Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
