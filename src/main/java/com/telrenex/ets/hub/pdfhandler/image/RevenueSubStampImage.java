/*
 * Renders a revenue-stamp image that carries a sub serial number. A template picture is copied
 * onto a new canvas, and a red overlay with the issue date and time, the id and its label, the
 * serial number, the amount and its label, and an issuer name bent along an arc is drawn over it.
 * Callers fill the public fields and call make(). make() loads the template once per class, builds
 * the overlay in createAddImage when imageSizeType is true, merges the layers and stores the
 * encoded bytes in reveneStampImage. getRadian and getWidth position the arc glyphs.
 */
package com.telrenex.ets.hub.pdfhandler.image;

import com.telrenex.ets.hub.common.util.FileUtil;
import com.telrenex.ets.hub.common.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;

public class RevenueSubStampImage {
	
	/**
	 * Decoded once, from the templateImage of whichever instance first calls make(); every later
	 * instance reuses it. volatile makes the double-checked lock below publish the finished image.
	 */
	private static volatile BufferedImage basicImg = null;
	private BufferedImage combineImg = null;
	private BufferedImage addImg = null;
	
	public String extension;
	public String uniqueId;
	public String issueDttm;
	public String expireDttm;
	public String timestampAmount;
	/**
	 * Drawn between the id and the amount; make() throws NullPointerException if this is null when
	 * the overlay is built.
	 */
	public String subSerialNo;
	public byte[] templateImage;
	public byte[] reveneStampImage;

	public String fontMiddle = "NanumGothic";
	
	public String uniqueNm;
	public String expireNm;
	public String timestampAmountNm;
	/**
	 * false produces opaque RGB output, so any template transparency is composited over black.
	 */
	public boolean extensionType = false;
	public boolean imageSizeType = true;
	public String fontPath = null;
	
	public void make() throws IOException, FontFormatException {
		ByteArrayInputStream templateStream = null;
		if (basicImg == null) {
			synchronized (RevenueSubStampImage.class) {
				if (basicImg == null) {
					templateStream = new ByteArrayInputStream(this.templateImage);
					basicImg = ImageIO.read(templateStream);
				}
			}
		}
		
		int width = basicImg.getWidth();
		int height = basicImg.getHeight();
		int bufferedImageType = 0; 
		if (extensionType) {
			bufferedImageType = BufferedImage.TYPE_INT_ARGB;
		} else {
			bufferedImageType = BufferedImage.TYPE_INT_RGB;
		}
		
		combineImg = new BufferedImage(width, height, bufferedImageType);
		Graphics2D combineG = combineImg.createGraphics();
		combineG.drawImage(basicImg, null, 0, 0);
		combineG.setColor(Color.RED);
		combineG.setStroke(new BasicStroke(0.0f));
		
		if (imageSizeType) {
			// The overlay is 10 px smaller than the canvas on each axis: a 400x300 template gives
			// a 390x290 overlay.
			this.createAddImage(combineImg.getWidth() - 10, combineImg.getHeight() - 10, BufferedImage.TYPE_INT_ARGB);
		}   
		
		combineG.drawImage(addImg, null, 0, 0);
		combineG.setColor(Color.RED);
		combineG.dispose();
		
		this.reveneStampImage = this.convertImage(combineImg);
		
		IOUtils.closeQuietly(templateStream);
	}

	/**
	 * The font file is checked and reloaded on every call, and a missing file raises
	 * FileNotFoundException before anything is drawn.
	 */
	private void createAddImage(int width, int height, int bufferedImageType) throws IOException, FontFormatException {
		
		Font gulimFont = null;
		Font gulimFontP36 = null;
		Font gulimFontP30 = null;
		Font gulimFontP40 = null;
		
		File fontFile = new java.io.File(FileUtil.replaceFilePath(fontPath));
		if (!fontFile.exists()) {
			throw new FileNotFoundException(fontPath + " 파일이 존재하지 않습니다.");
		}

		InputStream fontStream = null;
		try {
			fontStream = new FileInputStream(FileUtil.replaceFilePath(fontPath));
			gulimFont = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			gulimFontP36 = gulimFont.deriveFont(Font.BOLD, 36);
			gulimFontP30 = gulimFont.deriveFont(Font.BOLD, 30);
			gulimFontP40 = gulimFont.deriveFont(Font.BOLD, 38);
		} finally {
			FileUtil.closeQuietly(fontStream);
		}

		addImg = new BufferedImage(width, height, bufferedImageType);
		Graphics2D addG = addImg.createGraphics();
		addG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		addG.setColor(Color.RED);
		
		addG.setFont(gulimFontP36);
		addG.translate(5, 5);
		// The centre anchor for every text line: a 390x290 overlay puts pt at (200, 160).
		Point pt = new Point(width / 2 + 5, height / 2 + 15);  

		// Requires 19 or more characters: hyphens become dots, chars 0–9 form the date and chars
		// 11–18 the time.
		String issueDttm = this.issueDttm.replace("-", ".");
		String issueDt = issueDttm.substring(0, 10);
		String issueTm = issueDttm.substring(11, 19);
		addG.drawString(issueDt, pt.x - 112, pt.y - 102);
		addG.drawString(issueTm, pt.x - 85, pt.y - 59);

		// 인감일련번호
		String uniqueId = this.uniqueId;

		addG.setFont(gulimFontP30);
		addG.drawString(uniqueNm, pt.x - 60, pt.y - 5);
		addG.drawString(uniqueId, pt.x - 169, pt.y + 35);

		// Left offset of the amount from pt.x, at 9 per digit and 10 otherwise; 5,000 gives 46.
		int amountSize = 0;
		char[] amount = this.timestampAmount.toCharArray();
		for(int i = 0; i < amount.length; i ++) {
			if(Character.isDigit(amount[i])) {
				amountSize += 9;
			} else {
				amountSize += 10;
			}
		}
		
		// A plain 22-point face looked up by name; if no installed font matches, Java substitutes
		// the Dialog family.
		addG.setFont(new Font(fontMiddle, Font.PLAIN, 22));
		// Same idea at a smaller scale, 6 per digit and 7 otherwise, so A-123 starts 3×6 + 2×7 =
		// 32 px left of pt.x.
		int serialNoSize = 0;
		char[] serialNo = this.subSerialNo.toCharArray();
		for(int i = 0; i < serialNo.length; i ++) {
			if(Character.isDigit(serialNo[i])) {
				serialNoSize += 6;
			} else {
				serialNoSize += 7;
			}
		}
		addG.drawString(this.subSerialNo, pt.x - serialNoSize, pt.y + 65);

		int amountNmSize = 90;
		// The 30-point face is set again because the serial number switched fonts.
		addG.setFont(gulimFontP30);
		addG.drawString(this.timestampAmountNm, pt.x - amountNmSize, pt.y + 105);
		addG.drawString(this.timestampAmount, pt.x - amountSize, pt.y + 135);

		// The fallback name is stored into the field and stays for later calls on this instance.
		if(StringUtil.isEmpty(this.expireNm))
			this.expireNm = "기획재정부장관";
			
		// 발행기관명을 원호를 따라 한 글자씩 회전하여 출력
		addG.setFont(gulimFontP40);
		char[] ch = this.expireNm.toCharArray();

		// Truncated to whole pixels: pt.x 200 gives a radius of 152.
		double radius = (int) (pt.x * 0.76);
		double basicRadian = 1.965;
		double radian = getRadian(ch, basicRadian, expireNm.length());

		FontMetrics fm = addG.getFontMetrics();
		double cwid;
		AffineTransform baseTransform = AffineTransform.getTranslateInstance(pt.getX(), pt.getY());
		AffineTransform charTransform;
		// Characters are placed from last to first along the arc, each rotated about pt and drawn
		// radius + 44 px out. setTransform discards the earlier translate(5,5). Whitespace is
		// skipped but still advances the angle by the width of an 'n'.
		for (int i = ch.length - 1; i >= 0; i--) {
			cwid = getWidth(ch[i], fm);

			if (ch[i] != ' ' && !Character.isSpaceChar(ch[i]) ) {
				cwid = fm.charWidth(ch[i]) - 10.0;

				charTransform = new AffineTransform(baseTransform);
				charTransform.rotate(radian, 0, 0);
				String chstr = new String(ch, i, 1);

				addG.setTransform(charTransform);
				addG.drawString(chstr, (float) (-cwid / 2), (float) (radius + 44.0));
			}// end of if

			if (i > 0) {
				// The angle step is atan((adv + pad) / radius), where pad runs from 15 for nine
				// characters up to 70 for four. For example, widths 38 and 30, leading 0, six
				// characters and radius 152 give adv = 28/1.6 + 30/1.6 = 36.25 and a step of
				// atan(72.25 / 152) ≈ 0.44 rad.
				double adv = cwid / 1.6 + fm.getLeading() + getWidth(ch[i - 1], fm) / 1.6;
				if(this.expireNm.length() == 9) {
					radian += Math.atan((adv + 15.0) / radius);
				} else if(this.expireNm.length() == 8) {
					radian += Math.atan((adv + 17.0) / radius);
				} else if(this.expireNm.length() == 7) {
					radian += Math.atan((adv + 23.0) / radius);
				} else if(this.expireNm.length() == 6) {
					radian += Math.atan((adv + 36.0) / radius);
				} else if(this.expireNm.length() == 5) {
					radian += Math.atan((adv + 56.0) / radius);
				} else if(this.expireNm.length() == 4) {
					radian += Math.atan((adv + 70.0) / radius);
				} else {
					radian += Math.atan(adv / radius);
				}
			} // end of if  
		}// end of for
		
	}
	
	private int getWidth(char c, FontMetrics fm) {
		if (c == ' ' || Character.isSpaceChar(c)) {
			return fm.charWidth('n');
		} else {
			return fm.charWidth(c);
		}
	}

	/**
	 * Adds 16 per Hangul character, 12 per upper-case letter and 9 otherwise, so two syllables
	 * followed by B give 44.
	 */
	@SuppressWarnings("unused")
	private int getNmSize(String str) {
		int result = 0;
		char[] ch = str.toCharArray();

		for (int i = 0; i < ch.length; i++) {
			// 한글인 경우
			String unicodeBlock = (Character.UnicodeBlock.of(ch[i])).toString();
			if (unicodeBlock.equals("HANGUL_JAMO") || unicodeBlock.equals("HANGUL_SYLLABLES")
					|| unicodeBlock.equals("HANGUL_COMPATIBILITY_JAMO")) {
				result += 16;
			} else if (Character.isUpperCase(ch[i])) {
				result += 12;
			} else {
				result += 9;
			}
		}

		return result;
	}

	/**
	 * Every character nudges the start angle: Hangul +0.028, upper case +0.020, others +0.017,
	 * starting from 1.965. The length-specific offset is then added and the sum multiplied by -π.
	 * Four Hangul syllables give 2.077 + 0.185 = 2.262, about -7.106 rad.
	 */
	private double getRadian(char[] ch, double initialBasic, int fontLength) {
		double basic = initialBasic;

		// 회전하기 위해 한 글자씩 처리
		for (int i = 0; i < ch.length; i++) {
			// 한글인 경우
			String unicodeBlock = (Character.UnicodeBlock.of(ch[i])).toString();
			if (unicodeBlock.equals("HANGUL_JAMO") || unicodeBlock.equals("HANGUL_SYLLABLES")
					|| unicodeBlock.equals("HANGUL_COMPATIBILITY_JAMO")) {
				basic += 0.028;
			} else if (Character.isUpperCase(ch[i])) {
				basic += 0.020;
			} else {
				basic += 0.017;
			}
		}

		double radian = 0.0;
		if (fontLength == 9) {
			radian = -Math.PI * (basic + 0.153);
		} else if (fontLength == 8) {
			radian = -Math.PI * (basic + 0.145);
		} else if (fontLength == 7) {
			radian = -Math.PI * (basic + 0.152);
		} else if (fontLength == 6) {
			radian = -Math.PI * (basic + 0.178);
		} else if (fontLength == 5) {
			radian = -Math.PI * (basic + 0.209);
		} else if (fontLength == 4) {
			radian = -Math.PI * (basic + 0.185);
		} else {
			radian = -Math.PI * basic;
		}
		return radian;
	}
	
	/**
	 * Writes straight into the byte array stream with extension as the ImageIO format name; if no
	 * writer handles that format, nothing is written and the result is empty.
	 */
	private byte[] convertImage(BufferedImage image) throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(image, extension, baos);
		byte[] imageBytes = baos.toByteArray();
		IOUtils.closeQuietly(baos);
		
		return imageBytes;
		
	}
}
