/*
 * Adds sub-document (부속서) values, all Strings, to the stamp-stick value object it extends. Jackson
 * fills them through the setters, and JSON properties with no matching setter are ignored rather
 * than rejected.
 */
package com.telrenex.ets.hub.inf.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SubStampStickVO extends StampStickVO {
    /**
     * Fixed UID, separate from the parent's, so serialized instances of this subclass stay
     * readable after compatible changes.
     */
    private static final long serialVersionUID = -3584727571268357649L;

    private String subSeq;
    private String subSerialNo;
    private String subIssueAmount;
    private String purchaseBusinessNo;
    private String purchaserName;
    private String subIssueCount; 
    /**
     * Text amount with no parsing or range check; callers convert it themselves.
     */
    private String remainAmount;

    /**
     * No-argument constructor that Jackson uses before calling setters; every field starts as
     * null.
     */
    public SubStampStickVO() {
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
    

    public String getSubIssueCount() {
        return subIssueCount;
    }
    

    public void setSubIssueCount(String subIssueCount) {
        this.subIssueCount = subIssueCount;
    }
    

    public String getRemainAmount() {
        return remainAmount;
    }
    

    public void setRemainAmount(String remainAmount) {
        this.remainAmount = remainAmount;
    }


}
