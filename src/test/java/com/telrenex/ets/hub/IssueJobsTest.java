/*
 * Runs EtsHubManager's issuing calls end to end. Each test writes a one-page contract PDF with
 * iText, opens and pays a request through paid or through issueReqNumber with hub.state().pay,
 * then has the manager stamp the file named by stampPdfPath in place. Signing flows are checked by
 * assertSigned, which verifies the TSASign CMS signature over the PDF's byte range and the corner
 * of its field; form-stamp flows are checked through the extracted page text. Reading hub state
 * back shows status changes (31 paid, 32 issued) and how changed issues link to their originals,
 * and the unpaid and already signed cases must leave file and status as they were.
 */
package com.telrenex.ets.hub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.telrenex.ets.hub.StandInFixture.map;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.telrenex.ets.hub.common.util.JsonUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.exception.EtsProcessingException;
import com.telrenex.ets.hub.inf.manager.EtsHubManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Rule;
import org.junit.Test;

import standin.HubState.IssueRequest;

/** 작업 17-23: 인지 발급 (서명 첨부, 서버 날인 PDF, 선결제 발급, 변경발급), 미결제, 이미 서명된 PDF (대체 허브 서버 상대) */
public class IssueJobsTest {

	/**
	 * Business number sent as issueBizNo on every request here.
	 */
	static final String BIZ = "2208112345";

	/**
	 * JUnit creates a new test instance per test method, so each test gets its own fixture and its
	 * own files.
	 */
	@Rule
	public StandInFixture hub = new StandInFixture();

	@Test
	public void stampIssueProcSignsTheStampIntoThePdf() throws Exception {
		EtsHubManager m = hub.manager();
		String no = paid(m, "C-1701", 50000000L);
		File pdf = contract("c1701.pdf");
		// contractFilePath and stampPdfPath name the same file, so the signed PDF replaces the
		// contract.
		Map<String, String> result = m.stampIssueProc(map("contractNo", "C-1701", "issueBizNo", BIZ, "contractFilePath", pdf.getPath(), "stampPdfPath", pdf.getPath()));
		assertEquals("900", result.get("resultCode"));
		assertEquals(no, result.get("issueReqNo"));
		assertEquals(hub.state().byIssueReqNo(no).uniqueId, result.get("uniqueId"));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), result.get("paymentDttm"));
		// Stamping moves the paid request from 31 to 32.
		assertEquals("32", hub.state().byIssueReqNo(no).lastIssueStaCode);
		assertSigned(pdf, "UPPER_RIGHT");
	}

	@Test
	public void stampIssueChangeOpensTheChangedIssue() throws Exception {
		EtsHubManager m = hub.manager();
		String no = paid(m, "C-1801", 20000000L);
		File pdf = contract("c1801.pdf");
		// A change is issued as division 04 against the paid request and takes the contract type
		// sent here.
		Map<String, String> result = m.stampIssueChange(map("contractNo", "C-1801", "issueBizNo", BIZ, "contractTitle", "변경 계약", "contractDate", "2024-05-02",
				"contractType", "040", "contractAmount", "60000000", "contractFilePath", pdf.getPath(), "stampPdfPath", pdf.getPath()));
		assertEquals("900", result.get("resultCode"));
		IssueRequest changed = hub.state().byIssueReqNo(result.get("issueReqNo"));
		assertEquals(no, changed.orgIssueReqNo);
		assertEquals("04", changed.issueDivisionCode);
		assertEquals("040", changed.contractType);
		// the kit looks up the tax of the new amount, but sends the paid contract's amount with the change
		assertEquals(20000000L, changed.contractAmount);
		// Tax is 0 and the uniqueId is the original's, so the change creates no second payment.
		assertEquals(0L, changed.taxAmount);
		assertEquals(hub.state().byIssueReqNo(no).uniqueId, changed.uniqueId);
		assertSigned(pdf, "UPPER_RIGHT");
	}

	@Test
	public void carStampIssueProcIsRecordedAsASplitPurchase() throws Exception {
		// The stamp.issue.location property moves the signature to the lower left corner; tests
		// that leave it unset get UPPER_RIGHT.
		EtsHubManager m = hub.manager("stamp.issue.location", "LOWER_LEFT");
		paid(m, "C-1901", 30000000L);
		File pdf = contract("c1901.pdf");
		// The split purchase of 3,000 named S-01 is recorded against the contract's paid request
		// and listed afterwards.
		Map<String, String> result = m.carStampIssueProc(map("contractNo", "C-1901", "contractNoSeq", "1", "issueBizNo", BIZ, "subSerialNo", "S-01",
				"subIssueAmount", "3000", "contractTitle", "자동차 등록", "stampPdfPath", pdf.getPath()));
		assertEquals("900", result.get("resultCode"));
		assertSigned(pdf, "LOWER_LEFT");
		List<?> subs = JsonUtil.toObject(m.getSubIssueCfrmPayList(map("contractNo", "C-1901", "contractNoSeq", "1")).get("subPaymentResultList"), List.class);
		assertEquals(1, subs.size());
		assertEquals("S-01", ((Map<?, ?>) subs.get(0)).get("subSerialNo"));
		assertEquals("3000", ((Map<?, ?>) subs.get(0)).get("subIssueAmount"));
	}

	@Test
	public void pdfFormStampIssueProcGetsTheStampedPdfBack() throws Exception {
		EtsHubManager m = hub.manager();
		String no = paid(m, "C-2001", 50000000L);
		File pdf = contract("c2001.pdf");
		// No contractFilePath is sent; the stamped PDF comes back from the server and is written
		// to stampPdfPath.
		Map<String, String> result = m.pdfFormStampIssueProc(map("contractNo", "C-2001", "issueBizNo", BIZ, "stampPdfPath", pdf.getPath()));
		assertEquals("900", result.get("resultCode"));
		assertEquals(no, result.get("issueReqNo"));
		assertEquals("32", hub.state().byIssueReqNo(no).lastIssueStaCode);
		String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
		// 50,000,000 won gives a tax of 40,000; "Contract c2001.pdf" is the text contract() wrote,
		// so the returned PDF is the same document with the stamp added.
		assertTrue(text, text.contains("No. " + result.get("uniqueId")) && text.contains("KRW 40,000") && text.contains("Contract c2001.pdf"));
	}

	@Test
	public void pdfFormStampIssueProcReportsAFailedDownload() throws Exception {
		File notADir = hub.file("pkcs7-file");
		notADir.createNewFile();
		// The timestamp path points at a plain file, so nothing can be written beneath it; the
		// error must name the download target under the contract number.
		EtsHubManager m = hub.manager("ets.pkcs7.timestamp.path", notADir.getPath());
		paid(m, "C-2002", 50000000L);
		try {
			m.pdfFormStampIssueProc(map("contractNo", "C-2002", "issueBizNo", BIZ, "stampPdfPath", contract("c2002.pdf").getPath()));
			fail("download not written");
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("pkcs7-file/C-2002/response"));
		}
	}

	@Test
	public void pdfFormStampIssueChangeStampsTheChangedIssue() throws Exception {
		EtsHubManager m = hub.manager();
		String no = paid(m, "C-2101", 50000000L);
		File pdf = contract("c2101.pdf");
		// Same change flow as stampIssueChange, but the stamped PDF is fetched from the server.
		Map<String, String> result = m.pdfFormStampIssueChange(map("contractNo", "C-2101", "issueBizNo", BIZ, "contractTitle", "변경 계약",
				"contractDate", "20240502", "contractType", "030", "contractAmount", "50000000", "stampPdfPath", pdf.getPath()));
		assertEquals("900", result.get("resultCode"));
		assertEquals(no, hub.state().byIssueReqNo(result.get("issueReqNo")).orgIssueReqNo);
		String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
		// The changed issue's PDF shows the original request's uniqueId.
		assertTrue(text, text.contains("No. " + hub.state().byIssueReqNo(no).uniqueId));
	}

	@Test
	public void edocStampIssueProcNewAndAdd() throws Exception {
		EtsHubManager m = hub.manager();
		// A division 01 request has no contract number, so the edoc calls find it by issueReqNo
		// instead.
		String first = m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "01")).get("issueReqNo");
		hub.state().pay(first, "030", 40000000L, "테스트은행");
		File pdf = contract("e01.pdf");
		Map<String, String> result = m.edocStampIssueProc(edoc(first, "01", pdf));
		assertEquals("900", result.get("resultCode"));
		assertEquals("32", result.get("issueStatusCode"));
		assertSigned(pdf, "UPPER_RIGHT");

		// Division 02 adds a second request to the paid first one and stamps a second file with
		// it.
		String added = m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "02", "orgIssueReqNo", first)).get("issueReqNo");
		hub.state().pay(added, "030", 40000000L, "테스트은행");
		pdf = contract("e02.pdf");
		result = m.edocStampIssueProc(edoc(added, "02", pdf));
		assertEquals("900", result.get("resultCode"));
		assertEquals(added, result.get("issueReqNo"));
		assertEquals("32", result.get("issueStatusCode"));
		assertSigned(pdf, "UPPER_RIGHT");
	}

	@Test
	public void edocStampIssueChangeSignsAndOpensTheChangedIssue() throws Exception {
		EtsHubManager m = hub.manager();
		String org = m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "01")).get("issueReqNo");
		hub.state().pay(org, "030", 40000000L, "테스트은행");
		File pdf = contract("e04.pdf");
		// The original is named by orgIssueReqNo, and a new request number comes back for the
		// change.
		Map<String, String> param = map("orgIssueReqNo", org, "issueBizNo", BIZ, "issueDivisionCode", "04", "contractTitle", "변경 계약", "contractDate", "20240502",
				"contractType", "030", "contractAmount", "40000000", "contractFilePath", pdf.getPath(), "stampPdfPath", pdf.getPath());
		Map<String, String> result = m.edocStampIssueChange(param);
		assertEquals("900", result.get("resultCode"));
		assertNotEquals(org, result.get("issueReqNo"));
		assertEquals(org, hub.state().byIssueReqNo(result.get("issueReqNo")).orgIssueReqNo);
		assertSigned(pdf, "UPPER_RIGHT");
	}

	@Test
	public void unpaidRequestsEndAtTheKitsOwnChecks() throws Exception {
		EtsHubManager m = hub.manager();
		// An opened but unpaid request for C-2401.
		m.getIssueReqNumber(map("contractNo", "C-2401", "issueBizNo", BIZ));
		File pdf = contract("unpaid.pdf");
		byte[] before = Files.readAllBytes(pdf.toPath());
		try {
			// Stamping by contract number finds no paid request and throws, leaving the PDF alone.
			m.stampIssueProc(map("contractNo", "C-2401", "issueBizNo", BIZ, "contractFilePath", pdf.getPath(), "stampPdfPath", pdf.getPath()));
			fail("unpaid");
		} catch (EtsConfigurationException e) {
			assertEquals("구매요청 정보가 없습니다.", e.getMessage());
		}
		String no = m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "01")).get("issueReqNo");
		// The edoc path returns 803 in the map instead of throwing.
		Map<String, String> result = m.edocStampIssueProc(edoc(no, "01", pdf));
		assertEquals("803", result.get("resultCode"));
		assertEquals("결제가 진행중입니다.", result.get("resultMessage"));
		// Byte comparison with the copy taken before proves neither call touched the file.
		assertArrayEquals(before, Files.readAllBytes(pdf.toPath()));
		assertEquals("29", hub.state().byIssueReqNo(no).lastIssueStaCode);
	}

	@Test
	public void aPdfAlreadySignedIsRefused() throws Exception {
		EtsHubManager m = hub.manager();
		paid(m, "C-2501", 50000000L);
		File pdf = contract("signed.pdf");
		// The first stamp signs the file in place.
		m.stampIssueProc(map("contractNo", "C-2501", "issueBizNo", BIZ, "contractFilePath", pdf.getPath(), "stampPdfPath", pdf.getPath()));
		String other = paid(m, "C-2502", 50000000L);
		try {
			// Signing a file that already holds a signature is refused with
			// EtsProcessingException.
			m.stampIssueProc(map("contractNo", "C-2502", "issueBizNo", BIZ, "contractFilePath", pdf.getPath(), "stampPdfPath", pdf.getPath()));
			fail("already signed");
		} catch (EtsProcessingException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("파일에 전자서명 정보가 있습니다"));
		}
		// The refused request stays paid, at 31, and was not used up.
		assertEquals("31", hub.state().byIssueReqNo(other).lastIssueStaCode);
		// The file still carries the first signature, intact.
		assertSigned(pdf, "UPPER_RIGHT");
	}

	/** 발행요청번호를 받고 테스트가 직접 결제를 기록한다 (결제는 허브 밖의 일) */
	private String paid(EtsHubManager m, String contractNo, long amount) throws Exception {
		// Records a type 030 payment of the given amount on the contract's open request and
		// returns its number.
		String no = m.getIssueReqNumber(map("contractNo", contractNo, "issueBizNo", BIZ)).get("issueReqNo");
		hub.state().pay(no, "030", amount, "테스트은행");
		return no;
	}

	private static Map<String, String> edoc(String issueReqNo, String division, File pdf) {
		// Uses one file as both input and output, so the call signs it in place.
		return map("issueReqNo", issueReqNo, "issueBizNo", BIZ, "issueDivisionCode", division, "contractFilePath", pdf.getPath(), "stampPdfPath", pdf.getPath());
	}

	/** A4 한 쪽짜리 계약서 PDF (iText) */
	private File contract(String name) throws Exception {
		// hub.file gives a location owned by the fixture; the Paragraph text is what the
		// form-stamp tests find again in the page text.
		File file = hub.file(name);
		Document doc = new Document();
		PdfWriter.getInstance(doc, new FileOutputStream(file));
		doc.open();
		doc.add(new Paragraph("Contract " + name));
		doc.close();
		return file;
	}

	/** TSASign 서명이 문서 전체를 덮고 검증되며, 서명 이미지가 설정한 모서리(여백 15)에 있는지 */
	private static void assertSigned(File pdf, String corner) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		AcroFields af = reader.getAcroFields();
		assertTrue(af.getSignatureNames().contains("TSASign"));
		assertTrue(af.signatureCoversWholeDocument("TSASign"));
		PdfDictionary sig = af.getSignatureDictionary("TSASign");
		// ByteRange holds four numbers, offset and length of the two pieces around the Contents
		// hole; the loop over i = 0 and 2 joins those pieces into the signed data.
		PdfArray range = sig.getAsArray(PdfName.BYTERANGE);
		byte[] file = Files.readAllBytes(pdf.toPath());
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		for (int i = 0; i < 4; i += 2) {
			signed.write(file, range.getAsNumber(i).intValue(), range.getAsNumber(i + 1).intValue());
		}
		// The CMS is detached, so the joined bytes are handed in as its content before verifying.
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed.toByteArray()), sig.getAsString(PdfName.CONTENTS).getOriginalBytes());
		SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
		// The signer's certificate is taken from the CMS itself by matching the signer ID.
		X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));

		// Entries 0 to 2 are page number, lower-left x and lower-left y of the signature field.
		float[] at = af.getFieldPositions("TSASign");
		Rectangle page = reader.getPageSize(1);
		assertEquals(1f, at[0], 0f);
		// With a 15 point margin and a 118 by 124.75 field, an A4 page of 595 by 842 puts
		// UPPER_RIGHT at x = 595 − 15 − 118 = 462 and y = 842 − 15 − 124.75 = 702.25, with half a
		// point of tolerance.
		assertEquals(corner.endsWith("LEFT") ? page.getLeft() + 15 : page.getRight() - 15 - 118, at[1], 0.5f);
		assertEquals(corner.startsWith("LOWER") ? page.getBottom() + 15 : page.getTop() - 15 - 124.75f, at[2], 0.5f);
		reader.close();
	}

}
