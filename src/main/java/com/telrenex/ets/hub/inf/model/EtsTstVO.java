/*
 * Top-level JSON message that pairs a HeaderVO and a BodyVO with result fields, issue request
 * numbers and timestamp-token values, all as plain strings. It has the same shape as EtsVO plus
 * these extra fields. Jackson fills it through the no-argument constructor and setters, skipping
 * properties it does not know.
 */
package com.telrenex.ets.hub.inf.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EtsTstVO {
	
	private HeaderVO headerVO;
	private BodyVO body;
	
	private String resCd;
	private String resMsg;
	private String resUserCode;
	private String issueReqNo;
	private String orgIssueReqNo;

	/**
	 * Distinct from stampTimestampVerificationInfo below. The JSON names differ (ending Inf versus
	 * Info), so a payload using one name fills only that field.
	 */
	private String electronicTimestampVerificationInf;

	private String stampTimestampVerificationInfo;
	private String tstHashAlgorithm;
	private String tst;
	
	
	
	/**
	 * Jackson uses this constructor to create the object empty and then calls the setters; it is
	 * required because another constructor exists.
	 */
	public EtsTstVO() {
		super();
	}
	/**
	 * Sets only the header and body; every other field stays null until its setter is called.
	 */
	public EtsTstVO(HeaderVO headerVO, BodyVO body) {
		super();
		this.headerVO = headerVO;
		this.body = body;
	}
	public HeaderVO getHeaderVO() {
		return headerVO;
	}
	public void setHeaderVO(HeaderVO headerVO) {
		this.headerVO = headerVO;
	}
	public BodyVO getBody() {
		return body;
	}
	public void setBody(BodyVO body) {
		this.body = body;
	}
	public String getResCd() {
		return resCd;
	}
	public void setResCd(String resCd) {
		this.resCd = resCd;
	}
	public String getResMsg() {
		return resMsg;
	}
	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}
	public String getStampTimestampVerificationInfo() {
		return stampTimestampVerificationInfo;
	}
	public void setStampTimestampVerificationInfo(
			String stampTimestampVerificationInfo) {
		this.stampTimestampVerificationInfo = stampTimestampVerificationInfo;
	}
	public String getTstHashAlgorithm() {
		return tstHashAlgorithm;
	}
	public void setTstHashAlgorithm(String tstHashAlgorithm) {
		this.tstHashAlgorithm = tstHashAlgorithm;
	}
	public String getTst() {
		return tst;
	}
	public void setTst(String tst) {
		this.tst = tst;
	}
	public String getIssueReqNo() {
		return issueReqNo;
	}
	public void setIssueReqNo(String issueReqNo) {
		this.issueReqNo = issueReqNo;
	}
	public String getOrgIssueReqNo() {
		return orgIssueReqNo;
	}
	public void setOrgIssueReqNo(String orgIssueReqNo) {
		this.orgIssueReqNo = orgIssueReqNo;
	}	
	public String getResUserCode() {
		return resUserCode;
	}
	public void setResUserCode(String resUserCode) {
		this.resUserCode = resUserCode;
	}
	public String getElectronicTimestampVerificationInf() {
		return electronicTimestampVerificationInf;
	}
	public void setElectronicTimestampVerificationInf(
			String electronicTimestampVerificationInf) {
		this.electronicTimestampVerificationInf = electronicTimestampVerificationInf;
	}
	/**
	 * Lists every field, with electronicTimestampVerificationInf last. Body prints through
	 * Object's default toString, since BodyVO defines none, so it shows a class name and hash
	 * rather than its contents.
	 */
	@Override
	public String toString() {
		return "EtsTstVO [headerVO=" + headerVO + ", body=" + body + ", resCd="
				+ resCd + ", resMsg=" + resMsg + ", resUserCode=" + resUserCode
				+ ", issueReqNo=" + issueReqNo + ", orgIssueReqNo="
				+ orgIssueReqNo + ", stampTimestampVerificationInfo="
				+ stampTimestampVerificationInfo + ", tstHashAlgorithm="
				+ tstHashAlgorithm + ", tst=" + tst
				+ ", electronicTimestampVerificationInf="
				+ electronicTimestampVerificationInf + "]";
	}
	
	
	
}
