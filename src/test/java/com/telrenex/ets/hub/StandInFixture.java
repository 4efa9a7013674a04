package com.telrenex.ets.hub;

import com.telrenex.ets.hub.inf.manager.EtsHubManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.rules.ExternalResource;

import standin.HubState;
import standin.StandInServer;

/**
 * 테스트용: 대체 서버(stubs/ standin.StandInServer)를 빈 포트로 띄우고, 그 포트를 가리키는 설정파일로 EtsHubManager를 만든다.
 */
public class StandInFixture extends ExternalResource {

	public StandInServer server;
	public File dir;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system choose a free port; manager reads back the chosen one through
		// getPort.
		server = new StandInServer(0);
		server.start();
		dir = Files.createTempDirectory("ets-hub-test").toFile();
	}

	@Override
	protected void after() {
		server.stop();
		FileUtils.deleteQuietly(dir);
	}

	public HubState state() {
		return server.getState();
	}

	public File file(String name) {
		return new File(dir, name);
	}

	/** A parameter map from key, value pairs. */
	public static Map<String, String> map(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		// The i + 1 bound drops a trailing key with no value: map("a", "1", "b") gives {a=1}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** The text of a PDF, by poppler's pdftotext. */
	public static String pdfText(File pdf) throws Exception {
		// Error output is merged into the returned text, so a failure of pdftotext shows up as
		// text rather than as an exception.
		Process p = new ProcessBuilder("pdftotext", pdf.getPath(), "-").redirectErrorStream(true).start();
		String text = IOUtils.toString(p.getInputStream(), "UTF-8");
		// The output is read to its end before waiting, so the process cannot block on a full
		// pipe.
		p.waitFor();
		return text;
	}

	/** The kit's settings from the classpath with the servers at the stand-in; overrides as key, value pairs. */
	public EtsHubManager manager(String... overrides) throws Exception {
		Properties prop = new Properties();
		InputStream in = getClass().getClassLoader().getResourceAsStream("ets-client-config.properties");
		prop.load(in);
		in.close();
		String url = "http://127.0.0.1:" + server.getPort();
		prop.setProperty("hub.server.url", url);
		prop.setProperty("pdf.server.url", url);
		prop.setProperty("ets.qa.test.hub.server.url", url);
		prop.setProperty("ets.pkcs7.timestamp.path", new File(dir, "pkcs7").getPath());
		// Overrides are applied after the defaults and the URLs, so they can also replace those;
		// an empty value is written as given.
		for (int i = 0; i + 1 < overrides.length; i += 2) {
			prop.setProperty(overrides[i], overrides[i + 1]);
		}
		File propFile = new File(dir, "ets-client-config.properties");
		OutputStream out = new FileOutputStream(propFile);
		prop.store(out, null);
		out.close();
		File logFile = new File(dir, "tinylog.properties");
		FileUtils.writeStringToFile(logFile, "tinylog.level = warning\n", "UTF-8");
		return new EtsHubManager(propFile.getPath(), logFile.getPath());
	}
}
