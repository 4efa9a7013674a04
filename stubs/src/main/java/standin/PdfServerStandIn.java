/*
 * Stand-in for the PDF conversion server (pdf.server.url, on the internet, not to be had here), on the same
 * StandInServer as the ETS Hub stand-in. Clients: ETSCorePDFConvert and PdfLogService of the kit.
 * - /convertPdf (pdf.convert.type=stream): the body is the file; answers the PDF bytes.
 * - /convertPdfPath (pdf.convert.type=file): the body is the file; writes the PDF to the fileSavePath it is given.
 *   Both convert with LibreOffice headless (soffice --headless --convert-to pdf) in a temporary folder with a profile
 *   of its own; a failed conversion answers the headers resultCode (not 200) and resultDesc, without a body.
 * - /getLog?issueReqNo&startDate&endDate (yyyyMMdd): the JSON list of the conversions logged in that date range
 *   (only that request's when the number is given).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

class PdfServerStandIn {

	/** 변환 이력 (logDttm, issueReqNo, fileName, convertType, resultCode, resultDesc) */
	private final List<Map<String, String>> log = new ArrayList<Map<String, String>>();

	static void register(StandInServer server) {
		final PdfServerStandIn pdfServer = new PdfServerStandIn();
		server.route("/convertPdf", exchange -> pdfServer.convert(exchange, false));
		server.route("/convertPdfPath", exchange -> pdfServer.convert(exchange, true));
		server.route("/getLog", pdfServer::getLog);
	}

	private void convert(HttpExchange exchange, boolean toPath) throws IOException {
		Map<String, String> query = query(exchange);
		byte[] file = StandInServer.readBody(exchange);
		String ext = String.valueOf(query.get("fileExt")).replaceAll("[^A-Za-z0-9]", "");
		String savePath = query.get("fileSavePath");
		byte[] pdf = null;
		String resultCode = "200";
		String resultDesc = "OK";
		try {
			if (file.length == 0 || (toPath && (savePath == null || savePath.isEmpty()))) {
				resultCode = "400";
				throw new IOException("no file or no fileSavePath");
			}
			pdf = soffice(file, ext);
			if (toPath) {
				Files.write(Paths.get(savePath), pdf);
			}
		} catch (IOException e) {
			resultCode = "200".equals(resultCode) ? "500" : resultCode;
			resultDesc = e.toString();
			pdf = null;
		}
		Map<String, String> entry = new LinkedHashMap<String, String>();
		entry.put("logDttm", HubState.now());
		entry.put("issueReqNo", query.get("issueReqNo"));
		entry.put("fileName", query.get("fileName") + "." + query.get("fileExt"));
		entry.put("convertType", toPath ? "file" : "stream");
		entry.put("resultCode", resultCode);
		entry.put("resultDesc", resultDesc);
		synchronized (log) {
			log.add(entry);
		}
		exchange.getResponseHeaders().set("resultCode", resultCode);
		exchange.getResponseHeaders().set("resultDesc", resultDesc);
		boolean body = pdf != null && !toPath;
		StandInServer.send(exchange, pdf != null ? 200 : Integer.parseInt(resultCode), body ? "application/pdf" : null,
				body ? pdf : new byte[0]);
	}

	/** LibreOffice headless: the file as source.<ext> in a fresh folder, source.pdf out of it. */
	static byte[] soffice(byte[] file, String ext) throws IOException {
		Path dir = Files.createTempDirectory("pdf-standin");
		try {
			Path src = Files.write(dir.resolve("source." + (ext.isEmpty() ? "bin" : ext)), file);
			List<String> cmd = new ArrayList<String>(Arrays.asList("soffice",
					"-env:UserInstallation=" + dir.resolve("profile").toUri(), "--headless"));
			if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("htm")) {
				// Writer/Web's default HTML import drops the first paragraph on a blank page (LibreOffice 7.4)
				cmd.add("--infilter=HTML (StarWriter)");
			}
			cmd.addAll(Arrays.asList("--convert-to", "pdf", "--outdir", dir.toString(), src.toString()));
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
					.redirectOutput(dir.resolve("soffice.log").toFile()).start();
			if (!process.waitFor(120, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				throw new IOException("LibreOffice did not finish in time");
			}
			File pdf = dir.resolve("source.pdf").toFile();
			if (!pdf.isFile()) {
				throw new IOException("LibreOffice could not convert the file");
			}
			return Files.readAllBytes(pdf.toPath());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted");
		} finally {
			try (Stream<Path> paths = Files.walk(dir)) {
				paths.sorted(Collections.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	private void getLog(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String issueReqNo = query.get("issueReqNo");
		boolean anyRequest = issueReqNo == null || issueReqNo.isEmpty() || "null".equals(issueReqNo);
		String startDate = String.valueOf(query.get("startDate"));
		String endDate = String.valueOf(query.get("endDate"));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (log) {
			for (Map<String, String> entry : log) {
				String day = entry.get("logDttm").substring(0, 10).replace("-", "");
				if (day.compareTo(startDate) >= 0 && day.compareTo(endDate) <= 0
						&& (anyRequest || issueReqNo.equals(entry.get("issueReqNo")))) {
					found.add(entry);
				}
			}
		}
		StandInServer.send(exchange, 200, "application/json; charset=UTF-8", StandInServer.MAPPER.writeValueAsBytes(found));
	}

	/** The query string's parameters, URL-decoded. */
	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
