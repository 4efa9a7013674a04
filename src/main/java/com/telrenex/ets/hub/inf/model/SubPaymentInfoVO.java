/*
 * Holds one previously registered contribution-payment record as plain String fields. These cover
 * the request number, round, serial number, amount, buyer business number and name, change date
 * and count, and registration time and customer. SubPaymentResultVO carries a list of these. It
 * has no Jackson annotation, so unlike the result classes, whether extra JSON keys are accepted
 * depends on the mapper's own settings.
 */
package com.telrenex.ets.hub.inf.model;

import java.io.Serializable;

/**
 * 기존 등록되었던 출연금 결과값 클래스
 * 
*/
public class SubPaymentInfoVO implements Serializable {

	/**
	 * Serialization version fixed at 1; changing it invalidates previously serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	
	/**인터넷전자세금계산서서비스이용기관요청번호 최대 60자리 */
	private String issueReqNo;
	/**차수 Number8 */
	private String subSeq;
	/**출연금 일련번호 SMDD+증감YYMMDD+9999(일련번호) */
	private String subSerialNo;
	/**출연금액  */
	private String subIssueAmount;
	/**구매자사업자등록번호  */
	private String purchaseBusinessNo;
	/**구매자업체명 최Max50Byte */
	private String purchaserName;
	/**증감일자 yyyyMMdd */
	private String contractDt;
	/**증감매수  */
	private String subIssueCount;
	/**등록일시 yyyyMMdd */
	private String regDttm;
	/** 등록회원고유번호 */
	private String regCustomerNo;
	
	
	
	public String getIssueReqNo() {
		return issueReqNo;
	}
	public void setIssueReqNo(String issueReqNo) {
		this.issueReqNo = issueReqNo;
	}
	public String getSubSeq() {
		return subSeq;
	}
	public void setSubSeq(String subSeq) {
		this.subSeq = subSeq;
	}
	public String getSubSerialNo() {
		return subSerialNo;
	}
	public void setSubSerialNo(String subSerialNo) {
		this.subSerialNo = subSerialNo;
	}
	/**
	 * The amount and the count are Strings, so arithmetic on them needs parsing; no numeric check
	 * happens here.
	 */
	public String getSubIssueAmount() {
		return subIssueAmount;
	}
	public void setSubIssueAmount(String subIssueAmount) {
		this.subIssueAmount = subIssueAmount;
	}
	public String getPurchaseBusinessNo() {
		return purchaseBusinessNo;
	}
	public void setPurchaseBusinessNo(String purchaseBusinessNo) {
		this.purchaseBusinessNo = purchaseBusinessNo;
	}
	public String getPurchaserName() {
		return purchaserName;
	}
	public void setPurchaserName(String purchaserName) {
		this.purchaserName = purchaserName;
	}
	public String getContractDt() {
		return contractDt;
	}
	public void setContractDt(String contractDt) {
		this.contractDt = contractDt;
	}
	public String getSubIssueCount() {
		return subIssueCount;
	}
	public void setSubIssueCount(String subIssueCount) {
		this.subIssueCount = subIssueCount;
	}
	public String getRegDttm() {
		return regDttm;
	}
	public void setRegDttm(String regDttm) {
		this.regDttm = regDttm;
	}
	public String getRegCustomerNo() {
		return regCustomerNo;
	}
	public void setRegCustomerNo(String regCustomerNo) {
		this.regCustomerNo = regCustomerNo;
	}
	
	
	
	
	
}
