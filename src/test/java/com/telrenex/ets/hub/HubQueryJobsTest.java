/*
 * Drives EtsHubManager's query and bookkeeping calls against the hub server that StandInFixture
 * runs, and checks the maps each call returns. Most tests open a request with getIssueReqNumber
 * (status 29), write a payment straight into hub.state() (status 31), then call one manager method
 * and compare result codes, amounts and lists, parsing JSON lists inside the maps with JsonUtil.
 * Each expected tax amount can be checked against the brackets pinned down in
 * getIssueTaxAmountAtTheBracketEdges. Refusals come back as result codes in the map, while a
 * missing parameter or an unreachable server ends in an exception.
 */
package com.telrenex.ets.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.telrenex.ets.hub.StandInFixture.map;

import com.telrenex.ets.hub.common.util.JsonUtil;
import com.telrenex.ets.hub.exception.ValidationException;
import com.telrenex.ets.hub.inf.manager.EtsHubManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** 작업 3-14: 발행요청번호, 상태 조회, 세액, 납부확인, 분할구매, Car365, 환급, 계약번호 변경 (대체 허브 서버 상대) */
public class HubQueryJobsTest {

	/**
	 * Business number sent as issueBizNo or businessNo in the requests; unknownRequestsAreRefused
	 * opens one request under another number to show that requests are kept apart per business.
	 */
	static final String BIZ = "2208112345";

	/**
	 * JUnit creates a new test instance for each test method, and the field initialiser runs with
	 * it, so each test gets its own fixture.
	 */
	@Rule
	public StandInFixture hub = new StandInFixture();
	EtsHubManager m;

	@Before
	public void manager() throws Exception {
		// Manager wired to this fixture's server with default settings;
		// anUnreachableHubEndsInTheConnectionError builds its own managers with the server URL
		// overridden.
		m = hub.manager();
	}

	@Test
	public void getIssueReqNumberOpensOneUnpaidRequestPerContract() throws Exception {
		// The last two asserts show that asking again for the same contract returns the same open
		// request, and a different contract gets a different number.
		Map<String, String> first = m.getIssueReqNumber(map("contractNo", "C-301", "issueBizNo", BIZ));
		assertEquals("900", first.get("resultCode"));
		assertEquals("01", first.get("issueDivisionCode"));
		// The purchase URL is the fixture server's address with the new issueReqNo as the query
		// value.
		assertEquals("http://127.0.0.1:" + hub.server.getPort() + "/purchase?issueReqNo=" + first.get("issueReqNo"), first.get("purchaseUrl"));
		assertEquals(first.get("issueReqNo"), open("C-301"));
		assertNotEquals(first.get("issueReqNo"), open("C-302"));
	}

	@Test
	public void issueReqNumberNewAndAddToAPaidRequest() throws Exception {
		// Division 01 opens a request that has no contract number.
		Map<String, String> created = m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "01"));
		assertEquals("900", created.get("resultCode"));
		assertEquals(BIZ, created.get("issueBizNo"));
		// 40,000,000 won of type 030 falls in the 30,000,001 to 50,000,000 bracket, so the tax is
		// 40,000, which is the totalIssueAmount reported for the added request below.
		hub.state().pay(created.get("issueReqNo"), "030", 40000000L, "테스트은행");

		// Division 02 adds to the request named by orgIssueReqNo; this works only because the
		// original is already paid, and unpaidRequestsAnswerNoUniqueIdAndCannotBeUsed shows the
		// 807 refusal otherwise.
		Map<String, String> added = m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "02", "orgIssueReqNo", created.get("issueReqNo")));
		assertEquals("900", added.get("resultCode"));
		assertEquals("02", added.get("issueDivisionCode"));
		assertEquals(created.get("issueReqNo"), added.get("orgIssueReqNo"));
		assertNotEquals(created.get("issueReqNo"), added.get("issueReqNo"));
		assertEquals("40000", added.get("totalIssueAmount"));
		assertTrue(added.get("purchaseUrl").endsWith(added.get("issueReqNo")));
	}

	@Test
	public void getIssueStateInfoOfAPaidContract() throws Exception {
		// 30,000,000 won is the top of the 20,000 bracket, hence the taxamount below.
		hub.state().pay(open("C-501"), "030", 30000000L, "테스트은행");
		Map<String, String> info = m.getIssueStateInfo(map("contractNo", "C-501", "orgBizDivCode", "0", "issueBizNo", BIZ));
		assertEquals("900", info.get("resultCode"));
		assertEquals("31", info.get("lastIssueStatusCode"));
		assertEquals("20000", info.get("taxamount"));
		assertTrue(info.get("uniqueId").length() > 0);
		// stampImage is a Base64 PNG; decoding and reading it shows it is a real image, and its
		// width must be 472 pixels.
		BufferedImage stamp = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(info.get("stampImage"))));
		assertEquals(472, stamp.getWidth());
	}

	@Test
	public void selectIssueStateOfAPaidRequest() throws Exception {
		String no = open("C-601");
		hub.state().pay(no, "030", 60000000L, "테스트은행");
		// 60,000,000 won falls in the 50,000,001 to 100,000,000 bracket, which gives the 70,000
		// checked as issueAmount.
		Map<String, String> state = m.selectIssueState(map("issueBizNo", BIZ, "issueReqNo", no));
		assertEquals("900", state.get("resultCode"));
		assertEquals("31", state.get("lastIssueStatusCode"));
		assertEquals("70000", state.get("issueAmount"));
		// issueDttm is reported as today's date in yyyyMMdd form.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), state.get("issueDttm"));
	}

	@Test
	public void selectIssueStateListWithSeveralNumbers() throws Exception {
		String paid = open("C-701"), unpaid = open("C-702");
		hub.state().pay(paid, "030", 20000000L, "테스트은행");
		List<Map<String, String>> params = new ArrayList<Map<String, String>>();
		// One paid, one unpaid and one unknown number go in; the unknown one is dropped, so two
		// states come back, in the order they were asked for.
		for (String no : new String[] { paid, unpaid, "R-NONE" }) {
			params.add(map("issueBizNo", BIZ, "issueReqNo", no));
		}
		List<Map<String, String>> states = m.selectIssueStateList(params);
		assertEquals(2, states.size());
		assertEquals(Arrays.asList(paid, "31", "20000"), Arrays.asList(states.get(0).get("issueReqNo"), states.get(0).get("lastIssueStatusCode"), states.get(0).get("taxamount")));
		assertEquals(Arrays.asList(unpaid, "29", BIZ), Arrays.asList(states.get(1).get("issueReqNo"), states.get(1).get("lastIssueStatusCode"), states.get(1).get("issueBizNo")));
		// An unpaid request carries no uniqueId.
		assertNull(states.get(1).get("uniqueId"));
	}

	@Test
	public void getIssueTaxAmountAtTheBracketEdges() throws Exception {
		// Each pair is a contract amount and its expected tax, taken at the top of a bracket and
		// one won above it: 10,000,000 gives 0 but 10,000,001 gives 20,000, and anything above
		// 1,000,000,000 gives 350,000.
		long[][] edges = { { 10000000L, 0 }, { 10000001L, 20000 }, { 30000000L, 20000 }, { 30000001L, 40000 }, { 50000000L, 40000 },
				{ 50000001L, 70000 }, { 100000000L, 70000 }, { 100000001L, 150000 }, { 1000000000L, 150000 }, { 1000000001L, 350000 } };
		for (long[] edge : edges) {
			Map<String, String> tax = m.getIssueTaxAmount(map("contractType", "030", "contractAmount", String.valueOf(edge[0])));
			assertEquals("900", tax.get("resultCode"));
			// The assertion message names the amount, so a failing row can be told apart.
			assertEquals(edge[0] + " won", String.valueOf(edge[1]), tax.get("taxAmount"));
		}
	}

	@Test
	public void getIssueCfrmPayListListsThePaymentsOfTheContract() throws Exception {
		// C-901 gets two payments, 20,000,000 on the original (tax 20,000) and 40,000,000 on an
		// added request (tax 40,000); C-902 stays unpaid and C-903 belongs to another contract, so
		// neither may show up in C-901's list.
		String first = open("C-901");
		hub.state().pay(first, "030", 20000000L, "테스트은행");
		String added = m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "02", "orgIssueReqNo", first)).get("issueReqNo");
		hub.state().pay(added, "030", 40000000L, "테스트카드");
		open("C-902");
		hub.state().pay(open("C-903"), "030", 90000000L, "테스트은행");

		Map<String, String> pays = m.getIssueCfrmPayList(map("contractNo", "C-901", "contractNoSeq", "1"));
		assertEquals("900", pays.get("resultCode"));
		// 20,000 + 40,000 = 60,000 across both requests of the contract.
		assertEquals("60000", pays.get("taxamount"));
		List<Map<String, String>> list = JsonUtil.toObject(pays.get("resultList"), List.class);
		assertEquals(Arrays.asList(first, "20000", "테스트은행"), Arrays.asList(list.get(0).get("issueReqNo"), list.get(0).get("paymentAmount"), list.get(0).get("paymentOrganName")));
		assertEquals(Arrays.asList(added, "40000", "테스트카드"), Arrays.asList(list.get(1).get("issueReqNo"), list.get(1).get("paymentAmount"), list.get(1).get("paymentOrganName")));
		// An opened but unpaid contract still answers, with an empty JSON list.
		assertEquals("[]", m.getIssueCfrmPayList(map("contractNo", "C-902", "contractNoSeq", "1")).get("resultList"));
	}

	@Test
	public void getSubIssueCfrmPayListListsTheSplitPurchasesOfTheContract() throws Exception {
		hub.state().pay(open("C-1001"), "030", 30000000L, "테스트은행");
		// car365UseIssueProc takes a business number, not a contract, and draws on that business's
		// paid request, here C-1001.
		m.car365UseIssueProc(map("businessNo", BIZ, "subSerialNo", "S1"));
		m.car365UseIssueProc(map("businessNo", BIZ, "subSerialNo", "S2"));

		// An empty subSerialNo lists every split purchase: two uses of 3,000 give 6,000 and a
		// count of 2 against the 20,000 tax, while naming S2 narrows the count to 1.
		Map<String, String> subs = m.getSubIssueCfrmPayList(map("contractNo", "C-1001", "contractNoSeq", "1", "subSerialNo", ""));
		assertEquals(Arrays.asList("900", "20000", "6000", "2"),
				Arrays.asList(subs.get("resultCode"), subs.get("taxamount"), subs.get("currentTotalAmount"), subs.get("currentTotalCount")));
		List<Map<String, String>> list = JsonUtil.toObject(subs.get("subPaymentResultList"), List.class);
		assertEquals(Arrays.asList("S1", "3000", "1"), Arrays.asList(list.get(0).get("subSerialNo"), list.get(0).get("subIssueAmount"), list.get(0).get("subIssueCount")));
		subs = m.getSubIssueCfrmPayList(map("contractNo", "C-1001", "contractNoSeq", "1", "subSerialNo", "S2"));
		assertEquals("1", subs.get("currentTotalCount"));
	}

	@Test
	public void getSubPurchaseResultListOfABusiness() throws Exception {
		hub.state().pay(open("C-1101"), "030", 30000000L, "테스트은행");
		m.car365UseIssueProc(map("businessNo", BIZ, "subSerialNo", "S1"));
		m.car365UseIssueProc(map("businessNo", BIZ, "subSerialNo", "S2"));

		// Filtering by S2 gives one entry naming the contract it was drawn from; without
		// subSerialNo both uses come back.
		Map<String, String> result = m.getSubPurchaseResultList(map("businessNo", BIZ, "subSerialNo", "S2"));
		assertEquals("900", result.get("resultCode"));
		List<Map<String, String>> list = JsonUtil.toObject(result.get("subPurchaseResultList"), List.class);
		assertEquals(1, list.size());
		assertEquals(Arrays.asList("S2", "3000", "C-1101"), Arrays.asList(list.get(0).get("subSerialNo"), list.get(0).get("subIssueAmount"), list.get(0).get("contractNo")));
		assertEquals(2, JsonUtil.toObject(m.getSubPurchaseResultList(map("businessNo", BIZ)).get("subPurchaseResultList"), List.class).size());
	}

	@Test
	public void car365UseIssueProcTakesFromTheRemainingAmountUntilNoneIsLeft() throws Exception {
		// 20,000,000 won gives a tax of 20,000; at 3,000 per use as in the tests above, six uses
		// take 18,000 and leave 2,000, too little for a seventh.
		hub.state().pay(open("C-1201"), "030", 20000000L, "테스트은행");
		for (int i = 1; i <= 6; i++) {
			assertEquals("900", m.car365UseIssueProc(map("businessNo", BIZ, "subSerialNo", "S" + i)).get("resCd"));
		}
		Map<String, String> refused = m.car365UseIssueProc(map("businessNo", BIZ, "subSerialNo", "S7"));
		// Refusals of this call use the resCd and resMsg keys, not resultCode.
		assertEquals(Arrays.asList("9", "예치금 조회중 오류가 발생했습니다."), Arrays.asList(refused.get("resCd"), refused.get("resMsg")));
		// The refused seventh use is not counted, so the total stays at six.
		assertEquals("6", m.getSubIssueCfrmPayList(map("contractNo", "C-1201", "contractNoSeq", "1")).get("currentTotalCount"));
	}

	@Test
	public void etsTaxRefundProcRefundsAPaidRequest() throws Exception {
		String no = open("C-1301");
		hub.state().pay(no, "030", 20000000L, "테스트은행");
		// After the refund the request's status becomes 33 and the contract's paid tax drops to 0;
		// refunding it again is refused with 804.
		Map<String, String> refund = m.etsTaxRefundProc(map("issueReqNo", no, "contractNo", "C-1301"));
		assertEquals(Arrays.asList("900", no), Arrays.asList(refund.get("resultCode"), refund.get("issueReqNo")));
		assertEquals("33", m.selectIssueState(map("issueBizNo", BIZ, "issueReqNo", no)).get("lastIssueStatusCode"));
		assertEquals("0", m.getIssueCfrmPayList(map("contractNo", "C-1301", "contractNoSeq", "1")).get("taxamount"));
		assertEquals("804", m.etsTaxRefundProc(map("issueReqNo", no, "contractNo", "C-1301")).get("resultCode"));
	}

	@Test
	public void changeContractNoMovesTheRequestToTheNewNumber() throws Exception {
		// The request is opened under notice number N-1401 and renamed before it is paid.
		String no = open("N-1401");
		Map<String, String> changed = m.changeContractNo(map("noticeNo", "N-1401", "contractNo", "C-1401"));
		assertEquals(Arrays.asList("900", "N-1401", "C-1401"), Arrays.asList(changed.get("resultCode"), changed.get("noticeNo"), changed.get("contractNo")));
		// Payment is recorded by issueReqNo after the rename, so the paid request is found under
		// C-1401 and the old number answers 801.
		hub.state().pay(no, "030", 20000000L, "테스트은행");
		Map<String, String> info = m.getIssueStateInfo(map("contractNo", "C-1401", "orgBizDivCode", "0", "issueBizNo", BIZ));
		assertEquals(Arrays.asList("900", "C-1401", "31"), Arrays.asList(info.get("resultCode"), info.get("contractNo"), info.get("lastIssueStatusCode")));
		assertEquals("801", m.getIssueStateInfo(map("contractNo", "N-1401", "orgBizDivCode", "0", "issueBizNo", BIZ)).get("resultCode"));
	}

	@Test
	public void unpaidRequestsAnswerNoUniqueIdAndCannotBeUsed() throws Exception {
		String no = open("C-1501");
		// In status 29 the answer carries neither uniqueId nor stampImage.
		Map<String, String> info = m.getIssueStateInfo(map("contractNo", "C-1501", "orgBizDivCode", "0", "issueBizNo", BIZ));
		assertEquals(Arrays.asList("900", "29"), Arrays.asList(info.get("resultCode"), info.get("lastIssueStatusCode")));
		assertNull(info.get("uniqueId"));
		assertNull(info.get("stampImage"));
		// An unpaid original blocks an added request (807, message naming the original), a refund
		// (803) and a Car365 use (801, as this business has no paid request in this test).
		Map<String, String> added = m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "02", "orgIssueReqNo", no));
		assertEquals(Arrays.asList("807", "원 발급신청번호[" + no + "] 발급이 진행중입니다."), Arrays.asList(added.get("resultCode"), added.get("resultMessage")));
		assertEquals("803", m.etsTaxRefundProc(map("issueReqNo", no, "contractNo", "C-1501")).get("resultCode"));
		assertEquals("801", m.car365UseIssueProc(map("businessNo", BIZ, "subSerialNo", "S1")).get("resCd"));
	}

	@Test
	public void unknownRequestsAreRefused() throws Exception {
		// An unknown number answers 801 with its message rather than throwing.
		Map<String, String> state = m.selectIssueState(map("issueBizNo", BIZ, "issueReqNo", "R-NONE"));
		assertEquals(Arrays.asList("801", "구매요청 정보가 없습니다."), Arrays.asList(state.get("resultCode"), state.get("resultMessage")));
		assertEquals("801", m.getIssueStateInfo(map("contractNo", "C-NONE", "orgBizDivCode", "0", "issueBizNo", BIZ)).get("resultCode"));
		// Adding to an unknown original answers 806, not 801.
		assertEquals("806", m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "02", "orgIssueReqNo", "R-NONE")).get("resultCode"));
		assertEquals("801", m.etsTaxRefundProc(map("issueReqNo", "R-NONE", "contractNo", "C-NONE")).get("resultCode"));
		assertEquals("801", m.changeContractNo(map("noticeNo", "N-NONE", "contractNo", "C-NONE")).get("resultCode"));
		Map<String, String> pays = m.getIssueCfrmPayList(map("contractNo", "C-NONE", "contractNoSeq", "1"));
		assertEquals(Arrays.asList("801", "[]"), Arrays.asList(pays.get("resultCode"), pays.get("resultList")));
		assertEquals("801", m.getSubPurchaseResultList(map("businessNo", "9999999999")).get("resultCode"));
		// A request opened under another business number is not found when asked for with BIZ.
		String other = m.getIssueReqNumber(map("contractNo", "C-1601", "issueBizNo", "1112233333")).get("issueReqNo");
		assertEquals("801", m.selectIssueState(map("issueBizNo", BIZ, "issueReqNo", other)).get("resultCode"));
	}

	@Test
	public void missingRequiredParameterEndsInValidationException() throws Exception {
		// Each call leaves out one required field; assertInvalid expects the ValidationException
		// message to name it.
		assertInvalid("contractNoSeq", () -> m.getIssueCfrmPayList(map("contractNo", "C-1701")));
		assertInvalid("contractAmount", () -> m.getIssueTaxAmount(map("contractType", "030")));
		assertInvalid("issueReqNo", () -> m.selectIssueStateList(Arrays.asList(map("issueBizNo", BIZ))));
		assertInvalid("issueDivisionCode", () -> m.issueReqNumber(map("issueBizNo", BIZ)));
		try {
			// issueReqNumber accepts only divisions 01 and 02; 03 gets its own validation message.
			m.issueReqNumber(map("issueBizNo", BIZ, "issueDivisionCode", "03"));
			fail("issueDivisionCode 03");
		} catch (ValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("issueDivisionCode 항목은 01, 02"));
		}
	}

	@Test
	public void anUnreachableHubEndsInTheConnectionError() throws Exception {
		// Binding port 0 takes a free port from the OS; closing it at once leaves an address with
		// no listener.
		ServerSocket socket = new ServerSocket(0);
		String closed = "127.0.0.1:" + socket.getLocalPort();
		socket.close();
		EtsHubManager http = hub.manager("hub.server.url", "http://" + closed);
		EtsHubManager https = hub.manager("hub.server.url", "https://" + closed);
		// Both the http and the https URL must end in a ConnectException whose message names host
		// and port, each through a different call.
		for (Callable<?> call : Arrays.<Callable<?>>asList(() -> http.car365UseIssueProc(map("businessNo", BIZ, "subSerialNo", "S1")),
				() -> https.getIssueStateInfo(map("contractNo", "C-1801", "orgBizDivCode", "0", "issueBizNo", BIZ)))) {
			try {
				call.call();
				fail("unreachable hub");
			} catch (ConnectException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(closed));
			}
		}
	}

	/**
	 * Callable lets the lambdas throw checked exceptions; the AssertionError from fail is not a
	 * ValidationException, so it is not caught here.
	 */
	private static void assertInvalid(String field, Callable<?> call) throws Exception {
		try {
			call.call();
			fail(field);
		} catch (ValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(field + " 항목은 필수로"));
		}
	}

	/** 결제요청(29) 상태의 발행요청번호 */
	private String open(String contractNo) throws Exception {
		// Because getIssueReqNumber returns the same open request for a contract, calling this
		// twice with one contract gives the same number.
		return m.getIssueReqNumber(map("contractNo", contractNo, "issueBizNo", BIZ)).get("issueReqNo");
	}

}
