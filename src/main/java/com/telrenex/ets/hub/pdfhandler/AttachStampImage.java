package com.telrenex.ets.hub.pdfhandler;

import java.awt.FontFormatException;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.CharFilter;
import com.telrenex.ets.hub.common.util.NumberUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.inf.model.StampStickVO;
import com.telrenex.ets.hub.pdfhandler.image.RevenueStampImage;

/**
 * 발급서버가 보낸 인지 템플릿 이미지(Base64 PNG)에 발행정보(고유번호, 발행일시, 금액, 발급기관)를
 * 그려 PDF 서명 이미지로 쓸 PNG 를 만든다. (그리기는 RevenueStampImage)
 */
public class AttachStampImage {

	static final String UNIQUE_NM = "고유번호";
	static final String AMOUNT_NM = "수입인지 금액";

	private EtsConstants etsConstants = null;
	private String stampImage = null;	// 인지 템플릿 이미지 (Base64 PNG)

	public AttachStampImage(EtsConstants etsConstants) {
		this.etsConstants = etsConstants;
	}

	public void setStampImage(String stampImage) {
		this.stampImage = stampImage;
	}

	/**
	 * 인지 이미지 생성
	 * @param stampStickVO 발행정보
	 * @return PNG bytes
	 */
	public byte[] stampImg(StampStickVO stampStickVO) throws IOException, FontFormatException, EtsConfigurationException {
		RevenueStampImage revenueStampImage = new RevenueStampImage();
		revenueStampImage.extension = "png";
		revenueStampImage.extensionType = true;		// 템플릿의 투명 배경 유지 (ARGB)
		revenueStampImage.fontPath = etsConstants.etsPkcs7StampFontPath;

		revenueStampImage.uniqueNm = UNIQUE_NM;
		revenueStampImage.uniqueId = Strings.nullToEmpty(stampStickVO.getUniqueId());
		revenueStampImage.issueDttm = issueDttm(stampStickVO);
		revenueStampImage.expireDttm = stampStickVO.getExpireDttm();
		revenueStampImage.timestampAmountNm = AMOUNT_NM;
		revenueStampImage.timestampAmount = amount(stampStickVO.getTimestampIssueAmount(), stampStickVO.getTimestampAmount());
		revenueStampImage.expireNm = stampStickVO.getIssueOrgan();	// 비어 있으면 "기획재정부장관"

		revenueStampImage.templateImage = Base64.decodeBase64(Strings.nullToEmpty(stampImage));
		revenueStampImage.make();
		return revenueStampImage.reveneStampImage;
	}

	/**
	 * 발행일시를 RevenueStampImage 가 읽는 "yyyy-MM-dd HH:mm:ss" 로 (없으면 결제일시)
	 */
	static String issueDttm(StampStickVO stampStickVO) throws EtsConfigurationException {
		String dttm = Strings.isNullOrEmpty(stampStickVO.getIssueDttm()) ? stampStickVO.getPaymentDttm() : stampStickVO.getIssueDttm();
		String digits = CharFilter.retainDigits(dttm);
		if (digits.length() < 14) {
			throw new EtsConfigurationException("인지 이미지 발행일시 정보가 올바르지 않습니다. [" + dttm + "]");
		}
		return new StringBuilder(digits.substring(0, 4)).append('-').append(digits.substring(4, 6)).append('-').append(digits.substring(6, 8))
				.append(' ').append(digits.substring(8, 10)).append(':').append(digits.substring(10, 12)).append(':').append(digits.substring(12, 14))
				.toString();
	}

	/**
	 * 금액 표시 (예: 20000 → "20,000원"). 금액 문자열이 없으면 defaultAmount
	 */
	static String amount(String amount, long defaultAmount) {
		long value = CharFilter.retainDigits(amount).isEmpty() ? defaultAmount : NumberUtil.toLong(amount);
		return String.format("%,d원", value);
	}
}
