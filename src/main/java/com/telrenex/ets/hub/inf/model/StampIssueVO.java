/*
 * Carries the data of one electronic seal (전자날인) issuance as a plain bean. It holds request and
 * status identifiers, issue counts and fee, timestamp kind and region codes, registrant and
 * modifier audit fields, contribution-payment contract fields, and the outcome of a verification
 * (success flag, boolean result, messages, not-found flag). It extends CommonServerVO and
 * overrides its business-number, request-number and last-status accessors so they read and write
 * fields held here. Jackson ignores unknown properties, so it can bind JSON that has more keys
 * than this class declares. Every setter stores its argument as given and every getter returns it
 * unchanged, with no validation.
 */
package com.telrenex.ets.hub.inf.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 인터넷 전자세금계산서 서버를 통하여 발행된 전자날인 관련 정보를 담고 있는 클래스
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class StampIssueVO extends CommonServerVO implements Serializable{

	/**
	 * Stream version checked by Java serialization; changing it makes bytes serialized with the
	 * old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5143172094914920821L;

	/**	전자날인 검증 여부	*/
	private String successYN;
	/**	전자날인 검증 결과	*/ // 검증결과 성공/실패 (true/false)
	private boolean verificationResult;
	/**	에러메시지	*/ // 에러메세지 ( 성공/실패)
	private String errMsg;
	/**	전자날인 검증 결과메시지	*/
	private String verificationResultMsg;
	/** 데이터 없음*/
	private boolean notFound;
	
	/** 전자날인 서비스 신청자의 사업자번호 */
	private String businessNo;
	/** 전자날인 고유번호 */
	private String uniqueId;
	/** 전자날인 요청번호 */
	private String issueReqNo;
	/** 전자날인 처리상태 */ // 전자날인처리상태코드(정상:0,오류발생:1) 
	private String issueStaCode;
	/** 삭제된 출력수 */ // (컬럼존재하지 않음)
	private int printCount;
	/** 발행매수 */
	private int issueCount;
	/** 추가발행매수 */
	private int addIssueCount;
	/** 잔여발행매수 */
	private int changeIssueCount;
	/** 요금   */
	private int timestampAmount;
	/** 타임스탬프 종류 (방식) (코드:53437)*/
	private String timestampKindCode;
	/** 서비스 이용기관 담당자 부서 */
	private String issueDepartment;
	/** 전자날인 서비스 유효기간 */
	private String expireDttm;
	/** 전자날인 서비스 최초 발행일 */
	private String issueDttm;
	/** 전자날인서비스발행자기관*/
	private String issueOrgan;
	/** 전자날인 서비스 서비스 이용기관 담당자 고유번호 */ //등록 회원 
	private String regCustomerNo;
	/** 전자날인 서비스 서비스 이용기관 담당자 등록일시*/
	private String regDttm;
	/** 전자날인 서비스 변경 이용기관 담당자 고유번호  */ //수정 회원
	private String modCustomerNo;
	/** 전자날인 서비스 변경 담당자 변경일시 */
	private String modDttm;
	
	/** 전자날인 기존 고유번호 */
	private String existingUniqueId;
	/** 전자날인 기존 서비스 처리상태 */
	private String existingIssueStaCode;
	/** 전자날인 요청타입 */
	private String issueType;
	/** 전자날인 원본파일 위치  */ // 전자날인원본전자문서경로 전체경로
	private String originalDocPath;
	/** 출연금 발행 종류  */
	private String issueDivisionCode;
	/** 전자날인서비스발행지역  */
	private String issueLocationCode;
	/** 전자날인처리상태변경일시  */ // 변경일시 yyyyMMddhhmmss
	private String lastIssueStaCode;
	// 타입스탬프 개별발급 입력값 
	/** 타입스탬프 발행수량  */
	private String timestampIssueAmount;
	/** 이용기관서버발행요청일시 */ // yyyyMMddhhmmss
	private String issueServerIssueDt;
	/** 비회원인증번호 */ // 비회원인증번호. 패스워드 형식으로 마스킹하여야 함.
	private String nonMemberCertNo;
	// 타입스탬프 개별발급 참조값 
	/** 원거래전자날인요청번호 */
	private String orgIssueReqNo;
	/** 보증서비회원여부 이용기관 업체명 */
	private String agocontractName;
	/** 보증서비회원여부 가입일자 */ // yyyyMMdd
	private String agocontractDt;
	/** 보증서비회원여부 약정금액 */
	private long   agocontractAmount;
	/** 보증서비회원여부 추가사항 */
	private String agoaddWriteMatter;
	/** 보증서비회원 과세형태 */ // 가입자 과세자 및 위탁경영사업자여부 (탁경 : 01, 주납기관가 아닌 계산서발행기관: 01, 박스미이용사업자: 02, 사이트별박스이용사업자: 03, 일반박스이용사업자: 04)
	private String agocontractType;
	/** 서비스요청자IP */
	private String ipAddress;
	/**출연금지급신청 기관구분 */
	private String organBizDivisionCode;
	/**출연금지급신청계약번호 XXXXXXXXX-XXXXX-XXXXX-XX-XX */
	private String contractNo;
	/**출연금지급신청대상계산서번호 8자리 00000000 */
	private String contractNoSeq;
	/**출연금지급신청지급신청일시  yyyyMMDDHHMMSS */
	private String paymentDttm;
	/**타임스탬프이용지역코드 */ // 전국:99, 서울특별시:01, 부산광역시:02, 대구광역시:03, 인천광역시:04, 광주광역시:05, 대전광역시:06, 울산광역시:07, 세종특별자치시:08, 경기도:10, 강원도:20, 충청북도:30, 충청남도:31, 전라북도:35, 전라남도:36, 경상북도:40, 경상남도:41, 제주특별자치도:50 
	private String timestampLocationCode;
	/** 부가가치세 과세대상문서관리번호*/
	private String taxationTargetDocManagementNo ;
	
	
	
	
	/**
	 * The taxation target document number is a free String; no length or format rule is enforced
	 * on read or write.
	 */
	public String getTaxationTargetDocManagementNo() {
		return taxationTargetDocManagementNo;
	}
	public void setTaxationTargetDocManagementNo(String taxationTargetDocManagementNo) {
		this.taxationTargetDocManagementNo = taxationTargetDocManagementNo;
	}
	/**
	 * successYN is a String flag kept apart from the boolean verificationResult. The two are set
	 * independently, so one may be set while the other keeps its default (null and false).
	 */
	public String getSuccessYN() {
		return successYN;
	}
	public void setSuccessYN(String successYN) {
		this.successYN = successYN;
	}
	/**
	 * The is-prefix makes Jackson and bean introspection expose this as the property
	 * verificationResult; a fresh instance reports false until set.
	 */
	public boolean isVerificationResult() {
		return verificationResult;
	}
	public void setVerificationResult(boolean verificationResult) {
		this.verificationResult = verificationResult;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public String getVerificationResultMsg() {
		return verificationResultMsg;
	}
	public void setVerificationResultMsg(String verificationResultMsg) {
		this.verificationResultMsg = verificationResultMsg;
	}
	/**
	 * Same is-prefix convention: the property name is notFound and the default is false, so this
	 * value alone cannot tell "not set" from "found".
	 */
	public boolean isNotFound() {
		return notFound;
	}
	public void setNotFound(boolean notFound) {
		this.notFound = notFound;
	}
	
	/** 전자날인 서비스 신청자의 사업자번호 */
	@Override
	public String getBusinessNo() {
		// Overrides the CommonServerVO getter, so any caller holding this object as a
		// CommonServerVO gets the businessNo field declared in this class.
		return businessNo;
	}
	/**
	 * Paired override: the value goes into this class's own field, so the getter above and this
	 * setter must stay in step if either is changed.
	 */
	@Override
	public void setBusinessNo(String businessNo) {
		this.businessNo = businessNo;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	/**
	 * The request number is overridden the same way; reads through the base type resolve here by
	 * dynamic dispatch.
	 */
	@Override
	public String getIssueReqNo() {
		return issueReqNo;
	}
	@Override
	public void setIssueReqNo(String issueReqNo) {
		this.issueReqNo = issueReqNo;
	}
	public String getIssueStaCode() {
		return issueStaCode;
	}
	public void setIssueStaCode(String issueStaCode) {
		this.issueStaCode = issueStaCode;
	}
	/**
	 * printCount, issueCount, addIssueCount and changeIssueCount are primitive ints. Absent JSON
	 * keys leave them at 0 rather than null, so zero cannot be told apart from "not supplied".
	 */
	public int getPrintCount() {
		return printCount;
	}
	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}
	public int getIssueCount() {
		return issueCount;
	}
	public void setIssueCount(int issueCount) {
		this.issueCount = issueCount;
	}
	public int getAddIssueCount() {
		return addIssueCount;
	}
	public void setAddIssueCount(int addIssueCount) {
		this.addIssueCount = addIssueCount;
	}
	public int getChangeIssueCount() {
		return changeIssueCount;
	}
	public void setChangeIssueCount(int changeIssueCount) {
		this.changeIssueCount = changeIssueCount;
	}
	/**
	 * The fee is an int, whereas timestampIssueAmount further down is a String; no conversion
	 * happens between them.
	 */
	public int getTimestampAmount() {
		return timestampAmount;
	}
	public void setTimestampAmount(int timestampAmount) {
		this.timestampAmount = timestampAmount;
	}
	public String getTimestampKindCode() {
		return timestampKindCode;
	}
	public void setTimestampKindCode(String timestampKindCode) {
		this.timestampKindCode = timestampKindCode;
	}
	public String getIssueDepartment() {
		return issueDepartment;
	}
	public void setIssueDepartment(String issueDepartment) {
		this.issueDepartment = issueDepartment;
	}
	/**
	 * Date-time fields in this class are Strings and are neither parsed nor checked for format
	 * here.
	 */
	public String getExpireDttm() {
		return expireDttm;
	}
	public void setExpireDttm(String expireDttm) {
		this.expireDttm = expireDttm;
	}
	public String getIssueDttm() {
		return issueDttm;
	}
	public void setIssueDttm(String issueDttm) {
		this.issueDttm = issueDttm;
	}
	public String getIssueOrgan() {
		return issueOrgan;
	}
	public void setIssueOrgan(String issueOrgan) {
		this.issueOrgan = issueOrgan;
	}
	public String getRegCustomerNo() {
		return regCustomerNo;
	}
	public void setRegCustomerNo(String regCustomerNo) {
		this.regCustomerNo = regCustomerNo;
	}
	public String getRegDttm() {
		return regDttm;
	}
	public void setRegDttm(String regDttm) {
		this.regDttm = regDttm;
	}
	public String getModCustomerNo() {
		return modCustomerNo;
	}
	public void setModCustomerNo(String modCustomerNo) {
		this.modCustomerNo = modCustomerNo;
	}
	public String getModDttm() {
		return modDttm;
	}
	public void setModDttm(String modDttm) {
		this.modDttm = modDttm;
	}
	/**
	 * Kept in separate fields from uniqueId and issueStaCode; setting one pair does not touch the
	 * other.
	 */
	public String getExistingUniqueId() {
		return existingUniqueId;
	}
	public void setExistingUniqueId(String existingUniqueId) {
		this.existingUniqueId = existingUniqueId;
	}
	public String getExistingIssueStaCode() {
		return existingIssueStaCode;
	}
	public void setExistingIssueStaCode(String existingIssueStaCode) {
		this.existingIssueStaCode = existingIssueStaCode;
	}
	public String getIssueType() {
		return issueType;
	}
	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}
	public String getOriginalDocPath() {
		return originalDocPath;
	}
	public void setOriginalDocPath(String originalDocPath) {
		this.originalDocPath = originalDocPath;
	}
	public String getIssueDivisionCode() {
		return issueDivisionCode;
	}
	public void setIssueDivisionCode(String issueDivisionCode) {
		this.issueDivisionCode = issueDivisionCode;
	}
	public String getIssueLocationCode() {
		return issueLocationCode;
	}
	public void setIssueLocationCode(String issueLocationCode) {
		this.issueLocationCode = issueLocationCode;
	}
	/**
	 * Overrides the CommonServerVO accessor; like businessNo and issueReqNo, the value lives in
	 * this class's field.
	 */
	@Override
	public String getLastIssueStaCode() {
		return lastIssueStaCode;
	}
	@Override
	public void setLastIssueStaCode(String lastIssueStaCode) {
		this.lastIssueStaCode = lastIssueStaCode;
	}
	/**
	 * Kept as a String, unlike the int timestampAmount; no numeric parsing happens here.
	 */
	public String getTimestampIssueAmount() {
		return timestampIssueAmount;
	}
	public void setTimestampIssueAmount(String timestampIssueAmount) {
		this.timestampIssueAmount = timestampIssueAmount;
	}
	public String getIssueServerIssueDt() {
		return issueServerIssueDt;
	}
	public void setIssueServerIssueDt(String issueServerIssueDt) {
		this.issueServerIssueDt = issueServerIssueDt;
	}
	/**
	 * Returned exactly as stored; no masking is done in this class.
	 */
	public String getNonMemberCertNo() {
		return nonMemberCertNo;
	}
	public void setNonMemberCertNo(String nonMemberCertNo) {
		this.nonMemberCertNo = nonMemberCertNo;
	}
	public String getOrgIssueReqNo() {
		return orgIssueReqNo;
	}
	public void setOrgIssueReqNo(String orgIssueReqNo) {
		this.orgIssueReqNo = orgIssueReqNo;
	}
	public String getAgoaddWriteMatter() {
		return agoaddWriteMatter;
	}
	public void setAgoaddWriteMatter(String agoaddWriteMatter) {
		this.agoaddWriteMatter = agoaddWriteMatter;
	}
	public String getAgocontractName() {
		return agocontractName;
	}
	public void setAgocontractName(String agocontractName) {
		this.agocontractName = agocontractName;
	}
	public String getAgocontractDt() {
		return agocontractDt;
	}
	public void setAgocontractDt(String agocontractDt) {
		this.agocontractDt = agocontractDt;
	}
	/**
	 * The contracted amount is a long, unlike the int fee and counts above, so it is not bounded
	 * by the int maximum of 2,147,483,647.
	 */
	public long getAgocontractAmount() {
		return agocontractAmount;
	}
	public void setAgocontractAmount(long agocontractAmount) {
		this.agocontractAmount = agocontractAmount;
	}
	public String getAgocontractType() {
		return agocontractType;
	}
	public void setAgocontractType(String agocontractType) {
		this.agocontractType = agocontractType;
	}
	/**
	 * Stored as text with no address parsing, so either IPv4 or IPv6 notation fits.
	 */
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getPaymentDttm() {
		return paymentDttm;
	}
	public void setPaymentDttm(String paymentDttm) {
		this.paymentDttm = paymentDttm;
	}
	/**
	 * The contract number and its invoice sequence are Strings, so the dashed pattern and the
	 * zero-padded eight-digit form pass through unchanged; nothing here enforces either.
	 */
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
	public String getOrganBizDivisionCode() {
		return organBizDivisionCode;
	}
	public void setOrganBizDivisionCode(String organBizDivisionCode) {
		this.organBizDivisionCode = organBizDivisionCode;
	}
	/**
	 * Region codes are Strings, so two-digit values such as 01 keep their leading zero.
	 */
	public String getTimestampLocationCode() {
		return timestampLocationCode;
	}
	public void setTimestampLocationCode(String timestampLocationCode) {
		this.timestampLocationCode = timestampLocationCode;
	}
	
}
