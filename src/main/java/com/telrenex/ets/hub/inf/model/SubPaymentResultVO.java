/*
 * Returns the outcome of a contribution-payment request. It holds the contract and serial
 * identifiers, the requested tax amount, the currently valid total amount and count, and the list
 * of successfully registered SubPaymentInfoVO records. It extends CommonServerVO, and toString
 * reads that class's management number, tool business number and request number back through
 * inherited getters. Unknown JSON keys are ignored during Jackson binding.
 */
package com.telrenex.ets.hub.inf.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 인터넷 전자세금계산서 타임스탬프 출연금 관련 결과정보를 담고 있는 클래스
 * <p>
 * SAAS ----> HUB ----> SERVER
 *
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubPaymentResultVO extends CommonServerVO implements Serializable {
	
	/**
	 * This class has its own serialization version; changing it breaks deserialization of
	 * instances written with the old value.
	 */
	private static final long serialVersionUID = -7729390091233894531L;
	
	/**출연금지급신청 기관구분 */
	private String organBizDivisionCode;
	/**출연금지급신청계약번호 XXXXXXXXX-XXXXX-XXXXX-XX-XX */
	private String contractNo;
	/**출연금지급신청대상계산서번호 8자리 00000000 */
	private String contractNoSeq;
	/**출연금 일련번호 SMDD+증감YYMMDD+9999(일련번호) */
	private String subSerialNo;
	/**출연금지급신청금액 */
	private String taxamount;
	/**현재시점전자날인 유효금액  */
	private String currentTotalAmount;
	/**현재시점전자날인 유효건수  */
	private String currentTotalCount;
	/**등록 성공 리스트 출연금지급신청목록 */
	private List<SubPaymentInfoVO> subPaymentResultList;



	public String getOrganBizDivisionCode() {
		return organBizDivisionCode;
	}
	public void setOrganBizDivisionCode(String organBizDivisionCode) {
		this.organBizDivisionCode = organBizDivisionCode;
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
	public String getSubSerialNo() {
		return subSerialNo;
	}
	public void setSubSerialNo(String subSerialNo) {
		this.subSerialNo = subSerialNo;
	}
	public String getTaxamount() {
		return taxamount;
	}
	public void setTaxamount(String taxamount) {
		this.taxamount = taxamount;
	}
	/**
	 * The current totals are Strings, stored without numeric parsing.
	 */
	public String getCurrentTotalAmount() {
		return currentTotalAmount;
	}
	public void setCurrentTotalAmount(String currentTotalAmount) {
		this.currentTotalAmount = currentTotalAmount;
	}
	public String getCurrentTotalCount() {
		return currentTotalCount;
	}
	public void setCurrentTotalCount(String currentTotalCount) {
		this.currentTotalCount = currentTotalCount;
	}
	/**
	 * The list reference is stored and returned directly; null and empty lists stay distinct.
	 */
	public List<SubPaymentInfoVO> getSubPaymentResultList() {
		return subPaymentResultList;
	}
	public void setSubPaymentResultList(List<SubPaymentInfoVO> subPaymentResultList) {
		this.subPaymentResultList = subPaymentResultList;
	}
	
	/**
	 * Builds a compact log line. Each non-null field is written as name=value followed by a comma
	 * and space, null fields are left out, and the list appears only as its size under the label
	 * paymentResultList. For example, contractNo A with a two-element list gives
	 * SubPaymentResultVO [contractNo=A, paymentResultList.size[2]]. With the list null, the same
	 * object gives SubPaymentResultVO [contractNo=A, ].
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("SubPaymentResultVO [");

		// Inherited values are read through super getters, so an override in a subclass would not
		// change what is logged.
		stringBuilder.append(super.getInfToolMngNo() != null ? "infToolMngNo=" + super.getInfToolMngNo() + ", " : "");
		
		stringBuilder.append(super.getToolBusinessNo() != null ? "toolBusinessNo=" + super.getToolBusinessNo() + ", " : "");
		
		stringBuilder.append(super.getIssueReqNo() != null ? "issueReqNo=" + super.getIssueReqNo() + ", " : "");
		
		stringBuilder.append(organBizDivisionCode != null ? "organBizDivisionCode=" + organBizDivisionCode + ", " : "");

		stringBuilder.append(contractNo != null ? "contractNo=" + contractNo + ", " : "");

		stringBuilder.append(contractNoSeq != null ? "contractNoSeq=" + contractNoSeq + ", " : "");

		stringBuilder.append(subSerialNo != null ? "subSerialNo=" + subSerialNo + ", " : "");

		stringBuilder.append(taxamount != null ? "taxamount=" + taxamount + ", " : "");

		stringBuilder.append(currentTotalAmount != null ? "currentTotalAmount=" + currentTotalAmount + ", " : "");

		stringBuilder.append(currentTotalCount != null ? "currentTotalCount=" + currentTotalCount + ", " : "");

		stringBuilder.append(subPaymentResultList != null ? "paymentResultList.size[" + subPaymentResultList.size() + "]" : "");
		stringBuilder.append("]");

		return stringBuilder.toString();
	}
	
	

}
