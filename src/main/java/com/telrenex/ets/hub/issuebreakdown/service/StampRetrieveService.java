/*
 * Sends issue-history and payment or purchase inquiries to the hub server and turns the replies
 * into lists or flat string maps. Each public method builds a BodyVO around the caller's map,
 * sends it through a new SendDataController, and then reads the reply from that same controller.
 * Three methods pick the QA hub URL instead of the main one when the request's issueBizNo matches
 * an entry in the configured comma-separated QA business-number list. The only state shared across
 * calls is the EtsConstants given to the constructor.
 */
package com.telrenex.ets.hub.issuebreakdown.service;

import com.google.common.base.CharMatcher;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.exception.ValidationException;
import com.telrenex.ets.hub.inf.controller.SendDataController;
import com.telrenex.ets.hub.inf.model.BodyVO;
import com.telrenex.ets.hub.inf.model.EtsVO;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ProtocolException;

/**
 * Keeps no per-request state, so one instance can serve repeated calls; each call makes its own
 * controller.
 */
public class StampRetrieveService {
    /**
     * Supplies the hub and QA URLs, the QA business-number list and the toolkit numbers that each
     * request uses.
     */
    private EtsConstants etsConstants = null;

    /**
     * Every method reads this object, so a null here fails on the first use, not at construction.
     */
    public StampRetrieveService(EtsConstants etsConstants) {
        this.etsConstants = etsConstants;
    }
    
    /**
     * 발행내역조회 서비스
     * @param stampRetrieveVO
     * @return
     * @throws IOException 
     * @throws EtsConfigurationException 
     * @throws ValidationException 
     * @throws URISyntaxException 
     * @throws ProtocolException 
     * @throws KeyManagementException 
     * @throws KeyStoreException 
     * @throws NoSuchAlgorithmException 
     */
    public List<Map> issueListInquiry(String bizNum, String uniqueId, Map stampRetrieveVO) 
    		throws IOException, EtsConfigurationException, ValidationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        
        EtsVO rtnEts = new EtsVO();
        

        // Writes the configured toolkit numbers into the caller's map, overwriting any values the
        // caller supplied, so the caller sees these keys afterwards.
        stampRetrieveVO.put("infToolMngNo", etsConstants.etsInfToolMngNo);
        stampRetrieveVO.put("toolBusinessNo", etsConstants.etsClientBusinessNo);

        // Because the value was just copied from configuration, this check really tests the
        // configuration: an empty or missing toolkit number stops the call before anything is
        // sent.
        if (Strings.isNullOrEmpty((String)Optional.fromNullable(stampRetrieveVO.get("infToolMngNo")).or(""))) {
            throw new ValidationException("[발급내역조회] 툴킷 관리번호가 설정되어 있지 않습니다.");
        }
        
        // 발행내역 조회 요청
        SendDataController sendCntr = new SendDataController(etsConstants);
        BodyVO bodyVO =  new BodyVO();
        bodyVO.setStampRetrieveVO(stampRetrieveVO);
        // The send has to happen before getResultEtsVO, because the reply is read from this
        // controller's state after the send.
        sendCntr.sendMsg(EtsConstants.STAMP_ISSUE_BREAKDOWN, etsConstants.etsHubServerUrl +EtsConstants.ISSUE_LIST_INQUIRY_URL, bodyVO);
        
        rtnEts = sendCntr.getResultEtsVO();

        // Returns the breakdown list from the reply body as it stands, so an empty list from the
        // server reaches the caller unchanged.
        return rtnEts.getBody().getIssueBreakDownList();
    }
    
    /**
     * 발급확인 결제정보 조회
     * @param paramMap
     * @return
     * @throws IOException 
     * @throws EtsConfigurationException 
     * @throws URISyntaxException 
     * @throws ProtocolException 
     * @throws KeyManagementException 
     * @throws KeyStoreException 
     * @throws NoSuchAlgorithmException 
     */
    public Map<String, String> getIssueCfrmPayList(Map<String, String> paramMap) 
        throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        EtsVO rtnEts = null;
        // A HashMap, so the copied request fields below may hold null values when the caller's map
        // lacks those keys.
        Map<String, String> resultMap = new HashMap<String, String>();

        try {
            SendDataController sendCntr = new SendDataController(etsConstants);
            BodyVO bodyVO =  new BodyVO();
            bodyVO.setPaymentResultVO(paramMap);
            
            
            // 테스트 서버가 별도로 설정된 경우
            if (!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())) {
                // 테스트 서버 전송
                String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");

                // The list is trimmed as a whole and each entry is trimmed again, so " 111, 222 "
                // gives entries "111" and "222", and issueBizNo "222" goes to the QA URL; a
                // missing issueBizNo compares as "" and matches only an empty entry such as the
                // middle of "111,,222".
                boolean qaTestSend = false;
                for(String bizNo: testBizNos) {
                    if (Objects.equal(Strings.nullToEmpty(paramMap.get("issueBizNo")),
                            CharMatcher.WHITESPACE.trimFrom(bizNo))) {
                        qaTestSend = true;
                        break;
                    }
                }
                
                if (qaTestSend) {
                    sendCntr.sendMsg(EtsConstants.IDENTIFY_CONFIRMATION_INQUIRY_CODE, etsConstants.etsQaTestHubServerUrl +EtsConstants.IDENTIFY_CONFIRMATION_INQUIRY_URL, bodyVO);
                } else {
                    sendCntr.sendMsg(EtsConstants.IDENTIFY_CONFIRMATION_INQUIRY_CODE, etsConstants.etsHubServerUrl +EtsConstants.IDENTIFY_CONFIRMATION_INQUIRY_URL, bodyVO);
                }
            } else {
                sendCntr.sendMsg(EtsConstants.IDENTIFY_CONFIRMATION_INQUIRY_CODE, etsConstants.etsHubServerUrl +EtsConstants.IDENTIFY_CONFIRMATION_INQUIRY_URL, bodyVO);
            }            
            // Read after sendMsg, like every method here; the response code and message are copied
            // whatever branch handled the body.
            rtnEts = sendCntr.getResultEtsVO();
            
            // 결제 처리 건별 리스트 체크
            if (rtnEts.getBody() != null && rtnEts.getBody().getPaymentResultVO() != null) {
                // Two cases differ here: with a payment body, a missing taxamount becomes "0";
                // with no body, it becomes "", so callers can tell an empty reply from a zero tax.
                resultMap.put("taxamount", (String) Optional.fromNullable(rtnEts.getBody().getPaymentResultVO().get("taxamount")).or("0"));    
            } else {
                resultMap.put("taxamount", ""); 
            }
            
            resultMap.put("resultCode", rtnEts.getResCd());    
            resultMap.put("resultMessage", rtnEts.getResMsg());
            // The result list is flattened with toString, so callers get its text form, not a
            // structured list; it is "" when the body or the list is absent.
            if (rtnEts.getBody() != null && rtnEts.getBody().getPaymentResultVO() != null && rtnEts.getBody().getPaymentResultVO().get("resultList") != null) {
                resultMap.put("resultList", rtnEts.getBody().getPaymentResultVO().get("resultList").toString());
            } else {
                resultMap.put("resultList", "");
            }
            
       
        } finally {
            // Inside finally, so these request keys are written to the map even when the send
            // throws; toolBusinessNo is stored under the name infToolBizNo.
            resultMap.put("infToolMngNo", paramMap.get("infToolMngNo"));
            resultMap.put("infToolBizNo", paramMap.get("toolBusinessNo"));
            resultMap.put("contractNo", paramMap.get("contractNo"));
            resultMap.put("contractNoSeq", paramMap.get("contractNoSeq"));
            // Only this echoed key is turned from null into "", so it is never null, while the
            // others can be.
            resultMap.put("orgBizDivCode", Strings.nullToEmpty(paramMap.get("organBizDivisionCode")));
        }
        
        return resultMap;
    }
    
    /**
     * 부속서 발행정보 결제 조회
     * @param paramMap
     * @return
     * @throws IOException 
     * @throws EtsConfigurationException 
     * @throws URISyntaxException 
     * @throws ProtocolException 
     * @throws KeyManagementException 
     * @throws KeyStoreException 
     * @throws NoSuchAlgorithmException 
     */
    public Map<String, String> getSubIssueCfrmPayList(Map<String, String> paramMap)
        throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        EtsVO rtnEts = null;
        Map<String, String> resultMap = new HashMap<String, String>();
        
        try {
            SendDataController sendCntr = new SendDataController(etsConstants);
            BodyVO bodyVO =  new BodyVO();
            // Same flow as the payment inquiry, but it uses the sub-payment body and the
            // sub-payment code and URL.
            bodyVO.setSubPaymentResultVO(paramMap);
            
            // 테스트 서버가 별도로 설정된 경우
            if (!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())) {
                // 테스트 서버 전송
                String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");

                // The QA match works exactly as in getIssueCfrmPayList: entries are
                // whitespace-trimmed and compared with issueBizNo, and a missing issueBizNo is
                // treated as "".
                boolean qaTestSend = false;
                for(String bizNo: testBizNos) {
                    if (Objects.equal(Strings.nullToEmpty(paramMap.get("issueBizNo")),
                            CharMatcher.WHITESPACE.trimFrom(bizNo))) {
                        qaTestSend = true;
                        break;
                    }
                }
                
                if (qaTestSend) {
                    sendCntr.sendMsg(EtsConstants.CAR_IDENTIFY_CONFIRMATION_INQUIRY_CODE, etsConstants.etsQaTestHubServerUrl +EtsConstants.CAR_IDENTIFY_CONFIRMATION_INQUIRY_URL, bodyVO);
                } else {
                    sendCntr.sendMsg(EtsConstants.CAR_IDENTIFY_CONFIRMATION_INQUIRY_CODE, etsConstants.etsHubServerUrl +EtsConstants.CAR_IDENTIFY_CONFIRMATION_INQUIRY_URL, bodyVO);
                }
            } else {
                sendCntr.sendMsg(EtsConstants.CAR_IDENTIFY_CONFIRMATION_INQUIRY_CODE, etsConstants.etsHubServerUrl +EtsConstants.CAR_IDENTIFY_CONFIRMATION_INQUIRY_URL, bodyVO);
            }            
            rtnEts = sendCntr.getResultEtsVO();
            
            // 결제 처리 건별 리스트 체크
            if (rtnEts.getBody() != null && rtnEts.getBody().getSubPaymentResultVO() != null) {
                // With a body present, each of these three values defaults to "0" when missing;
                // for example, a reply with only taxamount "1000" gives "1000", "0", "0".
                resultMap.put("taxamount", (String) Optional.fromNullable(rtnEts.getBody().getSubPaymentResultVO().get("taxamount")).or("0"));   
                resultMap.put("currentTotalAmount", (String) Optional.fromNullable(rtnEts.getBody().getSubPaymentResultVO().get("currentTotalAmount")).or("0"));  
                resultMap.put("currentTotalCount", (String) Optional.fromNullable(rtnEts.getBody().getSubPaymentResultVO().get("currentTotalCount")).or("0")); 
            } else {
                // With no sub-payment body, all three keys are present but empty, never "0".
                resultMap.put("taxamount", "");   
                resultMap.put("currentTotalAmount", "");  
                resultMap.put("currentTotalCount", "");
            }
            
            resultMap.put("resultCode", rtnEts.getResCd());    
            resultMap.put("resultMessage", rtnEts.getResMsg());

            // The list is stored under subPaymentResultList here, not resultList, so callers of
            // the two payment inquiries read different keys.
            if (rtnEts.getBody() != null && rtnEts.getBody().getSubPaymentResultVO() != null && rtnEts.getBody().getSubPaymentResultVO().get("resultList") != null) {
                resultMap.put("subPaymentResultList", rtnEts.getBody().getSubPaymentResultVO().get("resultList").toString());
            } else {
                resultMap.put("subPaymentResultList", "");
            }
      
        } finally {
            resultMap.put("infToolMngNo", paramMap.get("infToolMngNo"));
            resultMap.put("infToolBizNo", paramMap.get("toolBusinessNo"));
            resultMap.put("contractNo", paramMap.get("contractNo"));
            resultMap.put("contractNoSeq", paramMap.get("contractNoSeq"));
            resultMap.put("orgBizDivCode", Strings.nullToEmpty(paramMap.get("organBizDivisionCode")));
        }
        
        return resultMap;
    }
    
    /**
     * 부속서 구매결과 조회
     * @param paramMap
     */
    public Map<String, String> getSubPurchaseResultList(Map<String, String> paramMap) 
        throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // Unlike the two payment inquiries, this echoes back only the toolkit numbers, not the
        // contract or organisation fields.
        EtsVO rtnEts = null;
        Map<String, String> resultMap = new HashMap<String, String>();
        
        try {
            SendDataController sendCntr = new SendDataController(etsConstants);
            BodyVO bodyVO =  new BodyVO();
            // The caller's map becomes the purchase-result body, which goes to the CAR365 inquiry
            // code and URL.
            bodyVO.setSubPurchaseResultVO(paramMap);

            // 테스트 서버가 별도로 설정된 경우
            if (!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())) {
                // 테스트 서버 전송
                String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");

                // Same QA routing as the other inquiries: a match sends to the QA hub URL, and
                // every other case, including an empty QA list, goes to the main hub.
                boolean qaTestSend = false;
                for(String bizNo: testBizNos) {
                    if (Objects.equal(Strings.nullToEmpty(paramMap.get("issueBizNo")),
                            CharMatcher.WHITESPACE.trimFrom(bizNo))) {
                        qaTestSend = true;
                        break;
                    }
                }
                
                if (qaTestSend) {
                    sendCntr.sendMsg(EtsConstants.CAR365_IDENTIFY_CONFIRMATION_INQUIRY_CODE, etsConstants.etsQaTestHubServerUrl +EtsConstants.CAR365_IDENTIFY_CONFIRMATION_INQUIRY_URL, bodyVO);
                } else {
                    sendCntr.sendMsg(EtsConstants.CAR365_IDENTIFY_CONFIRMATION_INQUIRY_CODE, etsConstants.etsHubServerUrl +EtsConstants.CAR365_IDENTIFY_CONFIRMATION_INQUIRY_URL, bodyVO);
                }
            } else {
                sendCntr.sendMsg(EtsConstants.CAR365_IDENTIFY_CONFIRMATION_INQUIRY_CODE, etsConstants.etsHubServerUrl +EtsConstants.CAR365_IDENTIFY_CONFIRMATION_INQUIRY_URL, bodyVO);
            }            
            rtnEts = sendCntr.getResultEtsVO();
            
            // 구매 처리 결과 체크
            if (rtnEts.getBody() != null && rtnEts.getBody().getSubPurchaseResultVO() != null) {
                // There is no else branch, so with no purchase body these two keys are simply
                // absent (get returns null), while a body lacking them gives "0".
                resultMap.put("subSerialNo", (String) Optional.fromNullable(rtnEts.getBody().getSubPurchaseResultVO().get("subSerialNo")).or("0"));    
                resultMap.put("businessNo", (String) Optional.fromNullable(rtnEts.getBody().getSubPurchaseResultVO().get("businessNo")).or("0"));     
            }
            
            resultMap.put("resultCode", rtnEts.getResCd());    
            resultMap.put("resultMessage", rtnEts.getResMsg());
            
            // The list is flattened to text under subPurchaseResultList, or "" when there is no
            // body or no list.
            if (rtnEts.getBody() != null && rtnEts.getBody().getSubPurchaseResultVO() != null && rtnEts.getBody().getSubPurchaseResultVO().get("resultList") != null) {
                resultMap.put("subPurchaseResultList", rtnEts.getBody().getSubPurchaseResultVO().get("resultList").toString());
            } else {
                resultMap.put("subPurchaseResultList", "");
            }
            
        } finally {
            // In finally, so the toolkit numbers are set even if the send throws; toolBusinessNo
            // is stored as infToolBizNo, as in the other inquiries.
            resultMap.put("infToolMngNo", paramMap.get("infToolMngNo"));
            resultMap.put("infToolBizNo", paramMap.get("toolBusinessNo"));
        }
        
        return resultMap;
    }
   
}
