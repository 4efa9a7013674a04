/*
 * Maps the body part of a JSON message onto typed objects and generic maps, so callers can reach
 * each section by getter once Jackson binds the payload. Sections with a dedicated class
 * (StampIssueCmmVO, StampStickVO, SubStampStickVO) bind to those types. The rest land in raw Maps,
 * or a List of Maps, holding whatever nested structure the JSON carried. There is no logic beyond
 * getters and setters.
 */
package com.telrenex.ets.hub.inf.model;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * With ignoreUnknown, JSON properties that match no setter here are skipped instead of failing the
 * whole bind, so a payload may carry extra sections.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BodyVO {

	/**
	 * Primitive int, so a payload without this property leaves it at 0, not null.
	 */
	private int totalcount;
	private StampIssueCmmVO stampIssueCmmVO;
	private Map customerVO;
	private Map settlementVO;
	private StampStickVO stampStickVO;
	private SubStampStickVO subStampStickVO;
	private Map stampRetrieveVO;
	private Map paymentResultVO;
	private List<Map> issueBreakDownList;
	private Map subPaymentResultVO;
	private Map subPurchaseResultVO;
	/**
	 * Typed as Map<String, String>, unlike the raw maps around it, so Jackson is asked to bind
	 * each value of this section as a String.
	 */
	private Map<String, String> stampIssueVO;
	
	public int getTotalcount() {
		return totalcount;
	}
	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}
	public StampIssueCmmVO getStampIssueCmmVO() {
		return stampIssueCmmVO;
	}
	public void setStampIssueCmmVO(StampIssueCmmVO stampIssueCmmVO) {
		this.stampIssueCmmVO = stampIssueCmmVO;
	}
	public Map getCustomerVO() {
		return customerVO;
	}
	public void setCustomerVO(Map customerVO) {
		this.customerVO = customerVO;
	}
	public Map getSettlementVO() {
		return settlementVO;
	}
	public void setSettlementVO(Map settlementVO) {
		this.settlementVO = settlementVO;
	}
	public StampStickVO getStampStickVO() {
		return stampStickVO;
	}
	public void setStampStickVO(StampStickVO stampStickVO) {
		this.stampStickVO = stampStickVO;
	}
	public Map getStampRetrieveVO() {
		return stampRetrieveVO;
	}
	public void setStampRetrieveVO(Map stampRetrieveVO) {
		this.stampRetrieveVO = stampRetrieveVO;
	}
	public List<Map> getIssueBreakDownList() {
		return issueBreakDownList;
	}
	public void setIssueBreakDownList(List<Map> issueBreakDownList) {
		this.issueBreakDownList = issueBreakDownList;
	}
	public Map getPaymentResultVO() {
		return paymentResultVO;
	}
	public void setPaymentResultVO(Map paymentResultVO) {
		this.paymentResultVO = paymentResultVO;
	}
	public Map<String, String> getStampIssueVO() {
		return stampIssueVO;
	}
	public void setStampIssueVO(Map<String, String> stampIssueVO) {
		this.stampIssueVO = stampIssueVO;
	}

	public SubStampStickVO getSubStampStickVO() {
		return subStampStickVO;
	}
	public void setSubStampStickVO(SubStampStickVO subStampStickVO) {
		this.subStampStickVO = subStampStickVO;
	}
	public Map getSubPaymentResultVO() {
		return subPaymentResultVO;
	}
	public void setSubPaymentResultVO(Map subPaymentResultVO) {
		this.subPaymentResultVO = subPaymentResultVO;
	}
	public Map getSubPurchaseResultVO() {
		return subPurchaseResultVO;
	}
	public void setSubPurchaseResultVO(Map subPurchaseResultVO) {
		this.subPurchaseResultVO = subPurchaseResultVO;
	}

}
