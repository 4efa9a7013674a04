/*
 * Sends settlement requests to a hub server through SendDataController and returns the settlement
 * map from the reply. getTimestampIssueAmount asks for a price and sends to a QA test hub when the
 * business number is in a configured comma-separated list. timestampIssueAmountVerification adds
 * tool identifiers from configuration and asks for verification. On failure, both methods write
 * the result code and message into the caller's map and return that map instead.
 */
package com.telrenex.ets.hub.settlement.service;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsCodeConstants;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.inf.controller.SendDataController;
import com.telrenex.ets.hub.inf.model.BodyVO;
import com.telrenex.ets.hub.inf.model.EtsVO;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.ProtocolException;

public class SettlementService {

	//etsConstants 클래스 로딩
	private EtsConstants etsConstants = null;

	public SettlementService(EtsConstants etsConstants) {
		this.etsConstants = etsConstants;
	}

	/**
	 * 과금정보 조회
	 * 
	 * @param settlementVO
	 * @return Map<String,String>
	 * @throws IOException 
	 * @throws EtsConfigurationException 
	 * @throws URISyntaxException 
	 * @throws ProtocolException 
	 * @throws KeyManagementException 
	 * @throws KeyStoreException 
	 * @throws NoSuchAlgorithmException 
	 */
	public Map<String, String> getTimestampIssueAmount(Map<String, String> settlementVO)
			throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		EtsVO rtnEts = null;

		// A new controller is created per call. It holds the reply, so getResultEtsVO is valid
		// only after sendMsg.
		SendDataController sendCntr = new SendDataController(etsConstants);
		BodyVO bodyVO = new BodyVO();
		bodyVO.setSettlementVO(settlementVO);

		// A blank or unset list sends every request to the regular hub. For a list "111, 222",
		// entries are split on commas and trimmed, so a businessNo of "222" goes to the QA hub
		// URL.
		if(!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim()) ) {
			String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");

			boolean qaTestSend = false;
			for(String bizNo : testBizNos) {
				if(Objects.equal(Strings.nullToEmpty(settlementVO.get("businessNo")), bizNo.trim())) {
					qaTestSend = true;
					break;
				}
			}

			if(qaTestSend) {
				sendCntr.sendMsg(EtsConstants.STAMP_PRICE_REQ, etsConstants.etsQaTestHubServerUrl + EtsConstants.STAMP_PRICE_REQ_URL, bodyVO);
			}else {
				sendCntr.sendMsg(EtsConstants.STAMP_PRICE_REQ, etsConstants.etsHubServerUrl + EtsConstants.STAMP_PRICE_REQ_URL, bodyVO);
			}
		}else {
			sendCntr.sendMsg(EtsConstants.STAMP_PRICE_REQ, etsConstants.etsHubServerUrl + EtsConstants.STAMP_PRICE_REQ_URL, bodyVO);
		}
		rtnEts = sendCntr.getResultEtsVO();
		// A response code other than the success code replaces the reply body with one built from
		// the request map plus issueServerResultCode and issueServerResultResponseContents. On
		// success, the hub's own settlement map is returned.
		if (!Objects.equal(rtnEts.getResCd(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString())) {
			settlementVO.put("issueServerResultCode", rtnEts.getResCd());
			settlementVO.put("issueServerResultResponseContents", rtnEts.getResMsg());
			bodyVO.setSettlementVO(settlementVO);
			rtnEts.setBody(bodyVO);
		}
		return rtnEts.getBody().getSettlementVO();
	}

	/**
	 * 구간사용료 검증
	 * 
	 * @param settlementVO
	 * @return Map
	 * @throws IOException 
	 * @throws EtsConfigurationException 
	 * @throws URISyntaxException 
	 * @throws ProtocolException 
	 * @throws KeyManagementException 
	 * @throws KeyStoreException 
	 * @throws NoSuchAlgorithmException 
	 */
	public Map timestampIssueAmountVerification(Map<String, String> settlementVO)
			throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		EtsVO rtnEts = null;
		// These configured identifiers overwrite any values the caller put under the same keys,
		// and the caller's map is changed in place.
		settlementVO.put("infToolMngNo", etsConstants.etsInfToolMngNo);
		settlementVO.put("toolBusinessNo", etsConstants.etsClientBusinessNo);

		SendDataController sendCntr = new SendDataController(etsConstants);
		BodyVO bodyVO = new BodyVO();

		bodyVO.setSettlementVO(settlementVO);
		// This request always goes to the regular hub URL; the QA list is not consulted here.
		sendCntr.sendMsg(EtsConstants.STAMP_PRICE_VERIFICATION,
				etsConstants.etsHubServerUrl + EtsConstants.STAMP_PRICE_VERIFICATION_URL, bodyVO);
		rtnEts = sendCntr.getResultEtsVO();

		// Here the fallback depends on a missing body or settlement map, not on the response code.
		// A failed reply that still carries a settlement map therefore returns the hub's map
		// unchanged.
		if(rtnEts.getBody() == null || rtnEts.getBody().getSettlementVO() == null) {
			settlementVO.put("issueServerResultCode", rtnEts.getResCd());
			settlementVO.put("issueServerResultResponseContents", rtnEts.getResMsg());
			bodyVO.setSettlementVO(settlementVO);
			rtnEts.setBody(bodyVO);
		}

		return rtnEts.getBody().getSettlementVO();
	}
}
