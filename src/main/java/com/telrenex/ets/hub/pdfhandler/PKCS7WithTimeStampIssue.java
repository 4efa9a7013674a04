/*
 * Prepares a PDF for a two-step signature and later completes it with PKCS#7 data produced
 * elsewhere. attachStampImageReq calls serializePdf, which opens the converted PDF, places a stamp
 * image as the visible signature, computes the content hash and the PKCS#7 authenticated
 * attributes, stores intermediate objects with Kryo in a directory named after messageId, and
 * returns the digest of those attributes. make then reloads the stored PdfPkcs7, completes it with
 * the supplied PKCS#7 data and writes the finished PDF. The header's messageId must match across
 * both phases, and the stream and reader that serializePdf opens stay in fields until make closes
 * them. pdfSignVerify and verify only inspect existing signature fields.
 */
package com.telrenex.ets.hub.pdfhandler;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.FileUtil;
import com.telrenex.ets.hub.common.util.StringUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.inf.model.StampStickVO;
import com.telrenex.pdf.security.PdfPkcs7;
import com.telrenex.pdf.security.Pkcs7Generator;
import com.telrenex.pdf.security.exception.PdfSignatureException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.TransformMatrix;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.codec.PngImage;

import java.awt.FontFormatException;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.objenesis.strategy.StdInstantiatorStrategy;

import tradesign.crypto.provider.JeTS;
import tradesign.pki.asn1.ASN1Exception;
import tradesign.pki.pkcs.PKCSException;
import tradesign.pki.x509.X509ExtensionException;

/**
 * <p>
 * SerializePdf 생성 및 최종 Pdf 생성 (2차 이후)
 * </p>
 *
 */
public class PKCS7WithTimeStampIssue {
	/**
	 * PNG stamp source handed to AttachStampImage; it stays null with the first two constructors.
	 */
	private String stampImage = null;
	private StampStickVO stampStickVO = null;
	/**
	 * Area of the visible signature. serializePdf sets it, and setStampIssueLocation may move it
	 * to a page corner.
	 */
	private Rectangle imgRect;
	/**
	 * Its messageId names the working directory for both phases, so it must be set before
	 * serializePdf or make runs.
	 */
	private Map header = null;
	/**
	 * Opened by serializePdf and left open for the completion step; it is closed only in make's
	 * finally block.
	 */
	private FileInputStream serializePdfFin = null;
	private PdfReader serializePdfReader = null;
	/**
	 * Name of the signature field used when computing the hash; pdfSignVerify also looks for this
	 * name.
	 */
	private final String pdfSigName = "TSASign";
	private EtsConstants etsConstants = null;

	/**
	 * Leaves header and stampStickVO null, so of the public methods only pdfSignVerify and verify
	 * can run on such an instance.
	 */
	public PKCS7WithTimeStampIssue(EtsConstants etsConstants) {
		this.etsConstants = etsConstants;
	}

	/**
	 * 생성자
	 * @param header
	 * @param stampStickVO
	 * @param etsConstants
	 */
	public PKCS7WithTimeStampIssue(Map header, StampStickVO stampStickVO, EtsConstants etsConstants) {
		this.header = header;
		this.stampStickVO = stampStickVO;
		this.etsConstants = etsConstants;
	}

	/**
	 *  생성자
	 * @param header
	 * @param stampStickVO
	 * @param stampImage
	 * @param etsConstants
	 */
	public PKCS7WithTimeStampIssue(Map header, StampStickVO stampStickVO, String stampImage, EtsConstants etsConstants) {
		this.header = header;
		this.stampStickVO = stampStickVO;
		this.stampImage = stampImage;
		this.etsConstants = etsConstants;
	}

	/**
	 * PDF 파일이 전자인증이 있는 검증
	 * @param src
	 * @return
	 * @throws IOException
	 */
	public boolean pdfSignVerify(String src) throws IOException {
		boolean result = false;
		boolean bTsaSign = false;
		FileInputStream fin = null;
		PdfReader reader = null;

		try {
			fin = new FileInputStream(src);
			reader = new PdfReader(fin);
			// The result is true when any signature field is named TSASign. A PDF with no
			// signature fields, or with only other names, gives false.
			ArrayList<String> sigNames = reader.getAcroFields().getSignatureNames();
			if(sigNames.size() != 0) {
				for(String sigName : sigNames) {
					if(sigName.equals(pdfSigName)) {
						bTsaSign = true;
					}
				}
				
				if(bTsaSign) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} finally {
			FileUtil.closeQuietly(fin);
			FileUtil.closeQuietly(reader);
		}
		
		return result;
	}

	/**
	 *  Pdf가 원본인지 체크한다
	 *  표준 PDF: adbe.pkcs7.detached
	 *  타임스탬프 추가된 PDF: ETSI.RFC3161
	 * @param src
	 * @throws IOException
	 */
	public void verify(String src) throws IOException {

		// The file's existence is checked before opening, so the caller gets a
		// FileNotFoundException that names the path.
		if(!FileUtil.fileExists(src)) {
			throw new FileNotFoundException( src + " 파일이 존재하지 않습니다." );
		}

		FileInputStream fin = null;
		PdfReader reader = null;

		try {
			fin = new FileInputStream(src);
			reader = new PdfReader(fin);

			AcroFields af = reader.getAcroFields();
			ArrayList<String> sigNames = reader.getAcroFields().getSignatureNames();

			// Every signature must use the adbe.pkcs7.detached subfilter. An ETSI.RFC3161
			// timestamp and any other subfilter each throw UnsupportedOperationException with a
			// different message, and a PDF with no signatures passes.
			for(int i = 0; i < sigNames.size(); i++) {
				PdfName subFilter =  af.getSignatureDictionary(sigNames.get(i)).getAsName(PdfName.SUBFILTER);
				if(subFilter.compareTo(PdfName.ADBE_PKCS7_DETACHED) != 0) { //adbe.pkcs7.detached
					if(subFilter.compareTo(new PdfName("ETSI.RFC3161")) == 0) {
						throw new UnsupportedOperationException("TimeStampTest 참고");
					} else {
						throw new UnsupportedOperationException( subFilter + "는 지원하지 않습니다");
					}

				}
			}


			if(fin != null) {
				fin.close();
				fin = null;
			}
		} finally {
			FileUtil.closeQuietly(fin);
			FileUtil.closeQuietly(reader);
		}
	}

	/**
	 * 1차 Pdf 생성(반출문서 정책)
	 * signature 첨부(전자인증만 있는)
	 * @return
	 * @throws CertificateException
	 * @throws X509ExtensionException
	 * @throws ASN1Exception
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws PKCSException
	 * @throws CertPathValidatorException
	 * @throws DocumentException
	 * @throws CRLException
	 * @throws SignatureException
	 * @throws PdfSignatureException
	 * @throws FontFormatException
	 */
	public byte[] attachStampImageReq() throws CertificateException, X509ExtensionException, ASN1Exception, IOException, EtsConfigurationException, NoSuchProviderException, InvalidKeyException, NoSuchAlgorithmException, PKCSException, CertPathValidatorException, DocumentException, CRLException, SignatureException, PdfSignatureException, FontFormatException {

		byte[] authAttrHash = null;

		// addProvider ignores a provider whose name is already installed, so calling this method
		// repeatedly leaves the provider list unchanged.
		Security.addProvider(new JeTS());
		Security.addProvider(new BouncyCastleProvider());

		// A null convert path becomes an empty string before serializePdf opens it.
		String src = Strings.nullToEmpty(stampStickVO.getConvertPdfPath());
		// This pass builds the signature without an embedded timestamp token, without LTV data and
		// without text. Only append comes from configuration, and only the exact value Y enables
		// it.
		boolean inlucdeTST = false;
		boolean isLtv = false;
		boolean withText = false;
		boolean append = false;
		
		if("Y".equals(etsConstants.etsSerializePdfAppendYn)) {
			append = true;
		} else {
			append = false;
		}
		
		// The caller receives the digest of the authenticated attributes. The matching make call
		// must run with the same messageId so it finds the stored state.
		authAttrHash = serializePdf(src, inlucdeTST, isLtv, withText, append, pdfSigName);

		return authAttrHash;
	}
	
	/**
	 * 서명된 예비Pdf와 TSA응답(pkcs7데이터)로 완성 Pdf 만들기.
	 * @param pkcs7SignedData
	 * @param dest
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws DocumentException
	 * @throws InvalidKeyException
	 */
	public void make(byte[] pkcs7SignedData, String dest) throws IOException, EtsConfigurationException, CertificateException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, DocumentException, InvalidKeyException {
		ByteArrayOutputStream bout = null;
		FileOutputStream fout = null;
		BufferedOutputStream buffout = null;
		try {
			
			// Only the PdfPkcs7 object is restored here. The Pkcs7Generator file and the two hash
			// files written by serializePdf are not read.
			PdfPkcs7 pdfPkcs7Gen = (PdfPkcs7) this.deSerialize(pkcs7TimestampDir() + EtsConstants.PDF_PKCS7_SERIALIZE_FILE, PdfPkcs7.class);
			pdfPkcs7Gen.makeByPkcs7(pkcs7SignedData);

			// The restored generator holds the completed PDF in memory; its bytes are copied to
			// dest in a single write.
			bout = (ByteArrayOutputStream) pdfPkcs7Gen.getOriginalout();

			fout = new FileOutputStream(dest);
			buffout = new BufferedOutputStream(fout);
			IOUtils.write(bout.toByteArray(), buffout);
			buffout.flush();
			
			bout.flush();
			fout.flush();
			
		} finally {
			FileUtil.closeQuietly(buffout);
			FileUtil.closeQuietly(bout);
			FileUtil.closeQuietly(fout);
			// These fields are set only when serializePdf ran on this same instance, so this
			// releases the source PDF it kept open.
			FileUtil.closeQuietly(serializePdfFin);
			FileUtil.closeQuietly(serializePdfReader);
		}
	}
	
	
	/**
	 * With StdInstantiatorStrategy, Kryo creates the object without calling its constructor and
	 * fills its fields from the file. The file must hold an object of clazz that was written by
	 * serialize.
	 */
	private Object deSerialize(String fileName, Class clazz) throws FileNotFoundException {

		Kryo kryo = new Kryo();
		kryo.setInstantiatorStrategy(new StdInstantiatorStrategy());
		FileInputStream fis = new FileInputStream(new File(fileName));
		Object obj = null;

		Input input = new Input(fis);
		try {
			obj = kryo.readObject(input, clazz);
		} finally {
			FileUtil.closeQuietly(input);
			FileUtil.closeQuietly(fis);
		}

		return obj;
	}

	/**
	 * 임시로 완성파일 만들기
	 * @param src
	 * @param inlucdeTST
	 * @param isLtv
	 * @param withText
	 * @param append
	 * @param sigName
	 * @throws IOException
	 * @throws EtsConfigurationException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws ASN1Exception
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws PKCSException
	 * @throws PdfSignatureException
	 * @throws CertPathValidatorException
	 * @throws CRLException
	 * @throws NoSuchProviderException
	 * @throws DocumentException
	 * @throws FontFormatException
	 */
	private byte[] serializePdf(String src, boolean inlucdeTST, boolean isLtv, boolean withText, boolean append, String sigName) throws IOException, EtsConfigurationException, CertificateException, NoSuchAlgorithmException, ASN1Exception, InvalidKeyException, SignatureException, PKCSException, PdfSignatureException, CertPathValidatorException, CRLException, NoSuchProviderException, DocumentException, FontFormatException {

		byte[] authAttrHash = null;
		// The stream and the reader are kept in fields instead of being closed, because make
		// closes them after the second phase.
		serializePdfFin = new FileInputStream(src);
		serializePdfReader = new PdfReader(serializePdfFin);
		PdfPkcs7 pdfPkcs7Gen = new PdfPkcs7(serializePdfReader, append);

		// This default area is kept when stampIssueLocation matches none of the four corner
		// options.
		imgRect = new Rectangle(400, 650, 550, 800);	// 마지막에 전자인증 이미지 위치가 반출/열람 일련번호 아래로 안붙고 뒤에 붙을경우 위치 조절 필요

		AttachStampImage attachStampImage = new AttachStampImage(etsConstants);
		attachStampImage.setStampImage(stampImage);
		
		byte[] imgBytes = attachStampImage.stampImg(stampStickVO);

		Image img = PngImage.getImage(imgBytes); 
		// setStampIssueLocation, called next, changes this same Rectangle object after it has been
		// passed here.
		pdfPkcs7Gen.setVisibleSignature(img, 1, imgRect);

		// 전자서명 위치 조절
		setStampIssueLocation(serializePdfReader);

		TransformMatrix layer1TransMatrix = new TransformMatrix();
		layer1TransMatrix.setXScale(0.0001f);
		layer1TransMatrix.setYScale(0.0001f);
		layer1TransMatrix.setXTrans(0);
		layer1TransMatrix.setYTrans(0);

		pdfPkcs7Gen.setLayer1TransMatrix(layer1TransMatrix);

		Pkcs7Generator pkcs7Gen = new Pkcs7Generator(null, null, null);

		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// The content hash covers the prepared PDF, written into bout under sigName. The
		// authenticated attributes are built from that hash, and their digest, made with the same
		// algorithm, is the value returned to the caller.
		byte[] contentHash = pdfPkcs7Gen.getContentHash(bout, sigName, EtsConstants.HASH_ALGORITHM);
		byte[] authAttr = pkcs7Gen.getPkcs7AuthAttr(contentHash, EtsConstants.HASH_ALGORITHM);
		MessageDigest md = MessageDigest.getInstance(EtsConstants.HASH_ALGORITHM);
		authAttrHash = md.digest(authAttr);

		String pkcs7TimestampPath = pkcs7TimestampDir();
		// Each messageId gets its own directory, so requests with different ids keep separate
		// state files.
		FileUtil.makeDirectory(pkcs7TimestampPath);

		// 중간 객체를 serialize해서 각각 저장한다.
		serialize(pdfPkcs7Gen, pkcs7TimestampPath + EtsConstants.PDF_PKCS7_SERIALIZE_FILE);
		// make reloads the first file written here. The second file holds the PKCS#7 generator's
		// state.
		serialize(pkcs7Gen, pkcs7TimestampPath + EtsConstants.PKCS7_SERIALIZE_FILE);

		FileOutputStream hashout = new FileOutputStream(pkcs7TimestampPath + EtsConstants.TEMP_CONT_HASH);
		FileOutputStream authout = null;
		try {
			authout = new FileOutputStream(pkcs7TimestampPath + EtsConstants.TEMP_AUTH_ATTR);
			BufferedOutputStream bhashout = new BufferedOutputStream(hashout);
			BufferedOutputStream bauthout = new BufferedOutputStream(authout);
			IOUtils.write(contentHash, bhashout);
			IOUtils.write(authAttr, bauthout);
			// Closing the buffered wrappers first flushes their contents into the files before the
			// finally block closes the underlying streams.
			IOUtils.closeQuietly(bhashout);
			IOUtils.closeQuietly(bauthout);
		} finally {
			IOUtils.closeQuietly(hashout);
			IOUtils.closeQuietly(authout);
		}
		
		return authAttrHash;
	}

	/**
	 * Builds baseDir/messageId and rejects any id that resolves outside the base directory or to
	 * the base itself. With base /data/ts, messageId ../x resolves to /data/x and . resolves to
	 * /data/ts, so both throw IOException, while abc gives /data/ts/abc. A null messageId is
	 * joined as the text null.
	 */
	private String pkcs7TimestampDir() throws IOException {
		String baseDir = String.valueOf(etsConstants.etsPkcs7TimestampPath);
		String dir = baseDir + "/" + header.get("messageId");
		File base = new File(baseDir + "/").getCanonicalFile();
		File target = new File(dir).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
			throw new IOException("invalid messageId : " + header.get("messageId"));
		}
		return dir;
	}

	private void serialize(Object obj, String serFileName) throws FileNotFoundException {
		Kryo kryo = new Kryo();
		kryo.setInstantiatorStrategy(new StdInstantiatorStrategy());

		BufferedOutputStream foutKryo = null;
		Output output = null;
		try {
			// An existing file of the same name is overwritten. The directory must already exist,
			// which serializePdf ensures with makeDirectory.
			foutKryo = new BufferedOutputStream(new FileOutputStream(new File(serFileName)));
			output = new Output(foutKryo);
			kryo.writeObject(output, obj);
		} finally {
			FileUtil.closeQuietly(output);
			FileUtil.closeQuietly(foutKryo);
		}
	}
	
	/**
	 * 전자서명 위치 조절
	 * @param reader
	 * @throws IOException
	 * @throws EtsConfigurationException
	 */
	private void setStampIssueLocation(PdfReader reader) throws IOException, EtsConfigurationException {
		// 원본 PDF 파일의 pagesize 구하기
		Rectangle pageSize = reader.getPageSize(1);
		// The stamp size is 472 by 499 divided by fRatio, which gives 118 by 124.75 units, and the
		// page size comes from page 1 only.
		float fRatio		= 4f;
		/** 이미지 너비 */
		float fWidth	= 472/fRatio;
		/** 이미지 높이 */
		float fHeight	= 499/fRatio;
		
		// 옵션 정보 (여백 15)
		/** A. 우측상단 : UPPER_RIGHT */
		/** B. 좌측상단 : UPPER_LEFT */
		/** C. 우측하단 : LOWER_RIGHT */
		/** D. 좌측하단 : LOWER_LEFT */
		if(StringUtil.equals(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_UPPER_RIGHT)) {
			// Each branch places two edges 15 units inside the chosen corner and derives the other
			// two from the stamp size. On a 595 by 842 page, upper right gives top 827, bottom
			// 702.25, right 580 and left 462.
			imgRect.setTop(pageSize.getTop() - 15);
			imgRect.setRight(pageSize.getRight() - 15);
			imgRect.setBottom(imgRect.getTop() - fHeight);
			imgRect.setLeft(imgRect.getRight() - fWidth);
		}
		/***** 좌측 상단 *****/
		else if(StringUtil.equals(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_UPPER_LEFT)) {
			imgRect.setTop(pageSize.getTop() - 15);
			imgRect.setLeft(pageSize.getLeft() + 15);
			imgRect.setBottom(imgRect.getTop() - fHeight);
			imgRect.setRight(imgRect.getLeft() + fWidth);
		}
		/***** 우측 하단 *****/
		else if(StringUtil.equals(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_LOWER_RIGHT)) {
			imgRect.setBottom(pageSize.getBottom() + 15);
			imgRect.setRight(pageSize.getRight() - 15);
			imgRect.setTop(imgRect.getBottom() + fHeight);
			imgRect.setLeft(imgRect.getRight() - fWidth);
		}
		/***** 좌측 하단 *****/
		else if(StringUtil.equals(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_LOWER_LEFT)) {
			// On the same 595 by 842 page, lower left gives bottom 15, top 139.75, left 15 and
			// right 133.
			imgRect.setBottom(pageSize.getBottom() + 15);
			imgRect.setLeft(pageSize.getLeft() + 15);
			imgRect.setTop(imgRect.getBottom() + fHeight);
			imgRect.setRight(imgRect.getLeft() + fWidth);
		}
		
		
	}
}
