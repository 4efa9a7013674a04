/*
 * Prepares and completes a PDF timestamp signature in two calls, with a stamp image on the first
 * page. attachStampImageReq opens the PDF at the stamp VO's convert path and places the stamp
 * image. It computes the content hash and PKCS#7 authenticated attributes, stores the prepared
 * signer objects with Kryo in a directory named after the header's messageId, and returns the
 * digest of those attributes for a TSA request. make later reads that directory back, embeds the
 * supplied PKCS#7 signed data and writes the finished PDF, so both calls must see the same
 * messageId. pdfSignVerify and verify only inspect the signature fields of an existing PDF.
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
import com.telrenex.ets.hub.inf.model.SubStampStickVO;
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
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.objenesis.strategy.StdInstantiatorStrategy;

import tradesign.crypto.provider.JeTS;
import tradesign.pki.asn1.ASN1Exception;
import tradesign.pki.pkcs.PKCSException;
import tradesign.pki.x509.X509ExtensionException;

public class PKCS7WithTimeStampIssueCar {

    /**
     * Stamp image value handed to AttachStampImageCar; it stays null when a constructor without it
     * is used.
     */
    private String stampImage = null;
    /**
     * Holds the same object as subStampStickVO and is read only for the source PDF path.
     */
    private StampStickVO stampStickVO = null;
    private SubStampStickVO subStampStickVO = null;
    /**
     * Visible signature area in PDF points, created in serializePdf and moved by
     * setStampIssueLocation.
     */
    private Rectangle imgRect;
    /**
     * Request header; its "messageId" entry names the working directory shared by the two signing
     * phases.
     */
    private Map header = null;
    /**
     * Opened in serializePdf and closed only in make's finally block, so the stream and reader
     * stay open between the two phases.
     */
    private FileInputStream serializePdfFin = null;
    private PdfReader serializePdfReader = null;
    /**
     * Signature field name passed to getContentHash and looked for by pdfSignVerify.
     */
    private final String pdfSigName = "TSASign";
    private EtsConstants etsConstants = null;

    /**
     * Leaves the header and both stamp objects null; pdfSignVerify and verify read neither.
     */
    public PKCS7WithTimeStampIssueCar(EtsConstants etsConstants) {
        this.etsConstants = etsConstants;
    }

    /**
     * The same VO fills both stamp fields, and stampImage stays null.
     */
    public PKCS7WithTimeStampIssueCar(Map header, SubStampStickVO subStampStickVO, EtsConstants etsConstants){
        this.header = header;
        this.stampStickVO = subStampStickVO;
        this.subStampStickVO = subStampStickVO;
        this.etsConstants = etsConstants;
    }

    public PKCS7WithTimeStampIssueCar(Map header, SubStampStickVO subStampStickVO, String stampImage, EtsConstants etsConstants) {
        this.header = header;
        this.stampStickVO = subStampStickVO;
        this.subStampStickVO = subStampStickVO;
        this.stampImage = stampImage;
        this.etsConstants = etsConstants;
    }

    /**
     * pdf 전자서명 타임스탬프 검증
     *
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
            // Returns true only when a signature field named TSASign exists. A PDF with no
            // signatures skips the block and returns the initial false, and the signature itself
            // is not checked.
            ArrayList<String> sigNames = reader.getAcroFields().getSignatureNames();
            if (sigNames.size() != 0) {
                for (String sigName : sigNames) {
                    if (sigName.equals(pdfSigName)) {
                        bTsaSign = true;
                    }
                }
                if (bTsaSign) {
                    return true;
                } else {
                    return false;
                }
            }

        } finally {
            FileUtil.closeQuietly(fin);
            FileUtil.closeQuietly(reader);
        }
        return result;
    }

    /**
     * pdf 타임스탬프 검증
     *
     * @param src
     * @throws IOException
     */
    public void verify(String src) throws IOException {
        // A missing file is reported before any stream is opened. Every signature must use the
        // detached PKCS#7 subfilter: an RFC 3161 document timestamp or any other subfilter throws
        // UnsupportedOperationException at the first such field, and a file with no signatures
        // passes.
        if (!FileUtil.fileExists(src))
            throw new FileNotFoundException(src + " 파일이 존재하지 않습니다.");

        FileInputStream fin = null;
        PdfReader reader = null;
        try {
            fin = new FileInputStream(src);
            reader = new PdfReader(fin);
            AcroFields af = reader.getAcroFields();
            ArrayList<String> sigNames = reader.getAcroFields().getSignatureNames();

            for (int i = 0; i < sigNames.size(); i++) {
                PdfName subFilter = af.getSignatureDictionary(sigNames.get(i)).getAsName(PdfName.SUBFILTER);

                if (subFilter.compareTo(PdfName.ADBE_PKCS7_DETACHED) == 0) {
                    // detached 서명은 허용
                } else if (subFilter.compareTo(new PdfName("ETSI.RFC3161")) == 0) {
                    throw new UnsupportedOperationException("TimeStampTest 참고");
                } else {
                    throw new UnsupportedOperationException(subFilter + "는 지원하지 않습니다");
                }
            }

            // Closed and nulled here so the finally block gets null for the stream and closes only
            // the reader.
            if(null != fin) {
                fin.close();
                fin = null;
            }


        } finally {
            FileUtil.closeQuietly(fin);
            FileUtil.closeQuietly(reader);
        }
    }

    public byte[] attachStampImageReq() throws CertificateException, X509ExtensionException, ASN1Exception,
            IOException, EtsConfigurationException, NoSuchProviderException, InvalidKeyException,
            NoSuchAlgorithmException, PKCSException, CertPathValidatorException, DocumentException, CRLException,
            SignatureException, PdfSignatureException, FontFormatException {

        byte[] authAttrHash = null;

        // Registers both providers on each call; Security.addProvider leaves an already installed
        // provider in place, so repeated calls add no duplicates.
        Security.addProvider(new JeTS());
        Security.addProvider(new BouncyCastleProvider());

        String src = Strings.nullToEmpty(this.stampStickVO.getConvertPdfPath());

        boolean includeTST = false;
        boolean isLtv = false;
        boolean isWithText = false;
        boolean isAppend = false;

        // Append mode is on only for the exact value "Y"; "y" or null turns it off.
        if ("Y".equals(this.etsConstants.etsSerializePdfAppendYn))
            isAppend = true;
        else isAppend = false;


        // The returned digest is the hash the caller sends to the TSA; make must follow with the
        // same messageId.
        authAttrHash = serializePdf(src, includeTST, isLtv, isWithText, isAppend, pdfSigName);

        return authAttrHash;
    }

    /**
     * PDF 전자서명 타임스탬프 생성
     *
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
    public void make(byte[] pkcs7SignedData, String dest) throws
            IOException, EtsConfigurationException, CertificateException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, DocumentException, InvalidKeyException {

        ByteArrayOutputStream bout = null;
        FileOutputStream fout = null;
        BufferedOutputStream fbos = null;
        try {
            // Reads back the PdfPkcs7 state that serializePdf stored under this messageId; if that
            // phase has not run, the file is missing and FileNotFoundException is raised.
            PdfPkcs7 pdfPkcs7Gen = (PdfPkcs7) deSerialize(pkcs7TimestampDir() + EtsConstants.PDF_PKCS7_SERIALIZE_FILE, PdfPkcs7.class);

            pdfPkcs7Gen.makeByPkcs7(pkcs7SignedData);
            // The signed PDF is collected in memory; the cast requires getOriginalout to hold a
            // ByteArrayOutputStream, otherwise ClassCastException is thrown before dest is
            // created.
            bout = (ByteArrayOutputStream) pdfPkcs7Gen.getOriginalout();
            fout = new FileOutputStream(dest);
            fbos = new BufferedOutputStream(fout);
            IOUtils.write(bout.toByteArray(), fbos);

            bout.flush();
            fbos.flush();
        } finally {
            FileUtil.closeQuietly(bout);
            FileUtil.closeQuietly(fbos);
            FileUtil.closeQuietly(fout);
            // Releases the source PDF stream and reader left open by serializePdf on this
            // instance; on a fresh instance these fields are null.
            FileUtil.closeQuietly(serializePdfFin);
            FileUtil.closeQuietly(serializePdfReader);
        }
    }

    private String pkcs7TimestampDir() throws IOException {
        // String.valueOf turns a missing entry into the text "null", which passes the check below
        // and becomes the directory name.
        String messageId = String.valueOf(this.header.get("messageId"));
        // Rejects any value containing a path separator, as well as "." and "..". For example,
        // "a/b" has the file name "b", which differs from the value, so IOException is thrown; the
        // directory therefore always sits directly under etsPkcs7TimestampPath.
        if (!new File(messageId).getName().equals(messageId) || ".".equals(messageId) || "..".equals(messageId)) {
            throw new IOException("messageId 값이 올바르지 않습니다: " + messageId);
        }
        return this.etsConstants.etsPkcs7TimestampPath + "/" + messageId;
    }

    private Object deSerialize(String serFileName, Class clazz) throws FileNotFoundException {
        Object objLoad;
        Kryo kryo = new Kryo();
        // StdInstantiatorStrategy lets Kryo build objects without calling any constructor, so
        // classes without a no-argument constructor can be read back.
        kryo.setInstantiatorStrategy(new StdInstantiatorStrategy());
        // The stream is opened before the try, so a missing file throws FileNotFoundException with
        // nothing to close.
        FileInputStream fis = new FileInputStream(new File(serFileName));
        Input input = new Input(fis);
        try {
            objLoad = kryo.readObject(input, clazz);
        } finally {
            FileUtil.closeQuietly(input);
            FileUtil.closeQuietly(fis);
        }
        return objLoad;
    }

    /**
     * PDF 서명 준비 상태를 serialize 하고 TSA 요청용 해쉬를 반환
     *
     * @param src          원본 PDF 경로
     * @param includeTST
     * @param isLtv
     * @param isWithText
     * @param isAppend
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
    private byte[] serializePdf(String src,
                                boolean includeTST,
                                boolean isLtv,
                                boolean isWithText,
                                boolean isAppend,
                                String sigName)
            throws IOException, EtsConfigurationException, CertificateException, NoSuchAlgorithmException, ASN1Exception,
            InvalidKeyException, SignatureException, PKCSException, PdfSignatureException, CertPathValidatorException,
            CRLException, NoSuchProviderException, DocumentException, FontFormatException {
        // The stream and reader go into fields rather than locals because make closes them after
        // the second phase.
        byte[] authAttrHash = null;

        serializePdfFin = new FileInputStream(src);
        serializePdfReader = new PdfReader(serializePdfFin);

        PdfPkcs7 pdfPkcs7Gen = new PdfPkcs7(serializePdfReader, isAppend);

        // Default area of 150 by 150 points, replaced in place by setStampIssueLocation when a
        // known location is configured.
        imgRect = new Rectangle(400F, 650F, 550F, 800F);
        AttachStampImageCar attachStampImageCar = new AttachStampImageCar(etsConstants);
        attachStampImageCar.setStampImage(stampImage);
        byte[] imgBytes = attachStampImageCar.stampImg(this.subStampStickVO);
        Image img = PngImage.getImage(imgBytes);
        // The stamp goes on page 1; imgRect is passed here before setStampIssueLocation changes
        // its corners in place.
        pdfPkcs7Gen.setVisibleSignature(img, 1, imgRect);

        // 타임스탬프 발행 위치 설정
        setStampIssueLocation(serializePdfReader);

        // Sets scale factors of 0.0001 on both axes and no translation for the signature's layer
        // 1.
        TransformMatrix layer1TransMatrix = new TransformMatrix();
        layer1TransMatrix.setXScale(0.0001f);
        layer1TransMatrix.setYScale(0.0001f);
        layer1TransMatrix.setXTrans(0);
        layer1TransMatrix.setYTrans(0);
        pdfPkcs7Gen.setLayer1TransMatrix(layer1TransMatrix);

        //서명대상 생성
        Pkcs7Generator pkcs7Gen = new Pkcs7Generator(null, null, null);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The Pkcs7Generator is built with three null arguments. It derives the authenticated
        // attributes from the hash of the content covered by field sigName, with bout passed as
        // the output buffer.
        byte[] contentHash = pdfPkcs7Gen.getContentHash(bout, sigName, EtsConstants.HASH_ALGORITHM);
        byte[] authAttr = pkcs7Gen.getPkcs7AuthAttr(contentHash, EtsConstants.HASH_ALGORITHM);

        //TSA 요청에 필요한 해쉬 계산
        MessageDigest md = MessageDigest.getInstance(EtsConstants.HASH_ALGORITHM);
        // The digest of the authenticated attributes, not of the PDF itself, is what the TSA
        // request uses.
        authAttrHash = md.digest(authAttr);


        String pkcs7TimestampPath = pkcs7TimestampDir();
        FileUtil.makeDirectory(pkcs7TimestampPath);

        // Both generator states are saved; make in this class reads back only the PdfPkcs7 file.
        serialize(pdfPkcs7Gen, pkcs7TimestampPath + EtsConstants.PDF_PKCS7_SERIALIZE_FILE);
        serialize(pkcs7Gen, pkcs7TimestampPath + EtsConstants.PKCS7_SERIALIZE_FILE);

        // The content hash and authenticated attributes are also kept as plain files in the same
        // directory. hashout is opened before the try, so if opening authout fails, the finally
        // block still closes it.
        FileOutputStream hashout = new FileOutputStream(pkcs7TimestampPath + EtsConstants.TEMP_CONT_HASH);
        FileOutputStream authout = null;
        try {
            authout = new FileOutputStream(pkcs7TimestampPath + EtsConstants.TEMP_AUTH_ATTR);
            BufferedOutputStream bhashout = new BufferedOutputStream(hashout);
            BufferedOutputStream bauthout = new BufferedOutputStream(authout);

            IOUtils.write(contentHash, bhashout);
            IOUtils.write(authAttr, bauthout);

            // Closing the buffered streams here flushes their bytes to the files; if a write
            // throws, the finally block closes only the underlying streams.
            IOUtils.closeQuietly(bhashout);
            IOUtils.closeQuietly(bauthout);
        } finally {
            IOUtils.closeQuietly(hashout);
            IOUtils.closeQuietly(authout);
        }
        return authAttrHash;
    }

    /**
     * Object 명 , 저장할 경로(파일경로명)를 받아서 serialize를 수행
     *
     * @param obj          저장 객체명
     * @param serFileName  저장할 경로(파일경로명)
     * @throws FileNotFoundException
     */
    private void serialize(Object obj, String serFileName) throws FileNotFoundException {
        Kryo kryo = new Kryo();
        kryo.setInstantiatorStrategy(new StdInstantiatorStrategy());
        BufferedOutputStream foutKryo = null;
        Output output = null;

        try {
            foutKryo = new BufferedOutputStream(new FileOutputStream(new File(serFileName)));
            output = new Output(foutKryo);
            kryo.writeObject(output, obj);
        } finally {

            // Output is closed first so its buffered bytes are flushed through foutKryo to the
            // file before that stream is closed.
            FileUtil.closeQuietly(output);
            FileUtil.closeQuietly(foutKryo);

        }
    }

    /**
     * 타임스탬프 발행 위치 설정
     *
     * @param reader
     * @throws IOException
     * @throws EtsConfigurationException
     */
    private void setStampIssueLocation(PdfReader reader) throws IOException, EtsConfigurationException {

        // Uses the page-1 box. The stamp is 472 by 499 scaled down by fRatio 4, giving 118 by
        // 124.75 points, placed 15 points in from the chosen corner. For UPPER_RIGHT on a 595 by
        // 842 page with origin 0,0 the result is top 827, right 580, bottom 702.25 and left 462.
        // Any other setting leaves imgRect at its default.
        Rectangle pageSize = reader.getPageSize(1);
        float fRatio = 4;
        float fWidth = (472 / fRatio);
        float fHeight = (499 / fRatio);

        // Each branch sets the two edges at the corner first and then derives the opposite edges
        // from them, so the order of the set calls matters.
        if (StringUtil.equals(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_UPPER_RIGHT)) {
            imgRect.setTop(pageSize.getTop() - 15);
            imgRect.setRight(pageSize.getRight() - 15);
            imgRect.setBottom(imgRect.getTop() - fHeight);
            imgRect.setLeft(imgRect.getRight() - fWidth);
        } else if (StringUtil.equals(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_UPPER_LEFT)) {
            imgRect.setTop(pageSize.getTop() - 15);
            imgRect.setLeft(pageSize.getLeft() + 15);
            imgRect.setBottom(imgRect.getTop() - fHeight);
            imgRect.setRight(imgRect.getLeft() + fWidth);
        } else if (StringUtil.equals(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_LOWER_RIGHT)) {
            imgRect.setBottom(pageSize.getBottom() + 15);
            imgRect.setRight(pageSize.getRight() - 15);
            imgRect.setTop(imgRect.getBottom() + fHeight);
            imgRect.setLeft(imgRect.getRight() - fWidth);
        } else if (StringUtil.equals(etsConstants.stampIssueLocation, EtsConstants.STAMP_ISSUE_LOCATION_LOWER_LEFT)) {
            imgRect.setBottom(pageSize.getBottom() + 15);
            imgRect.setLeft(pageSize.getLeft() + 15);
            imgRect.setTop(imgRect.getBottom() + fHeight);
            imgRect.setRight(imgRect.getLeft() + fWidth);
        }
    }

}
