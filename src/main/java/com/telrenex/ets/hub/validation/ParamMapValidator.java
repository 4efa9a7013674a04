/*
 * Checks a request parameter map against per-API rules chosen by the string stored under the
 * "validate" key. Each branch lists the fields that API needs and sends each one to Validator with
 * REQUIRED and a MAX_LENGTH limit, in the order written, so an exception from one check skips the
 * later ones. The validate value also serves as the API label that Validator puts in front of each
 * field name for Map input. One instance is shared through a lazily created static field.
 */
package com.telrenex.ets.hub.validation;

import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.StringUtil;
import com.telrenex.ets.hub.exception.ValidationException;
import com.telrenex.ets.hub.validation.rule.CommonVR;

import java.util.Map;

/**
 * ParamMap 데이터 검증
 *
 */
public class ParamMapValidator {

	/**
	 * Shared instance, set by the first getInstance call and returned unchanged by later calls.
	 */
	private static ParamMapValidator mapValidator = null;

	/**
	 * Creates the instance only while the field is still null, then returns that same object on
	 * every later call.
	 */
	public static ParamMapValidator getInstance() {
		if (mapValidator == null) {
			mapValidator = new ParamMapValidator();
		}
		return mapValidator;
	}

	/**
	 * ParamMap 데이터 검증
	 *
	 * @param paramMap
	 * @throws ValidationException
	 */
	public void requestValidator(Map paramMap) throws ValidationException {


		// API 별 검증 데이터
		String interfaceName = (String)paramMap.get("validate");

		// interfaceName holds the same validate value tested in each branch, so for validate =
		// "stampIssueNew" with contractFilePath failing, the rule receives the field name "[요청 API
		// - stampIssueNew] contractFilePath". Branches are tried top to bottom and only the first
		// match runs; a validate value that matches none of them runs no checks, and the method
		// returns without throwing. This first branch splits further on issueDivisionCode.
		if(StringUtil.equals((String)paramMap.get("validate"), "issueReqNumber")) {

			// 발행건에 대한 전표 번호 생성 API
			if(StringUtil.equals(EtsConstants.ISSUE_TYPE_NEW, (String)paramMap.get("issueDivisionCode"))) {

				// A new issue needs only the business number and the division code.
				Validator.validate(interfaceName, paramMap, "issueBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
				Validator.validate(interfaceName, paramMap, "issueDivisionCode", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(2));

			// 재발행건에 대한 전표 번호 생성 API
			} else if(StringUtil.equals(EtsConstants.ISSUE_TYPE_ADD, (String)paramMap.get("issueDivisionCode"))) {

				// The additional-issue path also requires orgIssueReqNo, checked after the two
				// shared fields.
				Validator.validate(interfaceName, paramMap, "issueBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
				Validator.validate(interfaceName, paramMap, "issueDivisionCode", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(2));
				Validator.validate(interfaceName, paramMap, "orgIssueReqNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));

			// 그 외 발급구분코드 (없거나 01, 02 가 아닌 경우)
			} else {

				// The two shared fields are still checked first, so a division code that fails
				// REQUIRED or MAX_LENGTH(2) is reported by that rule rather than by the message
				// below.
				Validator.validate(interfaceName, paramMap, "issueBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
				Validator.validate(interfaceName, paramMap, "issueDivisionCode", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(2));
				// Reached when both checks pass but the code equals neither ISSUE_TYPE_NEW nor
				// ISSUE_TYPE_ADD, so this branch never returns normally.
				throw new ValidationException("[요청 API - " + interfaceName + "] issueDivisionCode 항목은 01, 02 만 입력할 수 있습니다.");
			}
		} else if(StringUtil.equals((String)paramMap.get("validate"), "stampIssueNew")) {

			// Besides the business number and division code, this needs issueReqNo (limit 20) and
			// both file paths (limit 300 each).
			Validator.validate(interfaceName, paramMap, "issueBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "issueDivisionCode", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(2));
			Validator.validate(interfaceName, paramMap, "issueReqNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "contractFilePath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "stampIssueAdd")) {

			// Same five fields and limits as stampIssueNew, checked in the same order.
			Validator.validate(interfaceName, paramMap, "issueBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "issueDivisionCode", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(2));
			Validator.validate(interfaceName, paramMap, "issueReqNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "contractFilePath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "stampIssueRe")) {

			// Requires orgIssueReqNo instead of issueReqNo and adds issueComment, whose limit of
			// 1000 is the largest in this method.
			Validator.validate(interfaceName, paramMap, "issueBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "issueDivisionCode", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(2));
			Validator.validate(interfaceName, paramMap, "orgIssueReqNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "contractFilePath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "issueComment", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(1000));
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "stampIssueChange")) {

			// Checks the contract description (title, date with limit 10, type with limit 5,
			// amount) between orgIssueReqNo and the two paths.
			Validator.validate(interfaceName, paramMap, "issueBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "issueDivisionCode", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(2));
			Validator.validate(interfaceName, paramMap, "orgIssueReqNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "contractTitle", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "contractDate", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(10));
			Validator.validate(interfaceName, paramMap, "contractType", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(5));
			Validator.validate(interfaceName, paramMap, "contractAmount", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "contractFilePath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "issueListInquiry")) {

			// Requires a business number plus a start and an end date, each date limited to 8.
			Validator.validate(interfaceName, paramMap, "issueBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "startDate", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(8));
			Validator.validate(interfaceName, paramMap, "endDate", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(8));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "selectPdfLogList")) {

			// Same date pair as issueListInquiry but without a business number.
			Validator.validate(interfaceName, paramMap, "startDate", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(8));
			Validator.validate(interfaceName, paramMap, "endDate", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(8));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "convertPDF")) {

			// Needs the request number and contractFilePath; stampPdfPath is not checked here,
			// unlike issueConvertPDF further down.
			Validator.validate(interfaceName, paramMap, "issueReqNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "contractFilePath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "pdfVerifiction")) {

			// Matched by the exact key "pdfVerifiction"; only stampPdfPath is checked.
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "selectIssueState")) {

			// Needs the business number and the issue request number, both limited to 20.
			Validator.validate(interfaceName, paramMap, "issueBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "issueReqNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "getTaxAmount")) {

			// contractType is limited to 3 here and in getIssueTaxAmount, but to 5 in the
			// change-issue branches.
			Validator.validate(interfaceName, paramMap, "contractType", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(3));
			Validator.validate(interfaceName, paramMap, "contractAmount", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));


		// 통합 전표번호 생성 API
		} else if(StringUtil.equals((String)paramMap.get("validate"), "getIssueReqNumber")) {

			// Branches from here through etsTaxRefundProc start with infToolMngNo limited to 30,
			// and all but getSubPurchaseResultList follow it with infToolBizNo limited to 12.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));

		// 계약번호 조회
		} else if(StringUtil.equals((String)paramMap.get("validate"), "getIssueCfrmPayList")) {

			// Same three keys as getIssueReqNumber plus contractNoSeq, limited to 20.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));
			Validator.validate(interfaceName, paramMap, "contractNoSeq", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));

		// 하도급 계약번호 조회
		} else if(StringUtil.equals((String)paramMap.get("validate"), "getSubIssueCfrmPayList")) {

			// Runs the same checks as getIssueReqNumber.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));

		// 하도급 용역 및 물품 구매내역 조회
		} else if(StringUtil.equals((String)paramMap.get("validate"), "getSubPurchaseResultList")) {

			// The business number key here is toolBusinessNo, not infToolBizNo, and a second key
			// businessNo is required; both are limited to 12, and contractNo is not checked.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "toolBusinessNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "businessNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));

		// 전표 발행 상태 정보 조회
		} else if(StringUtil.equals((String)paramMap.get("validate"), "getIssueStateInfo")) {

			// contractNo is limited to 20 here, against 40 in the neighbouring branches, and
			// orgBizDivCode is required as well.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "orgBizDivCode", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));

		// 발행 처리
		} else if(StringUtil.equals((String)paramMap.get("validate"), "stampIssueProc")) {

			// Same caller keys and contractNo as getIssueReqNumber, followed by both paths with
			// limit 300.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));
			Validator.validate(interfaceName, paramMap, "contractFilePath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		// 수정 발행
		} else if(StringUtil.equals((String)paramMap.get("validate"), "stampIssueChangeV2")) {

			// Carries the same contract description as stampIssueChange but is keyed by contractNo
			// instead of orgIssueReqNo, and allows contractDate 12 rather than 10.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));
			Validator.validate(interfaceName, paramMap, "contractTitle", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "contractDate", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractType", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(5));
			Validator.validate(interfaceName, paramMap, "contractAmount", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "contractFilePath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		// 서식변환 PDF 기반 발행
		} else if(StringUtil.equals((String)paramMap.get("validate"), "pdfFormStampIssueProc")) {

			// Compared with stampIssueProc, contractFilePath is not required; only stampPdfPath
			// follows the contract number.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		// 서식변환 PDF 기반 수정 발행
		} else if(StringUtil.equals((String)paramMap.get("validate"), "pdfFormStampIssueChange")) {

			// Same checks as stampIssueChangeV2 except that contractFilePath is not required.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));
			Validator.validate(interfaceName, paramMap, "contractTitle", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "contractDate", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractType", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(5));
			Validator.validate(interfaceName, paramMap, "contractAmount", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		// 세액 계산
		} else if(StringUtil.equals((String)paramMap.get("validate"), "getIssueTaxAmount")) {

			// Caller keys followed by the same contractType (limit 3) and contractAmount checks as
			// getTaxAmount.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "contractType", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(3));
			Validator.validate(interfaceName, paramMap, "contractAmount", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(20));

		// 환급대상정보 등록
		} else if(StringUtil.equals((String)paramMap.get("validate"), "etsTaxRefundProc")) {
			// issueReqNo allows 30 here, against 20 in the earlier stamp branches and 40 in
			// issueConvertPDF.
			Validator.validate(interfaceName, paramMap, "infToolMngNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "infToolBizNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(12));
			Validator.validate(interfaceName, paramMap, "issueReqNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(30));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "issueConvertPDF")) {

			// Like convertPDF, but issueReqNo may reach 40 and stampPdfPath is required too.
			Validator.validate(interfaceName, paramMap, "issueReqNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));
			Validator.validate(interfaceName, paramMap, "contractFilePath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));
			Validator.validate(interfaceName, paramMap, "stampPdfPath", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(300));

		} else if(StringUtil.equals((String)paramMap.get("validate"), "updateContractNo")) {

			// Requires noticeNo and contractNo, both limited to 40, with no caller keys.
			Validator.validate(interfaceName, paramMap, "noticeNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));
			Validator.validate(interfaceName, paramMap, "contractNo", CommonVR.REQUIRED, CommonVR.MAX_LENGTH(40));

		}
	}
}
