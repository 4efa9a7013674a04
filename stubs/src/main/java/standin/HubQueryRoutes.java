package standin;

class HubQueryRoutes {

	static void register(StandInServer server) {
	}
}
