/*
 * Top-level JSON message pairing a HeaderVO and a BodyVO with a result code, message and user
 * code. Jackson fills it through the empty constructor and setters, skipping unknown properties.
 */
package com.telrenex.ets.hub.inf.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EtsVO {
	
	private HeaderVO headerVO;
	private BodyVO body;
	
	private String resCd;
	private String resMsg;
	private String resUserCode;
	
	
	
	public EtsVO() {
		super();
	}
	/**
	 * Leaves the three result fields null.
	 */
	public EtsVO(HeaderVO headerVO, BodyVO body) {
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
	public String getResUserCode() {
		return resUserCode;
	}
	public void setResUserCode(String resUserCode) {
		this.resUserCode = resUserCode;
	}
	
	/**
	 * Body prints through BodyVO's inherited Object toString, giving a class name and hash, not
	 * its fields.
	 */
	@Override
	public String toString() {
		return "EtsVO [headerVO=" + headerVO + ", body=" + body + ", resCd="
				+ resCd + ", resMsg=" + resMsg + ", resUserCode=" + resUserCode
				+ "]";
	}
	

}
