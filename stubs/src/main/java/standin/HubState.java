/*
 * In-memory state of the ETS Hub stand-in: issue requests keyed by issue request number and contract number.
 * Payment stays outside (billing service): only a test's own call of pay(...) marks a request paid.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class HubState {

	/** 발행요청 한 건 */
	public static class IssueRequest {
		public String issueReqNo;
		public String orgIssueReqNo;
		public String contractNo;
		public String contractNoSeq;
		public String noticeNo;
		public String businessNo;
		public String organBizDivisionCode;
		public String issueDivisionCode;
		/** 29 결제요청, 31 결제완료, 32 발행완료, 33 폐기(환급) */
		public String lastIssueStaCode = "29";
		public String uniqueId;
		public String contractType;
		public long contractAmount;
		/** 인지세액 */
		public long taxAmount;
		public String paymentDttm;
		public String issueDttm;
		public String paymentOrganName;
		public String paymentDivisionCode;
		public String regDttm;
		/** 분할구매 (subSerialNo, subIssueAmount, regDttm, ...) */
		public final List<Map<String, String>> subPurchases = new ArrayList<Map<String, String>>();
		/** 환급 요청 기록 */
		public final List<Map<String, String>> refunds = new ArrayList<Map<String, String>>();
	}

	private final Map<String, IssueRequest> byIssueReqNo = new LinkedHashMap<String, IssueRequest>();
	private long sequence = 0;

	/** Opens a request (state 29, unpaid) with a number of its own. */
	public synchronized IssueRequest open(String contractNo, String businessNo, String organBizDivisionCode, String issueDivisionCode, String orgIssueReqNo) {
		IssueRequest req = new IssueRequest();
		req.issueReqNo = String.format("R%s%06d", new SimpleDateFormat("yyyyMMdd").format(new Date()), ++sequence);
		req.contractNo = contractNo;
		req.businessNo = businessNo;
		req.organBizDivisionCode = organBizDivisionCode;
		req.issueDivisionCode = issueDivisionCode;
		req.orgIssueReqNo = orgIssueReqNo;
		req.regDttm = now();
		byIssueReqNo.put(req.issueReqNo, req);
		return req;
	}

	public synchronized IssueRequest byIssueReqNo(String issueReqNo) {
		return issueReqNo == null ? null : byIssueReqNo.get(issueReqNo.trim());
	}

	/** The latest request of a contract, or null. */
	public synchronized IssueRequest byContractNo(String contractNo) {
		IssueRequest found = null;
		for (IssueRequest req : byIssueReqNo.values()) {
			if (contractNo != null && contractNo.equals(req.contractNo)) {
				found = req;
			}
		}
		return found;
	}

	/** All requests of a contract, oldest first. */
	public synchronized List<IssueRequest> allByContractNo(String contractNo) {
		List<IssueRequest> list = new ArrayList<IssueRequest>();
		for (IssueRequest req : byIssueReqNo.values()) {
			if (contractNo != null && contractNo.equals(req.contractNo)) {
				list.add(req);
			}
		}
		return list;
	}

	public synchronized List<IssueRequest> all() {
		return new ArrayList<IssueRequest>(byIssueReqNo.values());
	}

	/**
	 * 테스트 전용 결제 기록: contract type and amount, tax from the table, unique id, payment and issue times, issuing organ; state 31.
	 * No HTTP route and no setting reaches it.
	 */
	public synchronized IssueRequest pay(String issueReqNo, String contractType, long contractAmount, String paymentOrganName) {
		IssueRequest req = byIssueReqNo(issueReqNo);
		if (req == null) {
			throw new IllegalArgumentException("unknown issue request " + issueReqNo);
		}
		req.contractType = contractType;
		req.contractAmount = contractAmount;
		req.taxAmount = tax(contractAmount);
		req.uniqueId = String.format("%s%08d", new SimpleDateFormat("yyMMdd").format(new Date()), ++sequence);
		req.paymentDttm = now();
		req.issueDttm = req.paymentDttm;
		req.paymentOrganName = paymentOrganName;
		req.paymentDivisionCode = "01";
		req.lastIssueStaCode = "31";
		return req;
	}

	/** 인지세액: stamp tax brackets by contract amount. */
	public static long tax(long contractAmount) {
		if (contractAmount <= 10000000L) return 0;
		if (contractAmount <= 30000000L) return 20000;
		if (contractAmount <= 50000000L) return 40000;
		if (contractAmount <= 100000000L) return 70000;
		if (contractAmount <= 1000000000L) return 150000;
		return 350000;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 인지 이미지 틀: a blank 472x499 PNG placeholder, Base64. */
	public static String stampTemplateBase64() {
		try {
			BufferedImage img = new BufferedImage(472, 499, BufferedImage.TYPE_INT_ARGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
