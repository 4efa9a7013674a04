package com.telrenex.ets.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.telrenex.ets.hub.exception.EtsProcessingException;
import com.telrenex.ets.hub.inf.manager.EtsHubManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;

/** 작업 15(HTML/워드 → PDF 변환), 16(PDF 변환 로그 조회): 대체 PDF 변환 서버(LibreOffice headless 필요) */
public class PdfServerJobsTest {

	@Rule
	public StandInFixture hub = new StandInFixture();

	@Test
	public void issueConvertPDFStreamAndFile() throws Exception {
		File html = write("contract 1.html", "<html><body><p>Stand-in contract one</p></body></html>");
		Map<String, String> result = hub.manager().issueConvertPDF(convert("R-1", html, hub.file("contract 1.pdf")));
		assertEquals("900", result.get("resultCode"));
		assertEquals("Stand-in contract one", text(hub.file("contract 1.pdf")));

		File rtf = write("contract2.rtf", "{\\rtf1\\ansi Stand-in contract two\\par}");
		hub.manager("pdf.convert.type", "file").issueConvertPDF(convert("R-2", rtf, hub.file("contract2.pdf")));
		assertEquals("Stand-in contract two", text(hub.file("contract2.pdf")));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void selectPdfLogListHoldsTheConversions() throws Exception {
		EtsHubManager manager = hub.manager();
		manager.issueConvertPDF(convert("R-LOG", write("log.html", "<p>logged</p>"), hub.file("log.pdf")));
		// LibreOffice가 읽지 못하는 파일: 서버의 resultCode/resultDesc 헤더로 실패
		File broken = write("broken.docx", "PK\u0003\u0004 not a zip");
		try {
			manager.issueConvertPDF(convert("R-BAD", broken, hub.file("broken.pdf")));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("500"));
		}
		assertFalse(hub.file("broken.pdf").exists());

		long day = 24 * 60 * 60 * 1000L;
		String today = yyyyMMdd(System.currentTimeMillis());
		String yesterday = yyyyMMdd(System.currentTimeMillis() - day);
		List<Map<String, String>> all = manager.selectPdfLogList(dates(null, yesterday, today));
		assertEquals(2, all.size());
		assertEquals("R-LOG", all.get(0).get("issueReqNo"));
		assertEquals("log.html", all.get(0).get("fileName"));
		assertEquals("200", all.get(0).get("resultCode"));

		List<Map<String, String>> bad = manager.selectPdfLogList(dates("R-BAD", yesterday, today));
		assertEquals(1, bad.size());
		assertEquals("500", bad.get(0).get("resultCode"));

		String weekAgo = yyyyMMdd(System.currentTimeMillis() - 7 * day);
		assertEquals(0, manager.selectPdfLogList(dates(null, weekAgo, weekAgo)).size());
	}

	@Test
	public void selectPdfLogListDateRules() throws Exception {
		EtsHubManager manager = hub.manager();
		assertEquals(0, manager.selectPdfLogList(dates(null, "20240101", "20240108")).size());
		String[][] refused = { { "20240101", "20240109", "713" }, { "2024-1-1", "20240102", "712" },
				{ "2024ab01", "20240301", "712" } };
		for (String[] range : refused) {
			try {
				manager.selectPdfLogList(dates(null, range[0], range[1]));
				fail(range[0]);
			} catch (EtsProcessingException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(range[2]));
			}
		}
	}

	@Test
	public void issueConvertPDFRefusals() throws Exception {
		EtsHubManager manager = hub.manager();
		File html = write("a.html", "<p>a</p>");
		File existing = write("existing.pdf", "%PDF");
		Object[][] refused = { { hub.file("missing.html"), hub.file("m.pdf"), "존재하지 않는" },
				{ html, existing, "중복된 파일" }, { html, hub.file("a.txt"), ".pdf가 아닌" },
				{ write("empty.html", ""), hub.file("e.pdf"), "657" } };
		for (Object[] c : refused) {
			try {
				manager.issueConvertPDF(convert("R-3", (File) c[0], (File) c[1]));
				fail(String.valueOf(c[2]));
			} catch (EtsProcessingException e) {
				assertTrue(e.getMessage(), e.getMessage().contains((String) c[2]));
			}
		}
	}

	private File write(String name, String text) throws IOException {
		File file = hub.file(name);
		FileUtils.writeStringToFile(file, text, "UTF-8");
		return file;
	}

	private static Map<String, String> convert(String issueReqNo, File source, File target) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("issueReqNo", issueReqNo);
		param.put("contractFilePath", source.getPath());
		param.put("stampPdfPath", target.getPath());
		return param;
	}

	private static Map<String, String> dates(String issueReqNo, String startDate, String endDate) {
		Map<String, String> param = new HashMap<String, String>();
		if (issueReqNo != null) {
			param.put("issueReqNo", issueReqNo);
		}
		param.put("startDate", startDate);
		param.put("endDate", endDate);
		return param;
	}

	private static String yyyyMMdd(long time) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
	}

	private static String text(File pdf) throws IOException {
		PdfReader reader = new PdfReader(pdf.getPath());
		try {
			return new PdfTextExtractor(reader).getTextFromPage(1).trim();
		} finally {
			reader.close();
		}
	}
}
