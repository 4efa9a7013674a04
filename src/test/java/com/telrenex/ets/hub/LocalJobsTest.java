package com.telrenex.ets.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.exception.ValidationException;
import com.telrenex.ets.hub.inf.manager.EtsHubManager;
import com.telrenex.ets.hub.validation.ParamMapValidator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

/** 작업 1(설정 조회), 2(PDF 폼 입력)와 파라미터 길이 검증 */
public class LocalJobsTest {

	/**
	 * A JUnit rule runs around each test method, so each test starts with a new server and an
	 * empty directory; form.pdf and out.pdf are not shared between tests.
	 */
	@Rule
	public StandInFixture hub = new StandInFixture();

	@Test
	public void getEtsHubConfigFromClasspathAndFile() throws Exception {
		// The no-argument constructor reads the classpath settings; the expected values below come
		// from that resource, not from the fixture.
		Map<String, String> config = new EtsHubManager().getEtsHubConfig();
		assertEquals("T000000001", config.get("infToolMngNo"));
		assertEquals("1234567890", config.get("infToolBizNo"));
		assertEquals("Y", config.get("etsHubToolkitUse"));

		// Overrides are given as property keys such as ets.infToolMngNo but read back under other
		// map keys such as infToolMngNo; this checks that mapping.
		config = hub.manager("ets.infToolMngNo", "T123", "ets.hub.toolkit.use.yn", "N").getEtsHubConfig();
		assertEquals("T123", config.get("infToolMngNo"));
		assertEquals("N", config.get("etsHubToolkitUse"));
	}

	@Test
	public void missingRequiredSettingsAreRefused() throws Exception {
		for (String key : new String[] { "hub.server.url", "pdf.convert.type" }) {
			try {
				// The exception must come from building the manager itself, because hub.manager
				// constructs the EtsHubManager before any call is made.
				hub.manager(key, "");
				fail(key);
			} catch (EtsConfigurationException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("[ " + key + " ]"));
			}
		}
	}

	@Test
	public void setPdfFormDataFillsTheFields() throws Exception {
		EtsHubManager manager = hub.manager();
		// The field names must match the two fields formParam draws into form.pdf; the values
		// reach the PDF through dataMap.
		Map<String, Object> param = formParam("계약자", "홍길동", "amount", "3,000");
		Map<String, Object> result = manager.setPdfFormData(param);
		// result.get returns an Object, so this compares against the boxed Integer 900; a String
		// "900" would not be equal.
		assertEquals(900, result.get("resultCode"));
		String text = StandInFixture.pdfText(hub.file("out.pdf"));
		assertTrue(text, text.contains("홍길동") && text.contains("3,000"));

		// out.pdf now exists, so a plain fill to the same stampPdfPath must fail; the Overwrite
		// call then replaces it, and the old value's absence shows the whole file was rewritten.
		try {
			manager.setPdfFormData(formParam("계약자", "김철수"));
			fail("existing output");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("이미 존재"));
		}
		manager.setPdfFormDataOverwrite(formParam("계약자", "김철수"));
		text = StandInFixture.pdfText(hub.file("out.pdf"));
		assertTrue(text, text.contains("김철수") && !text.contains("홍길동"));

		// The target out.pdf still exists here, so the FileNotFoundException must come from the
		// missing form, and its message must name that path.
		param.put("formPdfPath", hub.file("none.pdf").getPath());
		try {
			manager.setPdfFormDataOverwrite(param);
			fail("missing form");
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage().contains("none.pdf"));
		}
	}

	@Test
	public void parameterOverItsLengthIsRefused() throws Exception {
		ParamMapValidator validator = ParamMapValidator.getInstance();
		Map<String, String> param = new HashMap<String, String>();
		param.put("validate", "issueReqNumber");
		param.put("issueDivisionCode", "01");
		// This 21-character value is refused, and the message carries its length in parentheses;
		// the 10-character value then passes with the same rule set.
		param.put("issueBizNo", "123456789012345678901");
		try {
			validator.requestValidator(param);
			fail("max length");
		} catch (ValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("(21)"));
		}
		param.put("issueBizNo", "1234567890");
		validator.requestValidator(param);
	}

	/** A form PDF with the fields 계약자 and amount, and the parameters to fill it into out.pdf. */
	private Map<String, Object> formParam(String... fieldValues) throws Exception {
		// The form is drawn only when absent, so repeated calls within one test reuse the same
		// form.pdf.
		File form = hub.file("form.pdf");
		if (!form.exists()) {
			Document document = new Document();
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(form));
			document.open();
			document.add(new com.lowagie.text.Paragraph("contract"));
			String[] names = { "계약자", "amount" };
			for (int i = 0; i < names.length; i++) {
				// Each field is 200 by 25 points, and the second sits 40 points lower: i=0 gives y
				// 700 to 725, and i=1 gives 660 to 685.
				TextField field = new TextField(writer, new Rectangle(100, 700 - i * 40, 300, 725 - i * 40), names[i]);
				writer.addAnnotation(field.getTextField());
			}
			document.close();
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("formPdfPath", form.getPath());
		param.put("stampPdfPath", hub.file("out.pdf").getPath());
		param.put("dataMap", StandInFixture.map(fieldValues));
		return param;
	}
}
