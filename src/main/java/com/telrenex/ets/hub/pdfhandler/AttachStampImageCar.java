/*
 * Builds the PNG stamp image for a split issue by filling a RevenueSubStampImage with the unique
 * ID, sub serial number, issue time, amount and issuing organ, then calling make and returning its
 * bytes. It reuses AttachStampImage's label constants and its issueDttm and amount helpers, so
 * both stamp types format these values the same way. Call setStampImage before stampImg.
 */
package com.telrenex.ets.hub.pdfhandler;

import java.awt.FontFormatException;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.inf.model.SubStampStickVO;
import com.telrenex.ets.hub.pdfhandler.image.RevenueSubStampImage;

/**
 * 자동차등록 분할발행 인지 이미지 생성 (부속서번호, 분할 발급금액 표시, 그리기는 RevenueSubStampImage)
 */
public class AttachStampImageCar {

	private EtsConstants etsConstants = null;
	/**
	 * If this is left null, an empty byte array is passed on as the template.
	 */
	private String stampImage = null;	// 인지 템플릿 이미지 (Base64 PNG)

	public AttachStampImageCar(EtsConstants etsConstants) {
		this.etsConstants = etsConstants;
	}

	public void setStampImage(String stampImage) {
		this.stampImage = stampImage;
	}

	/**
	 * 분할발행 인지 이미지 생성
	 * @param subStampStickVO 발행정보
	 * @return PNG bytes
	 */
	public byte[] stampImg(SubStampStickVO subStampStickVO) throws IOException, FontFormatException, EtsConfigurationException {
		RevenueSubStampImage revenueSubStampImage = new RevenueSubStampImage();
		revenueSubStampImage.extension = "png";
		revenueSubStampImage.extensionType = true;	// 템플릿의 투명 배경 유지 (ARGB)
		// A null EtsConstants from the constructor would throw a NullPointerException here.
		revenueSubStampImage.fontPath = etsConstants.etsPkcs7StampFontPath;

		revenueSubStampImage.uniqueNm = AttachStampImage.UNIQUE_NM;
		revenueSubStampImage.uniqueId = Strings.nullToEmpty(subStampStickVO.getUniqueId());
		revenueSubStampImage.subSerialNo = Strings.nullToEmpty(subStampStickVO.getSubSerialNo());
		// Uses the issue time, or the payment time when that is empty, built from its first 14
		// digits; fewer than 14 digits throws EtsConfigurationException.
		revenueSubStampImage.issueDttm = AttachStampImage.issueDttm(subStampStickVO);
		revenueSubStampImage.expireDttm = subStampStickVO.getExpireDttm();
		revenueSubStampImage.timestampAmountNm = AttachStampImage.AMOUNT_NM;
		// 분할 발급금액, 없으면 발급비용
		String subIssueAmount = subStampStickVO.getSubIssueAmount();
		// The sub amount is used whenever it is non-empty: "5000" gives "5,000원", and when it is
		// empty, an issue amount of "1,200" gives "1,200원". If the chosen string has no digits at
		// all, the numeric timestampAmount is formatted instead.
		revenueSubStampImage.timestampAmount = AttachStampImage.amount(
				Strings.isNullOrEmpty(subIssueAmount) ? subStampStickVO.getTimestampIssueAmount() : subIssueAmount,
				subStampStickVO.getTimestampAmount());
		revenueSubStampImage.expireNm = subStampStickVO.getIssueOrgan();	// 비어 있으면 "기획재정부장관"

		revenueSubStampImage.templateImage = Base64.decodeBase64(Strings.nullToEmpty(stampImage));
		revenueSubStampImage.make();
		return revenueSubStampImage.reveneStampImage;
	}
}
