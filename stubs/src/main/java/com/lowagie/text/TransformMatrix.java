// Replacement of TransformMatrix from the maker's patched iText (iText 2.1.7 lacks it): scale and translation of a
// signature appearance layer. PdfPkcs7 does not use it: it draws the appearance in Acrobat 6 layer mode, where
// layer 1 (the "?" mark the 0.0001 scale hides) is not drawn at all.
package com.lowagie.text;

public class TransformMatrix {
	private float xScale = 1f;
	private float yScale = 1f;
	private float xTrans = 0f;
	private float yTrans = 0f;

	public void setXScale(float xScale) {
		this.xScale = xScale;
	}

	public void setYScale(float yScale) {
		this.yScale = yScale;
	}

	public void setXTrans(float xTrans) {
		this.xTrans = xTrans;
	}

	public void setYTrans(float yTrans) {
		this.yTrans = yTrans;
	}
}
