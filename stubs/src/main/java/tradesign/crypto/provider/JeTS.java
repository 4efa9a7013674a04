// Stand-in for KTNET TradeSign's JeTS provider: the kit only registers it (Security.addProvider), it offers no services.
package tradesign.crypto.provider;

import java.security.Provider;

public class JeTS extends Provider {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("deprecation")
	public JeTS() {
		super("JeTS", 1.0, "TradeSign JeTS provider stand-in (no services)");
	}
}
