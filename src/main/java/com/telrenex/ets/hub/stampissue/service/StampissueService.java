/*
 * Sends stamp-issue requests to a remote hub and returns the hub's answer with the hub's result
 * code and message stamped onto it. Every public method follows the same path. It optionally fills
 * the tool identifiers from configuration, wraps the request in a BodyVO, and posts it through a
 * new SendDataController to a URL made of a server base plus a path constant. It then reads the
 * reply from that controller. Several methods pick the QA test hub instead of the main hub when
 * the request's business number appears in a configured comma-separated list. When the reply
 * carries no usable body, the caller's own request object is returned, carrying the result code
 * and message.
 */
package com.telrenex.ets.hub.stampissue.service;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.JsonUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.exception.EtsProcessingException;
import com.telrenex.ets.hub.inf.controller.SendDataController;
import com.telrenex.ets.hub.inf.model.BodyVO;
import com.telrenex.ets.hub.inf.model.EtsVO;
import com.telrenex.ets.hub.inf.model.StampIssueCmmVO;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.apache.http.ProtocolException;

/**
 * 발급관련 서비스
 */
public class StampissueService {

    /**
     * Configuration source shared by every method: it supplies the hub base URLs, the QA
     * business-number list and the tool identifiers. It is set only by the constructor.
     */
    private EtsConstants etsConstants = null;

    /**
     * 생성자
     */
    public StampissueService(EtsConstants etsConstants) {
        this.etsConstants = etsConstants;
    }


    /**
     * <PRE>
     *     1. 설명 : 발급번호 최종수신 일련번호 조회
     * </PRE>
     *
     * @param : StampIssueCmmVO stampIssueCmmVO
     * @return : StampIssueCmmVO
     */
    public StampIssueCmmVO selectIssueReqNumber(StampIssueCmmVO stampIssueCmmVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, EtsConfigurationException {
        // Stays null until the controller has sent the message. It is then replaced by the
        // controller's result.
        EtsVO rtnEts = null;
        // The tool identifiers come from configuration and overwrite any values the caller set on
        // the request.
        stampIssueCmmVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
        stampIssueCmmVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);
        // The check runs after the assignment above, so it rejects an empty configured tool
        // management number, not a caller value. Nothing is sent in that case.
        if (Strings.isNullOrEmpty(stampIssueCmmVO.getInfToolMngNo())) {
            throw new EtsConfigurationException("툴킷 관리 번호가 설정되어 있지 않습니다.");
        }
        // A fresh controller per call, so no result from an earlier request can leak into this
        // one.
        SendDataController sendCntr = new SendDataController(etsConstants);
        BodyVO bodyVO = new BodyVO();
        bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
        // The message type and full URL go to the controller. The reply must be read afterwards
        // from the same controller through getResultEtsVO.
        sendCntr.sendMsg(EtsConstants.ISSUE_REQ_NUMBER, etsConstants.etsHubServerUrl + EtsConstants.ISSUE_REQ_NUMBER_URL, bodyVO);
        rtnEts = sendCntr.getResultEtsVO();
        // When the hub returns no body or no issue VO, the caller's request object becomes the
        // reply body. The caller therefore always gets an object carrying the result code and
        // message.
        if (rtnEts.getBody() == null || rtnEts.getBody().getStampIssueCmmVO() == null) {
            stampIssueCmmVO.setIssueServerResultCode(rtnEts.getResCd());
            stampIssueCmmVO.setIssueServerResultResponseContents(rtnEts.getResMsg());
            bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
            rtnEts.setBody(bodyVO);
        } else {
            // On a normal reply, the envelope's result code and message are copied into the hub's
            // own VO. That VO, not the caller's argument, is returned.
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultCode(rtnEts.getResCd());
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultResponseContents(rtnEts.getResMsg());
        }
        return rtnEts.getBody().getStampIssueCmmVO();
    }


    /**
     * <PRE>
     *     1. 설명 : 발급요청번호 조회 (QA 테스트 사업자번호는 QA 허브로 전송)
     * </PRE>
     *
     * @param : StampIssueCmmVO stampIssueCmmVO
     * @return : StampIssueCmmVO
     */
    public StampIssueCmmVO getIssueReqNumber(StampIssueCmmVO stampIssueCmmVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // Unlike most methods here, this one sends the request as received, without filling the
        // tool identifiers from configuration.
        EtsVO rtnEts = null;
        SendDataController sendCntr = new SendDataController(etsConstants);
        BodyVO bodyVO = new BodyVO();
        bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
        if (!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())) {
            // Example: the setting " 1111111111, 2222222222 " is trimmed and split into
            // "1111111111" and " 2222222222". Each entry is trimmed again before comparison, so
            // business number 2222222222 is routed to the QA hub.
            String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
            boolean qaTestSend = false;
            for (String bizNo : testBizNos) {
                // Objects.equal treats null safely, so a request with no business number matches
                // no entry and goes to the main hub.
                if (Objects.equal(stampIssueCmmVO.getBusinessNo(), bizNo.trim())) {
                    qaTestSend = true;
                    break;
                }
            }
            if (qaTestSend) {
                // Only the base URL differs between the QA and main branches. The message type and
                // path constant are the same.
                sendCntr.sendMsg(EtsConstants.ISSUE_REQ_NUMBER, etsConstants.etsQaTestHubServerUrl + EtsConstants.ISSUE_REQ_NUMBER_INGR_URL, bodyVO);
            } else {
                sendCntr.sendMsg(EtsConstants.ISSUE_REQ_NUMBER, etsConstants.etsHubServerUrl + EtsConstants.ISSUE_REQ_NUMBER_INGR_URL, bodyVO);
            }
        } else {
            sendCntr.sendMsg(EtsConstants.ISSUE_REQ_NUMBER, etsConstants.etsHubServerUrl + EtsConstants.ISSUE_REQ_NUMBER_INGR_URL, bodyVO);
        }
        rtnEts = sendCntr.getResultEtsVO();
        // Same fallback as the other methods: a missing body or VO means the request object is
        // returned, carrying the result code and message.
        if (rtnEts.getBody() == null || rtnEts.getBody().getStampIssueCmmVO() == null) {
            stampIssueCmmVO.setIssueServerResultCode(rtnEts.getResCd());
            stampIssueCmmVO.setIssueServerResultResponseContents(rtnEts.getResMsg());
            bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
            rtnEts.setBody(bodyVO);
        } else {
            String purchaseUrl = "";
            // A purchase URL is written back only when the reply actually contains a non-empty
            // one. Otherwise the field is left as the hub returned it.
            if (!Strings.isNullOrEmpty(Strings.nullToEmpty(rtnEts.getBody().getStampIssueCmmVO().getPurchaseUrl()))) {
                purchaseUrl = Strings.nullToEmpty(rtnEts.getBody().getStampIssueCmmVO().getPurchaseUrl());
                rtnEts.getBody().getStampIssueCmmVO().setPurchaseUrl(purchaseUrl);
            }
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultCode(rtnEts.getResCd());
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultResponseContents(rtnEts.getResMsg());
        }
        return rtnEts.getBody().getStampIssueCmmVO();
    }


    /**
     * <PRE>
     *     1. 설명 : 발급상태 정보 조회 (QA 테스트 사업자번호는 QA 허브로 전송)
     * </PRE>
     *
     * @param : StampIssueCmmVO stampIssueCmmVO
     * @return : StampIssueCmmVO
     */
    public StampIssueCmmVO getIssueStateInfo(StampIssueCmmVO stampIssueCmmVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        EtsVO rtnEts = null;
        // Tool identifiers come from configuration before sending, as in selectIssueReqNumber, but
        // no emptiness check follows here.
        stampIssueCmmVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
        stampIssueCmmVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);

        SendDataController sendCntr = new SendDataController(etsConstants);
        BodyVO bodyVO = new BodyVO();
        bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
        if (!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())) {
            String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
            boolean qaTestSend = false;
            for (String bizNo : testBizNos) {
                // The business number is converted with nullToEmpty before comparison, so a null
                // number is compared as an empty string.
                if (Objects.equal(Strings.nullToEmpty(stampIssueCmmVO.getBusinessNo()), bizNo.trim())) {
                    qaTestSend = true;
                    break;
                }
            }
            if (qaTestSend) {
                // The state-information request uses the ISSUE_STAT_CODE message type. The QA or
                // main base URL is combined with the state-inquiry path.
                sendCntr.sendMsg(EtsConstants.ISSUE_STAT_CODE, etsConstants.etsQaTestHubServerUrl + EtsConstants.ISSUE_STATE_INFO_INQUIRY_URL, bodyVO);
            } else {
                sendCntr.sendMsg(EtsConstants.ISSUE_STAT_CODE, etsConstants.etsHubServerUrl + EtsConstants.ISSUE_STATE_INFO_INQUIRY_URL, bodyVO);
            }
        } else {
            sendCntr.sendMsg(EtsConstants.ISSUE_STAT_CODE, etsConstants.etsHubServerUrl + EtsConstants.ISSUE_STATE_INFO_INQUIRY_URL, bodyVO);
        }
        rtnEts = sendCntr.getResultEtsVO();
        // A missing body or issue VO in the reply makes the caller's request object the returned
        // value, with result code and message attached.
        if (rtnEts.getBody() == null || rtnEts.getBody().getStampIssueCmmVO() == null) {
            stampIssueCmmVO.setIssueServerResultCode(rtnEts.getResCd());
            stampIssueCmmVO.setIssueServerResultResponseContents(rtnEts.getResMsg());
            bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
            rtnEts.setBody(bodyVO);
        } else {
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultCode(rtnEts.getResCd());
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultResponseContents(rtnEts.getResMsg());

        }
        return rtnEts.getBody().getStampIssueCmmVO();
    }


    /**
     * <PRE>
     *     1. 설명 : 발급일련번호에 대한 발급진행상태 조회
     * </PRE>
     *
     * @param : StampIssueCmmVO stampIssueCmmVO
     * @return : StampIssueCmmVO
     */
    public StampIssueCmmVO selectIssueStaCode(StampIssueCmmVO stampIssueCmmVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        EtsVO rtnEts = null;
        stampIssueCmmVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
        stampIssueCmmVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);
        // This inquiry has no QA routing and always goes to the main hub URL.
        SendDataController sendCntr = new SendDataController(etsConstants);
        BodyVO bodyVO = new BodyVO();
        bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
        // The message type is shared with the other status methods. Only the path constant
        // distinguishes this per-serial-number inquiry.
        sendCntr.sendMsg(EtsConstants.ISSUE_STAT_CODE, etsConstants.etsHubServerUrl + EtsConstants.ISSUE_STA_CODE_INQUIRY_URL, bodyVO);
        rtnEts = sendCntr.getResultEtsVO();
        // Fallback to the caller's object when the hub sends back no issue VO, so the result code
        // is still readable.
        if (rtnEts.getBody() == null || rtnEts.getBody().getStampIssueCmmVO() == null) {
            stampIssueCmmVO.setIssueServerResultCode(rtnEts.getResCd());
            stampIssueCmmVO.setIssueServerResultResponseContents(rtnEts.getResMsg());
            bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
            rtnEts.setBody(bodyVO);
        } else {
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultCode(rtnEts.getResCd());
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultResponseContents(rtnEts.getResMsg());
        }
        return rtnEts.getBody().getStampIssueCmmVO();
    }

    /**
     * <PRE>
     *     1. 설명 : 발급관리번호에 대한 발급진행상태 조회(리스트)
     * </PRE>
     *
     * @param : StampIssueCmmVO stampIssueCmmVO
     * @return : List<Map<String, String>>
     */
    public List<Map<String, String>> selectIssueStaCodeList(StampIssueCmmVO stampIssueCmmVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, EtsProcessingException {
        EtsVO rtnEts = null;
        stampIssueCmmVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
        stampIssueCmmVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);
        // Stays null unless the reply body parses into a list. The check after parsing turns a
        // null parse result into an exception.
        List<Map<String, String>> resultList = null;
        SendDataController sendCntr = new SendDataController(etsConstants);
        BodyVO bodyVO = new BodyVO();
        bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
        // The list inquiry uses sendMsgList, whose result is read as a raw string map through
        // getResultMap rather than as an EtsVO.
        sendCntr.sendMsgList(EtsConstants.ISSUE_STAT_CODE, etsConstants.etsHubServerUrl + EtsConstants.ISSUE_STA_CODE_INQUIRY_LIST_URL, bodyVO);
        Map<String, String> rtnMap = sendCntr.getResultMap();
        // A missing map or a missing "body" entry raises EtsProcessingException instead of
        // returning an empty list. Callers must handle the exception for "nothing found".
        if (rtnMap == null || rtnMap.get("body") == null) {
            throw new EtsProcessingException(String.format("발급진행상태 조회 요청중 [%s] 오류가 발생했습니다.", "Not Found Search Data"));
        } else {
            // The body entry is a JSON text converted with the raw List class. The element type of
            // each entry therefore depends on JsonUtil and is not checked against Map<String,
            // String> here.
            resultList = JsonUtil.toObject(rtnMap.get("body"), List.class);
        }
        // A body that parses to null, such as the JSON literal null, is treated the same as a
        // missing body.
        if (resultList == null) {
            throw new EtsProcessingException("Not Found Search Data");
        }
        return resultList;
    }

    /**
     * <PRE>
     *     1. 설명 : 발급상태코드 수정 요청
     * </PRE>
     *
     * @param : StampIssueCmmVO stampIssueCmmVO
     * @return : StampIssueCmmVO
     */

    public StampIssueCmmVO issueStaCodeUpdate(StampIssueCmmVO stampIssueCmmVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // The status update is sent as a normal request. The hub's reply, or the request itself on
        // an empty reply, is returned with the result code and message.
        EtsVO rtnEts = null;
        stampIssueCmmVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
        stampIssueCmmVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);
        SendDataController sendCntr = new SendDataController(etsConstants);
        BodyVO bodyVO = new BodyVO();
        bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
        // The update goes only to the main hub, under the ISSUE_STAT_CODE message type and the
        // UPDATE_ISSUE_REQ_INFO path.
        sendCntr.sendMsg(EtsConstants.ISSUE_STAT_CODE, etsConstants.etsHubServerUrl + EtsConstants.UPDATE_ISSUE_REQ_INFO, bodyVO);
        rtnEts = sendCntr.getResultEtsVO();
        // Fallback: the caller's VO is returned with result fields set when the reply lacks an
        // issue VO.
        if (rtnEts.getBody() == null || rtnEts.getBody().getStampIssueCmmVO() == null) {
            stampIssueCmmVO.setIssueServerResultCode(rtnEts.getResCd());
            stampIssueCmmVO.setIssueServerResultResponseContents(rtnEts.getResMsg());
            bodyVO.setStampIssueCmmVO(stampIssueCmmVO);
            rtnEts.setBody(bodyVO);
        } else {
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultCode(rtnEts.getResCd());
            rtnEts.getBody().getStampIssueCmmVO().setIssueServerResultResponseContents(rtnEts.getResMsg());
        }
        return rtnEts.getBody().getStampIssueCmmVO();
    }


    /**
     * <PRE>
     *     1. 설명 : 환불 결제 요청
     * </PRE>
     *
     * @param : Map<String String> stampIssueVO
     * @return : StampIssueVO
     */
    public Map etsTaxRefundProc(Map<String, String> stampIssueVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // The refund request is a plain string map, not a VO. No tool identifiers are added before
        // sending.
        EtsVO rtnEts = null;
        SendDataController sendCntr = new SendDataController(etsConstants);
        BodyVO bodyVO = new BodyVO();
        // bodyVO holds the same map instance the caller passed. Later removals and puts on
        // stampIssueVO therefore change the caller's map and the body alike.
        bodyVO.setStampIssueVO(stampIssueVO);
        if (!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())) {
            String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
            boolean qaTestSend = false;
            for (String bizNo : testBizNos) {
                // The routing key "issueBizNo" is read from the map, with null turned into an
                // empty string before comparison.
                if (Objects.equal(Strings.nullToEmpty(stampIssueVO.get("issueBizNo")), bizNo.trim())) {
                    qaTestSend = true;
                    break;
                }
            }
            if (qaTestSend) {
                // In every branch, "issueBizNo" is removed before sending. It serves only to
                // choose the hub and is not part of the sent request. The caller's map loses this
                // entry.
                if (stampIssueVO.get("issueBizNo") != null) {
                    stampIssueVO.remove("issueBizNo");
                    bodyVO.setStampIssueVO(stampIssueVO);
                }
                sendCntr.sendMsg(EtsConstants.ISSUE_TAX_REFUND, etsConstants.etsQaTestHubServerUrl + EtsConstants.STAMP_ISSUE_TAX_REFUNDT_URL, bodyVO);
            } else {
                if (stampIssueVO.get("issueBizNo") != null) {
                    stampIssueVO.remove("issueBizNo");
                    bodyVO.setStampIssueVO(stampIssueVO);
                }
                sendCntr.sendMsg(EtsConstants.ISSUE_TAX_REFUND, etsConstants.etsHubServerUrl + EtsConstants.STAMP_ISSUE_TAX_REFUNDT_URL, bodyVO);
            }
        } else {
            if (stampIssueVO.get("issueBizNo") != null) {
                stampIssueVO.remove("issueBizNo");
                bodyVO.setStampIssueVO(stampIssueVO);
            }
            sendCntr.sendMsg(EtsConstants.ISSUE_TAX_REFUND, etsConstants.etsHubServerUrl + EtsConstants.STAMP_ISSUE_TAX_REFUNDT_URL, bodyVO);
        }
        rtnEts = sendCntr.getResultEtsVO();
        // When the reply has no map, the result code and message are written into the caller's map
        // under "issueServerResultCode" and "issueServerResultResponseContents". That map is then
        // returned.
        if (rtnEts.getBody() == null || rtnEts.getBody().getStampIssueVO() == null) {
            stampIssueVO.put("issueServerResultCode", rtnEts.getResCd());
            stampIssueVO.put("issueServerResultResponseContents", rtnEts.getResMsg());
            bodyVO.setStampIssueVO(stampIssueVO);
            rtnEts.setBody(bodyVO);
        } else {
            // On a normal reply, the same two keys are added to the hub's map. A value the hub
            // sent under either key is overwritten.
            rtnEts.getBody().getStampIssueVO().put("issueServerResultCode", rtnEts.getResCd());
            rtnEts.getBody().getStampIssueVO().put("issueServerResultResponseContents", rtnEts.getResMsg());
        }
        // The return type is a raw Map, but the value is the same Map<String, String> the body
        // holds.
        return rtnEts.getBody().getStampIssueVO();
    }


    /**
     * <PRE>
     *     1. 설명 : 고지번호를 계약번호로 변경 요청
     * </PRE>
     *
     * @param : Map<String String> stampIssueVO
     * @return : StampIssueVO
     */
    public Map<String, String> changeContractNo(Map<String, String> stampIssueVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        EtsVO rtnEts = null;
        // The tool identifiers are added as map entries under "infToolMngNo" and "toolBusinessNo"
        // before routing. This overwrites any caller values under those keys.
        stampIssueVO.put("infToolMngNo", etsConstants.etsInfToolMngNo);
        stampIssueVO.put("toolBusinessNo", etsConstants.etsClientBusinessNo);
        SendDataController sendCntr = new SendDataController(etsConstants);
        BodyVO bodyVO = new BodyVO();
        bodyVO.setStampIssueVO(stampIssueVO);
        if (!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())) {
            String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
            boolean qaTestSend = false;
            for (String bizNo : testBizNos) {
                // QA matching uses the request's "issueBizNo" entry, exactly as in
                // etsTaxRefundProc.
                if (Objects.equal(Strings.nullToEmpty(stampIssueVO.get("issueBizNo")), bizNo.trim())) {
                    qaTestSend = true;
                    break;
                }
            }
            if (qaTestSend) {
                // The routing entry is stripped from the caller's map before sending, whichever
                // hub is chosen.
                if (stampIssueVO.get("issueBizNo") != null) {
                    stampIssueVO.remove("issueBizNo");
                    bodyVO.setStampIssueVO(stampIssueVO);
                }
                // The QA branch differs from the main-hub branches only in its base URL. The
                // message type and path are the same.
                sendCntr.sendMsg(EtsConstants.CHANGE_CONTRACT_NO, etsConstants.etsQaTestHubServerUrl + EtsConstants.CHANGE_CONTRACT_NO_URL, bodyVO);
            } else {
                if (stampIssueVO.get("issueBizNo") != null) {
                    stampIssueVO.remove("issueBizNo");
                    bodyVO.setStampIssueVO(stampIssueVO);
                }
                sendCntr.sendMsg(EtsConstants.CHANGE_CONTRACT_NO, etsConstants.etsHubServerUrl + EtsConstants.CHANGE_CONTRACT_NO_URL, bodyVO);
            }
        } else {
            if (stampIssueVO.get("issueBizNo") != null) {
                stampIssueVO.remove("issueBizNo");
                bodyVO.setStampIssueVO(stampIssueVO);
            }
            sendCntr.sendMsg(EtsConstants.CHANGE_CONTRACT_NO, etsConstants.etsHubServerUrl + EtsConstants.CHANGE_CONTRACT_NO_URL, bodyVO);
        }
        rtnEts = sendCntr.getResultEtsVO();
        // A missing reply map makes the caller's own map the result, with the two result keys
        // added.
        if (rtnEts.getBody() == null || rtnEts.getBody().getStampIssueVO() == null) {
            stampIssueVO.put("issueServerResultCode", rtnEts.getResCd());
            stampIssueVO.put("issueServerResultResponseContents", rtnEts.getResMsg());
            bodyVO.setStampIssueVO(stampIssueVO);
            rtnEts.setBody(bodyVO);
        } else {
            // The hub's map is returned with the result code and message added under the same keys
            // used in the fallback branch.
            rtnEts.getBody().getStampIssueVO().put("issueServerResultCode", rtnEts.getResCd());
            rtnEts.getBody().getStampIssueVO().put("issueServerResultResponseContents", rtnEts.getResMsg());
        }
        return rtnEts.getBody().getStampIssueVO();
    }

}
