/*
 * Holds one sub-document (부속서) purchase record, filled from JSON through its setters and read back
 * through its getters. It extends CommonServerVO, and toString takes the issue request number from
 * that parent. Every value is kept as a String, including the amounts, counts and timestamps, so a
 * caller that needs numbers must parse them.
 */
package com.telrenex.ets.hub.inf.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson 1.x skips JSON properties that have no matching setter instead of failing, so extra
 * fields in a payload do not break deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SubPurchaseVO extends CommonServerVO implements Serializable {
    /**
     * A fixed UID lets Java serialization keep reading stored instances after compatible field
     * changes; changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -4209393112127556761L;

    private String contractNo; // 계약번호
    private String contractNoSeq; // 계약번호일련번호
    private String subSeq; // 부속서일련번호
    private String uniqueId; // 고유번호
    private String subSerialNo; // 부속서번호
    /**
     * Held as text, for example "50000"; setting it does no numeric check, so malformed values
     * only surface when a caller parses them.
     */
    private String subIssueAmount; // 부속서발행금액
    private String purchaseBusinessNo; // 매입사업자번호
    private String purchaserName; //  상호(매입사업자명)   
    private String contractDt; // 계약일자
    /**
     * A count kept as text, like the amounts, so "3" and " 3" are different values here.
     */
    private String subIssueCount; // 부속서 발급 건수
    private String regDttm; // 구매 성공 처리 완료 시간
    private String regCustomerNo; // 구매 성공 처리자 코드
    /**
     * Kept as text like the other amounts; no relation to subIssueAmount is enforced.
     */
    private String remainAmount; // 잔여금액
    /**
     * Jackson needs this no-argument constructor because it creates the object first and then
     * calls the setters.
     */
    public SubPurchaseVO() {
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
    

    public String getRemainAmount() {
        return remainAmount;
    }
    

    public void setRemainAmount(String remainAmount) {
        this.remainAmount = remainAmount;
    }
    

    public String getUniqueId() {
        return uniqueId;
    }
    

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Builds a one-line debug form that starts with the parent's issueReqNo and then lists this
     * class's fields in a fixed order; StringBuilder writes a null field as the text "null".
     */
    @Override
    public String toString() {
        return new StringBuilder()
            .append("SubPurchaseVO [")
            .append("issueReqNo=").append(super.getIssueReqNo())
            .append(", uniqueId=").append(this.uniqueId)
            .append(", contractNo=").append(this.contractNo)
            .append(", contractNoSeq=").append(this.contractNoSeq)
            .append(", subSeq=").append(this.subSeq)
            .append(", subSerialNo=").append(this.subSerialNo)
            .append(", subIssueAmount=").append(this.subIssueAmount)
            .append(", purchaseBusinessNo=").append(this.purchaseBusinessNo)
            .append(", purchaseBusinessNo=").append(this.purchaseBusinessNo)
            .append(", purchaserName=").append(this.purchaserName)
            .append(", contractDt=").append(this.contractDt)
            .append(", subIssueCount=").append(this.subIssueCount)
            .append(", regDttm=").append(this.regDttm)
            .append(", regCustomerNo=").append(this.regCustomerNo)
            .append("]")
            .toString();
    }

}
