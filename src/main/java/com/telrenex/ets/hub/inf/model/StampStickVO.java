/*
 * Extends the electronic seal data with the fields a filed (편철용) seal needs. These are the hash
 * algorithms and hashes of the original and of the timestamp token, the token itself, the seal
 * image and its save path, verification info, a PDF conversion path and several binary blobs. All
 * inherited StampIssueVO fields come along, and the accessors are plain get/set with no copying or
 * validation. toString reports only the fields declared here.
 */
package com.telrenex.ets.hub.inf.model;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 편철용전자날인에 사용되는 등록/조회 할 VO 클래스
 * @see com.telrenex.ets.hub.inf.model.StampIssueVO
 * 
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class StampStickVO extends StampIssueVO{
	
	/**
	 * This class has its own serialization version, separate from StampIssueVO's; changing it
	 * breaks deserialization of instances written with the old value.
	 */
	private static final long serialVersionUID = -1999729879304156351L;
	/** 원본해쉬 알고리즘  */
	private String originalHashAlgorithm;
	/** 원본해쉬  */
	private String originalHash;
	/** tst해쉬 알고리즘  */
	private String tstHashAlgorithm;
	/** tst해쉬  */
	private byte[] tstHash;
	/** tst  */
	private String tst;
	/** 편철용 전자날인 이미지  */
	private byte[] stickElectronicTimestampImage;
	/** 편철용 전자날인 이미지 확인번호 ( 전자날인정보 검증) */ // 큰따옴표 등의 구분자문자 없이 코드 결과로 URL 표시한다. ( )
	private String electronicTimestampVerificationInfo;
	/** 편철용 전자날인 이미지 파일 저장 위치  */
	private String stickElectronicTimestampSavePath;
	/** 전자날인 정보  */ // 인터넷전자세금계산서가 아닐경우 Null
	private byte[] electronicTimestampInfo;
	/** 파일시스템PDF변환위치  */
	private String convertPdfPath;
	/** 판독정보정보파일  */ // HEX값
	private byte[] serializeFile;
	/** 개요자데이터 원본 HASH */
	private byte[] contentHash;
	/** 확장가능 속성 */ // base64 인코딩 값으로 처리
	private byte[] authAttr;

	public String getOriginalHashAlgorithm() {
		return originalHashAlgorithm;
	}
	public void setOriginalHashAlgorithm(String originalHashAlgorithm) {
		this.originalHashAlgorithm = originalHashAlgorithm;
	}
	/**
	 * originalHash is a String while tstHash and contentHash are byte arrays, so the two hash
	 * forms are compared or serialized differently.
	 */
	public String getOriginalHash() {
		return originalHash;
	}
	public void setOriginalHash(String originalHash) {
		this.originalHash = originalHash;
	}
	public String getTstHashAlgorithm() {
		return tstHashAlgorithm;
	}
	public void setTstHashAlgorithm(String tstHashAlgorithm) {
		this.tstHashAlgorithm = tstHashAlgorithm;
	}
	/**
	 * The byte-array getters and setters hand over the same array reference, so a caller that
	 * mutates the array also changes this object's contents.
	 */
	public byte[] getTstHash() {
		return tstHash;
	}
	public void setTstHash(byte[] tstHash) {
		this.tstHash = tstHash;
	}
	public String getTst() {
		return tst;
	}
	public void setTst(String tst) {
		this.tst = tst;
	}
	public byte[] getStickElectronicTimestampImage() {
		return stickElectronicTimestampImage;
	}
	public void setStickElectronicTimestampImage(byte[] stickElectronicTimestampImage) {
		this.stickElectronicTimestampImage = stickElectronicTimestampImage;
	}
	public String getElectronicTimestampVerificationInfo() {
		return electronicTimestampVerificationInfo;
	}
	public void setElectronicTimestampVerificationInfo(String electronicTimestampVerificationInfo) {
		this.electronicTimestampVerificationInfo = electronicTimestampVerificationInfo;
	}
	public String getStickElectronicTimestampSavePath() {
		return stickElectronicTimestampSavePath;
	}
	public void setStickElectronicTimestampSavePath(String stickElectronicTimestampSavePath) {
		this.stickElectronicTimestampSavePath = stickElectronicTimestampSavePath;
	}
	public byte[] getElectronicTimestampInfo() {
		return electronicTimestampInfo;
	}
	public void setElectronicTimestampInfo(byte[] electronicTimestampInfo) {
		this.electronicTimestampInfo = electronicTimestampInfo;
	}
	public String getConvertPdfPath() {
		return convertPdfPath;
	}
	public void setConvertPdfPath(String convertPdfPath) {
		this.convertPdfPath = convertPdfPath;
	}
	public byte[] getSerializeFile() {
		return serializeFile;
	}
	public void setSerializeFile(byte[] serializeFile) {
		this.serializeFile = serializeFile;
	}
	public byte[] getContentHash() {
		return contentHash;
	}
	public void setContentHash(byte[] contentHash) {
		this.contentHash = contentHash;
	}
	/**
	 * authAttr is stored as raw bytes; the base64 form noted on the field is neither produced nor
	 * decoded here.
	 */
	public byte[] getAuthAttr() {
		return authAttr;
	}
	public void setAuthAttr(byte[] authAttr) {
		this.authAttr = authAttr;
	}

	/**
	 * Arrays.toString prints each byte as a signed decimal, so {1, -1} becomes [1, -1], and a null
	 * array prints as null. A populated image therefore makes this string very long, and inherited
	 * fields are not included.
	 */
	@Override
	public String toString() {
		return "StampStickVO [originalHashAlgorithm=" + originalHashAlgorithm + ", originalHash=" + originalHash
				+ ", tstHashAlgorithm=" + tstHashAlgorithm + ", tstHash=" + Arrays.toString(tstHash) + ", tst=" + tst
				+ ", stickElectronicTimestampImage=" + Arrays.toString(stickElectronicTimestampImage)
				+ ", electronicTimestampVerificationInfo=" + electronicTimestampVerificationInfo
				+ ", stickElectronicTimestampSavePath=" + stickElectronicTimestampSavePath
				+ ", electronicTimestampInfo=" + Arrays.toString(electronicTimestampInfo) + ", convertPdfPath="
				+ convertPdfPath + ", serializeFile=" + Arrays.toString(serializeFile) + ", contentHash="
				+ Arrays.toString(contentHash) + ", authAttr=" + Arrays.toString(authAttr) + "]";
	}
	
	
}
