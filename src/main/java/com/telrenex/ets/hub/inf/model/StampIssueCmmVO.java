/*
 * Extends the common issue-server fields with the data of one stamp issue: issue and contract
 * details, amounts, dates, payment details and an image value, each kept as a String. It has no
 * logic of its own, and JSON binding goes through its getters and setters. The inherited toString
 * and toMap serialize these fields together with the parent's. Because every field is a String,
 * the toMap conversion to Map<String, String> holds for this subclass too.
 */
package com.telrenex.ets.hub.inf.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Skips unknown JSON properties during binding, as on the parent, so the issue section of a
 * payload may carry fields not declared here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StampIssueCmmVO extends CommonServerVO implements Serializable  {
	
	/**
	 * This class has its own serialVersionUID, separate from the parent's. Changing it makes
	 * instances serialized under the old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5534034970279959165L;
	
	private String issueDivisionCode;//발행구분코드
	private String purchaseUrl;//구매처URL
	private String uniqueId;//고유번호
	private String orgIssueReqNo;//원발행요청번호
	private String issueLocationCode;//발행장소코드
	/**
	 * Amounts are Strings, so no arithmetic, rounding or digit check happens here; a value such as
	 * "10,000" is stored exactly as received. The JSON property for this field is taxamount, all
	 * lower case, following the getter name.
	 */
	private String taxamount;//합계금액
	private String timestampIssueAmount;//인지세부과금액
	/**
	 * Bound under the property name totalIssueTaxAmount. It is separate from taxamount and
	 * timestampIssueAmount, and nothing here keeps the three amounts consistent.
	 */
	private String totalIssueTaxAmount;
	private String organBizDivisionCode;//기관업무구분코드
	private String contractNo;//계약번호
	private String contractNoSeq;//계약번호일련번호
	private String issueDepartment;//발행부서명
	private String issueOrgan;//발행기관명
	/**
	 * Dates are plain Strings; neither their format nor the order of issue and expiry is checked
	 * here.
	 */
	private String issueDttm;//발행일자
	private String expireDttm;//만료일자
	private String timestampKindCode;//인지종류코드
	private String contractAmount;//계약금액
	private String paymentDivisionCode;//결제구분코드
	private String paymentOrganCode;//결제기관코드 
	private String paymentOrganName;//결제기관명
	private String paymentDttm;//결제일자
	/**
	 * Stored as one String of whatever length the payload supplies. It also appears in full in the
	 * inherited toString and toMap output.
	 */
	private String stampImage;//Tag인지이미지


	/**
	 * These two fields also pass through the inherited toMap, appearing there under their
	 * getter-derived names, with null values when unset.
	 */
	private String kftcTaxationKindCode;//납부세목종류코드
	private String kftcPaymentAdditionalInfo;//부가정보
	
	
	public String getIssueDivisionCode() {
		return issueDivisionCode;
	}
	public void setIssueDivisionCode(String issueDivisionCode) {
		this.issueDivisionCode = issueDivisionCode;
	}
	public String getPurchaseUrl() {
		return purchaseUrl;
	}
	public void setPurchaseUrl(String purchaseUrl) {
		this.purchaseUrl = purchaseUrl;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public String getOrgIssueReqNo() {
		return orgIssueReqNo;
	}
	public void setOrgIssueReqNo(String orgIssueReqNo) {
		this.orgIssueReqNo = orgIssueReqNo;
	}
	public String getIssueLocationCode() {
		return issueLocationCode;
	}
	public void setIssueLocationCode(String issueLocationCode) {
		this.issueLocationCode = issueLocationCode;
	}
	public String getTimestampIssueAmount() {
		return timestampIssueAmount;
	}
	public void setTimestampIssueAmount(String timestampIssueAmount) {
		this.timestampIssueAmount = timestampIssueAmount;
	}
	public String getTotalIssueTaxAmount() {
		return totalIssueTaxAmount;
	}
	public void setTotalIssueTaxAmount(String totalIssueTaxAmount) {
		this.totalIssueTaxAmount = totalIssueTaxAmount;
	}
	public String getContractNo() {
		return contractNo;
	}
	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}
	public String getContractNoSeq() {
		return contractNoSeq;
	}
	public void setContractNoSeq(String contractNoSeq) {
		this.contractNoSeq = contractNoSeq;
	}
	public String getTaxamount() {
		return taxamount;
	}
	public void setTaxamount(String taxamount) {
		this.taxamount = taxamount;
	}
	public String getIssueDepartment() {
		return issueDepartment;
	}
	public void setIssueDepartment(String issueDepartment) {
		this.issueDepartment = issueDepartment;
	}
	public String getIssueOrgan() {
		return issueOrgan;
	}
	public void setIssueOrgan(String issueOrgan) {
		this.issueOrgan = issueOrgan;
	}
	public String getIssueDttm() {
		return issueDttm;
	}
	public void setIssueDttm(String issueDttm) {
		this.issueDttm = issueDttm;
	}
	public String getExpireDttm() {
		return expireDttm;
	}
	public void setExpireDttm(String expireDttm) {
		this.expireDttm = expireDttm;
	}
	public String getTimestampKindCode() {
		return timestampKindCode;
	}
	public void setTimestampKindCode(String timestampKindCode) {
		this.timestampKindCode = timestampKindCode;
	}
	public String getContractAmount() {
		return contractAmount;
	}
	public void setContractAmount(String contractAmount) {
		this.contractAmount = contractAmount;
	}
	public String getPaymentDivisionCode() {
		return paymentDivisionCode;
	}
	public void setPaymentDivisionCode(String paymentDivisionCode) {
		this.paymentDivisionCode = paymentDivisionCode;
	}
	public String getPaymentOrganCode() {
		return paymentOrganCode;
	}
	public void setPaymentOrganCode(String paymentOrganCode) {
		this.paymentOrganCode = paymentOrganCode;
	}
	public String getPaymentOrganName() {
		return paymentOrganName;
	}
	public void setPaymentOrganName(String paymentOrganName) {
		this.paymentOrganName = paymentOrganName;
	}
	public String getPaymentDttm() {
		return paymentDttm;
	}
	public void setPaymentDttm(String paymentDttm) {
		this.paymentDttm = paymentDttm;
	}
	public String getStampImage() {
		return stampImage;
	}
	public void setStampImage(String stampImage) {
		this.stampImage = stampImage;
	}
	
	public String getOrganBizDivisionCode() {
		return organBizDivisionCode;
	}
	public void setOrganBizDivisionCode(String organBizDivisionCode) {
		this.organBizDivisionCode = organBizDivisionCode;
	}
	public String getKftcTaxationKindCode() {
		return kftcTaxationKindCode;
	}
	public void setKftcTaxationKindCode(String kftcTaxationKindCode) {
		this.kftcTaxationKindCode = kftcTaxationKindCode;
	}
	public String getKftcPaymentAdditionalInfo() {
		return kftcPaymentAdditionalInfo;
	}
	public void setKftcPaymentAdditionalInfo(String kftcPaymentAdditionalInfo) {
		this.kftcPaymentAdditionalInfo = kftcPaymentAdditionalInfo;
	}
	
	

}
