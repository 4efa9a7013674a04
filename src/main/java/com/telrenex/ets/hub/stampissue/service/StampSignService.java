/*
 * Issues an electronic stamp for a contract document through a hub server and embeds the returned
 * timestamp signature into the converted PDF. stampIssueRequest looks up the request's issue state
 * and rejects states that do not allow issuing by writing an error code and message into the
 * StampStickVO. Otherwise it validates the source and PDF files, prepares the stamp image hash and
 * PKCS7 working files, and sends them through one of four per-division senders (new, add, reissue,
 * change). Each sender fills in configured tool numbers, posts the VO to its hub URL and throws
 * unless the response code is the success code. The returned hex timestamp data is written into
 * the PDF, the per-message working directory is deleted in a finally block, and the same mutated
 * StampStickVO is returned.
 */
package com.telrenex.ets.hub.stampissue.service;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsCodeConstants;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.FileUtil;
import com.telrenex.ets.hub.common.util.NumberUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.exception.EtsProcessingException;
import com.telrenex.ets.hub.inf.controller.SendDataController;
import com.telrenex.ets.hub.inf.model.BodyVO;
import com.telrenex.ets.hub.inf.model.EtsTstVO;
import com.telrenex.ets.hub.inf.model.StampIssueCmmVO;
import com.telrenex.ets.hub.inf.model.StampStickVO;
import com.telrenex.ets.hub.pdfhandler.PKCS7WithTimeStampIssue;
import com.telrenex.ets.hub.settlement.service.SettlementService;
import com.telrenex.pdf.security.exception.PdfSignatureException;
import com.lowagie.text.DocumentException;

import java.awt.FontFormatException;
import java.io.File;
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
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.http.ProtocolException;

import tradesign.pki.asn1.ASN1Exception;
import tradesign.pki.pkcs.PKCSException;
import tradesign.pki.x509.X509ExtensionException;

/**
 * Holds the configuration given at construction and the path of the most recent per-message PKCS7
 * working directory, which each request overwrites.
 */
public class StampSignService {
	
	/**
	 * Set by stampIssueRequest to the current message's working directory and left in place after
	 * that directory is deleted.
	 */
	private String pkcs7TimestampPath = null;
	private EtsConstants etsConstants = null;

	/**
	 * The EtsConstants instance supplies the tool numbers, hub server URL and PKCS7 base path, and
	 * is passed on to every helper service created per call.
	 */
	public StampSignService( EtsConstants etsConstants) {
		this.etsConstants = etsConstants;
	}
	
	/**
	 * Returns the same request object with a result code and message set; business rejections come
	 * back as result codes, while file, signing and hub failures are thrown.
	 */
	public StampStickVO stampIssueRequest(StampStickVO stampStickVO) throws NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, URISyntaxException, ProtocolException, EtsConfigurationException, CertificateException, X509ExtensionException, ASN1Exception, DecoderException, InvalidKeyException, NoSuchProviderException, DocumentException, SignatureException, PdfSignatureException, FontFormatException, PKCSException, CertPathValidatorException, CRLException, EtsProcessingException {

		EtsTstVO rtnEts = null;
		// Tool numbers come from configuration and overwrite anything the caller set.
		stampStickVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
		stampStickVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);

		//발급 신청번호
		String issueReqNo = "";
		String orgIssueReqNo = "";

		StampissueService stampIssueService =   new StampissueService( etsConstants);



		StampIssueCmmVO stampIssueCmmVO = new StampIssueCmmVO();
		stampIssueCmmVO.setIssueDivisionCode(stampStickVO.getIssueDivisionCode());

		// New and add requests are looked up by their own request number; reissue and change
		// requests are looked up by the original request number, whose issue state governs them.
		if (Objects.equal(EtsConstants.ISSUE_TYPE_NEW,stampStickVO.getIssueDivisionCode()) || Objects.equal(EtsConstants.ISSUE_TYPE_ADD,stampStickVO.getIssueDivisionCode()) ){
			//신규, 추가
			stampIssueCmmVO.setIssueReqNo(stampStickVO.getIssueReqNo());
		}else if (Objects.equal(EtsConstants.ISSUE_TYPE_RE,stampStickVO.getIssueDivisionCode()) || Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,stampStickVO.getIssueDivisionCode()) ){
			//재발급, 변경발급
			issueReqNo = stampStickVO.getIssueReqNo();
			orgIssueReqNo = stampStickVO.getOrgIssueReqNo();
			stampIssueCmmVO.setIssueReqNo(stampStickVO.getOrgIssueReqNo());
		}

		stampIssueCmmVO.setBusinessNo(stampStickVO.getBusinessNo());
		stampIssueCmmVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);

		//발급 상태 조회
		stampIssueCmmVO = stampIssueService.selectIssueStaCode(stampIssueCmmVO) ;

		if (Objects.equal(EtsConstants.ISSUE_TYPE_RE,stampStickVO.getIssueDivisionCode()) || Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,stampStickVO.getIssueDivisionCode()) ) {
			// 재발급, 변경발급: 신청번호 복원
			stampStickVO.setIssueReqNo(issueReqNo);
			stampStickVO.setOrgIssueReqNo(orgIssueReqNo);
		}

		if (stampIssueCmmVO != null) {
			//발급 수수료 업체 확인 ---- S -------
			if ( Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE, stampStickVO.getIssueDivisionCode())  ) { //변경발급

				//발급 수수료 계산 예
				SettlementService settlementService = new SettlementService( etsConstants);
				// The map describes the earlier contract: its contract type is sent as
				// taxationKindCode and its amount, turned to text, as contractAmount.
				Map<String, String> settlementVO = new HashMap<String, String>();
				settlementVO.put("infToolMngNo", stampStickVO.getInfToolMngNo());
				settlementVO.put("toolBusinessNo", stampStickVO.getToolBusinessNo());
				settlementVO.put("taxationKindCode", stampStickVO.getAgocontractType());
				settlementVO.put("contractAmount", Strings.nullToEmpty(String.valueOf(stampStickVO.getAgocontractAmount())));
				settlementVO.put("businessNo", Strings.nullToEmpty(stampStickVO.getBusinessNo()));

				settlementVO = settlementService.getTimestampIssueAmount(settlementVO);
			}
			//발급 수수료 업체 확인 ---- E -------
		}


		// Stays true unless the early return below runs, so the block after it is entered on every
		// path that reaches it.
		boolean completeBl = true;

		if (Objects.equal(EtsConstants.ISSUE_TYPE_NEW, stampStickVO.getIssueDivisionCode()) || Objects.equal(EtsConstants.ISSUE_TYPE_ADD, stampStickVO.getIssueDivisionCode())) {
			// A new or add request whose last state is either complete code is refused with the
			// already-complete error and returns before any file work.
			if (Objects.equal(stampIssueCmmVO.getLastIssueStaCode(), EtsConstants.ISSUE_STATE_COMPLETE) || Objects.equal(stampIssueCmmVO.getLastIssueStaCode(), EtsConstants.PRE_ISSUE_STATE_COMPLETE) ) {  //비용결제완료
				completeBl = false;
				rtnEts = new EtsTstVO();
				stampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_BIZFAILSTATE_COMPLETE_CODE.getCodeString());
				stampStickVO.setIssueServerResultResponseContents(EtsCodeConstants.ERROR_BIZFAILSTATE_COMPLETE_CODE.getEtsMessage());

				BodyVO bodyVo = new BodyVO();
				bodyVo.setStampStickVO(stampStickVO);
				rtnEts.setBody(bodyVo);

				return stampStickVO;
			}
		}

		if (completeBl) {
			//신규, 추가 프로세스
			if (Objects.equal(stampIssueCmmVO.getLastIssueStaCode(), EtsConstants.ISSUE_STATE_PAYMENT_COMPLETE) || Objects.equal(stampIssueCmmVO.getLastIssueStaCode(), EtsConstants.ISSUE_STATE_COMPLETE) || Objects.equal(stampIssueCmmVO.getLastIssueStaCode(), EtsConstants.PRE_ISSUE_STATE_COMPLETE) ) {  //비용결제완료
				// This local shadows the field so the finally block deletes this message's
				// directory; it stays null if validation throws before the path is built.
				String pkcs7TimestampPath = null;
				try {
					File sourceFile = new File(stampStickVO.getOriginalDocPath() );
					// Files are checked before any hub call: the original must exist and not
					// exceed MAX_FILE_SIZE bytes, and the converted file must have a pdf extension
					// (compared in lower case, so .PDF passes) and exist.
					if (!sourceFile.exists()) throw new EtsConfigurationException("File Not Found:" +stampStickVO.getOriginalDocPath() );
					if(sourceFile.length() > EtsConstants.MAX_FILE_SIZE && sourceFile.length() > 0 )throw new EtsConfigurationException("거래(계약) 원본 파일 용량이 초과하였습니다."+sourceFile.length()+ "제한크기 : "+ EtsConstants.MAX_FILE_SIZE);

					String pdfFileExt = FileUtil.getExtFileName(stampStickVO.getConvertPdfPath()).toLowerCase();
					if(!Objects.equal(pdfFileExt, "pdf")) throw new EtsConfigurationException(stampStickVO.getConvertPdfPath() + " 파일 확장자가 pdf 가 아닙니다.");
					if(!(new File(stampStickVO.getConvertPdfPath())).exists()) throw new EtsConfigurationException(stampStickVO.getConvertPdfPath() + " File not Found.");
					Map header = null;
					SendDataController sendDataController = new SendDataController( etsConstants );
					// The header's message type follows the division code in the record returned
					// by the state lookup.
					if ( Objects.equal(EtsConstants.ISSUE_TYPE_NEW,stampIssueCmmVO.getIssueDivisionCode()) ) {
						header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_NEW);
					} else if ( Objects.equal(EtsConstants.ISSUE_TYPE_ADD,stampIssueCmmVO.getIssueDivisionCode()) ) {
						header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_ADD);
					} else if ( Objects.equal(EtsConstants.ISSUE_TYPE_RE,stampIssueCmmVO.getIssueDivisionCode()) ) {
						//재발급
						header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_REISSUE);
					}else if ( Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,stampIssueCmmVO.getIssueDivisionCode()) ) {
						//변경발급
						header = sendDataController.createHeader(EtsConstants.MESSAGE_REQUEST, EtsConstants.STAMP_SIGN_CHANGE);
					}

					// Working files go in a directory named after the message id; for example,
					// base /data/pkcs7 and id M01 give /data/pkcs7/M01, so separate messages do
					// not share files.
					pkcs7TimestampPath = etsConstants.etsPkcs7TimestampPath + "/"+ header.get("messageId");
					this.setPkcs7TimestampPath(pkcs7TimestampPath);

					// The stamp image comes from the lookup record, not from the request.
					PKCS7WithTimeStampIssue pkcs7WithTimeStampIssue = new PKCS7WithTimeStampIssue(header, stampStickVO, stampIssueCmmVO.getStampImage(), etsConstants);
					// 변환 PDF 의 기존 전자서명 여부 확인
					boolean isOrignalDocCheck = pkcs7WithTimeStampIssue.pdfSignVerify(stampStickVO.getConvertPdfPath());
					// A PDF that already carries a signature is refused before anything is sent.
					if (isOrignalDocCheck) throw new EtsProcessingException(stampStickVO.getConvertPdfPath() + " 파일에 이미 전자 서명 정보가 있습니다.");

					// Values from the lookup record overwrite the request's values, so the hub
					// receives the amounts and dates on file; NumberUtil converts the contract
					// amount to a long.
					stampStickVO.setUniqueId(stampIssueCmmVO.getUniqueId());
					stampStickVO.setIssueDivisionCode(stampStickVO.getIssueDivisionCode());
					stampStickVO.setAgocontractAmount(NumberUtil.toLong(stampIssueCmmVO.getContractAmount()));
					stampStickVO.setTimestampIssueAmount(stampIssueCmmVO.getTotalIssueTaxAmount());
					stampStickVO.setIssueDttm(stampIssueCmmVO.getIssueDttm());  //발급일시
					stampStickVO.setExpireDttm(stampIssueCmmVO.getExpireDttm()); //만료일시
					stampStickVO.setIssueType(stampStickVO.getIssueDivisionCode());
					stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);  //발급지 구분
					stampStickVO.setIssueOrgan(stampIssueCmmVO.getIssueOrgan()); // 발급기관명

					//문서의 stamp image hash
					byte[] pdfHash = pkcs7WithTimeStampIssue.attachStampImageReq();
					stampStickVO.setTstHash(pdfHash);
					stampStickVO.setTstHashAlgorithm("SHA-256");// stamp image tst hash 알고리즘
					stampStickVO.setOriginalHash(FileUtil.extractFileHashSHA256(stampStickVO.getOriginalDocPath())); //원본 파일 hash
					// The serialized PKCS7 data, content hash and authenticated attributes are
					// read as bytes from the per-message directory here, before the finally block
					// deletes it.
					stampStickVO.setSerializeFile(FileUtil.getFileByte(pkcs7TimestampPath + EtsConstants.PKCS7_SERIALIZE_FILE));
					stampStickVO.setContentHash(FileUtil.getFileByte(pkcs7TimestampPath + EtsConstants.TEMP_CONT_HASH));
					stampStickVO.setAuthAttr(FileUtil.getFileByte(pkcs7TimestampPath + EtsConstants.TEMP_AUTH_ATTR));

					EtsTstVO etsTstVO = null;

					//신규
					if ( Objects.equal(EtsConstants.ISSUE_TYPE_NEW,stampStickVO.getIssueDivisionCode()) ) {
						etsTstVO = stampSignNew(header, stampStickVO);
					}else if ( Objects.equal(EtsConstants.ISSUE_TYPE_ADD,stampStickVO.getIssueDivisionCode()) ) {
						//추가
						etsTstVO = stampSignAdd(header, stampStickVO);
					}else if ( Objects.equal(EtsConstants.ISSUE_TYPE_RE,stampStickVO.getIssueDivisionCode()) ) {
						//재발급
						stampStickVO.setIssueReqNo(stampStickVO.getOrgIssueReqNo());
						stampStickVO.setOrgIssueReqNo(stampStickVO.getOrgIssueReqNo());
						// A reissue is sent with issueReqNo replaced by the original request
						// number.
						etsTstVO = stampSignReissue(header, stampStickVO);
					}else if ( Objects.equal(EtsConstants.ISSUE_TYPE_CHANGE,stampStickVO.getIssueDivisionCode()) ) {
						//변경발급
						stampStickVO.setOriginalHashAlgorithm(EtsConstants.HASH_ALGORITHM);
						// A change issue also declares the hash algorithm of the original
						// document.
						etsTstVO = stampIssueChange(header, stampStickVO);
					}

					// An empty verification info means no timestamp came back, and is treated as a
					// failure even when the response code was success.
					if (Strings.isNullOrEmpty( etsTstVO.getStampTimestampVerificationInfo() )) throw new EtsProcessingException("TST 전자서명 요청중 오류가 발생했습니다.");

					// The verification info is hex text. decodeHex turns it into bytes (for
					// example "0aff" becomes 0x0A, 0xFF) and throws DecoderException on an odd
					// length or a non-hex character; make then writes the bytes into the converted
					// PDF.
					pkcs7WithTimeStampIssue.make( Hex.decodeHex( etsTstVO.getStampTimestampVerificationInfo().toCharArray()) , stampStickVO.getConvertPdfPath() );

					// The hub's result code, message and request numbers replace the request's
					// values, so the caller sees the numbers the hub assigned.
					stampStickVO.setIssueServerResultCode(etsTstVO.getResCd());
					stampStickVO.setIssueServerResultResponseContents(etsTstVO.getResMsg());
					stampStickVO.setIssueReqNo(etsTstVO.getIssueReqNo());
					stampStickVO.setOrgIssueReqNo(etsTstVO.getOrgIssueReqNo());
				} finally {
					// Runs on success and on any exception, so the working files are removed
					// either way.
					this.deletePkcs7File(pkcs7TimestampPath);
				}
				return stampStickVO;

			} else if (!Strings.isNullOrEmpty(stampIssueCmmVO.getLastIssueStaCode())) {
				// A state that is neither issuable nor empty is refused: either discard code gives
				// the disuse error, and any other state gives the payment-not-complete error.
				if ( Objects.equal(stampIssueCmmVO.getLastIssueStaCode(), EtsConstants.ISSUE_STATE_DISUSE) || Objects.equal(stampIssueCmmVO.getLastIssueStaCode(), EtsConstants.PRE_ISSUE_STATE_DISUSE) ) {
					rtnEts = new EtsTstVO();

					stampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_BIZFAILSTATE_DISUSE_CODE.getCodeString());
					stampStickVO.setIssueServerResultResponseContents(EtsCodeConstants.ERROR_BIZFAILSTATE_DISUSE_CODE.getEtsMessage());
				}else{
					//결제 미완료 오류
					rtnEts = new EtsTstVO();

					stampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_BIZFAILSTATE_PAYMENT_CODE.getCodeString());
					stampStickVO.setIssueServerResultResponseContents(EtsCodeConstants.ERROR_BIZFAILSTATE_PAYMENT_CODE.getEtsMessage());
				}
			} else {
				// A null or empty state means no issue application was found.
				rtnEts = new EtsTstVO();

				//발급 신청정보가 존재 하지 않습니다.
				stampStickVO.setIssueServerResultCode(EtsCodeConstants.ERROR_NOT_BIZISSUE_INFO_CODE.getCodeString());
				stampStickVO.setIssueServerResultResponseContents(EtsCodeConstants.ERROR_NOT_BIZISSUE_INFO_CODE.getEtsMessage());
			}
		}
		// Every path reaching here has built rtnEts, which wraps the same object, but only
		// stampStickVO is returned.
		BodyVO bodyVo = new BodyVO();
		bodyVo.setStampStickVO(stampStickVO);
		rtnEts.setBody(bodyVo);

		return stampStickVO;
	}




	/**
	 * Sends a new-issue request to the hub and returns its response. It sets the tool numbers and
	 * the division, issue type and location codes on the VO itself, so callers supply only the
	 * header and document data.
	 */
	public EtsTstVO stampSignNew(Map header, StampStickVO stampStickVO ) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		EtsTstVO rtnEts = null;

		stampStickVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
		stampStickVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);

		// Stops before sending when configuration lacks the tool management number.
		if ( Strings.isNullOrEmpty(stampStickVO.getInfToolMngNo()) ) throw new EtsConfigurationException("툴킷 관리 번호가 설정되어 있지 않습니다.");

		//신규
		stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);
		stampStickVO.setIssueDivisionCode(EtsConstants.ISSUE_TYPE_NEW);
		stampStickVO.setIssueType(EtsConstants.ISSUE_TYPE_NEW);
		//허브서버로 전송

		SendDataController sendCntr = new SendDataController( etsConstants );
		BodyVO bodyVo = new BodyVO();
		bodyVo.setStampStickVO(stampStickVO);
		// The URL is the configured hub base plus this division's endpoint; the reply is read back
		// from the controller after the send.
		sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl + EtsConstants.STAMP_SIGN_NEW_URL, bodyVo);
		rtnEts = sendCntr.getResultEtsTstVO();

		// Any code other than the success code is thrown as a configuration exception carrying the
		// code and message.
		if (!Objects.equal(rtnEts.getResCd(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString() ))  throw new EtsConfigurationException(rtnEts.getResCd() + " :" + rtnEts.getResMsg());

		return rtnEts;
	}


	/**
	 * Follows the same sequence as stampSignNew, but marks the VO as an add issue and posts to the
	 * add endpoint.
	 */
	public EtsTstVO stampSignAdd(Map header, StampStickVO stampStickVO ) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException   {
		EtsTstVO rtnEts = null;

		stampStickVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
		stampStickVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);
		if (Strings.isNullOrEmpty(stampStickVO.getInfToolMngNo())) throw new EtsConfigurationException("툴킷 관리 번호가 설정되어 있지 않습니다.");

		//추가
		stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);
		stampStickVO.setIssueDivisionCode(EtsConstants.ISSUE_TYPE_ADD);
		stampStickVO.setIssueType(EtsConstants.ISSUE_TYPE_ADD);

		SendDataController sendCntr = new SendDataController( etsConstants);
		BodyVO bodyVo = new BodyVO();
		bodyVo.setStampStickVO(stampStickVO);
		sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl + EtsConstants.STAMP_SIGN_ADD_URL, bodyVo);
		rtnEts = sendCntr.getResultEtsTstVO();

		if (!Objects.equal(rtnEts.getResCd(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString() )) throw new EtsConfigurationException(rtnEts.getResCd() + " " + rtnEts.getResMsg());

		return rtnEts;
	}


	/**
	 * Follows the same sequence as stampSignNew for a reissue; stampIssueRequest has already set
	 * issueReqNo to the original request number.
	 */
	public EtsTstVO stampSignReissue(Map header, StampStickVO stampStickVO ) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException   {

		EtsTstVO rtnEts = null;

		stampStickVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
		stampStickVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);
		if (Strings.isNullOrEmpty(stampStickVO.getInfToolMngNo())) throw new EtsConfigurationException("툴킷 관리 번호가 설정되어 있지 않습니다.");

		//재발급
		stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);
		stampStickVO.setIssueDivisionCode(EtsConstants.ISSUE_TYPE_RE);
		stampStickVO.setIssueType(EtsConstants.ISSUE_TYPE_RE);

		//허브서버로 전송
		SendDataController sendCntr = new SendDataController( etsConstants );
		BodyVO bodyVo = new BodyVO();
		bodyVo.setStampStickVO(stampStickVO);
		sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl + EtsConstants.STAMP_SIGN_REISSUE_URL, bodyVo);
		rtnEts = sendCntr.getResultEtsTstVO();

		if (!Objects.equal(rtnEts.getResCd(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString() )) throw new EtsConfigurationException(rtnEts.getResCd() + " " + rtnEts.getResMsg());

		return rtnEts;
	}



	/**
	 * Follows the same sequence as the other senders for a change issue, but does not check for an
	 * empty tool management number before sending.
	 */
	public EtsTstVO stampIssueChange(Map header, StampStickVO stampStickVO ) throws IOException, EtsConfigurationException, URISyntaxException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException   {

		EtsTstVO rtnEts = null;

		stampStickVO.setInfToolMngNo(etsConstants.etsInfToolMngNo);
		stampStickVO.setToolBusinessNo(etsConstants.etsClientBusinessNo);

		//변경발급
		stampStickVO.setIssueLocationCode(EtsConstants.ISSUE_LOCATION_CODE_TOOLKIT);
		stampStickVO.setIssueDivisionCode(EtsConstants.ISSUE_TYPE_CHANGE);
		stampStickVO.setIssueType(EtsConstants.ISSUE_TYPE_CHANGE);

		//허브서버로 전송
		SendDataController sendCntr = new SendDataController( etsConstants );
		BodyVO bodyVo = new BodyVO();
		bodyVo.setStampStickVO(stampStickVO);
		sendCntr.sendTstMsg(header, etsConstants.etsHubServerUrl + EtsConstants.STAMP_SIGN_CHANGE_URL, bodyVo);
		rtnEts = sendCntr.getResultEtsTstVO();

		if (!Objects.equal(rtnEts.getResCd(), EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCodeString() )) throw new EtsConfigurationException(rtnEts.getResCd() + " " + rtnEts.getResMsg());

		return rtnEts;
	}

	public String getPkcs7TimestampPath() {
		return pkcs7TimestampPath;
	}
	public void setPkcs7TimestampPath(String pkcs7TimestampPath) {
		this.pkcs7TimestampPath = pkcs7TimestampPath;
	}
	/**
	 * Removes the working directory built in stampIssueRequest; called from that method's finally
	 * block.
	 */
	private void deletePkcs7File(String pkcs7TimestampPath) {
		FileUtil.deleteAllFiles(pkcs7TimestampPath);
	}
}
