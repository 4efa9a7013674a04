/*
 * Carries the result of a contribution purchase-range request: the applicant business number, the
 * management number, the serial number and a list of SubPurchaseVO entries. It does not extend
 * CommonServerVO, so it declares its own businessNo and infToolMngNo. Unknown JSON keys are
 * ignored on binding.
 */
package com.telrenex.ets.hub.inf.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 
 * <pre>
 * 
 * 인터넷전자세금계산서 타임스탬프 출연금구간 결과값 클래스
 * 
 * </pre>
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubPurchaseResultVO implements Serializable {

	/**
	 * Serialization version for this class; changing it invalidates previously serialized
	 * instances.
	 */
	private static final long serialVersionUID = 7024784266902892120L;

	/**서비스신청자의사업자등록번호 [저장되지 않음] */
	private String businessNo;
	
	/** 전자날인/출연금 관리번호 out*/
	private String infToolMngNo;
	/**출연금 일련번호 out*/
	private String subSerialNo;
	
	/**
	 * The result entries; this is null when never set, and toString then prints no size.
	 */
	private List<SubPurchaseVO> subPurchaseResultList;


	public String getBusinessNo() {
		return businessNo;
	}
	public void setBusinessNo(String businessNo) {
		this.businessNo = businessNo;
	}
	public String getInfToolMngNo() {
		return infToolMngNo;
	}
	public void setInfToolMngNo(String infToolMngNo) {
		this.infToolMngNo = infToolMngNo;
	}
	public String getSubSerialNo() {
		return subSerialNo;
	}
	public void setSubSerialNo(String subSerialNo) {
		this.subSerialNo = subSerialNo;
	}
	public List<SubPurchaseVO> getSubPurchaseResultList() {
		return subPurchaseResultList;
	}
	public void setSubPurchaseResultList(List<SubPurchaseVO> subPurchaseResultList) {
		this.subPurchaseResultList = subPurchaseResultList;
	}
	

	/**
	 * Follows the same pattern as SubPaymentResultVO: null fields are skipped, the list is shown
	 * only by its size, and businessNo is logged under the label toolBusinessNo.
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("SubPurchaseResultVO [");
		
		stringBuilder.append(businessNo != null ? "toolBusinessNo=" + businessNo + ", " : "");

		stringBuilder.append(infToolMngNo != null ? "infToolMngNo=" + infToolMngNo + ", " : "");
		
		stringBuilder.append(subSerialNo != null ? "subSerialNo=" + subSerialNo + ", " : "");
		
		stringBuilder.append(subPurchaseResultList != null ? "subPurchaseResultList.size[" + subPurchaseResultList.size() + "]" : "");
		stringBuilder.append("]");

		return stringBuilder.toString();
	}
	
}
