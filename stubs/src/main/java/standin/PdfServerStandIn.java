package standin;

class PdfServerStandIn {

	static void register(StandInServer server) {
	}
}
