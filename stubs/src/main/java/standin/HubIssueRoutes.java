package standin;

class HubIssueRoutes {

	static void register(StandInServer server) {
	}
}
