/*
 * ETS Hub stand-in: the issuing routes of the ETS Hub server (발급).
 * - .ap routes: the kit prepares the contract PDF and sends the CMS signed attributes (authAttr, Base64 in the JSON);
 *   the hub signs them with its key and answers the detached PKCS#7 SignedData as hex (stampTimestampVerificationInfo),
 *   which the kit writes into the PDF. The key and its self-signed certificate are made when the stand-in starts.
 * - .do routes: the kit uploads the PDF (multipart/form-data); the hub stamps the issue data on page 1 and sends it back
 *   as a file download, with the result in the response headers.
 * Only paid requests (HubState.pay, the test's own call) are issued.
 */
package standin;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;

class HubIssueRoutes {

	/** 발급 종류: 최초(계약번호), 신규/추가(발행요청번호), 재발급, 변경(계약번호 / 원발행요청번호), 분할(자동차) */
	private enum Kind { ISSUE, NEW, REISSUE, CHANGE, EDOC_CHANGE, CAR }

	static final String[] COMPLETE = {"805", "발급 완료된 발급신청번호 입니다."};
	static final String[] SIGN_ERROR = {"604", "전자서명 요청중 오류가 발생했습니다."};
	static final String[] NEW_ERROR = {"607", "발급 요청중 [%s] 오류가 발생했습니다."};
	static final String[] STAMP_ERROR = {"613", "전자수입인지 첩부중 [upload_file1] 오류가 발생했습니다."};

	private final HubState state;
	private final PrivateKey key;
	private final X509CertificateHolder cert;

	private HubIssueRoutes(HubState state) throws Exception {
		this.state = state;
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair pair = kpg.generateKeyPair();
		X500Name dn = new X500Name("CN=ETS Hub stand-in TSA,O=ETS Hub stand-in,C=KR");
		long now = System.currentTimeMillis();
		this.key = pair.getPrivate();
		this.cert = new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 3650L * 86400000L), dn, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key));
	}

	static void register(StandInServer server) {
		final HubIssueRoutes r;
		try {
			r = new HubIssueRoutes(server.getState());
		} catch (Exception e) {
			throw new IllegalStateException("stand-in signing key", e);
		}
		server.route("/stampStick/issueStampProc.ap", ex -> r.sign(ex, Kind.ISSUE));
		server.route("/stampStick/issueStampChangeProc.ap", ex -> r.sign(ex, Kind.CHANGE));
		server.route("/stampStick/carIssueStampProc.ap", ex -> r.sign(ex, Kind.CAR));
		server.route("/stampIssue/stampSignNew.ap", ex -> r.sign(ex, Kind.NEW));
		server.route("/stampIssue/stampSignAdd.ap", ex -> r.sign(ex, Kind.NEW));
		server.route("/stampIssue/stampSignReissue.ap", ex -> r.sign(ex, Kind.REISSUE));
		server.route("/stampIssue/stampSignChange.ap", ex -> r.sign(ex, Kind.EDOC_CHANGE));
		server.route("/stampStick/pdfIssueStampProc.do", ex -> r.stamp(ex, false));
		server.route("/stampStick/pdfIssueStampChangeProc.do", ex -> r.stamp(ex, true));
	}

	/** .ap: 서명속성(authAttr) 서명, PKCS#7 hex 응답 (EtsTstVO, URL 인코딩 없는 JSON: sendTstMsg 는 그대로 읽는다) */
	@SuppressWarnings("unchecked")
	private void sign(HttpExchange ex, Kind kind) throws Exception {
		Map<String, Object> body = StandInServer.readJson(ex);
		Map<String, Object> vo = (Map<String, Object>) body.get(kind == Kind.CAR ? "subStampStickVO" : "stampStickVO");
		if (vo == null) {
			vo = new LinkedHashMap<String, Object>();
		}
		Map<String, Object> answer;
		synchronized (state) {
			HubState.IssueRequest req = find(kind, vo);
			answer = refusal(kind, req, vo);
			if (answer == null) {
				byte[] pkcs7;
				try {
					pkcs7 = signedData(Base64.getDecoder().decode(str(vo, "authAttr")));
				} catch (Exception e) {
					pkcs7 = null;
				}
				if (pkcs7 == null) {
					answer = etsVO(SIGN_ERROR);
				} else {
					HubState.IssueRequest issued = record(kind, req, vo);
					answer = etsVO(HubQueryRoutes.OK);
					answer.put("issueReqNo", issued.issueReqNo);
					answer.put("orgIssueReqNo", kind == Kind.REISSUE ? req.issueReqNo : nz(issued.orgIssueReqNo));
					answer.put("stampTimestampVerificationInfo", Hex.toHexString(pkcs7));
					answer.put("tstHashAlgorithm", "SHA-256");
				}
			}
		}
		StandInServer.send(ex, 200, "application/json; charset=UTF-8", StandInServer.MAPPER.writeValueAsBytes(answer));
	}

	/** .do: 올린 PDF 1쪽에 발행정보를 찍어 파일로 돌려준다 (결과는 응답 헤더 resCd, resMsg, issueReqNo, orgIssueReqNo) */
	private void stamp(HttpExchange ex, boolean change) throws Exception {
		Map<String, byte[]> parts = multipart(ex);
		Map<String, Object> vo = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, byte[]> part : parts.entrySet()) {
			vo.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
		}
		Kind kind = change ? Kind.CHANGE : Kind.ISSUE;
		Map<String, Object> answer;
		HubState.IssueRequest issued = null;
		byte[] out = new byte[0];
		synchronized (state) {
			HubState.IssueRequest req = find(kind, vo);
			answer = refusal(kind, req, vo);
			if (answer == null) {
				long amount = change && !str(vo, "agocontractAmount").isEmpty() ? toLong(str(vo, "agocontractAmount")) : req.contractAmount;
				try {
					out = stampPdf(parts.get("upload_file1"), req.uniqueId, HubState.tax(amount), change ? HubState.now() : req.issueDttm, str(vo, "timestampLocationCode"));
				} catch (Exception e) {
					answer = etsVO(STAMP_ERROR);
				}
			}
			if (answer == null) {
				issued = record(kind, req, vo);
				answer = etsVO(HubQueryRoutes.OK);
				ex.getResponseHeaders().set("issueReqNo", issued.issueReqNo);
				ex.getResponseHeaders().set("orgIssueReqNo", nz(issued.orgIssueReqNo));
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + issued.issueReqNo + ".pdf\"");
			}
		}
		ex.getResponseHeaders().set("resCd", (String) answer.get("resCd"));
		ex.getResponseHeaders().set("resMsg", URLEncoder.encode((String) answer.get("resMsg"), "UTF-8"));
		StandInServer.send(ex, 200, issued == null ? "text/plain" : "application/pdf", out);
	}

	private HubState.IssueRequest find(Kind kind, Map<String, Object> vo) {
		switch (kind) {
		case NEW:
			return state.byIssueReqNo(str(vo, "issueReqNo"));
		case REISSUE:
		case EDOC_CHANGE:
			return state.byIssueReqNo(str(vo, "orgIssueReqNo").isEmpty() ? str(vo, "issueReqNo") : str(vo, "orgIssueReqNo"));
		default:
			return state.byContractNo(str(vo, "contractNo"));
		}
	}

	/** 발급할 수 없는 요청이면 그 응답 (EtsCodeConstants 의 코드와 메시지), 발급할 수 있으면 null */
	private Map<String, Object> refusal(Kind kind, HubState.IssueRequest req, Map<String, Object> vo) {
		if (req == null) {
			return etsVO(HubQueryRoutes.NOT_FOUND);
		}
		String sta = nz(req.lastIssueStaCode);
		if (sta.equals("33") || sta.equals("18")) {
			return etsVO(HubQueryRoutes.DISUSED);
		}
		boolean issued = sta.equals("32") || sta.equals("03");
		if (issued && (kind == Kind.ISSUE || kind == Kind.NEW)) {
			return etsVO(COMPLETE);
		}
		if (!issued && !(sta.equals("31") && kind != Kind.REISSUE)) {
			return etsVO(HubQueryRoutes.PAYING);
		}
		if (kind == Kind.NEW && !nz(req.issueDivisionCode).equals(str(vo, "issueDivisionCode"))) {
			return etsVO(new String[] {NEW_ERROR[0], String.format(NEW_ERROR[1], "issueDivisionCode " + str(vo, "issueDivisionCode"))});
		}
		if (kind == Kind.CAR && req.taxAmount - HubQueryRoutes.spent(req) < toLong(str(vo, "subIssueAmount"))) {
			return etsVO(HubQueryRoutes.NO_DEPOSIT);
		}
		return null;
	}

	/**
	 * 발급 기록: 발급완료(32). 분할발급은 분할구매로 남긴다.
	 * 변경발급은 원 요청에 이어 변경발급 요청(04, 32)을 새로 연다: 보낸 계약종류와 금액, 고유번호는 원 요청의 것,
	 * 세액은 원 요청의 계약금액에 대한 세액보다 늘어난 만큼 (결제가 아니므로 결제 기록은 없다).
	 */
	private HubState.IssueRequest record(Kind kind, HubState.IssueRequest req, Map<String, Object> vo) {
		if (kind == Kind.CHANGE || kind == Kind.EDOC_CHANGE) {
			HubState.IssueRequest changed = state.open(req.contractNo, req.businessNo, req.organBizDivisionCode, "04", req.issueReqNo);
			changed.contractNoSeq = req.contractNoSeq;
			changed.noticeNo = req.noticeNo;
			changed.contractType = str(vo, "agocontractType").isEmpty() ? req.contractType : str(vo, "agocontractType");
			changed.contractAmount = str(vo, "agocontractAmount").isEmpty() ? req.contractAmount : toLong(str(vo, "agocontractAmount"));
			changed.taxAmount = Math.max(0, HubState.tax(changed.contractAmount) - HubState.tax(req.contractAmount));
			changed.uniqueId = req.uniqueId;
			changed.issueDttm = HubState.now();
			changed.lastIssueStaCode = "32";
			return changed;
		}
		if (kind == Kind.CAR) {
			long amount = toLong(str(vo, "subIssueAmount"));
			Map<String, String> sub = new LinkedHashMap<String, String>();
			sub.put("subSerialNo", str(vo, "subSerialNo"));
			sub.put("subIssueAmount", String.valueOf(amount));
			sub.put("subIssueCount", String.valueOf(req.subPurchases.size() + 1));
			sub.put("businessNo", str(vo, "businessNo").isEmpty() ? nz(req.businessNo) : str(vo, "businessNo"));
			sub.put("regDttm", HubState.now());
			sub.put("remainAmount", String.valueOf(req.taxAmount - HubQueryRoutes.spent(req) - amount));
			req.subPurchases.add(sub);
		}
		if (kind != Kind.REISSUE) {
			req.lastIssueStaCode = "32";
		}
		return req;
	}

	/** DER 로 된 CMS 서명속성(SET)을 그대로 서명속성으로 하는 detached SignedData (ContentInfo, DER) */
	private byte[] signedData(byte[] authAttr) throws Exception {
		ASN1Set attrs = ASN1Set.getInstance(authAttr);
		if (!Arrays.equals(attrs.getEncoded(ASN1Encoding.DER), authAttr)) {
			return null;
		}
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		signature.update(authAttr);
		AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
		SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert.toASN1Structure())), sha256, attrs,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), new DEROctetString(signature.sign()), null);
		SignedData signedData = new SignedData(new DERSet(sha256), new ContentInfo(CMSObjectIdentifiers.data, null),
				new DERSet(cert.toASN1Structure()), null, new DERSet(signerInfo));
		return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER);
	}

	/** 1쪽의 발급위치(01 우상, 02 좌상, 03 우하, 04 좌하; 여백 15)에 고유번호, 인지세액, 발행일시를 찍는다 */
	private static byte[] stampPdf(byte[] pdf, String uniqueId, long tax, String dttm, String location) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(reader, out);
		Rectangle page = reader.getPageSize(1);
		float w = 472 / 4f, h = 499 / 4f;
		float x = location.equals("02") || location.equals("04") ? page.getLeft() + 15 : page.getRight() - 15 - w;
		float y = location.equals("03") || location.equals("04") ? page.getBottom() + 15 : page.getTop() - 15 - h;
		PdfContentByte over = stamper.getOverContent(1);
		over.setColorStroke(Color.RED);
		over.setLineWidth(1.5f);
		over.rectangle(x, y, w, h);
		over.stroke();
		BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
		String[] lines = { "E-REVENUE STAMP", "No. " + nz(uniqueId), String.format("KRW %,d", tax), nz(dttm) };
		over.beginText();
		over.setColorFill(Color.RED);
		for (int i = 0; i < lines.length; i++) {
			over.setFontAndSize(font, i == 0 ? 10 : 8);
			over.showTextAligned(PdfContentByte.ALIGN_CENTER, lines[i], x + w / 2, y + h - 28 - i * 22, 0);
		}
		over.endText();
		stamper.close();
		reader.close();
		return out.toByteArray();
	}

	/** multipart/form-data 의 항목 (이름 -> 내용) */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(nz(ex.getRequestHeaders().getFirst("Content-Type")));
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		String body = new String(StandInServer.readBody(ex), StandardCharsets.ISO_8859_1);
		if (!boundary.find()) {
			return parts;
		}
		for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
			if (head > 0 && name.find() && name.start() < head && part.endsWith("\r\n")) {
				parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private static Map<String, Object> etsVO(String[] code) {
		return StandInServer.etsVO(code[0], code[1], null);
	}

	private static String str(Map<String, Object> vo, String key) {
		return HubQueryRoutes.s(vo.get(key));
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static long toLong(String s) {
		String digits = HubQueryRoutes.digits(s);
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
