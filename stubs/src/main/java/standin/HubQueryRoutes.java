/*
 * ETS Hub 대체 서버: 발행요청번호, 발행상태 조회, 세액, 납부확인, 분할구매, Car365 분할구매 등록, 환급, 고지번호->계약번호 변경.
 * Stands in for the ETS Hub server's .ap routes that the kit's StampissueService,
 * StampRetrieveService, SettlementService and StampIssueProcService.car365UseIssueProc call.
 * Every answer is worked out from the request body (BodyVO) and the issue requests in HubState.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.HubState.IssueRequest;

class HubQueryRoutes {

	// 허브의 응답코드 (라이브러리의 EtsCodeConstants 와 같은 코드, 메시지)
	static final String[] OK = {"900", "서버 통신에 성공했습니다."};
	static final String[] NOT_FOUND = {"801", "구매요청 정보가 없습니다."};
	static final String[] PAYING = {"803", "결제가 진행중입니다."};
	static final String[] DISUSED = {"804", "폐기된 발급신청번호 입니다."};
	static final String[] NO_ORG = {"806", "원 발급신청번호[%s] 구매요청 정보가 없습니다."};
	static final String[] ORG_PAYING = {"807", "원 발급신청번호[%s] 발급이 진행중입니다."};
	static final String[] TAX_ERROR = {"616", "전자수입인지 세액 요청중 [%s] 오류가 발생했습니다."};
	static final String[] NO_DEPOSIT = {"9", "예치금 조회중 오류가 발생했습니다."};

	static void register(StandInServer server) {
		final HubState state = server.getState();

		// 3 getIssueReqNumber: 계약의 결제요청(29) 건, 없으면 새로 연다
		server.route("/stampIssue/selectIssueReqNo.ap", ex -> {
			Map<String, Object> in = part(ex, "stampIssueCmmVO");
			String contractNo = s(in.get("contractNo"));
			IssueRequest req = state.byContractNo(contractNo);
			if (req == null || !"29".equals(req.lastIssueStaCode)) {
				req = state.open(contractNo, s(in.get("businessNo")), s(in.get("organBizDivisionCode")), "01", null);
			}
			answer(ex, OK, "stampIssueCmmVO", info(ex, state, req, false));
		});

		// 4 issueReqNumber: 신규(01), 기존추가(02: 결제된 원 발급신청번호에 추가)
		server.route("/stampIssue/selectIssueReqNumber.ap", ex -> {
			Map<String, Object> in = part(ex, "stampIssueCmmVO");
			String orgNo = s(in.get("orgIssueReqNo"));
			IssueRequest org = null;
			if ("02".equals(in.get("issueDivisionCode"))) {
				org = find(state, orgNo, s(in.get("businessNo")));
				String[] refusal = org == null ? NO_ORG : "29".equals(org.lastIssueStaCode) ? ORG_PAYING : "33".equals(org.lastIssueStaCode) ? DISUSED : null;
				if (refusal != null) {
					answer(ex, new String[] {refusal[0], String.format(refusal[1], orgNo)}, "stampIssueCmmVO", null);
					return;
				}
			}
			IssueRequest req = state.open(org == null ? null : org.contractNo, s(in.get("businessNo")), org == null ? null : org.organBizDivisionCode,
					s(in.get("issueDivisionCode")), org == null ? null : org.issueReqNo);
			answer(ex, OK, "stampIssueCmmVO", info(ex, state, req, false));
		});

		// 5 getIssueStateInfo: 계약번호의 최근 발행요청 상태 (결제 후에만 고유번호, 인지 이미지 틀)
		server.route("/issueBreakDown/searchIssueStaInfo.ap", ex -> {
			Map<String, Object> in = part(ex, "stampIssueCmmVO");
			IssueRequest req = state.byContractNo(s(in.get("contractNo")));
			boolean known = req != null && sameBiz(req.businessNo, s(in.get("businessNo")));
			answer(ex, known ? OK : NOT_FOUND, "stampIssueCmmVO", known ? info(ex, state, req, true) : null);
		});

		// 4, 6 issueReqNumber(02) / selectIssueState, 22/23 발행요청: 발급신청번호의 진행상태 (결제 후 인지 이미지 틀)
		server.route("/issueBreakDown/issueStaCodeInquiry.ap", ex -> {
			Map<String, Object> in = part(ex, "stampIssueCmmVO");
			IssueRequest req = find(state, s(in.get("issueReqNo")), s(in.get("businessNo")));
			answer(ex, req != null ? OK : NOT_FOUND, "stampIssueCmmVO", req != null ? info(ex, state, req, true) : null);
		});

		// 7 selectIssueStateList: 쉼표로 이은 사업자번호/발급신청번호, body 는 목록의 JSON 문자열 (찾은 건만)
		server.route("/issueBreakDown/issueStaCodeInquiryList.ap", ex -> {
			Map<String, Object> in = part(ex, "stampIssueCmmVO");
			String[] bizNos = s(in.get("businessNo")).split(",");
			String[] reqNos = s(in.get("issueReqNo")).split(",");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < reqNos.length; i++) {
				IssueRequest req = find(state, reqNos[i], i < bizNos.length ? bizNos[i] : "");
				if (req != null) {
					list.add(info(ex, state, req, false));
				}
			}
			Map<String, Object> vo = StandInServer.etsVO(OK[0], OK[1], null);
			vo.put("body", StandInServer.MAPPER.writeValueAsString(list));
			StandInServer.answer(ex, vo);
		});

		// 8 getIssueTaxAmount: 계약금액 구간별 인지세액
		server.route("/settlement/selectStampIssueAmount.ap", ex -> {
			Map<String, Object> vo = part(ex, "settlementVO");
			String amount = s(vo.get("contractAmount")).replace(",", "").trim();
			if (!amount.matches("[0-9]{1,18}")) {
				answer(ex, new String[] {TAX_ERROR[0], String.format(TAX_ERROR[1], "contractAmount " + amount)}, "settlementVO", null);
				return;
			}
			vo.put("timestampIssueAmount", String.valueOf(HubState.tax(Long.parseLong(amount))));
			vo.put("issueServerResultCode", OK[0]);
			vo.put("issueServerResultResponseContents", OK[1]);
			answer(ex, OK, "settlementVO", vo);
		});

		// 9 getIssueCfrmPayList: 계약의 결제 기록 (환급된 결제는 "환급"으로)
		server.route("/issueBreakDown/checkPaymentInfo.ap", ex -> {
			List<IssueRequest> reqs = state.allByContractNo(s(part(ex, "paymentResultVO").get("contractNo")));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (IssueRequest req : reqs) {
				if (req.paymentDttm != null) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("paymentDivisionCode", req.paymentDivisionCode);
					row.put("paymentDivisionName", "33".equals(req.lastIssueStaCode) ? "환급" : "결제");
					row.put("paymentDttm", req.paymentDttm);
					row.put("paymentAmount", String.valueOf(req.taxAmount));
					row.put("issueReqNo", req.issueReqNo);
					row.put("paymentOrganName", req.paymentOrganName);
					row.put("uniqueId", req.uniqueId);
					row.put("contractNo", req.contractNo);
					row.put("contractAmount", String.valueOf(req.contractAmount));
					list.add(row);
				}
			}
			Map<String, Object> vo = new LinkedHashMap<String, Object>();
			vo.put("taxamount", String.valueOf(paidTax(reqs)));
			vo.put("resultList", StandInServer.MAPPER.writeValueAsString(list));
			answer(ex, reqs.isEmpty() ? NOT_FOUND : OK, "paymentResultVO", vo);
		});

		// 10 getSubIssueCfrmPayList: 계약의 분할구매 기록 (subSerialNo 가 오면 그 번호만)
		server.route("/issueBreakDown/checkSubPaymentInfo.ap", ex -> {
			Map<String, Object> in = part(ex, "subPaymentResultVO");
			List<IssueRequest> reqs = state.allByContractNo(s(in.get("contractNo")));
			List<Map<String, Object>> list = subPurchases(reqs, null, s(in.get("subSerialNo")));
			long sum = 0;
			for (Map<String, Object> row : list) {
				sum += Long.parseLong(s(row.get("subIssueAmount")));
			}
			Map<String, Object> vo = new LinkedHashMap<String, Object>();
			vo.put("taxamount", String.valueOf(paidTax(reqs)));
			vo.put("currentTotalAmount", String.valueOf(sum));
			vo.put("currentTotalCount", String.valueOf(list.size()));
			vo.put("remainAmount", String.valueOf(paidTax(reqs) - sum));
			vo.put("resultList", StandInServer.MAPPER.writeValueAsString(list));
			answer(ex, reqs.isEmpty() ? NOT_FOUND : OK, "subPaymentResultVO", vo);
		});

		// 11 getSubPurchaseResultList: 사업자번호(와 subSerialNo)의 분할구매 결과
		server.route("/issueBreakDown/checkSubPurchaseInfo.ap", ex -> {
			Map<String, Object> in = part(ex, "subPurchaseResultVO");
			String bizNo = s(in.get("businessNo"));
			List<Map<String, Object>> list = subPurchases(state.all(), bizNo, s(in.get("subSerialNo")));
			boolean known = !list.isEmpty() || !paidOf(state, bizNo).isEmpty();
			Map<String, Object> vo = new LinkedHashMap<String, Object>();
			vo.put("businessNo", bizNo);
			vo.put("subSerialNo", s(in.get("subSerialNo")));
			vo.put("resultList", StandInServer.MAPPER.writeValueAsString(list));
			answer(ex, known ? OK : NOT_FOUND, "subPurchaseResultVO", vo);
		});

		// 12 car365UseIssueProc: 사업자의 결제된 계약 잔액(세액 - 분할구매)에서 3,000원 분할구매 등록
		server.route("/stampStick/registerSubPurchaseForCar365.ap", ex -> {
			Map<String, Object> in = part(ex, "subStampStickVO");
			String bizNo = s(in.get("businessNo"));
			long amount = Long.parseLong(s(in.get("subIssueAmount")).isEmpty() ? "3000" : s(in.get("subIssueAmount")));
			List<IssueRequest> paid = paidOf(state, bizNo);
			for (IssueRequest req : paid) {
				long remain = req.taxAmount - spent(req);
				if (remain >= amount) {
					Map<String, String> sub = new LinkedHashMap<String, String>();
					String serial = s(in.get("subSerialNo"));
					sub.put("subSerialNo", serial.isEmpty() ? req.issueReqNo + "-" + (req.subPurchases.size() + 1) : serial);
					sub.put("subIssueAmount", String.valueOf(amount));
					sub.put("subIssueCount", String.valueOf(req.subPurchases.size() + 1));
					sub.put("businessNo", bizNo);
					sub.put("regDttm", HubState.now());
					sub.put("remainAmount", String.valueOf(remain - amount));
					req.subPurchases.add(sub);
					Map<String, Object> vo = new LinkedHashMap<String, Object>(sub);
					vo.put("issueReqNo", req.issueReqNo);
					vo.put("contractNo", req.contractNo);
					vo.put("uniqueId", req.uniqueId);
					answer(ex, OK, "subStampStickVO", vo);
					return;
				}
			}
			answer(ex, paid.isEmpty() ? NOT_FOUND : NO_DEPOSIT, "subStampStickVO", null);
		});

		// 13 etsTaxRefundProc: 결제된(31, 32) 발급신청번호를 환급(33)으로, 환급 기록
		server.route("/issueBreakDown/refundPayment.ap", ex -> {
			Map<String, Object> in = part(ex, "stampIssueVO");
			IssueRequest req = state.byIssueReqNo(s(in.get("issueReqNo")));
			String contractNo = s(in.get("contractNo"));
			if (req == null || (req.contractNo != null && !req.contractNo.equals(contractNo))) {
				refuse(ex, NOT_FOUND);
			} else if ("29".equals(req.lastIssueStaCode) || "33".equals(req.lastIssueStaCode)) {
				refuse(ex, "29".equals(req.lastIssueStaCode) ? PAYING : DISUSED);
			} else {
				Map<String, String> refund = new LinkedHashMap<String, String>();
				refund.put("issueReqNo", req.issueReqNo);
				refund.put("contractNo", contractNo);
				refund.put("refundAmount", String.valueOf(req.taxAmount));
				refund.put("refundDttm", HubState.now());
				refund.put("formerIssueStaCode", req.lastIssueStaCode);
				req.refunds.add(refund);
				req.lastIssueStaCode = "33";
				Map<String, Object> vo = new LinkedHashMap<String, Object>(refund);
				vo.put("lastIssueStaCode", req.lastIssueStaCode);
				answer(ex, OK, "stampIssueVO", vo);
			}
		});

		// 14 changeContractNo: 고지번호로 연 발행요청을 새 계약번호로 옮긴다
		server.route("/issueBreakDown/changeNoticeNoToContractNo.ap", ex -> {
			Map<String, Object> in = part(ex, "stampIssueVO");
			String noticeNo = s(in.get("noticeNo"));
			List<IssueRequest> reqs = state.allByContractNo(noticeNo);
			for (IssueRequest req : reqs) {
				req.noticeNo = noticeNo;
				req.contractNo = s(in.get("contractNo"));
			}
			Map<String, Object> vo = new LinkedHashMap<String, Object>();
			vo.put("noticeNo", noticeNo);
			vo.put("contractNo", s(in.get("contractNo")));
			vo.put("changeCount", String.valueOf(reqs.size()));
			if (reqs.isEmpty()) {
				refuse(ex, NOT_FOUND);
			} else {
				answer(ex, OK, "stampIssueVO", vo);
			}
		});
	}

	/** 발행요청 정보 (stampIssueCmmVO 의 필드 이름); 고유번호, 일시, 인지 이미지 틀은 결제 후에만. */
	static Map<String, Object> info(HttpExchange ex, HubState state, IssueRequest req, boolean stampImage) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("issueReqNo", req.issueReqNo);
		m.put("orgIssueReqNo", req.orgIssueReqNo);
		m.put("businessNo", req.businessNo);
		m.put("contractNo", req.contractNo);
		m.put("organBizDivisionCode", req.organBizDivisionCode);
		m.put("issueDivisionCode", req.issueDivisionCode);
		m.put("lastIssueStaCode", req.lastIssueStaCode);
		m.put("purchaseUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/purchase?issueReqNo=" + req.issueReqNo);
		m.put("contractAmount", String.valueOf(req.contractAmount));
		m.put("taxamount", String.valueOf(req.taxAmount));
		m.put("timestampIssueAmount", String.valueOf(req.taxAmount));
		long total = 0;
		for (IssueRequest r = req; r != null; r = state.byIssueReqNo(r.orgIssueReqNo)) {
			total += "33".equals(r.lastIssueStaCode) ? 0 : r.taxAmount;
		}
		m.put("totalIssueTaxAmount", String.valueOf(total));
		if (req.uniqueId != null) {
			m.put("uniqueId", req.uniqueId);
			m.put("paymentDttm", req.paymentDttm);
			m.put("issueDttm", req.issueDttm);
			m.put("paymentDivisionCode", req.paymentDivisionCode);
			m.put("paymentOrganName", req.paymentOrganName);
			m.put("issueOrgan", req.paymentOrganName);
			if (stampImage) {
				m.put("stampImage", HubState.stampTemplateBase64());
			}
		}
		return m;
	}

	/** 분할구매 기록 목록: bizNo(null 이면 전부), subSerialNo(빈 값이면 전부). */
	static List<Map<String, Object>> subPurchases(List<IssueRequest> reqs, String bizNo, String subSerialNo) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (IssueRequest req : reqs) {
			for (int i = 0; i < req.subPurchases.size(); i++) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(req.subPurchases.get(i));
				String rowBiz = row.get("businessNo") != null ? s(row.get("businessNo")) : req.businessNo;
				if ((bizNo == null || digits(bizNo).equals(digits(rowBiz))) && (subSerialNo.isEmpty() || subSerialNo.equals(row.get("subSerialNo")))) {
					if (row.get("subIssueCount") == null) {
						row.put("subIssueCount", String.valueOf(i + 1));
					}
					row.put("issueReqNo", req.issueReqNo);
					row.put("contractNo", req.contractNo);
					row.put("uniqueId", req.uniqueId);
					list.add(row);
				}
			}
		}
		return list;
	}

	/** 사업자의 결제된(31 결제완료, 32 발행완료) 발행요청. */
	static List<IssueRequest> paidOf(HubState state, String bizNo) {
		List<IssueRequest> list = new ArrayList<IssueRequest>();
		for (IssueRequest req : state.all()) {
			if (!digits(bizNo).isEmpty() && digits(bizNo).equals(digits(req.businessNo))
					&& ("31".equals(req.lastIssueStaCode) || "32".equals(req.lastIssueStaCode))) {
				list.add(req);
			}
		}
		return list;
	}

	static long spent(IssueRequest req) {
		long sum = 0;
		for (Map<String, String> sub : req.subPurchases) {
			sum += Long.parseLong(sub.get("subIssueAmount"));
		}
		return sum;
	}

	/** 결제된 세액 합계 (환급 제외). */
	static long paidTax(List<IssueRequest> reqs) {
		long sum = 0;
		for (IssueRequest req : reqs) {
			sum += req.paymentDttm != null && !"33".equals(req.lastIssueStaCode) ? req.taxAmount : 0;
		}
		return sum;
	}

	/** 발급신청번호로 찾되, 사업자번호가 오면 그 사업자의 건만. */
	static IssueRequest find(HubState state, String issueReqNo, String bizNo) {
		IssueRequest req = state.byIssueReqNo(issueReqNo);
		return req != null && sameBiz(req.businessNo, bizNo) ? req : null;
	}

	static boolean sameBiz(String a, String b) {
		return digits(a).isEmpty() || digits(b).isEmpty() || digits(a).equals(digits(b));
	}

	static String digits(String value) {
		return s(value).replaceAll("[^0-9]", "");
	}

	static String s(Object value) {
		return value == null ? "" : value.toString().trim();
	}

	/** BodyVO 의 한 항목 (없으면 빈 Map). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> part(HttpExchange ex, String key) throws Exception {
		Object part = StandInServer.readJson(ex).get(key);
		return part instanceof Map ? (Map<String, Object>) part : new LinkedHashMap<String, Object>();
	}

	/** resCd/resMsg 와 body.{key} (거절이어도 body 는 보낸다). */
	static void answer(HttpExchange ex, String[] code, String key, Map<String, Object> vo) throws Exception {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		if (vo != null) {
			body.put(key, vo);
		}
		StandInServer.answer(ex, StandInServer.etsVO(code[0], code[1], body));
	}

	/** 환급, 계약번호 변경의 거절: resCd/resMsg 만 (body 없음) */
	static void refuse(HttpExchange ex, String[] code) throws Exception {
		StandInServer.answer(ex, StandInServer.etsVO(code[0], code[1], null));
	}
}
