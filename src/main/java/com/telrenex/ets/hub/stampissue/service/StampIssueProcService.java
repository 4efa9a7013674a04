/*
 * Issues seal timestamps for contract documents through a hub server, using three flows. The two
 * PKCS#7 flows, stampIssueProcess and carStampIssueProcess, run in a fixed order: they check the
 * source file and the converted PDF and build a request header. A PKCS#7 helper then adds the
 * stamp image and writes hash files into a temp folder for that message. Those bytes are sent
 * through SendDataController, the hex verification info that comes back is applied to the PDF with
 * make, and the temp folder is deleted. The PDF form flow instead uploads the PDF and the original
 * document's hash through HttpFileClientUtil, then copies the returned file over the converted
 * PDF. Every send path uses the QA hub when the business number is in the comma-separated QA list
 * in EtsConstants, and the production hub otherwise.
 */
package com.telrenex.ets.hub.stampissue.service;

import com.google.common.base.CharMatcher;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsCodeConstants;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.FileUtil;
import com.telrenex.ets.hub.common.util.HttpFileClientUtil;
import com.telrenex.ets.hub.common.util.NumberUtil;
import com.telrenex.ets.hub.common.util.StringUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.exception.EtsProcessingException;
import com.telrenex.ets.hub.inf.controller.SendDataController;
import com.telrenex.ets.hub.inf.model.BodyVO;
import com.telrenex.ets.hub.inf.model.EtsTstVO;
import com.telrenex.ets.hub.inf.model.EtsVO;
import com.telrenex.ets.hub.inf.model.StampIssueCmmVO;
import com.telrenex.ets.hub.inf.model.StampStickVO;
import com.telrenex.ets.hub.inf.model.SubStampStickVO;
import com.telrenex.ets.hub.pdfhandler.PKCS7WithTimeStampIssue;
import com.telrenex.ets.hub.pdfhandler.PKCS7WithTimeStampIssueCar;
import com.telrenex.ets.hub.settlement.service.SettlementService;
import com.telrenex.pdf.security.exception.PdfSignatureException;
import com.lowagie.text.DocumentException;

import java.awt.FontFormatException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.http.ProtocolException;
import org.pmw.tinylog.Logger;

import tradesign.pki.asn1.ASN1Exception;
import tradesign.pki.pkcs.PKCSException;
import tradesign.pki.x509.X509ExtensionException;

/**
 * Holds only the temp path of the latest PKCS#7 issue and the EtsConstants settings; each method
 * builds its own SendDataController, HttpFileClientUtil or PKCS#7 helper per call.
 */
public class StampIssueProcService {
	
	//PKCS#7 요청서 임시저장 경로 
	private String pkcs7TimestampPath = null;
	
	/**
	 * Supplies every hub URL, the QA business number list, the PKCS#7 temp base path and the stamp
	 * position setting. It is also handed to each controller, settlement service and helper the
	 * methods create.
	 */
	private EtsConstants etsConstants = null;
	
	/**
	 * Stored as given; the methods read its fields directly, so it must be non-null before any
	 * issue method runs.
	 */
	public StampIssueProcService(EtsConstants etsConstants){
		this.etsConstants = etsConstants;
	}

	/**
	 * 인장 타임스탬프 발급 처리 
	 * @param stampIssueCmmVO
	 * @param stampStickVO
	 * @param issueDivisionCode 01): 인장 타임스탬프 최초생성, 04) 인장 타임스탬프 변경 신청 
	 * @return
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws ProtocolException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws URISyntaxException
	 * @throws CertificateException
	 * @throws PKCSException
	 * @throws ASN1Exception
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws X509ExtensionException
	 * @throws FontFormatException
	 * @throws PdfSignatureException
	 * @throws CertPathValidatorException
	 * @throws CRLException
	 * @throws NoSuchProviderException
	 * @throws DocumentException
	 * @throws DecoderException
	 * @throws EtsConfigurationException
	 */
	public StampStickVO stampIssueProcess(StampIssueCmmVO stampIssueCmmVO, StampStickVO stampStickVO, String issueDivisionCode) throws IOException, EtsConfigurationException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, URISyntaxException, CertificateException, PKCSException, ASN1Exception, InvalidKeyException, SignatureException, X509ExtensionException, FontFormatException, PdfSignatureException, CertPathValidatorException, CRLException, NoSuchProviderException, DocumentException, DecoderException, EtsConfigurationException, EtsProcessingException{
		// This local shadows the field of the same name. The field gets the value only through
		// setPkcs7TimestampPath below, and that is what getPkcs7TimestampPath later returns.
		String pkcs7TimestampPath = null;
		
		//# ############################################################################### #
		//# STEP01-01 : 원본문서파일 존재 체크
		//# ############################################################################### #
		String src = stampStickVO.getOriginalDocPath();
		// Only existence is checked here, while carStampIssueProcess also limits the size. A
		// missing file fails before any header or server call.
		File sourceFile = new File(src);
		if (!sourceFile.exists()) {
			throw new EtsProcessingException("거래(계약) 원본 파일을 찾을 수 없습니다."+src);
		}
		
		//# ############################################################################### #
		//# STEP01-02 : 변환 파일 PDF 여부 체크
		//# ############################################################################### #
		String pdfFileExt = FileUtil.getExtFileName(stampStickVO.getConvertPdfPath()).toLowerCase();
		// The extension is lower-cased before comparing, so "Contract.PDF" passes while
		// "contract.pdfx" fails.
		if(!Objects.equal(pdfFileExt,"pdf")){
			throw new EtsProcessingException(stampStickVO.getConvertPdfPath()+" 항목의 파일 확장자가 .pdf가 아닌 오류입니다.");
		}
		
		// The extension test says nothing about existence, so the converted PDF is checked
		// separately. This check throws FileNotFoundException rather than EtsProcessingException.
		if(!new File(stampStickVO.getConvertPdfPath()).exists()) {
    		throw new FileNotFoundException(stampStickVO.getConvertPdfPath()+" File Not Found.");
    	}

		// Stays null unless issueDivisionCode equals the new or change issue constant. Its
		// messageId later names the temp folder, and the header is sent with the sign request.
		Map header = null;
		
		//# ############################################################################### #
		//# STEP02-01 : 헤더 전문 생성 
		//# ############################################################################### #
		SendDataController sendDataController = new SendDataController(etsConstants);

		// For a new issue the VO takes its division code from stampIssueCmmVO, while a change
		// request copies the argument itself. Later steps read the code back from the VO, not from
		// the argument.
		if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW, issueDivisionCode)){
			header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_NEW);
			stampStickVO.setIssueDivisionCode(stampIssueCmmVO.getIssueDivisionCode());
		
		} else if(Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE, issueDivisionCode)){	
			header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_CHANGE);
			stampStickVO.setIssueDivisionCode(issueDivisionCode);
		}
		
		// The settlement lookup runs only when the VO's division code is the change code and
		// stampIssueCmmVO is non-null.
		if(stampIssueCmmVO != null && Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE, stampStickVO.getIssueDivisionCode())){
			//# ############################################################################### #
			//# STEP01-04 : DB에 계약금액 타이밍스탬프 발급수수료율서 조회 
			//# ############################################################################### #
			SettlementService settlementService = new SettlementService(etsConstants);
			// taxationKindCode is filled from the previous contract type, and contractAmount from
			// the previous amount as text.
			Map settlementVO = new HashMap();
			settlementVO.put("infToolMngNo", stampStickVO.getInfToolMngNo());
			settlementVO.put("toolBusinessNo", stampStickVO.getToolBusinessNo());
			settlementVO.put("taxationKindCode", stampStickVO.getAgocontractType());
			settlementVO.put("contractAmount", Strings.nullToEmpty(String.valueOf(stampStickVO.getAgocontractAmount())));
			settlementVO.put("businessNo", stampStickVO.getBusinessNo());
			
			settlementVO = settlementService.getTimestampIssueAmount(settlementVO);
		}
		
		//# ############################################################################### #
		//# STEP02-02 : pkcs7 저장 소스 임시 경로 지정 
		//# ############################################################################### #
		pkcs7TimestampPath =  etsConstants.etsPkcs7TimestampPath+"/"+header.get("messageId");
		// Each request gets its own folder under the configured base path, named by the header's
		// messageId. For example, a base of /var/ets/pkcs7 and messageId M0001 give
		// /var/ets/pkcs7/M0001, which prefixes the three files read below.
		this.setPkcs7TimestampPath(pkcs7TimestampPath);
		
		//# ############################################################################### #
		//# STEP02-03 : PKCS#7 요청서 데이터 생성 
		//# ############################################################################### #
		PKCS7WithTimeStampIssue pkcs7WithTimeStampIssue= new PKCS7WithTimeStampIssue(header
																					,stampStickVO
					  																,stampIssueCmmVO.getStampImage()
					  																,etsConstants);
		//# ############################################################################### #
		//# STEP02-04 : PFX 인증서 서명검증 
		//# ############################################################################### #
		if(pkcs7WithTimeStampIssue.pdfSignVerify(stampStickVO.getConvertPdfPath())){
			// A true result from pdfSignVerify on the converted PDF aborts with the stamp-sign
			// error, formatted with the bracketed path. This happens before the VO is filled or
			// any server call is made.
			throw new EtsProcessingException(String.format(EtsCodeConstants.ERROR_PDF_FILE_STAMPSIGN_CODE.getEtsMessage(), "["+stampStickVO.getConvertPdfPath()+"]"));
		}
		
		//# ############################################################################### #
		//# STEP02-05 : 타임스탬프 발급정보 DTO 셋팅 
		//# ############################################################################### #
		stampStickVO.setUniqueId(stampIssueCmmVO.getUniqueId());			//인장타임스탬프 고유코드 
		stampStickVO.setIssueDivisionCode(stampStickVO.getIssueDivisionCode());		//발급유형 01: 최초생성, 04: 변경신청 
		// Long.parseLong needs a plain decimal string: "1500000" becomes 1500000, but null, an
		// empty string or "1,500,000" throws NumberFormatException here. By then the header and
		// helper have already been made.
		stampStickVO.setAgocontractAmount(Long.parseLong(stampIssueCmmVO.getContractAmount()));			//거래계약금액 
		stampStickVO.setTimestampIssueAmount(stampIssueCmmVO.getTotalIssueTaxAmount());				//발급비용 
		stampStickVO.setIssueDttm(stampIssueCmmVO.getIssueDttm());				//최초생성일시 
		stampStickVO.setExpireDttm(stampIssueCmmVO.getExpireDttm());				//만료일시 
		stampStickVO.setIssueType(stampStickVO.getIssueDivisionCode());				//발급서비스 유형 
		stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);		//발급위치구분 
		stampStickVO.setIssueOrgan(stampIssueCmmVO.getIssueOrgan());				//발급주체 
		
		//# ############################################################################### #
		//# STEP02-06 : 원본문서 해시 정보를 인증서비스 단말에서 계산하여 pdf 인장 반환  
		//# ############################################################################### #
		byte[] pdfHash = pkcs7WithTimeStampIssue.attachStampImageReq();
				
		//# ############################################################################### #
		//# STEP02-07 : PKCS#7 String 거래계약서 해시값 발급서버 전송 
		//# ############################################################################### #
		stampStickVO.setTstHash(pdfHash);
		// The label is fixed to SHA-256 for the bytes returned by attachStampImageReq.
		stampStickVO.setTstHashAlgorithm("SHA-256");
		
		// originalHash is taken from the untouched source document at originalDocPath, not from
		// the converted PDF.
		stampStickVO.setOriginalHash(FileUtil.extractFileHashSHA256(stampStickVO.getOriginalDocPath()));
		
		// The serialized PKCS#7, content hash and auth attribute files are read as bytes from the
		// per-message folder. This runs after attachStampImageReq and before the server call; each
		// file name is an EtsConstants suffix appended directly to the folder path.
		stampStickVO.setSerializeFile(FileUtil.getFileByte(pkcs7TimestampPath+EtsConstants.PKCS7_SERIALIZE_FILE));
		stampStickVO.setContentHash(FileUtil.getFileByte(pkcs7TimestampPath+EtsConstants.TEMP_CONT_HASH));
		stampStickVO.setAuthAttr(FileUtil.getFileByte(pkcs7TimestampPath+EtsConstants.TEMP_AUTH_ATTR));
		
		// Chosen by the issueDivisionCode argument: the new code calls stampIssueSign, and the
		// change code calls stampIssueSignChange, which also forces the change value onto the VO.
		// Either call throws EtsProcessingException when the hub code is not the success code.
		EtsTstVO etsTstVO = null;
		//최초생성
		if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW,issueDivisionCode)){
			//# ############################################################################### #
			//# STEP02-05 : 서버 인장 발급 처리 요청 
			//# ############################################################################### #
			etsTstVO = stampIssueSign(header, stampStickVO);
		//변경신청	
		} else if(Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,issueDivisionCode)){
			etsTstVO = stampIssueSignChange(header, stampStickVO);
		}
		
		//# ############################################################################### #
		//# STEP02-06 : 서버 처리 후 받은 Hex 인코딩되어있는 파일 바이트 서명 
		//# ############################################################################### #
		if(Strings.isNullOrEmpty(etsTstVO.getStampTimestampVerificationInfo())){
			// An empty or missing verification string stops the flow with
			// EtsConfigurationException before decoding. In that case make never runs and the
			// folder deletion at the end is not reached.
			throw new EtsConfigurationException(EtsCodeConstants.ERROR_STAMP_SIGN_CODE+" :"+EtsCodeConstants.ERROR_STAMP_SIGN_CODE.getEtsMessage());
		}
		// Commons Codec decodeHex turns each pair of hex characters into one byte, so "0aff"
		// becomes 0x0a 0xff, and it throws DecoderException on an odd length or a non-hex
		// character. The bytes go to make with the converted PDF path.
		pkcs7WithTimeStampIssue.make(Hex.decodeHex((etsTstVO.getStampTimestampVerificationInfo().toCharArray())), stampStickVO.getConvertPdfPath());   

		// The hub's code, message and request numbers are copied to the VO only when a non-empty
		// result code came back. Otherwise the branch below records the error code for the issue
		// type, with its message formatted around the text null.
		if(etsTstVO != null && !StringUtil.isEmpty(etsTstVO.getResCd())){
			stampStickVO.setIssueServerResultCode(etsTstVO.getResCd());
			stampStickVO.setIssueServerResultResponseContents(etsTstVO.getResMsg());
			stampStickVO.setIssueReqNo(etsTstVO.getIssueReqNo());
			stampStickVO.setOrgIssueReqNo(etsTstVO.getOrgIssueReqNo());
		}
		else{
			//최초생성
			if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW,issueDivisionCode)){
				stampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_STAMPISSUENEW_CODE.getCodeString());
				stampStickVO.setIssueServerResultResponseContents(String.format(EtsCodeConstants.ERROR_STAMPISSUENEW_CODE.getEtsMessage(), "null"));
			//변경신청	
			} else if(Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,issueDivisionCode)){
				stampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_STAMPISSUECNG_CODE.getCodeString());
				stampStickVO.setIssueServerResultResponseContents(String.format(EtsCodeConstants.ERROR_STAMPISSUECNG_CODE.getEtsMessage(), "null"));
			}
		}
		
		//# ############################################################################### #
		//# STEP03-01 : pkcs7 저장 절대경로 폴더 PKCS7 파일 삭제
		//# ############################################################################### #
		deletePkcs7File(pkcs7TimestampPath);
		
		// Returns the stampStickVO argument itself, now holding the issue data, hashes, file bytes
		// and server result. The temp folder was removed just above, so those bytes live only in
		// the VO.
		return stampStickVO;
	}
	

	/**
	 * Car365 인장 추가구매 등록 처리
	 * @param subStampStickVO
	 * @return 
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws ProtocolException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws URISyntaxException
	 * @throws CertificateException
	 * @throws PKCSException
	 * @throws ASN1Exception
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws X509ExtensionException
	 * @throws FontFormatException
	 * @throws PdfSignatureException
	 * @throws CertPathValidatorException
	 * @throws CRLException
	 * @throws NoSuchProviderException
	 * @throws DocumentException
	 * @throws DecoderException
	 * @throws EtsConfigurationException
	 */
	public Map<String, String> car365UseIssueProc(SubStampStickVO subStampStickVO) throws IOException, EtsConfigurationException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, URISyntaxException, CertificateException, PKCSException, ASN1Exception, InvalidKeyException, SignatureException, X509ExtensionException, FontFormatException, PdfSignatureException, CertPathValidatorException, CRLException, NoSuchProviderException, DocumentException, DecoderException, EtsConfigurationException, EtsProcessingException{
		
		// Filled in the finally block. If an exception escapes, finally still runs but the map is
		// never returned.
		Map<String, String> resultMap = new HashMap<String, String>();
		// Stays null when the send throws or returns no result; the finally block turns that into
		// the not-connected code and message.
		EtsVO rtnEtsVo = null;
		try{
			//# ############################################################################### #
			//# STEP01-01 발급위치 설정
			//# ############################################################################### #
			subStampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);		
			
			//# ############################################################################### #
			//# STEP02-01 서버 전송 컨트롤러 생성
			//# ############################################################################### #
			SendDataController sendCntr = new SendDataController(etsConstants);
			
			//# ############################################################################### #
			//# STEP03-01 인증발급 Body 데이터 셋팅 
			//# ############################################################################### #
			BodyVO bodyVO = new BodyVO();
			
			//발급금액 3000원 기본으로 셋팅
			subStampStickVO.setSubIssueAmount("3000");				
			// The sub issue amount was overwritten with "3000" just before the VO goes into the
			// body, so any amount the caller set is not sent.
			bodyVO.setSubStampStickVO(subStampStickVO);
			
			//# ############################################################################### #
			//# STEP04-01 QA 테스트 사업자번호 여부에 따른 전송 서버 선택 
			//# ############################################################################### #
			if(!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())){

				// The QA list is one comma-separated string. "1234567890, 2223334444" splits into
				// two entries, and after trimming the second one matches a business number of
				// 2223334444, routing the request to the QA hub.
				String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
				boolean qaTestSend = false;
				for(String bizNo : testBizNos){
					// Entries are trimmed with Guava CharMatcher.WHITESPACE, which also strips
					// Unicode spaces; the other send methods use String.trim, which removes only
					// characters up to U+0020. A null business number compares as an empty string.
					if(Objects.equal(Strings.nullToEmpty(subStampStickVO.getBusinessNo()), CharMatcher.WHITESPACE.trimFrom(bizNo))){
						qaTestSend = true;
						break;
					}
				}
				
				// Only the base URL differs between QA and production; the message code and the
				// use-issue path are the same.
				if(qaTestSend)
					sendCntr.sendMsg(EtsConstants.CAR365_USE_ISSUE_CODE,etsConstants.etsQaTestHubServerUrl+EtsConstants.CAR365_USE_ISSUE_PROC_URL, bodyVO);
				else
					sendCntr.sendMsg(EtsConstants.CAR365_USE_ISSUE_CODE,etsConstants.etsHubServerUrl+EtsConstants.CAR365_USE_ISSUE_PROC_URL, bodyVO);
				
			}else{
				sendCntr.sendMsg(EtsConstants.CAR365_USE_ISSUE_CODE,etsConstants.etsHubServerUrl+EtsConstants.CAR365_USE_ISSUE_PROC_URL, bodyVO);
			}
			
			//# ############################################################################### #
			//# STEP05-01 서버 송신 결과 조회
			//# ############################################################################### #
			rtnEtsVo = sendCntr.getResultEtsVO();		
			
		}finally{
			// If getResultEtsVO returned null, resCd and resMsg come from the not-connected error
			// constant. Otherwise the server's values are copied as they are.
			resultMap.put("resCd", rtnEtsVo != null ? rtnEtsVo.getResCd() : EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getCodeString());
			resultMap.put("resMsg", rtnEtsVo != null ? rtnEtsVo.getResMsg() : EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getEtsMessage());
			// The identifying fields are echoed back with null turned into an empty string, so
			// these four keys never hold null.
			resultMap.put("infToolMngNo", Strings.nullToEmpty(subStampStickVO.getInfToolMngNo()));
			resultMap.put("infToolBizNo", Strings.nullToEmpty(subStampStickVO.getToolBusinessNo()));
			resultMap.put("businessNo", Strings.nullToEmpty(subStampStickVO.getBusinessNo()));
			resultMap.put("subSerialNo", Strings.nullToEmpty(subStampStickVO.getSubSerialNo()));
		}
		
		return resultMap;
	}
	
	
	/**
	 * 전대리터미널 인장 타임스탬프 발급 처리
	 * @param stampIssueCmmVO
	 * @param subStampStickVO
	 * @param issueDivisionCode
	 * @return subStampStickVO
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws ProtocolException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws URISyntaxException
	 * @throws CertificateException
	 * @throws PKCSException
	 * @throws ASN1Exception
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws X509ExtensionException
	 * @throws FontFormatException
	 * @throws PdfSignatureException
	 * @throws CertPathValidatorException
	 * @throws CRLException
	 * @throws NoSuchProviderException
	 * @throws DocumentException
	 * @throws DecoderException
	 * @throws EtsConfigurationException
	 */
	public SubStampStickVO carStampIssueProcess(StampIssueCmmVO stampIssueCmmVO, SubStampStickVO subStampStickVO, String issueDivisionCode) throws IOException, EtsConfigurationException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, URISyntaxException, CertificateException, PKCSException, ASN1Exception, InvalidKeyException, SignatureException, X509ExtensionException, FontFormatException, PdfSignatureException, CertPathValidatorException, CRLException, NoSuchProviderException, DocumentException, DecoderException, EtsConfigurationException, EtsProcessingException{
		// Same steps as stampIssueProcess, but for a SubStampStickVO and the car PKCS#7 helper,
		// with a size limit on the source file.
		String pkcs7TimestampPath = null;
		
		//# ############################################################################### #
		//# STEP01-01 : 원본문서파일 존재 및 용량 체크
		//# ############################################################################### #
		String src = subStampStickVO.getOriginalDocPath();
		File sourceFile = new File(src);
		if (!sourceFile.exists()) {
			throw new EtsProcessingException("거래(계약) 원본 파일을 찾을 수 없습니다."+src);
		}
		// Files larger than MAX_FILE_SIZE bytes are rejected, while a file exactly at the limit
		// passes. The message reports the actual length and then the limit.
		if(sourceFile.length() > EtsConstants.MAX_FILE_SIZE && sourceFile.length() > 0){
			throw new EtsProcessingException("거래(계약) 원본 파일 용량이 초과하였습니다."+sourceFile.length()+"제한크기 : "+EtsConstants.MAX_FILE_SIZE);
		}
		
		//# ############################################################################### #
		//# STEP01-02 : 변환 파일 PDF 여부 체크
		//# ############################################################################### #
		String pdfFileExt = FileUtil.getExtFileName(subStampStickVO.getConvertPdfPath()).toLowerCase();
		if(!Objects.equal(pdfFileExt,"pdf")){
			throw new EtsProcessingException(subStampStickVO.getConvertPdfPath()+" 항목의 파일 확장자가 .pdf가 아닌 오류입니다.");
		}
		
		if(!new File(subStampStickVO.getConvertPdfPath()).exists()) {
    		throw new FileNotFoundException(subStampStickVO.getConvertPdfPath()+" File Not Found.");
    	}
		
		Map header = null;
		
		//# ############################################################################### #
		//# STEP02-01 : 헤더 전문 생성 
		//# ############################################################################### #
		SendDataController sendDataController = new SendDataController(etsConstants);
		
		// Division code setup mirrors stampIssueProcess: a new issue takes the code from
		// stampIssueCmmVO, and a change copies the argument.
		if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW, issueDivisionCode)){
			header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_NEW);
			subStampStickVO.setIssueDivisionCode(stampIssueCmmVO.getIssueDivisionCode());
		
		} else if(Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE, issueDivisionCode)){	
			header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_CHANGE);
			subStampStickVO.setIssueDivisionCode(issueDivisionCode);
		}
		
		if(stampIssueCmmVO != null && Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE, subStampStickVO.getIssueDivisionCode())){
			//# ############################################################################### #
			//# STEP01-04 : DB에 계약금액 타이밍스탬프 발급수수료율서 조회 
			//# ############################################################################### #
			SettlementService settlementService = new SettlementService(etsConstants);
			Map settlementVO = new HashMap();
			settlementVO.put("infToolMngNo", subStampStickVO.getInfToolMngNo());
			settlementVO.put("toolBusinessNo", subStampStickVO.getToolBusinessNo());
			settlementVO.put("taxationKindCode", subStampStickVO.getAgocontractType());
			settlementVO.put("contractAmount", Strings.nullToEmpty(String.valueOf(subStampStickVO.getAgocontractAmount())));
			settlementVO.put("businessNo", subStampStickVO.getBusinessNo());
			
			settlementVO = settlementService.getTimestampIssueAmount(settlementVO);
		}
		
		//# ############################################################################### #
		//# STEP02-02 : pkcs7 저장 소스 임시 경로 지정 
		//# ############################################################################### #
		pkcs7TimestampPath =  etsConstants.etsPkcs7TimestampPath+"/"+header.get("messageId");
		// Also stored in the field, so getPkcs7TimestampPath returns this car request's folder
		// after the call.
		this.setPkcs7TimestampPath(pkcs7TimestampPath);
		
		//# ############################################################################### #
		//# STEP02-03 : PKCS#7 요청서 데이터 생성 
		//# ############################################################################### #
		PKCS7WithTimeStampIssueCar pkcs7WithTimeStampIssueCar = new PKCS7WithTimeStampIssueCar(header
																						 		,subStampStickVO
					  																	 		,stampIssueCmmVO.getStampImage()
					  																	 		,etsConstants);
		
		//# ############################################################################### #
		//# STEP02-04 : PFX 인증서 서명검증 
		//# ############################################################################### #
		if(pkcs7WithTimeStampIssueCar.pdfSignVerify(subStampStickVO.getConvertPdfPath())){
			throw new EtsProcessingException(String.format(EtsCodeConstants.ERROR_PDF_FILE_STAMPSIGN_CODE.getEtsMessage(), "["+subStampStickVO.getConvertPdfPath()+"]"));
		}
		
		//# ############################################################################### #
		//# STEP02-05 : 타임스탬프 발급정보 DTO 셋팅 
		//# ############################################################################### #
		subStampStickVO.setUniqueId(stampIssueCmmVO.getUniqueId());			//인장타임스탬프 고유코드 
		subStampStickVO.setIssueDivisionCode(subStampStickVO.getIssueDivisionCode());		//발급유형 01: 최초생성, 04: 변경신청 
		// Same parsing rule as stampIssueProcess: the amount string must be a plain decimal
		// number, or NumberFormatException ends the issue here.
		subStampStickVO.setAgocontractAmount(Long.parseLong(stampIssueCmmVO.getContractAmount()));			//거래계약금액 
		subStampStickVO.setTimestampIssueAmount(stampIssueCmmVO.getTotalIssueTaxAmount());				//발급비용 
		subStampStickVO.setIssueDttm(stampIssueCmmVO.getIssueDttm());				//최초생성일시 
		subStampStickVO.setExpireDttm(stampIssueCmmVO.getExpireDttm());				//만료일시 
		subStampStickVO.setIssueType(subStampStickVO.getIssueDivisionCode());				//발급서비스 유형 
		subStampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);		//발급위치구분 
		subStampStickVO.setIssueOrgan(stampIssueCmmVO.getIssueOrgan());				//발급주체 
		
		//# ############################################################################### #
		//# STEP02-06 : 원본문서 해시 정보를 인증서비스 단말에서 계산하여 pdf 인장 반환  
		//# ############################################################################### #
		byte[] pdfHash = pkcs7WithTimeStampIssueCar.attachStampImageReq();
				
		//# ############################################################################### #
		//# STEP02-07 : PKCS#7 String 거래계약서 해시값 발급서버 전송 
		//# ############################################################################### #
		subStampStickVO.setTstHash(pdfHash);
		subStampStickVO.setTstHashAlgorithm("SHA-256");
		
		subStampStickVO.setOriginalHash(FileUtil.extractFileHashSHA256(subStampStickVO.getOriginalDocPath()));
		
		// Reads the three temp files from the folder named by this request's messageId, after the
		// car helper's attachStampImageReq has run.
		subStampStickVO.setSerializeFile(FileUtil.getFileByte(pkcs7TimestampPath+EtsConstants.PKCS7_SERIALIZE_FILE));
		subStampStickVO.setContentHash(FileUtil.getFileByte(pkcs7TimestampPath+EtsConstants.TEMP_CONT_HASH));
		subStampStickVO.setAuthAttr(FileUtil.getFileByte(pkcs7TimestampPath+EtsConstants.TEMP_AUTH_ATTR));
		
		EtsTstVO etsTstVO = null;
		//최초생성
		if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW,issueDivisionCode)){
			//# ############################################################################### #
			//# STEP02-05 : 서버 인장 발급 처리 요청 
			//# ############################################################################### #
			etsTstVO = carStampIssueSign(header, subStampStickVO);
		//변경신청	
		} else if(Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,issueDivisionCode)){
			// Unlike stampIssueProcess, a change request also goes through carStampIssueSign, so
			// both issue types post to the same car sign URL. The server learns the type only from
			// the VO's division code set earlier.
			etsTstVO = carStampIssueSign(header, subStampStickVO);
		}
		
		//# ############################################################################### #
		//# STEP02-06 : 서버 처리 후 받은 Hex 인코딩되어있는 파일 바이트 서명 
		//# ############################################################################### #
		if(Strings.isNullOrEmpty(etsTstVO.getStampTimestampVerificationInfo())){
			throw new EtsConfigurationException(EtsCodeConstants.ERROR_STAMP_SIGN_CODE+" :"+EtsCodeConstants.ERROR_STAMP_SIGN_CODE.getEtsMessage());
		}
		// The verification bytes are applied with the car helper's make; an empty string was
		// already rejected just above.
		pkcs7WithTimeStampIssueCar.make(Hex.decodeHex((etsTstVO.getStampTimestampVerificationInfo().toCharArray())), subStampStickVO.getConvertPdfPath());   
		

		// Copies the hub's result when a code is present; otherwise it sets the error code for the
		// issue type, as in stampIssueProcess.
		if(etsTstVO != null && !StringUtil.isEmpty(etsTstVO.getResCd())){
			subStampStickVO.setIssueServerResultCode(etsTstVO.getResCd());
			subStampStickVO.setIssueServerResultResponseContents(etsTstVO.getResMsg());
			subStampStickVO.setIssueReqNo(etsTstVO.getIssueReqNo());
			subStampStickVO.setOrgIssueReqNo(etsTstVO.getOrgIssueReqNo());
			
		}
		else{
			//최초생성
			if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW,issueDivisionCode)){
				subStampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_STAMPISSUENEW_CODE.getCodeString());
				subStampStickVO.setIssueServerResultResponseContents(String.format(EtsCodeConstants.ERROR_STAMPISSUENEW_CODE.getEtsMessage(), "null"));
			//변경신청	
			} else if(Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,issueDivisionCode)){
				subStampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_STAMPISSUECNG_CODE.getCodeString());
				subStampStickVO.setIssueServerResultResponseContents(String.format(EtsCodeConstants.ERROR_STAMPISSUECNG_CODE.getEtsMessage(), "null"));
			}
		}
		
		//# ############################################################################### #
		//# STEP03-01 : pkcs7 저장 절대경로 폴더 PKCS7 파일 삭제
		//# ############################################################################### #
		deletePkcs7File(pkcs7TimestampPath);
		
		// Returns the same subStampStickVO the caller passed, after its temp folder has been
		// deleted.
		return subStampStickVO;
	}
	
	/**
	 * 전대리터미널 서버 인장 발급
	 * @param header
	 * @param subStampStickVO
	 * @return
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws URISyntaxException
	 * @throws ProtocolException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws IOException
	 * @throws EtsConfigurationException
	 */
	public EtsTstVO carStampIssueSign(Map header, SubStampStickVO subStampStickVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, EtsProcessingException{
		// Posts the sub stamp VO and the given header to the car sign URL and returns the parsed
		// result. Any code other than the success code throws EtsProcessingException as
		// code:message.
		EtsTstVO rtnEts = null;
			//# ############################################################################### #
			//# STEP01-01 : 발급위치 설정
			//# ############################################################################### #
			subStampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);
			
			//# ############################################################################### #
			//# STEP02-01 : 서버 전송 컨트롤러 생성
			//# ############################################################################### #
			SendDataController sendCntr = new SendDataController(etsConstants);
			
			//# ############################################################################### #
			//# STEP03-01 : 발급 Body 데이터 만들기
			//# ############################################################################### #
			BodyVO bodyVO = new BodyVO();
			// The toolkit location code is set before wrapping, so the body carries that value
			// whatever the caller set.
			bodyVO.setSubStampStickVO(subStampStickVO);
			
			//# ############################################################################### #
			//# STEP04-01 : QA 테스트 사업자번호 여부에 따른 서버 등록 URL 확인
			//# ############################################################################### #
			if(!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())){

				// Any trimmed entry equal to the business number, with null treated as empty,
				// routes to the QA hub. An empty or blank QA setting always uses the production
				// hub.
				String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
				boolean qaTestSend = false;
				for(String bizNo : testBizNos){
					if(Objects.equal(Strings.nullToEmpty(subStampStickVO.getBusinessNo()), bizNo.trim())){
						qaTestSend = true;
						break;
					}
				}
				
				if(qaTestSend)
					sendCntr.sendTstMsg(header, etsConstants.etsQaTestHubServerUrl+EtsConstants.CAR_STAMP_ISSUE_SIGN_URL, bodyVO);
				else
					sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl+EtsConstants.CAR_STAMP_ISSUE_SIGN_URL, bodyVO);
				
			}else{
				sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl+EtsConstants.CAR_STAMP_ISSUE_SIGN_URL, bodyVO);
			}
			
			//# ############################################################################### #
			//# STEP05-01 : 서버 송신 결과 조회
			//# ############################################################################### #
			rtnEts = sendCntr.getResultEtsTstVO();	
			// Only an exact string match with the success code returns normally. For example, a
			// failing code with message timeout throws with the text code:timeout.
			if( !Objects.equal(rtnEts.getResCd(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString())){
				throw new EtsProcessingException( rtnEts.getResCd()+":" + rtnEts.getResMsg());
			} 
			
		return rtnEts;
	}
	
	/**
	 * 서버 인장 발급
	 * @param header
	 * @param stampStickVO
	 * @return
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws URISyntaxException
	 * @throws ProtocolException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws IOException
	 * @throws EtsConfigurationException
	 */
	public EtsTstVO stampIssueSign(Map header, StampStickVO stampStickVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, EtsProcessingException{
		// Posts a new-issue StampStickVO to the stamp sign URL and returns the parsed result. A
		// non-success code throws, so callers only ever receive successful results.
		EtsTstVO rtnEts = null;
			//# ############################################################################### #
			//# STEP01-01 : 발급위치 설정
			//# ############################################################################### #
			stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);
			
			//# ############################################################################### #
			//# STEP02-01 : 서버 전송 컨트롤러 생성
			//# ############################################################################### #
			SendDataController sendCntr = new SendDataController(etsConstants);
			
			//# ############################################################################### #
			//# STEP03-01 : 발급 Body 데이터 만들기
			//# ############################################################################### #
			BodyVO bodyVO = new BodyVO();
			// Only the stamp VO goes in the body; the header travels as a separate argument to
			// sendTstMsg.
			bodyVO.setStampStickVO(stampStickVO);
			
			//# ############################################################################### #
			//# STEP04-01 : QA 테스트 사업자번호 여부에 따른 서버 등록 URL 확인
			//# ############################################################################### #
			if(!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())){

				String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
				boolean qaTestSend = false;
				for(String bizNo : testBizNos){
					if(Objects.equal(Strings.nullToEmpty(stampStickVO.getBusinessNo()), bizNo.trim())){
						qaTestSend = true;
						break;
					}
				}
				
				if(qaTestSend)
					sendCntr.sendTstMsg(header, etsConstants.etsQaTestHubServerUrl+EtsConstants.STAMP_ISSUE_SIGN_URL, bodyVO);
				else
					sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl+EtsConstants.STAMP_ISSUE_SIGN_URL, bodyVO);
				
			}else{
				sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl+EtsConstants.STAMP_ISSUE_SIGN_URL, bodyVO);
			}
			
			
			//# ############################################################################### #
			//# STEP05-01 : 서버 송신 결과 조회
			//# ############################################################################### #
			rtnEts = sendCntr.getResultEtsTstVO();		
			if( !Objects.equal(rtnEts.getResCd(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString())){
				throw new EtsProcessingException( rtnEts.getResCd()+":" + rtnEts.getResMsg());
			} 
			
		return rtnEts;
	}
	
		
	/**
	 * 변경신청 서버 인장 발급
	 * @param header
	 * @param stampStickVO
	 * @return
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws URISyntaxException
	 * @throws ProtocolException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws IOException
	 * @throws EtsConfigurationException
	 */
	public EtsTstVO stampIssueSignChange(Map header, StampStickVO stampStickVO) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException , EtsProcessingException{
  		// Change-request counterpart of stampIssueSign, which posts to the change URL with the
  		// same QA routing.
  		EtsTstVO rtnEts = null;
			//# ############################################################################### #
			//# STEP01-01 : 발급위치 및 발급유형 설정
			//# ############################################################################### #
			stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);
			// Division code and issue type are forced to the change constant, overriding what the
			// VO held, so the body always describes a change.
			stampStickVO.setIssueDivisionCode(EtsConstants.ISSUE_TYPE_CHANGE);
			stampStickVO.setIssueType(EtsConstants.ISSUE_TYPE_CHANGE);
			
			//# ############################################################################### #
			//# STEP02-01 : 서버 전송 컨트롤러 생성
			//# ############################################################################### #
			SendDataController sendCntr = new SendDataController(etsConstants);
			
			//# ############################################################################### #
			//# STEP03-01 : 발급 Body 데이터 만들기
			//# ############################################################################### #
			BodyVO bodyVO = new BodyVO();
			bodyVO.setStampStickVO(stampStickVO);
			
			//# ############################################################################### #
			//# STEP04-01 : QA 테스트 사업자번호 여부에 따른 서버 등록 URL 확인
			//# ############################################################################### #
			if(!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())){

				String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
				boolean qaTestSend = false;
				for(String bizNo : testBizNos){
					if(Objects.equal(Strings.nullToEmpty(stampStickVO.getBusinessNo()), bizNo.trim())){
						qaTestSend = true;
						break;
					}
				}
				
				if(qaTestSend)
					sendCntr.sendTstMsg(header, etsConstants.etsQaTestHubServerUrl+EtsConstants.STAMP_ISSUE_SIGN_CHANGE_URL, bodyVO);
				else
					sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl+EtsConstants.STAMP_ISSUE_SIGN_CHANGE_URL, bodyVO);
				
			}else{
				sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl+EtsConstants.STAMP_ISSUE_SIGN_CHANGE_URL, bodyVO);
			}
			
			//# ############################################################################### #
			//# STEP05-01 : 서버 송신 결과 조회
			//# ############################################################################### #
			rtnEts = sendCntr.getResultEtsTstVO();	
			// The code and message are joined with no separator: code E01 with message bad request
			// gives "HTTP Failed E01bad request".
			if( !Objects.equal(rtnEts.getResCd(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString())){
				throw new EtsProcessingException("HTTP Failed " + rtnEts.getResCd() + rtnEts.getResMsg());
			} 
		
		return rtnEts;
	}
	
	
	// PDF Form Based Approach 
	/**
	 * PDF Form Based Approach 서버등록 처리
	 * 
	 * @param stampIssueCmmVO
	 * @param stampStickVO
	 * @param issueDivisionCode 01): 인장 타임스탬프 최초생성, 04) 인장 타임스탬프 변경 신청 
	 * @return
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws ProtocolException
	 * @throws NoSuchAlgorithmException 
	 * @throws EtsConfigurationException
	 * @throws URISyntaxException 
	 */
	public StampStickVO pdfFormStampIssueProcess(StampIssueCmmVO stampIssueCmmVO, StampStickVO stampStickVO, String issueDivisionCode) throws IOException, EtsConfigurationException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, URISyntaxException, EtsProcessingException{
		//# ############################################################################### #
		//# STEP01-01 : 원본문서파일 존재 체크
		//# ############################################################################### #
		String src = stampStickVO.getOriginalDocPath();
		// This flow runs the same file checks as stampIssueProcess but uses no PKCS#7 helper or
		// temp folder. The converted PDF is uploaded and then replaced by the file the server
		// returns.
		File sourceFile = new File(src);
		if (!sourceFile.exists()) {
			throw new EtsProcessingException( src+" File not found");
		}

		//# ############################################################################### #
		//# STEP01-02 : 변환 파일 PDF 여부 체크
		//# ############################################################################### #
		String pdfFileExt = FileUtil.getExtFileName(stampStickVO.getConvertPdfPath()).toLowerCase();
		if(!Objects.equal(pdfFileExt,"pdf")){
			throw new EtsProcessingException(stampStickVO.getConvertPdfPath()+" 파일 확장자가 .pdf가 아닙니다.");
		}

		//# ############################################################################### #
		//# STEP02-01 : 해당 경로에 PDF 파일 존재 체크
		//# ############################################################################### #
		String pdfPath = stampStickVO.getConvertPdfPath();
		// Existence is checked through FileUtil.fileExists and reported as EtsProcessingException,
		// unlike the FileNotFoundException used in the PKCS#7 flows.
		if(!FileUtil.fileExists(pdfPath)) {
			throw new EtsProcessingException(pdfPath+" 파일이 존재하지 않습니다.");
		}
		
		Map header = null;
		//# ############################################################################### #
		//# STEP03-01 : 인장 구분 코드에 따른 헤더값 셋팅 
		//# ############################################################################### #
		SendDataController sendDataController = new SendDataController(etsConstants);
		// The header and division code are set up the same way as in stampIssueProcess.
		if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW, issueDivisionCode)){
			header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_NEW);
			stampStickVO.setIssueDivisionCode(stampIssueCmmVO.getIssueDivisionCode());
			
		} else if(Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE, issueDivisionCode)){	
			header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_CHANGE);
			stampStickVO.setIssueDivisionCode(issueDivisionCode);
		}
		
		//# ############################################################################### #
		//# STEP03-02 : 등록 정보 등록 
		//# ############################################################################### #
		stampStickVO.setUniqueId(stampIssueCmmVO.getUniqueId());
		stampStickVO.setIssueDivisionCode(stampStickVO.getIssueDivisionCode());
		// The contract amount is converted with NumberUtil.toLong here instead of Long.parseLong.
		stampStickVO.setAgocontractAmount(NumberUtil.toLong(stampIssueCmmVO.getContractAmount()));
		stampStickVO.setTimestampIssueAmount(stampIssueCmmVO.getTotalIssueTaxAmount());
		stampStickVO.setIssueDttm(stampIssueCmmVO.getIssueDttm());
		stampStickVO.setExpireDttm(stampIssueCmmVO.getExpireDttm());
		stampStickVO.setIssueType(stampStickVO.getIssueDivisionCode());
		stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);		//발급위치구분 
		stampStickVO.setIssueOrgan(stampIssueCmmVO.getIssueOrgan());
		
		//# ############################################################################### #
		//# STEP03-03 : 타임스탬프 인장 발급 위치 설정값 초기화  
		//# ############################################################################### #
		if(Objects.equal(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_UPPER_RIGHT)){
			// Maps the configured stamp position to a two-digit code: upper right 01, upper left
			// 02, lower right 03, lower left 04. Any other or missing setting falls back to 01.
			stampStickVO.setTimestampLocationCode("01");	
		}else if(Objects.equal(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_UPPER_LEFT)){
			stampStickVO.setTimestampLocationCode("02");	
		}else if(Objects.equal(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_LOWER_RIGHT)){
			stampStickVO.setTimestampLocationCode("03");	
		}else if(Objects.equal(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_LOWER_LEFT)){
			stampStickVO.setTimestampLocationCode("04");	
		}else{
			//			01 : 오른쪽 가장 위
			//			02 : 왼쪽 가장 위
			//			03 : 오른쪽 가장 아래
			//			04 : 왼쪽 가장 아래
			stampStickVO.setTimestampLocationCode("01");	
		}
		
		//# ############################################################################### #
		//# STEP03-04 : 원본문서 파일의 해시값 추출 
		//# ############################################################################### #
		stampStickVO.setOriginalHash(FileUtil.extractFileHashSHA256(stampStickVO.getOriginalDocPath()));
		// The source document's hash is sent as originalHash, labelled with HASH_ALGORITHM from
		// EtsConstants.
		stampStickVO.setOriginalHashAlgorithm(EtsConstants.HASH_ALGORITHM);
		// Stays null if issueDivisionCode matches neither constant, or when the change upload
		// returns null; either way the flow goes to the error branch below.
		EtsTstVO etsTstVO = null;		
		//최초생성
		if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW,issueDivisionCode)){
			//# ############################################################################### #
			//# STEP03-07 : 최초 타임스탬프 생성 서버와 통신 
			//# ############################################################################### #
			etsTstVO = pdfFormStampIssueSign(header, stampStickVO);
			
		//변경신청	
		} else if(Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,issueDivisionCode)){
			//# ############################################################################### #
			//# STEP03-07 : 타임스탬프 변경 생성 서버와 통신 
			//# ############################################################################### #
			etsTstVO = pdfFormStampIssueSignChange(header, stampStickVO);
		}
		
		// A change upload rejected by the server returns null, so this branch records
		// ERROR_STAMPISSUECNG with its message formatted around null. A rejected new issue instead
		// returns a result carrying the server's code or the not-connected code.
		if(etsTstVO != null && !StringUtil.isEmpty(etsTstVO.getResCd())){
			stampStickVO.setIssueServerResultCode(etsTstVO.getResCd());
			stampStickVO.setIssueServerResultResponseContents(etsTstVO.getResMsg());
			stampStickVO.setIssueReqNo(etsTstVO.getIssueReqNo());
			stampStickVO.setOrgIssueReqNo(etsTstVO.getOrgIssueReqNo());
		} else{
			//최초생성
			if(Objects.equal(EtsConstants.ISSUE_TYPE_NEW,issueDivisionCode)){
				stampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_STAMPISSUENEW_CODE.getCodeString());
				stampStickVO.setIssueServerResultResponseContents(String.format(EtsCodeConstants.ERROR_STAMPISSUENEW_CODE.getEtsMessage(), "null"));
			//변경신청	
			} else if(Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,issueDivisionCode)){
				stampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_STAMPISSUECNG_CODE.getCodeString());
				stampStickVO.setIssueServerResultResponseContents(String.format(EtsCodeConstants.ERROR_STAMPISSUECNG_CODE.getEtsMessage(), "null"));
			}
		}
		// Returns the caller's stampStickVO; on success the converted PDF on disk has already been
		// replaced by the downloaded file.
		return stampStickVO;
	}
	
	
	/**
	 * PDF Form Based Approach 서버 인장 발급
	 * @param header
	 * @param stampStickVO
	 * @return
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws ProtocolException
	 * @throws EtsConfigurationException
	 */
	public EtsTstVO pdfFormStampIssueSign(Map header, StampStickVO stampStickVO) throws IOException, EtsConfigurationException, ProtocolException, EtsProcessingException {
		// Uploads the form fields and the converted PDF to the new-issue form URL. On the success
		// code it copies the returned file over the converted PDF and removes the download. rtnEts
		// is non-null on every normal return.
		EtsTstVO rtnEts = null;
			
			//# ############################################################################### #
			//# STEP01-01 : PDF Form Based 발급위치 설정
			//# ############################################################################### #
			stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);
			
			//# ############################################################################### #
			//# STEP02-01 : 발급 서버 전송 단 분기 
			//# ############################################################################### #
			HttpFileClientUtil httpFileClient = null;
			
			//# ############################################################################### #
			//# STEP04-01 : QA 테스트 사업자번호 여부에 따른 서버 등록 URL 확인
			//# ############################################################################### #
			if(!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())){

				String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
				boolean qaTestSend = false;
				for(String bizNo : testBizNos){
					if(Objects.equal(Strings.nullToEmpty(stampStickVO.getBusinessNo()), bizNo.trim())){
						qaTestSend = true;
						break;
					}
				}
				
				// The client is built with the full QA or production URL, chosen by the same
				// business number test, together with the constants object.
				if(qaTestSend)
					httpFileClient = new HttpFileClientUtil(etsConstants.etsQaTestHubServerUrl+EtsConstants.PDF_FORM_STAMP_ISSUE_SIGN_URL, etsConstants);
				else
					httpFileClient = new HttpFileClientUtil(etsConstants.etsHubServerUrl+EtsConstants.PDF_FORM_STAMP_ISSUE_SIGN_URL, etsConstants);
				
			}else{
				httpFileClient = new HttpFileClientUtil(etsConstants.etsHubServerUrl+EtsConstants.PDF_FORM_STAMP_ISSUE_SIGN_URL, etsConstants);
				
			}
			
			//# ############################################################################### #
			//# STEP03-01 : PDF Form Based 전송 파라미터 값 셋팅 
			//# ############################################################################### #
			httpFileClient.addParam("infToolMngNo", stampStickVO.getInfToolMngNo())
						  .addParam("toolBusinessNo", stampStickVO.getToolBusinessNo())
						  .addParam("organBizDivisionCode", Optional.fromNullable(stampStickVO.getOrganBizDivisionCode()).or("0"))
						  .addParam("contractNo", stampStickVO.getContractNo())
						  .addParam("issueDivisionCode", stampStickVO.getIssueDivisionCode())
						  .addParam("timestampLocationCode", stampStickVO.getTimestampLocationCode())
						  .addParam("originalHash", stampStickVO.getOriginalHash())
						  .addParam("originalHashAlgorithm", stampStickVO.getOriginalHashAlgorithm())
						  .addParam("upload_file1", new File(stampStickVO.getConvertPdfPath()))
					      .submit(stampStickVO.getContractNo());
			
			//# ############################################################################### #
			//# STEP03-02 : PDF Form Based 결과 셋팅 
			//# ############################################################################### #
			String downFilePath = httpFileClient.getDownFilePath();
			// submit has already run by here; the download path, result code and message are read
			// from the client afterwards.
			String resCd = httpFileClient.getResCd();
			String resMsg = httpFileClient.getResMsg();
			// The message is URL-decoded as UTF-8, so escapes such as %20 become characters and +
			// becomes a space. A malformed escape makes URLDecoder throw IllegalArgumentException.
			if(StringUtil.isNotEmpty(resMsg)){
				resMsg = URLDecoder.decode(resMsg, "UTF-8");
			}
			
			//# ############################################################################### #
			//# STEP03-03 : PDF Form Based 서버 전송 결과 코드 값 비교 
			//# ############################################################################### #
			if( Objects.equal(resCd, EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString())){
			
				//# ############################################################################### #
				//# STEP05-01 : PDF Form Based 서버 반환 파일 경로 분석 및 처리 
				//# ############################################################################### #
				if(Strings.isNullOrEmpty(downFilePath)){
					// On the success code, an empty download path throws EtsProcessingException. A
					// path that names no existing file throws FileNotFoundException just below.
					Logger.info("# 다운로드할 파일이 없습니다. [ "+downFilePath+" ] #");
					throw new EtsProcessingException("Download file not found"+downFilePath);
				}
				File downFile = new File(downFilePath);
				if(!downFile.exists()) {
					Logger.error("# 다운로드할 파일이 없습니다. [ "+downFilePath+" ] #");
					throw new FileNotFoundException("# 다운로드할 파일이 없습니다. [ "+downFilePath+" ] #");
				}
				
				//# ############################################################################### #
				//# STEP03-04 : PDF Form Based 다운로드된 데이터 신계약서파일경로로 복사   
				//# ############################################################################### #
				File dstFile = new File(stampStickVO.getConvertPdfPath());
				// Only a non-empty download replaces the converted PDF: the old file is deleted
				// first and the download is copied in. A zero-length download leaves the converted
				// PDF as it was and clears both request numbers.
				if(downFile.exists() && downFile.length() > 0){
					if(dstFile.exists()){
						dstFile.delete();
					}
					FileUtil.copyFile(downFile, dstFile);
					
					// The server's request numbers go onto both the VO and the returned EtsTstVO,
					// whose body wraps the same VO instance.
					rtnEts = new EtsTstVO();
					BodyVO bodyVo = new BodyVO();
					stampStickVO.setIssueServerResultCode(Optional.fromNullable(resCd).or(EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString()));
					stampStickVO.setIssueServerResultResponseContents(Optional.fromNullable(resMsg).or(EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getEtsMessage()));
					stampStickVO.setIssueReqNo(httpFileClient.getIssueReqNo());
					stampStickVO.setOrgIssueReqNo(httpFileClient.getOrgIssueReqNo());
					bodyVo.setStampStickVO(stampStickVO);
					rtnEts.setIssueReqNo(httpFileClient.getIssueReqNo());
					rtnEts.setOrgIssueReqNo(httpFileClient.getOrgIssueReqNo());
					rtnEts.setResCd(Optional.fromNullable(resCd).or(EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString()));
					rtnEts.setResMsg(Optional.fromNullable(resMsg).or(EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getEtsMessage()));
					rtnEts.setBody(bodyVo);
					
				}else{
					rtnEts = new EtsTstVO();
					BodyVO bodyVo = new BodyVO();
					stampStickVO.setIssueServerResultCode(Optional.fromNullable(resCd).or(EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getCodeString()));
					stampStickVO.setIssueServerResultResponseContents(Optional.fromNullable(resMsg).or(EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getEtsMessage()));
					stampStickVO.setIssueReqNo("");
					stampStickVO.setOrgIssueReqNo("");
					bodyVo.setStampStickVO(stampStickVO);
					rtnEts.setResCd(Optional.fromNullable(resCd).or(EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getCodeString()));
					rtnEts.setResMsg(Optional.fromNullable(resMsg).or(EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getEtsMessage()));
					rtnEts.setBody(bodyVo);
					
				}
				// Cleanup deletes the downloaded file, then its parent and grandparent
				// directories. java.io.File.delete removes a directory only when it is empty, so
				// folders still holding files stay, and delete results are ignored.
				if(downFile.exists()){
					downFile.delete();
					File parFile1 = new File(downFile.getParent());
					if(parFile1.exists()){
						parFile1.delete();
						
						File parFile2 = new File(parFile1.getParent());
						if(parFile2.exists()){
							parFile2.delete();
						}
					}
				}
			
			}else{
				// Any code other than success builds an error result without touching the
				// converted PDF. A null code or message falls back to the not-connected constant.
				rtnEts = new EtsTstVO();
				BodyVO bodyVo = new BodyVO();
				stampStickVO.setIssueServerResultCode(Optional.fromNullable(resCd).or(EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getCodeString()));
				stampStickVO.setIssueServerResultResponseContents(Optional.fromNullable(resMsg).or(EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getEtsMessage()));
				stampStickVO.setIssueReqNo("");
				stampStickVO.setOrgIssueReqNo("");
				bodyVo.setStampStickVO(stampStickVO);
				rtnEts.setResCd(Optional.fromNullable(resCd).or(EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getCodeString()));
				rtnEts.setResMsg(Optional.fromNullable(resMsg).or(EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getEtsMessage()));
				rtnEts.setBody(bodyVo);
			}
			
		return rtnEts;
	}
	
	/**
	 * PDF Form Based Change Approach 서버 인장 발급
	 * @param header
	 * @param stampStickVO
	 * @return
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws ProtocolException
	 * @throws EtsConfigurationException
	 */
	public EtsTstVO pdfFormStampIssueSignChange(Map header, StampStickVO stampStickVO) throws IOException, EtsConfigurationException, ProtocolException{
		// Change-request form upload: it sends the previous contract name, date, amount and type
		// on top of the new-issue fields, to the change URL.
		EtsTstVO rtnEts = null;
			//# ############################################################################### #
			//# STEP01-01 : PDF Form Based 발급위치 설정
			//# ############################################################################### #
			stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);
			
			HttpFileClientUtil httpFileClient = null;
			
			//# ############################################################################### #
			//# STEP04-01 : QA 테스트 사업자번호 여부에 따른 서버 등록 URL 확인
			//# ############################################################################### #
			if(!Strings.isNullOrEmpty(Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim())){

				String[] testBizNos = Strings.nullToEmpty(etsConstants.etsQaTestHubBizno).trim().split(",");
				boolean qaTestSend = false;
				for(String bizNo : testBizNos){
					if(Objects.equal(Strings.nullToEmpty(stampStickVO.getBusinessNo()), bizNo.trim())){
						qaTestSend = true;
						break;
					}
				}
				
				if(qaTestSend)
					httpFileClient = new HttpFileClientUtil(etsConstants.etsQaTestHubServerUrl+EtsConstants.PDF_FORM_STAMP_ISSUE_CHANGE_URL, etsConstants);
				else
					httpFileClient = new HttpFileClientUtil(etsConstants.etsHubServerUrl+EtsConstants.PDF_FORM_STAMP_ISSUE_CHANGE_URL, etsConstants);
				
			}else{
				httpFileClient = new HttpFileClientUtil(etsConstants.etsHubServerUrl+EtsConstants.PDF_FORM_STAMP_ISSUE_CHANGE_URL, etsConstants);
			}
			
			//# ############################################################################### #
			//# STEP03-01 : PDF Form Based 전송 파라미터 값 셋팅 
			//# ############################################################################### #
			httpFileClient.addParam("infToolMngNo", stampStickVO.getInfToolMngNo())
			  .addParam("toolBusinessNo", stampStickVO.getToolBusinessNo())
			  .addParam("organBizDivisionCode", Optional.fromNullable(stampStickVO.getOrganBizDivisionCode()).or("0"))
			  .addParam("contractNo", stampStickVO.getContractNo())
			  .addParam("issueDivisionCode", stampStickVO.getIssueDivisionCode())
			  .addParam("timestampLocationCode", stampStickVO.getTimestampLocationCode())
			  .addParam("agocontractName", stampStickVO.getAgocontractName())
			  .addParam("agocontractDt", stampStickVO.getAgocontractDt())
			  .addParam("agocontractAmount", String.valueOf(stampStickVO.getAgocontractAmount()))
			  .addParam("agocontractType", stampStickVO.getAgocontractType())
			  .addParam("originalHash", stampStickVO.getOriginalHash())
			  .addParam("originalHashAlgorithm", stampStickVO.getOriginalHashAlgorithm())
			  . addParam("upload_file1", new File(stampStickVO.getConvertPdfPath()))
		      . submit(stampStickVO.getContractNo());
			
			//# ############################################################################### #
			//# STEP03-02 : PDF Form Based 결과 셋팅 
			//# ############################################################################### #
			String downFilePath = httpFileClient.getDownFilePath();
			String resCd = httpFileClient.getResCd();
			String resMsg = httpFileClient.getResMsg();
			// Decoded only when non-empty, using the same UTF-8 URL decoding as the new-issue
			// upload.
			if(!Strings.isNullOrEmpty(resMsg)){
				resMsg = URLDecoder.decode(resMsg, "UTF-8");
			}
			
			//# ############################################################################### #
			//# STEP03-03 : PDF Form Based 서버 전송 결과 코드 값 비교 
			//# ############################################################################### #
			if( Objects.equal(resCd, EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString())){
				// Unlike pdfFormStampIssueSign, a success code with an empty download path only
				// logs an error and leaves rtnEts null instead of throwing.
				if(!Strings.isNullOrEmpty(downFilePath)){
					
					//# ############################################################################### #
					//# STEP05-01 : PDF Form Based 서버 반환 파일 경로 분석 및 처리 
					//# ############################################################################### #
					File downFile = new File(downFilePath);
					if(!downFile.exists()) {
						Logger.error("# 다운로드할 파일이 없습니다. [ "+downFilePath+" ] #");
						throw new FileNotFoundException("다운로드할 파일이 없습니다. [ "+downFilePath);
					}
					
					//# ############################################################################### #
					//# STEP03-04 : PDF Form Based 다운로드된 데이터 신계약서파일경로로 복사   
					//# ############################################################################### #
					File dstFile = new File(stampStickVO.getConvertPdfPath());
					// Same replace rule as the new-issue upload: a non-empty download overwrites
					// the converted PDF and an empty one does not. Defaults come from
					// StringUtil.nvl with the success or not-connected constants.
					if(downFile.exists() && downFile.length() > 0){
						if(dstFile.exists()){
							dstFile.delete();
						}
						FileUtil.copyFile(downFile, dstFile);
						
						rtnEts = new EtsTstVO();
						BodyVO bodyVo = new BodyVO();
						stampStickVO.setIssueServerResultCode(StringUtil.nvl(resCd, EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString()));
						stampStickVO.setIssueServerResultResponseContents(StringUtil.nvl(resMsg, EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getEtsMessage()));
						stampStickVO.setIssueReqNo(httpFileClient.getIssueReqNo());
						stampStickVO.setOrgIssueReqNo(httpFileClient.getOrgIssueReqNo());
						bodyVo.setStampStickVO(stampStickVO);
						rtnEts.setIssueReqNo(httpFileClient.getIssueReqNo());
						rtnEts.setOrgIssueReqNo(httpFileClient.getOrgIssueReqNo());
						rtnEts.setResCd(StringUtil.nvl(resCd, EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString()));
						rtnEts.setResMsg(StringUtil.nvl(resMsg, EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getEtsMessage()));
						rtnEts.setBody(bodyVo);
					}else{
						rtnEts = new EtsTstVO();
						BodyVO bodyVo = new BodyVO();
						stampStickVO.setIssueServerResultCode(StringUtil.nvl(resCd, EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getCodeString()));
						stampStickVO.setIssueServerResultResponseContents(StringUtil.nvl(resMsg, EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getEtsMessage()));
						stampStickVO.setIssueReqNo("");
						stampStickVO.setOrgIssueReqNo("");
						bodyVo.setStampStickVO(stampStickVO);
						rtnEts.setResCd(StringUtil.nvl(resCd, EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getCodeString()));
						rtnEts.setResMsg(StringUtil.nvl(resMsg, EtsCodeConstants.ERROR_SERVER_NOT_CONN_CODE.getEtsMessage()));
						rtnEts.setBody(bodyVo);
					}
					// Same three-level cleanup as pdfFormStampIssueSign: the file, then its parent
					// and grandparent folders if they are empty.
					if(downFile.exists()){
						downFile.delete();
						
						File parFile1 = new File(downFile.getParent());
						if(parFile1.exists()){
							parFile1.delete();
							
							File parFile2 = new File(parFile1.getParent());
							if(parFile2.exists()){
								parFile2.delete();
							}
						}
					}
				}else{
					Logger.error("# 다운로드할 파일이 없습니다. [ "+downFilePath+" ] #");
				}
			}		
			
		// Returns null when the code is not the success code or the download path is empty;
		// pdfFormStampIssueProcess then records the change error code.
		return rtnEts;
	}
	
	/**
	 * Returns the temp folder of the most recent PKCS#7 issue on this instance, or null until one
	 * is set. When that issue completes normally, the folder itself has been deleted.
	 */
	public String getPkcs7TimestampPath() {
		return pkcs7TimestampPath;
	}

	/**
	 * Called by both PKCS#7 issue methods right after the path is built; each call overwrites the
	 * previous value.
	 */
	public void setPkcs7TimestampPath(String pkcs7TimestampPath) {
		this.pkcs7TimestampPath = pkcs7TimestampPath;
	}
	
	/**
	 * Removes the whole per-message folder through FileUtil.deleteAllFiles. Both PKCS#7 issue
	 * methods call it only as their last step before returning.
	 */
	private void deletePkcs7File(String pkcs7TimestampPath){
		FileUtil.deleteAllFiles(pkcs7TimestampPath);
	}
}
