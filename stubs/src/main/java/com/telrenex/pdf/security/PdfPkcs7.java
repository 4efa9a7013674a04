// Replacement of the maker's PDF signing library (not served): prepares a visible signature field with the stamp image
// (iText 2.1.7), answers the digest of the signed byte ranges, and later writes the PKCS#7 the hub answered into the
// reserved /Contents. Between the two steps the object is written with Kryo and read back in another call, so it keeps
// only plain data (the prepared PDF bytes and the byte range); iText and stream objects are transient.
// The layer-1 transform matrix is not needed: the appearance is drawn in Acrobat 6 layer mode, without layer 1.
package com.telrenex.pdf.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.TransformMatrix;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import org.bouncycastle.util.encoders.Hex;

public class PdfPkcs7 {
	/** /Contents 에 예약하는 PKCS#7 최대 크기(byte) */
	private static final int CONTENTS_SIZE = 8192;

	private transient PdfReader reader;
	private transient Image image;
	private transient Rectangle rect;
	private transient ByteArrayOutputStream originalout;

	private boolean append;
	private int page = 1;
	/** /Contents 가 0 으로 채워진 서명 준비 PDF */
	private byte[] preparedPdf;
	/** /ByteRange: 서명 대상 구간 (offset1, length1, offset2, length2) */
	private int[] byteRange;

	public PdfPkcs7(PdfReader reader, boolean append) {
		this.reader = reader;
		this.append = append;
	}

	/**
	 * 서명 이미지와 위치. rect 는 객체 그대로 보관한다 (호출자가 getContentHash 전에 좌표를 바꾼다).
	 */
	public void setVisibleSignature(Image img, int page, Rectangle rect) {
		this.image = img;
		this.page = page;
		this.rect = rect;
	}

	/** layer 1 변환 행렬: 쓰지 않는다 (Acrobat 6 layer 방식이라 layer 1 은 그려지지 않는다) */
	public void setLayer1TransMatrix(TransformMatrix layer1TransMatrix) {
	}

	/**
	 * 서명 필드를 준비하고 서명 대상 구간(/ByteRange)의 해시를 돌려준다.
	 */
	public byte[] getContentHash(OutputStream out, String sigName, String hashAlg) throws IOException, DocumentException, NoSuchAlgorithmException {
		ByteArrayOutputStream prepared = new ByteArrayOutputStream();
		PdfStamper stamper = PdfStamper.createSignature(reader, prepared, '\0', null, append);
		PdfSignatureAppearance sap = stamper.getSignatureAppearance();
		sap.setVisibleSignature(new Rectangle(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop()), page, sigName);
		sap.setAcro6Layers(true);
		sap.setImage(image);
		sap.setImageScale(0);
		sap.setLayer2Text("");

		PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
		dic.setDate(new PdfDate(sap.getSignDate()));
		sap.setCryptoDictionary(dic);

		HashMap exc = new HashMap();
		exc.put(PdfName.CONTENTS, new Integer(CONTENTS_SIZE * 2 + 2));
		sap.preClose(exc);

		MessageDigest md = MessageDigest.getInstance(digestName(hashAlg));
		InputStream range = sap.getRangeStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = range.read(buf)) > 0) {
			md.update(buf, 0, n);
		}
		byte[] hash = md.digest();

		// 자리만 잡아 둔 /Contents(0 으로 채움)로 문서를 마감하고, 바이트와 /ByteRange 를 보관한다
		PdfDictionary update = new PdfDictionary();
		update.put(PdfName.CONTENTS, new PdfString(new byte[CONTENTS_SIZE]).setHexWriting(true));
		sap.close(update);

		preparedPdf = prepared.toByteArray();
		byteRange = readByteRange(preparedPdf, sigName);
		if (out != null) {
			out.write(preparedPdf);
			out.flush();
		}
		return hash;
	}

	/**
	 * 발급 서버가 준 PKCS#7(SignedData) 을 예약된 /Contents 에 hex 로 써넣어 완성 PDF 를 만든다.
	 */
	public void makeByPkcs7(byte[] pkcs7) throws IOException {
		if (preparedPdf == null || byteRange == null) {
			throw new IOException("getContentHash 로 준비된 PDF 가 없습니다.");
		}
		int start = byteRange[1] + 1;			// '<' 다음
		int room = byteRange[2] - 1 - start;	// '>' 앞까지
		if (pkcs7.length * 2 > room) {
			throw new IOException("PKCS#7 크기(" + pkcs7.length + ")가 예약된 /Contents 보다 큽니다.");
		}
		byte[] pdf = preparedPdf.clone();
		byte[] hex = Hex.encode(pkcs7);
		System.arraycopy(hex, 0, pdf, start, hex.length);
		originalout = new ByteArrayOutputStream(pdf.length);
		originalout.write(pdf, 0, pdf.length);
	}

	/** 완성 PDF (makeByPkcs7 이후) */
	public OutputStream getOriginalout() {
		return originalout;
	}

	private static int[] readByteRange(byte[] pdf, String sigName) throws IOException {
		PdfReader r = new PdfReader(pdf);
		try {
			PdfDictionary sig = r.getAcroFields().getSignatureDictionary(sigName);
			PdfArray arr = sig == null ? null : sig.getAsArray(PdfName.BYTERANGE);
			if (arr == null || arr.size() != 4) {
				throw new IOException("서명 필드 " + sigName + " 의 /ByteRange 를 찾을 수 없습니다.");
			}
			int[] br = new int[4];
			for (int i = 0; i < 4; i++) {
				br[i] = arr.getAsNumber(i).intValue();
			}
			if (pdf[br[1]] != '<' || pdf[br[2] - 1] != '>') {
				throw new IOException("/Contents 위치가 올바르지 않습니다.");
			}
			return br;
		} finally {
			r.close();
		}
	}

	/** "SHA256" -> "SHA-256" (두 표기 모두 허용) */
	static String digestName(String alg) {
		String a = alg == null ? "SHA-256" : alg.trim().toUpperCase();
		if (a.matches("SHA\\d+")) {
			a = "SHA-" + a.substring(3);
		}
		return a;
	}
}
