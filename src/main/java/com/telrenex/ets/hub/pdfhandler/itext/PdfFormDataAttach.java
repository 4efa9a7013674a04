/*
 * Fills the form fields of a PDF with values from a map and writes a flattened copy to a new file.
 * It uses the font path from the shared EtsConstants. Map keys and form field names are both
 * upper-cased before lookup, so matching ignores case. getPdfInfo opens a PDF and walks its form
 * fields but returns nothing and keeps no state. Both methods close their reader in a finally
 * block.
 */
package com.telrenex.ets.hub.pdfhandler.itext;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.FileUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.AcroFields.Item;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

public class PdfFormDataAttach {

	//etsConstants 클래스 로딩
	private EtsConstants etsConstants = null;

	/**
	 * Stores the configuration object; setPdfData reads etsPdfFormFontPath from it.
	 */
	public PdfFormDataAttach(EtsConstants etsConstants) {
		this.etsConstants = etsConstants;
	}

	/**
	 * pdf 파일 정보 추출
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public void getPdfInfo(String pdfFilePath) throws IOException {
		PdfReader reader = null;
		File file = new File(pdfFilePath);

		try {

			// A path that does not exist is not an error: the method returns without reading
			// anything.
			if (file.exists()) {

				reader = new PdfReader(pdfFilePath);

				reader.getInfo();

				PRAcroForm pdfAcroForm = reader.getAcroForm();
				// A PDF with no AcroForm is treated as an empty field list, so the loop runs zero
				// times instead of dereferencing null.
				ArrayList fieldList = pdfAcroForm != null ? pdfAcroForm.getFields() : new ArrayList();
				PRAcroForm.FieldInformation field;

				for (int i = 0; i < fieldList.size(); i++) {
					field = (PRAcroForm.FieldInformation) fieldList.get(i);
					field.getRef();
				}
			}

		} finally {

			// Closing in finally releases the file even when parsing throws.
			if (reader != null) {
				reader.close();
				reader = null;
			}

		}

	}

	/**
	 * pdf 파일에 정보 입력
	 * 
	 * @param paramMap      : 입력할 정보
	 * @param inFilePath    : 연계받은 원본 PDF 파일 경로
	 * @param outFilePath   : 원본 PDF 정보를 바탕으로 최종 ETS 파일 경로
	 * @throws EtsConfigurationException
	 * @throws IOException
	 * @throws DocumentException
	 */
	@SuppressWarnings("unused")
	public void setPdfData(Map paramMap, String inFilePath, String outFilePath)
			throws EtsConfigurationException, IOException, DocumentException {

		PdfReader reader = null;
		PdfStamper stamp = null;
		BufferedOutputStream out = null;

		// Upper-cased copy of paramMap; the field loop below looks values up only in this map.
		Map keyMap = new HashMap();

		try {

			// Both paths must end in pdf in any letter case, so "a.PDF" passes; a null path is
			// turned into an empty string before the extension is taken.
			String pdfFileExt = FileUtil.getExtFileName(Strings.nullToEmpty(inFilePath)).toLowerCase();
			if (Objects.equal(pdfFileExt, "pdf") == false) {
				throw new EtsConfigurationException(inFilePath + ":  파일 확장자가 .pdf 가 아닙니다.");
			}

			pdfFileExt = FileUtil.getExtFileName(Strings.nullToEmpty(outFilePath)).toLowerCase();
			if (Objects.equal(pdfFileExt, "pdf") == false) {
				throw new EtsConfigurationException(outFilePath + ": 파일 확장자가 .pdf 가 아닙니다.");
			}

			//-- parameter Map 의  key Upper Case로 변경
			if (paramMap != null) {
				Set key = paramMap.keySet();

				for (Iterator iterator = key.iterator(); iterator.hasNext();) {
					// Keys and values are cast to String, so a non-String entry throws
					// ClassCastException. If two keys differ only in case, such as "name" and
					// "NAME", the one iterated last wins.
					String keyName = (String) iterator.next();
					String valueName = (String) paramMap.get(keyName);
					keyMap.put(keyName.toUpperCase(), valueName);
				}
			}

			//----------------------------- 
			// 1. 원본 파일 open
			//----------------------------- 
			reader = new PdfReader(inFilePath);

			//----------------------------- 
			// 2. PdfStamper를 이용하여 데이터 삽입
			//----------------------------- 
			//-- 정보 삽입할 파일 객체 생성
			out = new BufferedOutputStream(new FileOutputStream(outFilePath));
			stamp = new PdfStamper(reader, out);

			AcroFields objAcroFields = stamp.getAcroFields();
			Map<String, Item> fieldMap = objAcroFields.getFields();
			//----------------------------- 
			// 3. 폼에 맞게 순서대로 데이터를 집어넣어줌.
			//----------------------------- 

			//-- 폰트 경로 설정 확인
			if (Strings.isNullOrEmpty(etsConstants.etsPdfFormFontPath)) {
				throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ ets.pdf.form.font.path ] 항목이 없습니다.");
			}

			//-- 폰트설정 
			BaseFont objBaseFont = BaseFont.createFont(etsConstants.etsPdfFormFontPath, BaseFont.IDENTITY_H, true);

			//-- 데이터 fieldMap에 맵핑 처리
			String fieldName = "";
			String keyFieldName = "";
			String value = "";

			for (Iterator it = fieldMap.keySet().iterator(); it.hasNext();) {
				fieldName = (String) it.next();
				// Upper-casing the form's field name lets a form field "userName" match a map key
				// "username" or "USERNAME".
				keyFieldName = fieldName.toUpperCase();
				value = (String) keyMap.get(keyFieldName);

				Logger.info("# fieldName : " + fieldName + ", # keyFieldName : " + keyFieldName + ", # value:" + value);

				// Size 11 and the configured font are set before the value, so the appearance
				// built by setField uses them; the null instance argument applies the property to
				// every instance of the field.
				objAcroFields.setFieldProperty(fieldName, "textsize", new Float(11.00), null);
				objAcroFields.setFieldProperty(fieldName, "textfont", objBaseFont, null);

				objAcroFields.setField(fieldName, value);
			}

			//-- 4. flatten을 true로 설정
			stamp.setFormFlattening(true);

		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
				}
			}

			// Closing the stamper writes the PDF to out. The inner finally closes the stream even
			// if that write fails.
			if (stamp != null) {
				try {
					stamp.close();
				} finally {
					out.close();
				}
			}
		}

	}

}
