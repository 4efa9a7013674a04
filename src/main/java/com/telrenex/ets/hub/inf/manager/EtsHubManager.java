/*
 * Works as the entry point that outside callers use for revenue-stamp issuing, lookups, refunds,
 * PDF form filling, PDF conversion and PDF log queries. Most methods follow the same steps. They
 * tag the caller's map with a "validate" rule-set name, run ParamMapValidator, and remove the tag.
 * They then copy the values into a value object or map for one of the stamp, retrieve, settlement,
 * sign, PDF or log services, and copy that service's answer into a new map under the keys the
 * caller expects. The contract-based methods first write the configured tool management number and
 * tool business number into the caller's map. Every service object is built from the one
 * etsConstants instance, so a constructor must finish loading configuration before any other call.
 * The purchase-approval flows look up the current issue state before they process anything, and
 * several flows delete the service's timestamp working path afterwards.
 */
package com.telrenex.ets.hub.inf.manager;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsCodeConstants;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.CharFilter;
import com.telrenex.ets.hub.common.util.DateUtil;
import com.telrenex.ets.hub.common.util.FileUtil;
import com.telrenex.ets.hub.common.util.JsonUtil;
import com.telrenex.ets.hub.common.util.StringUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.exception.EtsProcessingException;
import com.telrenex.ets.hub.exception.ValidationException;
import com.telrenex.ets.hub.inf.model.StampIssueCmmVO;
import com.telrenex.ets.hub.inf.model.StampStickVO;
import com.telrenex.ets.hub.inf.model.SubStampStickVO;
import com.telrenex.ets.hub.issuebreakdown.service.StampRetrieveService;
import com.telrenex.ets.hub.pdfhandler.PdfConvertInterface;
import com.telrenex.ets.hub.pdfhandler.itext.PdfFormDataAttach;
import com.telrenex.ets.hub.pdfhandler.logs.PdfLogService;
import com.telrenex.ets.hub.settlement.service.SettlementService;
import com.telrenex.ets.hub.stampissue.service.StampIssueProcService;
import com.telrenex.ets.hub.stampissue.service.StampSignService;
import com.telrenex.ets.hub.stampissue.service.StampissueService;
import com.telrenex.ets.hub.validation.ParamMapValidator;
import com.telrenex.pdf.security.exception.PdfSignatureException;
import com.lowagie.text.DocumentException;

import java.awt.FontFormatException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.http.ProtocolException;
import org.pmw.tinylog.Logger;

import tradesign.pki.asn1.ASN1Exception;
import tradesign.pki.pkcs.PKCSException;
import tradesign.pki.x509.X509ExtensionException;

/**
 * 
 * getIssueReqNumber(발행요청번호 조회)
 * getSubIssueCfrmPayList(분할구매 발행응답 구매확정 조회)
 * getSubPurchaseResultList(분할구매 발행응답조회)
 * getIssueCfrmPayList(발행응답 구매확정 조회)
 * getIssueStateInfo( 발행정보 확인)
 * car365UseIssueProc( 자동차등록사업소 발행)
 * carStampIssueProc. 자동차등록사업소 신규서비스(구매승인+발행요청)
 * stampIssueProc. 구매승인(기존발행)
 * stampIssueChange. 구매승인(변경발행)
 * setPdfFormDataOverwrite. PDF폼양식맵핑처리(기존파일 삭제 후 처리)
 * setPdfFormData. PDF폼양식맵핑처리
 * pdfFormStampIssueProc. PDF폼압축구매승인(기존발행)
 * pdfFormStampIssueChange. PDF폼압축구매승인(변경발행)
 * getIssueTaxAmount 과세구분, 계약금액 기반 발행세액 조회
 * etsTaxRefundProc 발행번호 환급 요청
 * getEtsHubConfig 설정 값 가져오기
 * issueConvertPDF() HTML/워드 PDF변환처리요청
 * selectPdfLogList PDF 로그 조회
 * 
 * 
 *        선사용 후발처리 기능
 * issueReqNumber 발행요청 정보 조회(신규, 기존추가)
 * edocStampIssueProc 발행요청
 * edocStampIssueChange 발행요청(변경발행)
 * selectIssueState 발행요청 확인(상태조회)
 * selectIssueStateList 발행요청 확인(상태 목록조회)
 * changeContractNo 계약번호 변경
 * 
 */
public class EtsHubManager {

    /**
     * Configuration loaded by whichever constructor ran. Every service object created in this
     * class receives this instance. The tool numbers written into request maps come from its
     * etsInfToolMngNo and etsClientBusinessNo fields, and getEtsHubConfig also reads its
     * toolkit-use flag. Because the field is public and not final, reassigning it changes what
     * every later call sends.
     */
    public EtsConstants etsConstants = null;

    /**
     * Loads configuration through the no-argument loadConfigFile, so the file location is decided
     * inside EtsConstants. A failure to read or parse it surfaces as EtsConfigurationException or
     * IOException, and no object is returned.
     */
    @Deprecated
    public EtsHubManager() throws EtsConfigurationException, IOException {
          etsConstants = new EtsConstants();
          etsConstants.loadConfigFile();
    }

    /**
     * Same as the default constructor, but the configuration is read from the given path.
     */
    @Deprecated
    public EtsHubManager(String configFilePath) throws EtsConfigurationException, IOException {
          etsConstants = new EtsConstants();
          etsConstants.loadConfigFile(configFilePath);
    }

    /**
     * 
     * @param propPath
     * @param logPropPath
     * @throws EtsConfigurationException
     * @throws IOException 
     */
    public EtsHubManager(String propPath, String logPropPath) throws EtsConfigurationException, IOException {
          // Loads both the main properties file and the logging properties file in one call.
          // Either failure stops construction before any service can be built from an incomplete
          // configuration.
          etsConstants = new EtsConstants();
          etsConstants.loadConfigFile(propPath, logPropPath);
    }

    /**
     * 발행요청번호 조회
     */
    public Map<String, String> getIssueReqNumber(Map<String, String> paramMap) throws EtsConfigurationException, ValidationException, IOException , ProtocolException , NoSuchAlgorithmException, KeyStoreException, KeyManagementException, URISyntaxException{
    	Map<String, String> resultMap = new HashMap<String, String>();
    	StampissueService stampissue = new StampissueService(etsConstants);
    	
    	// The configured tool numbers overwrite any values the caller put under these keys. The
    	// validator therefore checks the configured values rather than caller input, and the
    	// caller's map keeps these entries after the call.
    	paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
    	paramMap.put("infToolBizNo", etsConstants.etsClientBusinessNo);
    	
    	// The validator chooses its rule set from the "validate" value. The key is removed
    	// straight after validation so it does not remain in the caller's map or reach later
    	// processing.
    	paramMap.put("validate", "getIssueReqNumber"); //발행요청번호 조회 파라미터, 도구번호검증
    	ParamMapValidator.getInstance().requestValidator(paramMap);
    	paramMap.remove("validate");
    	
    	// A missing organ business division code defaults to "0". A present but empty string is
    	// kept as it is, because Optional only replaces null.
    	String orgBizDivCode = Optional.fromNullable(paramMap.get("orgBizDivCode")).or("0");
    	orgBizDivCode = Optional.fromNullable(orgBizDivCode).or("0");
    	
    	//파라미터설정
    	StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
		stampIssueCmmVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));	
		stampIssueCmmVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));		
		stampIssueCmmVO.setContractNo(Strings.nullToEmpty(paramMap.get("contractNo")));		
		stampIssueCmmVO.setOrganBizDivisionCode(orgBizDivCode);		
		// The issue location is always the toolkit code; the caller cannot choose it.
		stampIssueCmmVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);	//외부사용(01), 연계사용(02)
		stampIssueCmmVO.setBusinessNo(Strings.nullToEmpty(paramMap.get("issueBizNo")));
		
		// The service returns a new object. Its string fields are turned into empty strings below,
		// except resultCode, which is copied as it comes.
		StampIssueCmmVO resutlVO = stampissue.getIssueReqNumber(stampIssueCmmVO);
		
		//결과맵핑		
		resultMap.put("issueDivisionCode", Strings.nullToEmpty(resutlVO.getIssueDivisionCode()));
		resultMap.put("issueReqNo", Strings.nullToEmpty(resutlVO.getIssueReqNo()));
		resultMap.put("purchaseUrl", Strings.nullToEmpty(resutlVO.getPurchaseUrl()));
		resultMap.put("resultCode", resutlVO.getIssueServerResultCode());
		resultMap.put("resultMessage", Strings.nullToEmpty(resutlVO.getIssueServerResultResponseContents()));
		
		//추가
		resultMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
		resultMap.put("infToolBizNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
		resultMap.put("contractNo", Strings.nullToEmpty(paramMap.get("contractNo")));
		// The division code is derived again from the caller's map with the same "0" default, so
		// the echo equals the value that was sent.
		resultMap.put("orgBizDivCode", Optional.fromNullable(paramMap.get("orgBizDivCode")).or("0"));

		return resultMap;
    }

    /**
     * 분할구매 발행응답 구매확정 조회
     */
	public Map<String, String> getSubIssueCfrmPayList(Map<String, String> paramMap)
			throws ValidationException, IOException, EtsConfigurationException, ProtocolException, NoSuchAlgorithmException,
			KeyStoreException, KeyManagementException, URISyntaxException {
		Map<String, String> resultMap = new HashMap<String, String>();
    	StampRetrieveService stampRetrieveService = new StampRetrieveService(etsConstants);
    	
    	// Here the configured business number goes under infToolBizNo. It is renamed to
    	// toolBusinessNo after validation, below.
    	paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
    	paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
    	
			paramMap.put("validate", "getSubIssueCfrmPayList");
			ParamMapValidator.getInstance().requestValidator(paramMap);
			paramMap.remove("validate");
		
    	// A missing division code becomes "0" before it is stored under the service's key name.
    	String orgBizDivCode = Optional.fromNullable(paramMap.get("orgBizDivCode")).or("0");
    	
    	// Caller keys are mapped to the service's names. infToolBizNo is copied to toolBusinessNo
    	// and orgBizDivCode to organBizDivisionCode, and absent values become empty strings so the
    	// service sees every key it reads.
    	paramMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
    	paramMap.put("toolBusinessNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
    	paramMap.put("contractNo", Strings.nullToEmpty(paramMap.get("contractNo")));
    	paramMap.put("contractNoSeq", Strings.nullToEmpty(paramMap.get("contractNoSeq")));
    	paramMap.put("organBizDivisionCode", orgBizDivCode);
    	paramMap.put("issueBizNo", Strings.nullToEmpty(paramMap.get("issueBizNo")));
    	
    	// The old key names are removed after copying. The service gets only the renamed keys, and
    	// the caller's map is left without infToolBizNo and orgBizDivCode.
    	paramMap.remove("infToolBizNo");
    	paramMap.remove("orgBizDivCode");
		// The whole caller map is passed on, including any extra keys, and the service's map is
		// returned without renaming its keys.
		resultMap = stampRetrieveService.getSubIssueCfrmPayList(paramMap);
		
		return resultMap;
	}

	 /**
     * 분할구매 발행응답 조회
     */
	public Map<String, String> getSubPurchaseResultList(Map<String, String> paramMap)
			throws ValidationException, IOException, EtsConfigurationException, ProtocolException, NoSuchAlgorithmException,
			KeyStoreException, KeyManagementException, URISyntaxException {
		Map<String, String> resultMap = new HashMap<String, String>();
    	StampRetrieveService stampRetrieveService = new StampRetrieveService(etsConstants);
    	
    	// Unlike the confirm-payment lookups, this one writes the configured business number
    	// directly under toolBusinessNo, so no renaming step follows.
    	paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
    	paramMap.put("toolBusinessNo",etsConstants.etsClientBusinessNo);
    	
    	paramMap.put("validate", "getSubPurchaseResultList"); //발행응답조회를 위한 파라미터, 도구번호 검증
		ParamMapValidator.getInstance().requestValidator(paramMap);
		paramMap.remove("validate");
		
		// These puts only turn a null into an empty string. Values that are already present stay
		// unchanged, and the keys are kept for the service.
		paramMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
		paramMap.put("toolBusinessNo", Strings.nullToEmpty(paramMap.get("toolBusinessNo")));
		paramMap.put("businessNo", Strings.nullToEmpty(paramMap.get("businessNo")));
		paramMap.put("subSerialNo", Strings.nullToEmpty(paramMap.get("subSerialNo")));
		
		// The service builds the returned map. This method adds no echo fields of its own.
		resultMap = stampRetrieveService.getSubPurchaseResultList(paramMap);
		
		return resultMap;
	}

	/**
     * 발행응답 구매확정 조회
     */
	public Map<String, String> getIssueCfrmPayList(Map<String, String> paramMap)
			throws ValidationException, IOException, EtsConfigurationException, ProtocolException, NoSuchAlgorithmException,
			KeyStoreException, KeyManagementException, URISyntaxException {
		Map<String, String> resultMap = new HashMap<String, String>();
    	StampRetrieveService stampRetrieveService = new StampRetrieveService(etsConstants);
    	
    	// Same sequence as the split-purchase confirm lookup, but without a sub serial number: set
    	// configured numbers, validate, rename, remove the old keys.
    	paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
    	paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
    	
		paramMap.put("validate", "getIssueCfrmPayList");
		ParamMapValidator.getInstance().requestValidator(paramMap);
		paramMap.remove("validate");
		
    	// A missing division code defaults to "0" and is sent as organBizDivisionCode.
    	String orgBizDivCode = Optional.fromNullable(paramMap.get("orgBizDivCode")).or("0");
    	
    	paramMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
    	paramMap.put("toolBusinessNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
    	paramMap.put("contractNo", Strings.nullToEmpty(paramMap.get("contractNo")));
    	paramMap.put("contractNoSeq", Strings.nullToEmpty(paramMap.get("contractNoSeq")));
    	paramMap.put("organBizDivisionCode", orgBizDivCode);
    	paramMap.put("issueBizNo", Strings.nullToEmpty(paramMap.get("issueBizNo")));
		
		// The caller-facing names are removed so the service receives only toolBusinessNo and
		// organBizDivisionCode.
		paramMap.remove("infToolBizNo");
		paramMap.remove("orgBizDivCode");
		// The retrieve service's map is returned as it is.
		resultMap = stampRetrieveService.getIssueCfrmPayList(paramMap);
		
		return resultMap;
	}
	    

	
    /**
     * 발행정보확인
     */
	public Map<String, String> getIssueStateInfo(Map<String, String> paramMap)
			throws ValidationException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException {
		Map<String, String> resultMap = new HashMap<String, String>();
			
		paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
		paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
		// Uses the getIssueStateInfo rule set, which checks the configured tool numbers together
		// with the contract fields.
		paramMap.put("validate", "getIssueStateInfo"); // 발행정보확인 파라미터, 도구번호 검증
		ParamMapValidator.getInstance().requestValidator(paramMap);
		paramMap.remove("validate");
		
		StampissueService stampissueService = new StampissueService(etsConstants);
		
		StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
		stampIssueCmmVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));		
		stampIssueCmmVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));		
		stampIssueCmmVO.setContractNo(Strings.nullToEmpty(paramMap.get("contractNo")));		
		// Unlike the other lookups, this one reads organBizDivisionCode directly and applies no
		// "0" default. A missing code is sent as an empty string.
		stampIssueCmmVO.setOrganBizDivisionCode(Strings.nullToEmpty(paramMap.get("organBizDivisionCode")));		
		stampIssueCmmVO.setBusinessNo(Strings.nullToEmpty(paramMap.get("issueBizNo")));

		StampIssueCmmVO resultVO = stampissueService.getIssueStateInfo(stampIssueCmmVO);
		
		// contractNo is set from the request first, so the response still names the contract when
		// the service returns null. A non-null result overwrites it with the service's value.
		resultMap.put("contractNo", Strings.nullToEmpty(paramMap.get("contractNo")));
		
		// When the service returns null, the response holds only contractNo, with no resultCode or
		// resultMessage. Callers must therefore check whether resultCode is present.
		if(resultVO != null) {
			resultMap.put("uniqueId", resultVO.getUniqueId());
			resultMap.put("contractNo", resultVO.getContractNo());
			resultMap.put("stampImage", resultVO.getStampImage());
			resultMap.put("lastIssueStatusCode", resultVO.getLastIssueStaCode());
			resultMap.put("taxamount", resultVO.getTaxamount());
			resultMap.put("issueAmount", resultVO.getTimestampIssueAmount());
			resultMap.put("totalIssueAmount", resultVO.getTotalIssueTaxAmount());
			resultMap.put("resultCode", resultVO.getIssueServerResultCode());
			resultMap.put("resultMessage", resultVO.getIssueServerResultResponseContents());
		}
		
		return resultMap;
	}

	/**
	 * 자동차등록사업소 발행
	 */
	 public Map<String, String> car365UseIssueProc( Map<String, String> paramMap )
			 throws ValidationException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException, CertificateException, PKCSException, ASN1Exception, InvalidKeyException, SignatureException, X509ExtensionException, DecoderException, FontFormatException, CertPathValidatorException, DocumentException, CRLException, NoSuchProviderException, PdfSignatureException, EtsProcessingException {
			 Map<String, String> resultMap = new HashMap<String, String>();
		      	
		      	// No validator call happens in this flow. The configured tool numbers and the two
		      	// caller fields go straight into the split-stamp object.
		      	paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
		      	paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
		      	
		      	// Null business number or sub serial number becomes an empty string in both the
		      	// caller's map and the value object.
		      	paramMap.put("businessNo", Strings.nullToEmpty(paramMap.get("businessNo")));
		      	paramMap.put("subSerialNo", Strings.nullToEmpty(paramMap.get("subSerialNo")));
		      	
		      	SubStampStickVO subStampStickVO = new SubStampStickVO();
		      	subStampStickVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));		//발행도구관리번호
		      	subStampStickVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));	//발행도구사업자번호
		      	subStampStickVO.setBusinessNo(Strings.nullToEmpty(paramMap.get("businessNo")));
		      	subStampStickVO.setSubSerialNo(Strings.nullToEmpty(paramMap.get("subSerialNo")));
				
				
				StampIssueProcService stampIssueProcService = new StampIssueProcService(etsConstants);
				// The processing service builds the whole response map; nothing is added here.
				resultMap = stampIssueProcService.car365UseIssueProc(subStampStickVO);
				
				return resultMap;
		}

    /**
     * 자동차등록사업소 신규서비스(구매승인+발행요청)
     */
	 
   public Map<String, String> carStampIssueProc( Map<String, String> paramMap )
		   throws ValidationException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException, CertificateException, PKCSException, ASN1Exception, InvalidKeyException, SignatureException, X509ExtensionException, DecoderException, FontFormatException, CertPathValidatorException, DocumentException, CRLException, NoSuchProviderException, PdfSignatureException, EtsProcessingException {
		   Map<String, String> resultMap = new HashMap<String, String>();
	      	
	      	String contractNo = Strings.nullToEmpty(paramMap.get("contractNo"));	
	      	String orgBizDivCode = Optional.fromNullable(paramMap.get("orgBizDivCode")).or("0");
	    	orgBizDivCode = Optional.fromNullable(orgBizDivCode).or("0");	      	
	      	// Backslashes are turned into forward slashes, so a path written as dir\\file.pdf
	      	// becomes dir/file.pdf before it is validated or stored.
	      	String stampPdfPath = Strings.nullToEmpty(paramMap.get("stampPdfPath")).replaceAll("\\\\", "/");
	      	String issueBizNo = Strings.nullToEmpty(paramMap.get("issueBizNo"));
	      	
	      	//공통 파라미터
	  		paramMap.put("contractFilePath", stampPdfPath);					//계약서원문경로 = pdf변환된 파일 경로
	      	paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
	      	paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
	      	
			//구매승인 파라미터 검증
			paramMap.put("validate", "stampIssueProc");
			ParamMapValidator.getInstance().requestValidator(paramMap);
			paramMap.remove("validate");
			
			// 분할발행 객체 세팅
			SubStampStickVO subStampStickVO = new SubStampStickVO();
			subStampStickVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));	//발행도구관리번호
			subStampStickVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));	//발행도구사업자번호
			subStampStickVO.setContractNo(contractNo);			//계약관리번호
			subStampStickVO.setContractNoSeq(Strings.nullToEmpty(paramMap.get("contractNoSeq")));		//계약관리번호차수
			subStampStickVO.setSubSerialNo(Strings.nullToEmpty(paramMap.get("subSerialNo")));
			subStampStickVO.setSubIssueAmount(Strings.nullToEmpty(paramMap.get("subIssueAmount")));
			subStampStickVO.setAgocontractName(Strings.nullToEmpty(paramMap.get("contractTitle")));		//계약명칭
			subStampStickVO.setOrganBizDivisionCode(orgBizDivCode);		//기관사업구분
			subStampStickVO.setOriginalDocPath(stampPdfPath);		//계약서원문경로 = pdf변환된 파일 경로
			subStampStickVO.setConvertPdfPath(stampPdfPath); //pdf변환문서 경로
			subStampStickVO.setBusinessNo(issueBizNo);

			StampissueService stampissueService = new StampissueService(etsConstants);
			StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
			stampIssueCmmVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));	//발행도구관리번호
			stampIssueCmmVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));					//발행도구사업자번호
			stampIssueCmmVO.setContractNo(Strings.nullToEmpty(paramMap.get("contractNo")));					// 계약관리번호
			stampIssueCmmVO.setOrganBizDivisionCode(orgBizDivCode);
			stampIssueCmmVO.setBusinessNo(issueBizNo);
			// The current issue state decides whether processing may start. A null result, or one
			// without a unique id, means there is no purchase request on record, and the method
			// throws before any signing work.
			stampIssueCmmVO  = stampissueService.getIssueStateInfo(stampIssueCmmVO);

			if(stampIssueCmmVO != null && !Strings.isNullOrEmpty(stampIssueCmmVO.getUniqueId())) {
				StampIssueProcService stampIssueProcService = new StampIssueProcService(etsConstants);
				try{
					// The processing service returns the updated object. Its result code and
					// request number fill the response below.
					subStampStickVO = stampIssueProcService.carStampIssueProcess(stampIssueCmmVO, subStampStickVO, EtsConstants.ISSUE_TYPE_NEW);				
				} finally {
					// The finally block deletes the timestamp working path whenever the service
					// recorded one and it exists on disk. This also happens when processing
					// throws, so nothing is left behind after a failed run.
					if(!Strings.isNullOrEmpty(stampIssueProcService.getPkcs7TimestampPath()) && (new File(stampIssueProcService.getPkcs7TimestampPath()).exists())){
						FileUtil.deleteAllFiles(stampIssueProcService.getPkcs7TimestampPath());
					}
				}
				
				// Dates and the unique id are reported only when the server result code equals the
				// success code. For any other code all three are empty strings.
				if(Objects.equal(subStampStickVO.getIssueServerResultCode(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString())) {
					//발행일시는 숫자만 남겨 앞 8자리만 사용
					if(!Strings.isNullOrEmpty(stampIssueCmmVO.getIssueDttm()) && (stampIssueCmmVO.getIssueDttm().length() > 8)){
						resultMap.put("issueDttm", CharFilter.retainDigits(stampIssueCmmVO.getIssueDttm()).substring(0, 8));
					} else {
						resultMap.put("issueDttm", "");
					}
					if(!Strings.isNullOrEmpty(stampIssueCmmVO.getPaymentDttm()) && (stampIssueCmmVO.getPaymentDttm().length() > 8)){
						resultMap.put("paymentDttm", CharFilter.retainDigits(stampIssueCmmVO.getPaymentDttm()).substring(0, 8));
					} else {
						resultMap.put("paymentDttm", "");
					}
					// The unique id comes from the state lookup made before processing, not from
					// the processing result.
					resultMap.put("uniqueId", stampIssueCmmVO.getUniqueId());
				} else {
					resultMap.put("issueDttm", "");
					resultMap.put("paymentDttm", "");
					resultMap.put("uniqueId", "");			
				}

				// The request number and result code come from the processing result, which may
				// differ from the earlier state lookup.
				resultMap.put("issueReqNo", Strings.nullToEmpty(subStampStickVO.getIssueReqNo()));
				resultMap.put("resultCode", subStampStickVO.getIssueServerResultCode());
				resultMap.put("resultMessage", subStampStickVO.getIssueServerResultResponseContents());
				
				resultMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
				resultMap.put("infToolBizNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
				resultMap.put("contractNo",contractNo);
				// The caller's raw division code is echoed, empty if absent, not the "0" default
				// that was sent to the server.
				resultMap.put("orgBizDivCode",  Strings.nullToEmpty(paramMap.get("orgBizDivCode")));
				resultMap.put("contractFilePath", Strings.nullToEmpty(stampPdfPath));		//계약서원문경로
				resultMap.put("stampPdfPath", Strings.nullToEmpty(stampPdfPath));		//변환된 PDF 파일

				return resultMap;
			} else {
				// Raised when the state lookup finds no purchase request. The message says the
				// purchase request information is missing.
				throw new EtsConfigurationException("구매요청 정보가 없습니다.");
			}
			
		}

  /**
     * 구매승인(기존발행)
     */
  public Map<String, String> stampIssueProc( Map<String, String> paramMap )
	  throws ValidationException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException, CertificateException, PKCSException, ASN1Exception, InvalidKeyException, SignatureException, X509ExtensionException, DecoderException, FontFormatException, CertPathValidatorException, DocumentException, CRLException, NoSuchProviderException, PdfSignatureException, EtsProcessingException {
	  Map<String, String> resultMap = new HashMap<String, String>();
      	
      	String contractNo = Strings.nullToEmpty(paramMap.get("contractNo"));	
      	String orgBizDivCode = Optional.fromNullable(paramMap.get("orgBizDivCode")).or("0");
    	orgBizDivCode = Optional.fromNullable(orgBizDivCode).or("0");
      	// The original contract file and the converted PDF are kept as two separate paths here,
      	// unlike the car flow, which uses one path for both.
      	String contractFilePath = Strings.nullToEmpty(paramMap.get("contractFilePath")).replaceAll("\\\\", "/");
      	String stampPdfPath = Strings.nullToEmpty(paramMap.get("stampPdfPath")).replaceAll("\\\\", "/");
      	String issueBizNo = Strings.nullToEmpty(paramMap.get("issueBizNo"));
      	
		paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
		paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
		//구매승인 파라미터 검증
		paramMap.put("validate", "stampIssueProc");
		ParamMapValidator.getInstance().requestValidator(paramMap);
		paramMap.remove("validate");
		
		// 발행 객체 세팅
		StampStickVO stampStickVO = new StampStickVO();
		stampStickVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));
		stampStickVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));
		stampStickVO.setContractNo(contractNo);			//계약관리번호
		stampStickVO.setOrganBizDivisionCode(orgBizDivCode);		//기관사업분할코드
		stampStickVO.setOriginalDocPath(contractFilePath);		//계약서원문경로
		stampStickVO.setConvertPdfPath(stampPdfPath);			//pdf변환문서 경로
		stampStickVO.setBusinessNo(issueBizNo);

		StampissueService stampissueService = new StampissueService(etsConstants);
		StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
		stampIssueCmmVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));
		stampIssueCmmVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));
		stampIssueCmmVO.setContractNo(Strings.nullToEmpty(paramMap.get("contractNo")));
		stampIssueCmmVO.setOrganBizDivisionCode(orgBizDivCode);
		stampIssueCmmVO.setBusinessNo(issueBizNo);
		// The state lookup uses the same contract, division code and business number that the
		// stamp object carries, so both describe one request.
		stampIssueCmmVO  = stampissueService.getIssueStateInfo(stampIssueCmmVO);

		if(stampIssueCmmVO != null && !Strings.isNullOrEmpty(stampIssueCmmVO.getUniqueId())) {
			StampIssueProcService stampIssueProcService = new StampIssueProcService(etsConstants);
			try{
				// ISSUE_TYPE_NEW makes the processing service treat this as an issue on an
				// existing purchase, not a change.
				stampStickVO = stampIssueProcService.stampIssueProcess(stampIssueCmmVO, stampStickVO, EtsConstants.ISSUE_TYPE_NEW);				
			} finally {
				// Deletes the timestamp working path in every outcome, as in the other processing
				// flows.
				if(!Strings.isNullOrEmpty(stampIssueProcService.getPkcs7TimestampPath()) && (new File(stampIssueProcService.getPkcs7TimestampPath()).exists())){
					FileUtil.deleteAllFiles(stampIssueProcService.getPkcs7TimestampPath());
				}
			}
			// Only a success result code exposes the issue date, payment date and unique id;
			// otherwise they are empty strings.
			if(Objects.equal(stampStickVO.getIssueServerResultCode(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString())) {
				//발행일시는 숫자만 남겨 앞 8자리만 사용
				if(!Strings.isNullOrEmpty(stampIssueCmmVO.getIssueDttm()) && (stampIssueCmmVO.getIssueDttm().length() > 8)){
					resultMap.put("issueDttm", CharFilter.retainDigits(stampIssueCmmVO.getIssueDttm()).substring(0, 8));
				} else {
					resultMap.put("issueDttm", "");
				}
				if(!Strings.isNullOrEmpty(stampIssueCmmVO.getPaymentDttm()) && (stampIssueCmmVO.getPaymentDttm().length() > 8)){
					resultMap.put("paymentDttm", CharFilter.retainDigits(stampIssueCmmVO.getPaymentDttm()).substring(0, 8));
				} else {
					resultMap.put("paymentDttm", "");
				}
				resultMap.put("uniqueId", stampIssueCmmVO.getUniqueId());
			} else {
				resultMap.put("issueDttm", "");
				resultMap.put("paymentDttm", "");
				resultMap.put("uniqueId", "");			
			}

			resultMap.put("issueReqNo", Strings.nullToEmpty(stampStickVO.getIssueReqNo()));
			resultMap.put("resultCode", stampStickVO.getIssueServerResultCode());
			resultMap.put("resultMessage", stampStickVO.getIssueServerResultResponseContents());
			
			resultMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
			resultMap.put("infToolBizNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
			resultMap.put("contractNo",contractNo);
			// The raw caller value is echoed, empty when absent, even though "0" may have been
			// sent.
			resultMap.put("orgBizDivCode",  Strings.nullToEmpty(paramMap.get("orgBizDivCode")));
			resultMap.put("contractFilePath", Strings.nullToEmpty(contractFilePath));		//계약서원문경로
			resultMap.put("stampPdfPath", Strings.nullToEmpty(stampPdfPath));		//변환된 PDF 파일


			return resultMap;
		} else {
			// No issue state with a unique id means no purchase request exists for these
			// identifiers.
			throw new EtsConfigurationException("구매요청 정보가 없습니다.");
		}
	}

  /**
   * 구매승인(변경발행)
   */
	public Map<String, String> stampIssueChange( Map<String, String> paramMap )
			throws NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException, CertificateException, PKCSException, ASN1Exception, InvalidKeyException, SignatureException, X509ExtensionException, DecoderException, FontFormatException, CertPathValidatorException, DocumentException, CRLException, NoSuchProviderException, PdfSignatureException, ValidationException, EtsProcessingException {
		Map<String, String> resultMap = new HashMap<String, String>();
			
	      	String orgBizDivCode = Optional.fromNullable(paramMap.get("orgBizDivCode")).or("0");
	      	String contractNo	= Strings.nullToEmpty(paramMap.get("contractNo"));	//구계약번호
	      	String contractTitle= Strings.nullToEmpty(paramMap.get("contractTitle"));
	      	// Only the digits of the contract date are kept, so separators such as dashes or dots
	      	// are dropped before the date is stored and echoed.
	      	String contractDate = CharFilter.retainDigits(Strings.nullToEmpty(paramMap.get("contractDate")));
	      	String contractType	= Strings.nullToEmpty(paramMap.get("contractType"));
	      	String contractAmount = Strings.nullToEmpty(paramMap.get("contractAmount"));
	      	String contractFilePath = Strings.nullToEmpty(paramMap.get("contractFilePath")).replaceAll("\\\\", "/");
	      	String stampPdfPath = Strings.nullToEmpty(paramMap.get("stampPdfPath")).replaceAll("\\\\", "/");
	      	String issueBizNo	= Strings.nullToEmpty(paramMap.get("issueBizNo"));

	      
	      	paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
			paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
			
			//구매승인(변경발행) 파라미터 검증
			paramMap.put("validate", "stampIssueChangeV2");
			ParamMapValidator.getInstance().requestValidator(paramMap);
			paramMap.remove("validate");

	      	StampStickVO stampStickVO = new StampStickVO();
	      	stampStickVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));
	      	stampStickVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));
	      	stampStickVO.setOrganBizDivisionCode(orgBizDivCode);		//기관사업분할코드
	      	stampStickVO.setContractNo(contractNo);				//계약관리번호
	      	stampStickVO.setAgocontractName(contractTitle);	    //계약명칭
	      	stampStickVO.setAgocontractDt(contractDate); 		//계약일자
	      	// Long.parseLong turns the amount into a number: "1500000" becomes 1500000. An empty
	      	// or non-numeric amount throws NumberFormatException at this point, after validation
	      	// has already passed.
	      	stampStickVO.setAgocontractAmount(Long.parseLong(contractAmount));	//계약금액
	      	stampStickVO.setOriginalDocPath(contractFilePath.replaceAll("\\\\", "/"));			//계약서원문경로
	      	stampStickVO.setConvertPdfPath(stampPdfPath);		//pdf변환문서 경로
	      	
  	     	stampStickVO.setAgocontractType(contractType);	//과세구분
	      	stampStickVO.setBusinessNo(issueBizNo);
	      	
			StampissueService stampissueService = new StampissueService(etsConstants);
			StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
			stampIssueCmmVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));
			stampIssueCmmVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));
			stampIssueCmmVO.setContractNo(contractNo);					//계약관리번호
			stampIssueCmmVO.setOrganBizDivisionCode(orgBizDivCode);
			stampIssueCmmVO.setBusinessNo(issueBizNo);
			// The state lookup is keyed by the old contract number; the change is applied against
			// that existing issue.
			stampIssueCmmVO  = stampissueService.getIssueStateInfo(stampIssueCmmVO);

			if(stampIssueCmmVO != null && !Strings.isNullOrEmpty(stampIssueCmmVO.getUniqueId())) {

				StampIssueProcService stampIssueProcService = new StampIssueProcService(etsConstants);
				try{
					// ISSUE_TYPE_CHANGE makes the processing service handle this as a change
					// issue, using the new contract title, date, amount and tax type.
					stampStickVO = stampIssueProcService.stampIssueProcess(stampIssueCmmVO, stampStickVO, EtsConstants.ISSUE_TYPE_CHANGE);				
				} finally {
					if(!Strings.isNullOrEmpty(stampIssueProcService.getPkcs7TimestampPath()) && (new File(stampIssueProcService.getPkcs7TimestampPath()).exists())){
						FileUtil.deleteAllFiles(stampIssueProcService.getPkcs7TimestampPath());
					}
				}

				// Unlike the new-issue flows, this response has no dates or unique id. It echoes
				// the change inputs instead, with the date in digits-only form.
				resultMap.put("issueReqNo", Strings.nullToEmpty(stampStickVO.getIssueReqNo()));
				resultMap.put("resultCode", stampStickVO.getIssueServerResultCode());
				resultMap.put("resultMessage", stampStickVO.getIssueServerResultResponseContents());
				resultMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
				resultMap.put("infToolBizNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
				resultMap.put("orgBizDivCode",  Strings.nullToEmpty(paramMap.get("orgBizDivCode")));
				resultMap.put("contractNo", contractNo);
				resultMap.put("contractTitle", contractTitle);
				resultMap.put("contractDate", contractDate);
				resultMap.put("contractType", contractType);
				resultMap.put("contractAmount", contractAmount);
				resultMap.put("stampPdfPath", Strings.nullToEmpty(stampPdfPath));
				resultMap.put("contractFilePath", Strings.nullToEmpty(contractFilePath));
			} else {
				// A missing issue state raises EtsProcessingException whose message is the code
				// constant and its text joined by a colon. The new-issue flows raise
				// EtsConfigurationException in this case.
				throw new EtsProcessingException(EtsCodeConstants.ERROR_NOT_BIZISSUE_INFO_CODE + ":"
						+ EtsCodeConstants.ERROR_NOT_BIZISSUE_INFO_CODE.getEtsMessage());				
			}			
			return resultMap;
		}


	
	/**
	 * PDF폼양식맵핑처리 (기존 저장파일 삭제 후 처리)
	 */
	public Map<String, Object> setPdfFormDataOverwrite(Map<String, Object> dataMap) throws DocumentException, EtsConfigurationException, IOException{
		// Removes any existing output file first, so the existence check in setPdfFormData can
		// pass. The return value of delete is not checked, so a file that cannot be deleted still
		// makes that check throw IOException.
		String savePdfPath = Strings.nullToEmpty((String) dataMap.get("stampPdfPath"));
		File f = new File(savePdfPath);
		
		if( f.exists()){
			f.delete();
		}
		// Everything else, including template checks and the result codes, comes from
		// setPdfFormData.
		return setPdfFormData(dataMap);
	}
	
	/**
	 * PDF폼양식맵핑처리
	 */
	public Map<String, Object> setPdfFormData(Map<String, Object> dataMap) throws DocumentException, EtsConfigurationException, IOException{
		// Both paths are read from the Object map and cast to String. A non-string value under
		// either key throws ClassCastException.
		String formPdfPath = Strings.nullToEmpty((String) dataMap.get("formPdfPath"));
		String savePdfPath = Strings.nullToEmpty((String) dataMap.get("stampPdfPath"));
		
		// The form template must exist, or FileNotFoundException is thrown with the path in its
		// message.
		if(!FileUtil.fileExists(formPdfPath)){
			throw new FileNotFoundException(formPdfPath +" 파일을 찾을수 가 없습니다.");
		}
		// The output file must not exist yet. An existing file raises IOException, which is why
		// the overwrite variant deletes it first.
		if(FileUtil.fileExists(savePdfPath)){
			throw new IOException(savePdfPath +" 파일이 이미 존재합니다.");
		}
		
		// The nested "dataMap" entry holds the form field values. It is read as a raw Map and
		// handed on without a type check.
		@SuppressWarnings("rawtypes")
		Map paramMap = (Map) dataMap.get("dataMap");
		PdfFormDataAttach pdfFormDataAttach = new PdfFormDataAttach(etsConstants);			
		// Fills the template's form fields from the nested map and writes the result to the save
		// path.
		pdfFormDataAttach.setPdfData(paramMap, formPdfPath, savePdfPath);
				
		// Result code and message are added to the caller's own map, which is then returned, so
		// the input and the result are the same object.
		dataMap.put("resultCode", EtsCodeConstants.SUCCESS_PDF_FORM.getCode());
		dataMap.put("resultMessage", EtsCodeConstants.SUCCESS_PDF_FORM.getEtsMessage());
		
		return dataMap;
	}

	/**
	 * PDF폼압축구매승인(기존발행)
     */
  public Map<String, String> pdfFormStampIssueProc( Map<String, String> paramMap )
	  throws ValidationException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsProcessingException, EtsConfigurationException {
	  Map<String, String> resultMap = new HashMap<String, String>();
      	    	
      	String contractNo = Strings.nullToEmpty(paramMap.get("contractNo"));	
      	String orgBizDivCode = Optional.fromNullable(paramMap.get("orgBizDivCode")).or("0");
      	// FileUtil.replaceFilePath normalizes the path here, instead of the backslash replacement
      	// used in the other flows. The normalized value is what gets stored and echoed.
      	String stampPdfPath = FileUtil.replaceFilePath(Strings.nullToEmpty(paramMap.get("stampPdfPath")));
      	String issueBizNo = Strings.nullToEmpty(paramMap.get("issueBizNo"));
	      	
		paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
		paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
		
		//구매승인 파라미터 검증
		paramMap.put("validate", "pdfFormStampIssueProc");
		ParamMapValidator.getInstance().requestValidator(paramMap);
		paramMap.remove("validate");
		
		// 발행 객체 세팅
		StampStickVO stampStickVO = new StampStickVO();
		stampStickVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));
		stampStickVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));
		stampStickVO.setContractNo(contractNo);			//계약관리번호
		stampStickVO.setOrganBizDivisionCode(orgBizDivCode);		//기관사업분할코드
		stampStickVO.setOriginalDocPath(FileUtil.replaceFilePath(stampPdfPath));		//계약서원문경로
		stampStickVO.setConvertPdfPath(FileUtil.replaceFilePath(stampPdfPath));			//pdf변환문서 경로
		stampStickVO.setBusinessNo(issueBizNo);

		StampissueService stampissueService = new StampissueService(etsConstants);
		StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
		stampIssueCmmVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));
		stampIssueCmmVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));
		stampIssueCmmVO.setContractNo(Strings.nullToEmpty(paramMap.get("contractNo")));
		stampIssueCmmVO.setOrganBizDivisionCode(orgBizDivCode);
		stampIssueCmmVO.setBusinessNo(issueBizNo);
		stampIssueCmmVO  = stampissueService.getIssueStateInfo(stampIssueCmmVO);

		if(stampIssueCmmVO != null && !Strings.isNullOrEmpty(stampIssueCmmVO.getUniqueId())) {

			StampIssueProcService stampIssueProcService = new StampIssueProcService(etsConstants);
			// pdfFormStampIssueProcess handles the form PDF with ISSUE_TYPE_NEW, and the updated
			// object it returns supplies the result code and request number.
			stampStickVO = stampIssueProcService.pdfFormStampIssueProcess(stampIssueCmmVO, stampStickVO, EtsConstants.ISSUE_TYPE_NEW);
			// The same success rule as the other new-issue flows applies: dates and the unique id
			// only on the success code.
			if(Objects.equal(stampStickVO.getIssueServerResultCode(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString())) {
				//발행일시는 숫자만 남겨 앞 8자리만 사용
				if(!Strings.isNullOrEmpty(stampIssueCmmVO.getIssueDttm()) && (stampIssueCmmVO.getIssueDttm().length() > 8)){
					resultMap.put("issueDttm", CharFilter.retainDigits(stampIssueCmmVO.getIssueDttm()).substring(0, 8));
				} else {
					resultMap.put("issueDttm", "");
				}
				if(!Strings.isNullOrEmpty(stampIssueCmmVO.getPaymentDttm()) && (stampIssueCmmVO.getPaymentDttm().length() > 8)){
					resultMap.put("paymentDttm", CharFilter.retainDigits(stampIssueCmmVO.getPaymentDttm()).substring(0, 8));
				} else {
					resultMap.put("paymentDttm", "");
				}
				resultMap.put("uniqueId", stampIssueCmmVO.getUniqueId());
			} else {
				resultMap.put("issueDttm", "");
				resultMap.put("paymentDttm", "");
				resultMap.put("uniqueId", "");			
			}

			resultMap.put("issueReqNo", Strings.nullToEmpty(stampStickVO.getIssueReqNo()));
			resultMap.put("resultCode", stampStickVO.getIssueServerResultCode());
			resultMap.put("resultMessage", stampStickVO.getIssueServerResultResponseContents());
			
			resultMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
			resultMap.put("infToolBizNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
			resultMap.put("contractNo",contractNo);
			resultMap.put("orgBizDivCode",  Strings.nullToEmpty(paramMap.get("orgBizDivCode")));
			// The echoed path is the normalized form, not the caller's raw input.
			resultMap.put("stampPdfPath", Strings.nullToEmpty(stampPdfPath));		//변환된 PDF 파일
			
			return resultMap;
		} else {
			// Raised as EtsProcessingException with the same code and message as the change flows
			// when no issue state with a unique id is found.
			throw new EtsProcessingException(EtsCodeConstants.ERROR_NOT_BIZISSUE_INFO_CODE + ":"
					+ EtsCodeConstants.ERROR_NOT_BIZISSUE_INFO_CODE.getEtsMessage());				
		}
	}

  /**
   * PDF폼압축구매승인(변경발행)
   */
	public Map<String, String> pdfFormStampIssueChange( Map<String, String> paramMap )
			throws NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, ValidationException, EtsProcessingException, EtsConfigurationException {
		Map<String, String> resultMap = new HashMap<String, String>();
			
	      	String orgBizDivCode = Optional.fromNullable(paramMap.get("orgBizDivCode")).or("0");
	      	String contractNo	= Strings.nullToEmpty(paramMap.get("contractNo"));	//구계약번호
	      	String contractTitle= Strings.nullToEmpty(paramMap.get("contractTitle"));
	      	// Only the digits of the contract date are kept before it is stored in the stamp
	      	// object.
	      	String contractDate = CharFilter.retainDigits(Strings.nullToEmpty(paramMap.get("contractDate")));
	      	String contractType	= Strings.nullToEmpty(paramMap.get("contractType"));
	      	String contractAmount = Strings.nullToEmpty(paramMap.get("contractAmount"));
	      	// The path is not normalized here, so the returned stampPdfPath keeps the caller's
	      	// separators while the value object stores forward slashes.
	      	String stampPdfPath = Strings.nullToEmpty(paramMap.get("stampPdfPath"));
	      	String issueBizNo	= Strings.nullToEmpty(paramMap.get("issueBizNo"));

	      
	      	paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
			paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
			
			//구매승인(변경발행) 파라미터 검증
			paramMap.put("validate", "pdfFormStampIssueChange");
			ParamMapValidator.getInstance().requestValidator(paramMap);
			paramMap.remove("validate");

	      	StampStickVO stampStickVO = new StampStickVO();
	      	stampStickVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));
	      	stampStickVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));
	      	stampStickVO.setOrganBizDivisionCode(orgBizDivCode);		//기관사업분할코드
	      	stampStickVO.setContractNo(contractNo);				//계약관리번호
	      	
	      	stampStickVO.setAgocontractName(contractTitle);	    //계약명칭
	      	stampStickVO.setAgocontractDt(contractDate);
	      	// An empty or non-numeric amount throws NumberFormatException here, after validation.
	      	stampStickVO.setAgocontractAmount(Long.parseLong(contractAmount));	//계약금액
	      	
	      	stampStickVO.setOriginalDocPath(stampPdfPath.replaceAll("\\\\", "/"));			//계약서원문경로
	      	stampStickVO.setConvertPdfPath(stampPdfPath.replaceAll("\\\\", "/"));		//pdf변환문서 경로
	      	stampStickVO.setAgocontractType(contractType);	
			
			stampStickVO.setBusinessNo(issueBizNo);
			
			StampissueService stampissueService = new StampissueService(etsConstants);
			StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
			stampIssueCmmVO.setInfToolMngNo(Strings.nullToEmpty(paramMap.get("infToolMngNo")));
			stampIssueCmmVO.setToolBusinessNo(Strings.nullToEmpty(paramMap.get("infToolBizNo")));
			stampIssueCmmVO.setContractNo(contractNo);					//계약관리번호
			stampIssueCmmVO.setOrganBizDivisionCode(orgBizDivCode);
			stampIssueCmmVO.setBusinessNo(issueBizNo);
			// The state lookup is keyed by the old contract number, as in the ordinary change
			// flow.
			stampIssueCmmVO  = stampissueService.getIssueStateInfo(stampIssueCmmVO);

			if(stampIssueCmmVO != null && !Strings.isNullOrEmpty(stampIssueCmmVO.getUniqueId())) {

				StampIssueProcService stampIssueProcService = new StampIssueProcService(etsConstants);

				// Processes the form PDF as a change issue. The returned object supplies the
				// request number and result.
				stampStickVO = stampIssueProcService.pdfFormStampIssueProcess(stampIssueCmmVO, stampStickVO, EtsConstants.ISSUE_TYPE_CHANGE);				
				
				// Only the contract number and PDF path are echoed; the new title, date, type and
				// amount are not returned.
				resultMap.put("issueReqNo", Strings.nullToEmpty(stampStickVO.getIssueReqNo()));
				resultMap.put("resultCode", stampStickVO.getIssueServerResultCode());
				resultMap.put("resultMessage", stampStickVO.getIssueServerResultResponseContents());
				resultMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
				resultMap.put("infToolBizNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
				resultMap.put("orgBizDivCode",  Strings.nullToEmpty(paramMap.get("orgBizDivCode")));
				resultMap.put("contractNo", contractNo);

				resultMap.put("stampPdfPath", Strings.nullToEmpty(stampPdfPath));
			} else {
				throw new EtsProcessingException(EtsCodeConstants.ERROR_NOT_BIZISSUE_INFO_CODE + ":"
						+ EtsCodeConstants.ERROR_NOT_BIZISSUE_INFO_CODE.getEtsMessage());				
			}			
			return resultMap;
		}
	
	/**
     * 발행세액 산출 (과세구분, 계약금액 기반)
     */
	public Map<String, String> getIssueTaxAmount(Map<String, String> paramMap )
			throws NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException, ValidationException {
			Map<String, String> resultMap = new HashMap<String, String>();

			// Contract fields are read before the configured tool numbers are added and the map is
			// validated.
			String contractType = Strings.nullToEmpty(paramMap.get("contractType"));
			String contractAmount = Strings.nullToEmpty(paramMap.get("contractAmount"));
			String issueBizNo = Strings.nullToEmpty(paramMap.get("issueBizNo"));
			
			paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
			paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
			paramMap.put("validate", "getIssueTaxAmount"); // 발행세액산출을 위한 파라미터 검증
			ParamMapValidator.getInstance().requestValidator(paramMap);
			paramMap.remove("validate");
			
			SettlementService settlementService = new SettlementService(etsConstants);
			
			// The settlement service uses its own key names: contractType travels as
			// taxationKindCode, and the issue business number as businessNo.
			Map<String,String> settlementVO = new HashMap<String, String>();
			settlementVO.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));	
			settlementVO.put("toolBusinessNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));					
			settlementVO.put("taxationKindCode", contractType);		//과세구분
			settlementVO.put("contractAmount", contractAmount);		//계약금액
			settlementVO.put("businessNo", issueBizNo);		
			// The service result replaces the request map. If the result is null, the response has
			// no taxAmount, resultCode or resultMessage, only the echoed fields.
			settlementVO = settlementService.getTimestampIssueAmount(settlementVO);
			
			if(settlementVO != null){
				resultMap.put("taxAmount", Strings.nullToEmpty(settlementVO.get("timestampIssueAmount")));			
				resultMap.put("resultCode", Strings.nullToEmpty(settlementVO.get("issueServerResultCode")));			
				resultMap.put("resultMessage", Strings.nullToEmpty(settlementVO.get("issueServerResultResponseContents")));
			}
			
			resultMap.put("infToolMngNo", Strings.nullToEmpty(paramMap.get("infToolMngNo")));
			resultMap.put("infToolBizNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
			// contractType and contractAmount are echoed without null conversion, so an absent key
			// gives a null value rather than an empty string.
			resultMap.put("contractType", paramMap.get("contractType"));				
			resultMap.put("contractAmount", paramMap.get("contractAmount"));				
			
			return resultMap;
		}
	   
	/**
     * 환급요청
     */
	public Map<String, String> etsTaxRefundProc(Map<String, String> paramMap)
			throws ValidationException, IOException, EtsConfigurationException, ProtocolException, NoSuchAlgorithmException,
			KeyStoreException, KeyManagementException, URISyntaxException {
		Map<String, String> resultMap = new HashMap<String, String>();
    	
    	// No "0" default applies here. A missing division code becomes an empty string and is sent
    	// that way.
    	String orgBizDivCode = Strings.nullToEmpty(paramMap.get("orgBizDivCode"));
    	String issueReqNo = Strings.nullToEmpty(paramMap.get("issueReqNo"));
    	String contractNo = Strings.nullToEmpty(paramMap.get("contractNo"));
    	
		paramMap.put("infToolMngNo",etsConstants.etsInfToolMngNo);
		paramMap.put("infToolBizNo",etsConstants.etsClientBusinessNo);
    	
    	//환급요청 파라미터 검증
    	paramMap.put("validate", "etsTaxRefundProc");
    	ParamMapValidator.getInstance().requestValidator(paramMap);
    	
    	// The configured business number is copied to toolBusinessNo, and the division code to
    	// organBizDivisionCode, for the service.
    	paramMap.put("toolBusinessNo", Strings.nullToEmpty(paramMap.get("infToolBizNo")));
    	paramMap.put("organBizDivisionCode", orgBizDivCode);		//기관사업분할코드
    	paramMap.remove("validate");
    	paramMap.remove("infToolBizNo");
    	paramMap.remove("orgBizDivCode");
		
		StampissueService stampissue = new StampissueService(etsConstants);
		// The whole caller map is sent to the service, now with the renamed keys and without
		// infToolBizNo and orgBizDivCode.
		Map<String, String> stampIssueVO = stampissue.etsTaxRefundProc(paramMap);
		
		resultMap.put("issueReqNo", issueReqNo);
		resultMap.put("contractNo", contractNo);
		resultMap.put("orgBizDivCode", orgBizDivCode);
		// The result code and message come from the service's issueServerResultCode and
		// issueServerResultResponseContents entries, copied without null conversion.
		resultMap.put("resultCode", stampIssueVO.get("issueServerResultCode"));
		resultMap.put("resultMessage", stampIssueVO.get("issueServerResultResponseContents"));
		
		return resultMap;
	}
		
	   
	/**
     * 설정 값(도구관리번호, 도구사업자번호, 툴킷 사용여부) 조회
     */
	public Map<String, String> getEtsHubConfig() throws IOException, EtsConfigurationException {
		// Reads three configured values only. Nothing is sent to a server and nothing is
		// validated.
		Map<String, String> resultMap = new HashMap<String, String>();
      	
      	resultMap.put("infToolMngNo", etsConstants.etsInfToolMngNo);
		resultMap.put("infToolBizNo", etsConstants.etsClientBusinessNo);
		resultMap.put("etsHubToolkitUse", etsConstants.etsHubToolkitUseYn);
		
		return resultMap;
	}

    /**
     * HTML/워드 파일을 PDF로 변환
     */
	public Map<String, String> issueConvertPDF( Map<String, String> paramMap ) throws ValidationException, IOException, EtsConfigurationException, EtsProcessingException {
			Map<String, String> resultMap = new HashMap<String, String>();
			
			String issueReqNo = Strings.nullToEmpty(paramMap.get("issueReqNo"));
			String contractFilePath = Strings.nullToEmpty(paramMap.get("contractFilePath"));
			String stampPdfPath = Strings.nullToEmpty(paramMap.get("stampPdfPath"));
			
			// No tool numbers are added to this request; only the conversion fields go through the
			// issueConvertPDF rule set.
			paramMap.put("validate", "issueConvertPDF"); //PDF변환 파라미터 검증
	    	ParamMapValidator.getInstance().requestValidator(paramMap);
	    	paramMap.remove("validate");
	    	
	    	// Both paths are normalized before any file check, so the checks and the converter see
	    	// the same form.
	    	contractFilePath = FileUtil.replaceFilePath(contractFilePath);
	    	stampPdfPath = FileUtil.replaceFilePath(stampPdfPath);
	    	
	    	// The parent directory of the target, taken from FileUtil.getFilePath, must already
	    	// exist. This method does not create it.
	    	File fileSavePath = new File(FileUtil.getFilePath(stampPdfPath));
			
			// The source file must exist; its path is formatted into the not-found message.
			if(!FileUtil.fileExists(contractFilePath)) {
				throw new EtsProcessingException(String.format(EtsCodeConstants.ERROR_NOT_FOUND_FILE_CODE.getEtsMessage(), contractFilePath));
			}
			
			if(!fileSavePath.exists()) {
				throw new EtsProcessingException(EtsCodeConstants.ERROR_PDF_CONVERT_FILEPATH_CODE.getEtsMessage());
			}
			
			// Only a pdf extension is accepted, compared case-insensitively, so out.PDF passes and
			// out.docx is refused.
			String fileExt = FileUtil.getExtFileName(stampPdfPath);
			
			if(!Objects.equal(fileExt.toLowerCase(), "pdf")) {
				throw new EtsProcessingException(String.format(EtsCodeConstants.ERROR_NOT_FILE_EXTENSION_CODE.getEtsMessage(), stampPdfPath));
			}
			
			// The target file must not exist yet; conversion never overwrites an existing file.
			File fileSave = new File(stampPdfPath);
			if(fileSave.exists())  {
				throw new EtsProcessingException(String.format(EtsCodeConstants.ERROR_PDF_CONVERT_FILE_CODE.getEtsMessage(), stampPdfPath));
			}
			
			// The source size must be between 1 byte and MAX_FILE_SIZE inclusive. An empty file
			// and an oversized file raise the same capacity error code.
			File sourceFile = new File(contractFilePath);
			if(sourceFile.length() > EtsConstants.MAX_FILE_SIZE) {
				throw new EtsProcessingException(EtsCodeConstants.ERROR_CAPACITY_EXCESS_CODE.getCode() + EtsCodeConstants.ERROR_CAPACITY_EXCESS_CODE.getEtsMessage());
			} else {
				if(sourceFile.length() <= 0) {
					throw new EtsProcessingException(EtsCodeConstants.ERROR_CAPACITY_EXCESS_CODE.getCode() + EtsCodeConstants.ERROR_CAPACITY_EXCESS_CODE.getEtsMessage());
				} 
			}
			
			PdfConvertInterface pdfConvert = new PdfConvertInterface(etsConstants);
			// The converter builds the result map. The request number and both normalized paths
			// are then added to it, replacing any entries with those keys.
			resultMap = pdfConvert.convertFileToPDF(issueReqNo, contractFilePath, FileUtil.replaceFilePath(fileSave.getPath()));
			
			resultMap.put("issueReqNo", issueReqNo);
			resultMap.put("contractFilePath", contractFilePath);
			resultMap.put("stampPdfPath", stampPdfPath);
			
			return resultMap;
		}

	/**
     * PDF 처리 로그 조회(시작일자, 종료일자)
     */
	@SuppressWarnings("unchecked")
	public List selectPdfLogList(Map<String, String> paramMap) throws EtsProcessingException, IOException, EtsConfigurationException, ValidationException {
		paramMap.put("validate", "selectPdfLogList"); // 로그조회 파라미터 검증
		ParamMapValidator.getInstance().requestValidator(paramMap);
		paramMap.remove("validate");
		
		String issueReqNo = paramMap.get("issueReqNo");
		// Dashes are stripped so that input written as yyyy-MM-dd matches the yyyyMMdd parser
		// below.
		String startDate = StringUtil.replaceAll(paramMap.get("startDate"), "-", "");
		String endDate = StringUtil.replaceAll(paramMap.get("endDate"), "-", "");
		
		// One formatter serves both the default start date and the parsing, so both use the
		// yyyyMMdd form.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		
		// When both dates are missing, the window defaults to the 7 days ending today: the end is
		// today and the start is today minus 7 days. If only one date is given, there is no
		// default and both must still pass the 8-character check below.
		if(StringUtil.isEmpty(startDate) && StringUtil.isEmpty(endDate)) {
			endDate = DateUtil.nowYYYYMMDD();
			Calendar cal = Calendar.getInstance();
			
			cal.add(Calendar.DATE, -7);
			startDate = dateFormatter.format(cal.getTime());
		}
		
		// Both dates must be exactly 8 characters after the dashes are removed; any other length
		// raises the date-form error.
		if( StringUtil.length(startDate) == 8 && StringUtil.length(endDate) == 8 ){
			Date beginDate = null;
			Date diffDate = null;
			try {
				beginDate = dateFormatter.parse(startDate);
				diffDate = dateFormatter.parse(endDate);
			} catch (ParseException e) {
				// A parse failure is logged and raised as EtsProcessingException with the
				// date-form code, not as ParseException.
				Logger.error(e);
				throw new EtsProcessingException(EtsCodeConstants.ERROR_SEARCH_DATE_FORM_CODE.getCodeString() + " " + EtsCodeConstants.ERROR_SEARCH_DATE_FORM_CODE.getEtsMessage());
			}
			// The span in days is the millisecond difference divided by 86,400,000 and truncated.
			// Dates 7 days apart give 7 and pass; dates 8 days apart give 8 and raise the
			// date-range error.
			long diff = diffDate.getTime() - beginDate.getTime();
			long diffDays = diff / (24 * 60 * 60 * 1000);
			
			if( diffDays > 7 ) {
				throw new EtsProcessingException(EtsCodeConstants.ERROR_SEARCH_DATE_DIFF_CODE.getCodeString() + " " + EtsCodeConstants.ERROR_SEARCH_DATE_DIFF_CODE.getEtsMessage());
			}
			
			// The log service gets the request number and the dashless dates.
			PdfLogService pdfLogService = new PdfLogService(etsConstants);			
			String logResult =	pdfLogService.selectPdfLog(issueReqNo, startDate, endDate);
			// The service returns JSON text, which is parsed into a raw List for the caller.
			return JsonUtil.toObject(logResult, List.class);
		} else {
			throw new EtsProcessingException(EtsCodeConstants.ERROR_SEARCH_DATE_FORM_CODE.getCodeString() + " " + EtsCodeConstants.ERROR_SEARCH_DATE_FORM_CODE.getEtsMessage());
		}
		
	}
		
	/**
	 * <pre>발행요청 정보 조회(신규, 기존추가)</pre>
	 */
	public Map<String, String> issueReqNumber(Map<String, String> paramMap)
			throws ValidationException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException, EtsProcessingException {
			Map<String, String> resultMap = new HashMap<String, String>();
	    	StampissueService stampissue = new StampissueService(etsConstants);
	    	StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
	    	
	    	// Validation runs once before the branch, with the same rule set for both division
	    	// codes.
	    	paramMap.put("validate", "issueReqNumber"); 
	    	ParamMapValidator.getInstance().requestValidator(paramMap);
	    	paramMap.remove("validate");
	    	
	    	// Chooses by issueDivisionCode. The new type requests a fresh number using only the
	    	// business number. The add type first checks the original request. Any other code
	    	// skips both branches and returns an empty map.
	    	if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW, paramMap.get("issueDivisionCode"))) {	//신규
	    		// The business number is sent as given here, while the add branch keeps only its
	    		// digits.
	    		stampIssueCmmVO.setBusinessNo(paramMap.get("issueBizNo"));
				stampIssueCmmVO.setIssueDivisionCode(EtsConstants.ISSUE_TYPE_NEW);
				StampIssueCmmVO resultVO = stampissue.selectIssueReqNumber(stampIssueCmmVO);
				
				resultMap.put("issueBizNo", resultVO.getBusinessNo());
				resultMap.put("issueDivisionCode", resultVO.getIssueDivisionCode());
				resultMap.put("issueReqNo", resultVO.getIssueReqNo());
				resultMap.put("purchaseUrl", resultVO.getPurchaseUrl());
				resultMap.put("resultCode", resultVO.getIssueServerResultCode());
				resultMap.put("resultMessage", resultVO.getIssueServerResultResponseContents());
				
			} else if(Objects.equal(EtsConstants.ISSUE_TYPE_ADD, paramMap.get("issueDivisionCode"))) {	//기존추가
		    	paramMap.put("validate", "issueReqNumber"); // 발행요청 정보 조회 파라미터 검증
		    	ParamMapValidator.getInstance().requestValidator(paramMap);
		    	paramMap.remove("validate");
		    	StampissueService stampissueService = new StampissueService(etsConstants);
		    	
		    	stampIssueCmmVO.setBusinessNo(paramMap.get("issueBizNo"));
		    	stampIssueCmmVO.setIssueReqNo(paramMap.get("orgIssueReqNo"));
		    	
		    	// The original request's state is looked up by orgIssueReqNo and business number
		    	// before any new number is requested.
		    	stampIssueCmmVO = stampissueService.selectIssueStaCode(stampIssueCmmVO);
		    	
	    		// No state code means the original request is unknown. The response carries the
	    		// not-found code, with orgIssueReqNo formatted into its message, and no new number
	    		// is requested.
	    		if(Strings.isNullOrEmpty(Strings.nullToEmpty(stampIssueCmmVO.getLastIssueStaCode()))) {
	    			resultMap.put("resultCode", Optional.fromNullable(String.valueOf(EtsCodeConstants.ERROR_NOT_ORG_BIZISSUE_INFO_CODE.getCode())).or("500"));
	    			resultMap.put("resultMessage", String.format(EtsCodeConstants.ERROR_NOT_ORG_BIZISSUE_INFO_CODE.getEtsMessage(), paramMap.get("orgIssueReqNo")));
		    	} else if(Objects.equal(EtsConstants.ISSUE_STATE_PAYMENT_REQ, Strings.nullToEmpty(stampIssueCmmVO.getLastIssueStaCode()))) {
	    			resultMap.put("resultCode", Optional.fromNullable(String.valueOf(EtsCodeConstants.ERROR_BIZFAILSTATE_ORG_STAMPISSUE_CODE.getCode())).or("500"));
	    			resultMap.put("resultMessage", String.format(EtsCodeConstants.ERROR_BIZFAILSTATE_ORG_STAMPISSUE_CODE.getEtsMessage(), paramMap.get("orgIssueReqNo")));
	    		} else {
		    		// Only the digits of the business number are kept for the add request, so a
		    		// number written with dashes is sent without them.
		    		stampIssueCmmVO.setBusinessNo(CharFilter.retainDigits(paramMap.get("issueBizNo")));
			    	stampIssueCmmVO.setIssueDivisionCode(EtsConstants.ISSUE_TYPE_ADD);
			    	stampIssueCmmVO.setOrgIssueReqNo(paramMap.get("orgIssueReqNo"));
		    		
		    		// The same value object, now filled from the state lookup, is reused for the
		    		// new-number request.
		    		stampIssueCmmVO = stampissue.selectIssueReqNumber(stampIssueCmmVO);
		    		
		    		resultMap.put("issueBizNo", stampIssueCmmVO.getBusinessNo());
					resultMap.put("issueDivisionCode", stampIssueCmmVO.getIssueDivisionCode());
					resultMap.put("issueReqNo", stampIssueCmmVO.getIssueReqNo());
					resultMap.put("orgIssueReqNo", stampIssueCmmVO.getOrgIssueReqNo());
					// In this branch the unique id is returned under the key uniqueID.
					resultMap.put("uniqueID", stampIssueCmmVO.getUniqueId());
					resultMap.put("taxAmount", stampIssueCmmVO.getTaxamount());
					resultMap.put("issueAmount", stampIssueCmmVO.getTimestampIssueAmount());
					resultMap.put("totalIssueAmount", stampIssueCmmVO.getTotalIssueTaxAmount());
					resultMap.put("purchaseUrl", stampIssueCmmVO.getPurchaseUrl());
					resultMap.put("resultCode", stampIssueCmmVO.getIssueServerResultCode());
					resultMap.put("resultMessage", stampIssueCmmVO.getIssueServerResultResponseContents());
	    		}
			}
	    	
			return resultMap;
		}

	/**
     * 발행요청
     */
  public Map<String, String> edocStampIssueProc( Map<String, String> paramMap )
	  throws ValidationException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException, CertificateException, PKCSException, ASN1Exception, InvalidKeyException, SignatureException, X509ExtensionException, CRLException, FontFormatException, PdfSignatureException, CertPathValidatorException, DecoderException, NoSuchProviderException, DocumentException, EtsProcessingException {
	  Map<String, String> resultMap = new HashMap<String, String>();

      String issueReqNo = paramMap.get("issueReqNo");		//발행요청번호
      // Only the digits of the business number are kept; this cleaned number is both sent and
      // echoed.
      String issueBizNo = CharFilter.retainDigits(paramMap.get("issueBizNo"));		//발행 사업자번호
      String issueDivisionCode = paramMap.get("issueDivisionCode");	//발행구분코드
      String contractFilePath = Strings.nullToEmpty(paramMap.get("contractFilePath")).replaceAll("\\\\", "/");		//계약서원문경로
      String stampPdfPath = Strings.nullToEmpty(paramMap.get("stampPdfPath")).replaceAll("\\\\", "/");			//pdf변환문서 경로
      
      // The rule set depends on the division code: stampIssueNew for the new type and
      // stampIssueAdd for the add type. For any other code no "validate" key is set before the
      // validator runs.
      if(Objects.equal(issueDivisionCode, EtsConstants.ISSUE_TYPE_NEW)) paramMap.put("validate", "stampIssueNew"); //신규
      else if(Objects.equal(issueDivisionCode, EtsConstants.ISSUE_TYPE_ADD)) paramMap.put("validate", "stampIssueAdd"); //기존추가
      
      
      ParamMapValidator.getInstance().requestValidator(paramMap);
      paramMap.remove("validate");
    	
      StampStickVO stampStickVO = new StampStickVO();
      
      // The caller's division code is used both as the issue type and as the division code of the
      // stamp object.
      stampStickVO.setIssueReqNo(issueReqNo);
      stampStickVO.setBusinessNo(issueBizNo);
      stampStickVO.setIssueType(issueDivisionCode);
      stampStickVO.setIssueDivisionCode(issueDivisionCode);
      stampStickVO.setOriginalDocPath(FileUtil.replaceFilePath(contractFilePath));
      stampStickVO.setConvertPdfPath(FileUtil.replaceFilePath(stampPdfPath));
      
      StampSignService stampSignService = new StampSignService(etsConstants);
      
      try{
    	 // The sign service sends the issue request and returns the updated stamp object. Its
    	 // division code, request numbers and result drive everything below.
    	 stampStickVO = stampSignService.stampIssueRequest(stampStickVO);				
		} finally {
			// The timestamp working path is deleted in the finally block, so it is removed even
			// when the request throws.
			if(!Strings.isNullOrEmpty(stampSignService.getPkcs7TimestampPath()) && (new File(stampSignService.getPkcs7TimestampPath()).exists())){
				FileUtil.deleteAllFiles(stampSignService.getPkcs7TimestampPath());
			}
		}

      StampissueService stampIssueService = new StampissueService(etsConstants);
      StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
	  stampIssueCmmVO.setIssueDivisionCode(Strings.nullToEmpty(stampStickVO.getIssueDivisionCode()));
      
      // New and add requests are looked up by their own request number. Re-issue and change
      // requests are looked up by the original request number. For other codes no request number
      // is set.
      if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW, Strings.nullToEmpty(stampStickVO.getIssueDivisionCode())) || Objects.equal(EtsConstants.ISSUE_TYPE_ADD, Strings.nullToEmpty(stampStickVO.getIssueDivisionCode())) ) {			
			stampIssueCmmVO.setIssueReqNo(stampStickVO.getIssueReqNo());
		} else if(Objects.equal(EtsConstants.ISSUE_TYPE_RE, Strings.nullToEmpty(stampStickVO.getIssueDivisionCode())) || Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE, Strings.nullToEmpty(stampStickVO.getIssueDivisionCode()))) {
			stampIssueCmmVO.setIssueReqNo(stampStickVO.getOrgIssueReqNo());
		}
	  	stampIssueCmmVO.setBusinessNo(stampStickVO.getBusinessNo());
	  	// The toolkit location code goes with the state lookup, as in getIssueReqNumber.
	  	stampIssueCmmVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);	//외부사용(01), 연계사용(02)
	  	// The state is read after the request is sent, so the response shows the server state
	  	// after issuing.
	  	stampIssueCmmVO = stampIssueService.selectIssueStaCode(stampIssueCmmVO);
	  	
	  	resultMap.put("issueReqNo", Strings.nullToEmpty(stampStickVO.getIssueReqNo()));
      	resultMap.put("issueBizNo", issueBizNo);
      	resultMap.put("issueDivisionCode", issueDivisionCode);
      	// Contract number, unique id, status and payment details all come from that state lookup,
      	// not from the request.
      	resultMap.put("contractNo"	, stampIssueCmmVO.getContractNo());                       // 계약요청번호
      	resultMap.put("uniqueId", stampIssueCmmVO.getUniqueId());		                         // 고유 발행번호
      	resultMap.put("issueStatusCode", stampIssueCmmVO.getLastIssueStaCode());
      	resultMap.put("paymentDivisionCode", stampIssueCmmVO.getPaymentDivisionCode()); // 구매 구분 코드
      	resultMap.put("paymentOrganName", stampIssueCmmVO.getPaymentOrganName());
      
	  	// Digits only, first eight, and only when the raw value is longer than 8 characters;
	  	// otherwise an empty string.
	  	if(!Strings.isNullOrEmpty(stampIssueCmmVO.getIssueDttm()) && (stampIssueCmmVO.getIssueDttm().length() > 8)){
	  		resultMap.put("issueDttm", CharFilter.retainDigits(stampIssueCmmVO.getIssueDttm()).substring(0, 8));
	  	} else {
	  		resultMap.put("issueDttm", "");
	  	}
	  	if(!Strings.isNullOrEmpty(stampIssueCmmVO.getPaymentDttm()) && (stampIssueCmmVO.getPaymentDttm().length() > 8)){
	  		resultMap.put("paymentDttm", CharFilter.retainDigits(stampIssueCmmVO.getPaymentDttm()).substring(0, 8));
	  	} else {
	  		resultMap.put("paymentDttm", "");
	  	}
      	
		resultMap.put("taxamount", stampIssueCmmVO.getTaxamount());	
		resultMap.put("issueAmount", stampIssueCmmVO.getTimestampIssueAmount());
		resultMap.put("totalIssueAmount", stampIssueCmmVO.getTotalIssueTaxAmount());
		// The returned PDF path comes from the sign result, which may differ from the path that
		// was sent.
		resultMap.put("stampPdfPath", Strings.nullToEmpty(stampStickVO.getConvertPdfPath()));
		// A null result code becomes an empty string; the message is copied as it is.
		resultMap.put("resultCode", Strings.nullToEmpty(stampStickVO.getIssueServerResultCode()));	    		
		resultMap.put("resultMessage", stampStickVO.getIssueServerResultResponseContents());
	  	
      return resultMap;
   }
	  
  /**
     * 발행요청(변경발행)
     */
  public Map<String, String> edocStampIssueChange( Map<String, String> paramMap )
	  throws ValidationException, InvalidKeyException, SignatureException, KeyStoreException, NoSuchAlgorithmException, URISyntaxException, NoSuchProviderException, CRLException, DocumentException, EtsConfigurationException, CertificateException, ASN1Exception, PdfSignatureException, PKCSException, X509ExtensionException, KeyManagementException, DecoderException, FontFormatException, CertPathValidatorException, ProtocolException, IOException, EtsProcessingException {
	  Map<String, String> resultMap = new HashMap<String, String>();
	  
	  // Validation runs before any value is read, using the stampIssueChange rule set.
	  paramMap.put("validate", "stampIssueChange"); // 발행요청(변경발행) 파라미터 검증
	  ParamMapValidator.getInstance().requestValidator(paramMap);
	  paramMap.remove("validate");
	  
	  
	  String orgIssueReqNo= paramMap.get("orgIssueReqNo" );		//원 발행요청번호
	  String issueBizNo = CharFilter.retainDigits(paramMap.get("issueBizNo"));
      String issueDivisionCode = paramMap.get("issueDivisionCode");						//발행구분코드
      String contractTitle = paramMap.get("contractTitle");							//계약명칭
      // Only the digits of the contract date are kept, so the stored date contains digits alone.
      String contractDate = CharFilter.retainDigits((paramMap.get("contractDate")));					//YYYYMMDD
      String contractType = paramMap.get("contractType");	//과세구분
      String contractAmount	= paramMap.get("contractAmount" );		// 계약금액
      // Backslashes become forward slashes in both paths.
      String contractFilePath = paramMap.get("contractFilePath").replaceAll("\\\\", "/");			// 계약서원문경로
      String stampPdfPath = paramMap.get("stampPdfPath").replaceAll("\\\\", "/");				// pdf변환문서 경로
	  
	  
	    
      StampStickVO stampStickVO = new StampStickVO();
      stampStickVO.setOrgIssueReqNo(orgIssueReqNo);
      stampStickVO.setBusinessNo(issueBizNo);
      stampStickVO.setIssueType(issueDivisionCode);
      stampStickVO.setIssueDivisionCode(issueDivisionCode);
  	  stampStickVO.setAgocontractName(contractTitle);	    //계약명칭
  	  stampStickVO.setAgocontractDt(contractDate); 		//계약체결일자
	  // An empty or non-numeric amount throws NumberFormatException here, before the request is
	  // sent.
	  stampStickVO.setAgocontractAmount(Long.parseLong(contractAmount));	//계약금액
      stampStickVO.setOriginalDocPath(contractFilePath.replaceAll("\\\\", "/"));			//계약서원문경로
      stampStickVO.setConvertPdfPath(stampPdfPath);		//pdf변환문서 경로
      stampStickVO.setAgocontractType(contractType);	//과세구분
	  
	  
      StampSignService stampSignService = new StampSignService(etsConstants);
      // The sign service sends the change request and returns the updated stamp object.
      stampStickVO = stampSignService.stampIssueRequest(stampStickVO);
      
      // The timestamp working path is deleted once the request has returned.
      if(!Strings.isNullOrEmpty(stampSignService.getPkcs7TimestampPath()) && (new File(stampSignService.getPkcs7TimestampPath()).exists())){
    	  FileUtil.deleteAllFiles(stampSignService.getPkcs7TimestampPath());
      }
      
      StampissueService stampIssueService = new StampissueService(etsConstants);
      StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
	  stampIssueCmmVO.setIssueDivisionCode(Strings.nullToEmpty(stampStickVO.getIssueDivisionCode()));
      
      // The same lookup rule as the new-issue request applies: the own request number for new and
      // add, the original number for re-issue and change.
      if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW, Strings.nullToEmpty(stampStickVO.getIssueDivisionCode())) || Objects.equal(EtsConstants.ISSUE_TYPE_ADD, Strings.nullToEmpty(stampStickVO.getIssueDivisionCode())) ) {			
			stampIssueCmmVO.setIssueReqNo(stampStickVO.getIssueReqNo());
		} else if(Objects.equal(EtsConstants.ISSUE_TYPE_RE, Strings.nullToEmpty(stampStickVO.getIssueDivisionCode())) || Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE, Strings.nullToEmpty(stampStickVO.getIssueDivisionCode()))) {
			stampIssueCmmVO.setIssueReqNo(stampStickVO.getOrgIssueReqNo());
		}
	  	stampIssueCmmVO.setBusinessNo(stampStickVO.getBusinessNo());
	  	stampIssueCmmVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);	//외부사용(01), 연계사용(02)
	  	stampIssueCmmVO = stampIssueService.selectIssueStaCode(stampIssueCmmVO);
	  	
      	// Only the issue date is returned for a change, trimmed to its first eight digits when the
      	// raw value is longer than 8 characters.
      	if(!Strings.isNullOrEmpty(stampIssueCmmVO.getIssueDttm()) && (stampIssueCmmVO.getIssueDttm().length() > 8)){
      		resultMap.put("issueDttm", CharFilter.retainDigits(stampIssueCmmVO.getIssueDttm()).substring(0, 8));
	  	} else {
	  		resultMap.put("issueDttm", "");
	  	}

      
      resultMap.put("issueReqNo", Strings.nullToEmpty(stampStickVO.getIssueReqNo()));
      // The original request number is echoed so the caller can link the new request to the one it
      // replaces.
      resultMap.put("orgIssueReqNo", orgIssueReqNo);
      resultMap.put("issueBizNo", issueBizNo);
      resultMap.put("issueDivisionCode", issueDivisionCode);
      resultMap.put("stampPdfPath", Strings.nullToEmpty(stampStickVO.getConvertPdfPath())); 
      resultMap.put("resultCode", stampStickVO.getIssueServerResultCode());
      resultMap.put("resultMessage", stampStickVO.getIssueServerResultResponseContents());
      
      return resultMap;	      
   }
    
	/**
	 * 선사용후발 발행요청확인(발행상태)
	 */
  public Map<String, String> selectIssueState( Map<String, String> paramMap )
		  throws ValidationException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException {
	  Map<String, String> resultMap = new HashMap<String, String>();

	  // The selectIssueState rule set checks the business number and request number before the
	  // lookup.
	  paramMap.put("validate", "selectIssueState"); // 발행상태조회 파라미터 검증
	  ParamMapValidator.getInstance().requestValidator(paramMap);
	  paramMap.remove("validate");
	  StampissueService stampissueService = new StampissueService(etsConstants);
	  StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
	  stampIssueCmmVO.setBusinessNo(paramMap.get("issueBizNo"));
	  stampIssueCmmVO.setIssueReqNo(paramMap.get("issueReqNo"));
	  // The lookup uses the business number and request number exactly as given, without keeping
	  // only the digits.
	  stampIssueCmmVO  = stampissueService.selectIssueStaCode(stampIssueCmmVO);

	  // Both identifiers are echoed even when the lookup returns null.
	  resultMap.put("issueBizNo", paramMap.get("issueBizNo"));
	  resultMap.put("issueReqNo", paramMap.get("issueReqNo"));
	  // A null result leaves only the two echoed identifiers, with no resultCode.
	  if(stampIssueCmmVO != null) {
		  resultMap.put("uniqueId", stampIssueCmmVO.getUniqueId());
		  resultMap.put("lastIssueStatusCode", stampIssueCmmVO.getLastIssueStaCode());
		  resultMap.put("taxamount", stampIssueCmmVO.getTaxamount());
		  resultMap.put("issueAmount", stampIssueCmmVO.getTimestampIssueAmount());
		  resultMap.put("totalIssueAmount", stampIssueCmmVO.getTotalIssueTaxAmount());
		  if(!Strings.isNullOrEmpty(stampIssueCmmVO.getIssueDttm()) && (stampIssueCmmVO.getIssueDttm().length() > 8)){
			  resultMap.put("issueDttm", CharFilter.retainDigits(stampIssueCmmVO.getIssueDttm()).substring(0, 8));
		  } else {
			  resultMap.put("issueDttm", "");
		  }
		  if(!Strings.isNullOrEmpty(stampIssueCmmVO.getPaymentDttm()) && (stampIssueCmmVO.getPaymentDttm().length() > 8)){
			  resultMap.put("paymentDttm", CharFilter.retainDigits(stampIssueCmmVO.getPaymentDttm()).substring(0, 8));
		  } else {
			  resultMap.put("paymentDttm", "");
		  }
		  resultMap.put("resultCode", stampIssueCmmVO.getIssueServerResultCode());
		  resultMap.put("resultMessage", stampIssueCmmVO.getIssueServerResultResponseContents());
	  }	    
      return resultMap;
   }
	  
	
	/**
	 * 선사용 후발처리 상태 목록조회
	 */
  public List<Map<String, String>> selectIssueStateList( List<Map<String, String>> paramList )
		  throws ValidationException, NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException, EtsProcessingException {
	  List<Map<String, String>> resultList = new ArrayList<Map<String,String>>();

	  String issueBizNo = "";
	  String issueReqNo = "";

	  // Every entry is validated with the single-state rule set before any lookup. One failing
	  // entry throws and no service call is made.
	  for(int i = 0; i < paramList.size(); i++) {
		  Map<String, String> paramMap = paramList.get(i);
		  
		  paramMap.put("validate", "selectIssueState"); // 발행상태조회 파라미터 검증
		  ParamMapValidator.getInstance().requestValidator(paramMap);
		  paramMap.remove("validate");
		  
		  // 쉼표로 이어붙여 한 번에 조회
		  issueBizNo = issueBizNo + paramMap.get("issueBizNo") + ",";
		  issueReqNo = issueReqNo + paramMap.get("issueReqNo") + ",";
	  }
	  
	  StampissueService stampissueService = new StampissueService(etsConstants);
	  StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
	  
	  stampIssueCmmVO.setBusinessNo(issueBizNo);
	  stampIssueCmmVO.setIssueReqNo(issueReqNo);
	  
	  // One service call looks up every entry at once.
	  List<Map<String, String>> stateList  = stampissueService.selectIssueStaCodeList(stampIssueCmmVO);
		  
	  // Rows come from the service list, not from the input, so their count and order follow the
	  // service. Keys are renamed, for example businessNo to issueBizNo and lastIssueStaCode to
	  // lastIssueStatusCode. No dates or result codes are included per row.
	  for(int i = 0; i < stateList.size(); i++) {
		  Map<String, String> map = stateList.get(i);
		  
		  Map<String, String> resultMap = new HashMap<String, String>();	  
		  
		  resultMap.put("issueBizNo", map.get("businessNo"));
		  resultMap.put("issueReqNo", map.get("issueReqNo"));
		  resultMap.put("uniqueId", map.get("uniqueId"));
		  resultMap.put("lastIssueStatusCode", map.get("lastIssueStaCode"));
		  resultMap.put("taxamount", map.get("taxamount"));
		  resultMap.put("issueAmount", map.get("timestampIssueAmount"));
		  resultMap.put("totalIssueAmount", map.get("totalIssueTaxAmount"));
		  
		  resultList.add(resultMap);
	  }
	  
	  return resultList;
   }
	  
	
	/**
     * 계약번호 변경
     */
	public Map<String, String> changeContractNo(Map<String, String> paramMap )
			throws ValidationException, IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
			Map<String, String> resultMap = new HashMap<String, String>();
			
			//계약번호 변경 파라미터 검증
			paramMap.put("validate", "updateContractNo");
			ParamMapValidator.getInstance().requestValidator(paramMap);
			paramMap.remove("validate");
			
			StampissueService stampissueService = new StampissueService(etsConstants);
			// The validated caller map is passed to the service as it is.
			Map<String, String> stampIssueVO = stampissueService.changeContractNo(paramMap);
			
			// The notice number and contract number are echoed from the request, not from the
			// service result.
			resultMap.put("noticeNo", paramMap.get("noticeNo"));
			resultMap.put("contractNo", paramMap.get("contractNo"));
			
			// A null result code or message from the service becomes an empty string.
			resultMap.put("resultCode", Strings.nullToEmpty(stampIssueVO.get("issueServerResultCode")));			
			resultMap.put("resultMessage", Strings.nullToEmpty(stampIssueVO.get("issueServerResultResponseContents")));
			
			return resultMap;
		}
	  
}
