/*
 * Stand-in for the ETS Hub server and the PDF conversion server (both on the internet, not to be had here).
 * One program on 127.0.0.1: java standin.StandInServer [port] (default 18080).
 * Every answer is worked out from the request and the in-memory state (HubState).
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class StandInServer {

	public static final int DEFAULT_PORT = 18080;
	static final ObjectMapper MAPPER = new ObjectMapper();

	private final HttpServer server;
	private final HubState state = new HubState();

	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		HubQueryRoutes.register(this);
		HubIssueRoutes.register(this);
		PdfServerStandIn.register(this);
	}

	public static void main(String[] args) throws IOException {
		StandInServer standIn = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		standIn.start();
		System.out.println("ETS Hub / PDF server stand-in on http://127.0.0.1:" + standIn.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** 테스트 전용: 구매(결제) 기록. 결제는 외부 서비스이므로 HTTP 경로나 설정으로는 열리지 않는다. */
	public HubState getState() {
		return state;
	}

	/** A route: reads the request, answers it. */
	public interface Route {
		void handle(HttpExchange exchange) throws Exception;
	}

	public void route(String path, final Route route) {
		server.createContext(path, exchange -> {
			try {
				route.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(500, msg.length);
				exchange.getResponseBody().write(msg);
			} finally {
				exchange.close();
			}
		});
	}

	static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The JSON body of BodyVO as a Map. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> readJson(HttpExchange exchange) throws IOException {
		byte[] body = readBody(exchange);
		return body.length == 0 ? new LinkedHashMap<String, Object>() : MAPPER.readValue(body, Map.class);
	}

	/** Answers the JSON of EtsVO / EtsTstVO (resCd, resMsg, body, ...), URL-encoded, HTTP 200. */
	static void answer(HttpExchange exchange, Map<String, Object> etsVO) throws IOException {
		String json = URLEncoder.encode(MAPPER.writeValueAsString(etsVO), "UTF-8");
		send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** resCd/resMsg with the given body (null for none). */
	static Map<String, Object> etsVO(String resCd, String resMsg, Map<String, Object> body) {
		Map<String, Object> vo = new LinkedHashMap<String, Object>();
		vo.put("resCd", resCd);
		vo.put("resMsg", resMsg);
		if (body != null) {
			vo.put("body", body);
		}
		return vo;
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
		Headers headers = exchange.getResponseHeaders();
		if (contentType != null) {
			headers.set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
	}
}
