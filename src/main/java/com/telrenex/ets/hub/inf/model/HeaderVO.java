/*
 * Holds one message header as seven plain string fields with bean getters and setters, so Jackson
 * can fill it from JSON or read it out. Unknown JSON properties are skipped instead of failing the
 * mapping, and toString prints every field for logging.
 */
package com.telrenex.ets.hub.inf.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 전문 헤더 (SendDataController.createHeader 참고)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeaderVO {

	private String requestSystem;	// 요청 시스템 (C01)
	private String requestServer;	// 요청 서버 (toolkit)
	private String version;			// 공통모듈 버전
	private String operationType;	// 업무 구분 코드
	/**
	 * Expected to follow the 17-digit pattern that DateUtil.nowYYYYMMDDHH24MIssSSS produces; the
	 * setter does not check the format.
	 */
	private String timeStamp;		// 요청 일시 (yyyyMMddHHmmssSSS)
	private String messageId;		// 전문 ID
	/**
	 * Kept as a string and not validated, so values other than 1 and 2 are stored as given.
	 */
	private String messageType;		// 전문 구분 (1: 요청, 2: 응답)

	/**
	 * Jackson needs this no-argument constructor to create the object before it calls the setters.
	 */
	public HeaderVO() {
		super();
	}
	public String getRequestSystem() {
		return requestSystem;
	}
	public void setRequestSystem(String requestSystem) {
		this.requestSystem = requestSystem;
	}
	public String getRequestServer() {
		return requestServer;
	}
	public void setRequestServer(String requestServer) {
		this.requestServer = requestServer;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getOperationType() {
		return operationType;
	}
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * Null fields print as "null", so a missing value still shows up in the log line.
	 */
	@Override
	public String toString() {
		return "HeaderVO [requestSystem=" + requestSystem + ", requestServer=" + requestServer
				+ ", version=" + version + ", operationType=" + operationType
				+ ", timeStamp=" + timeStamp + ", messageId=" + messageId
				+ ", messageType=" + messageType + "]";
	}
}
