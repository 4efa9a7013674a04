/*
 * Holds string keys for a form PDF path, stamp PDF path and data map.
 */
package com.telrenex.ets.hub.common.property;

public final class Constants {
	public Constants() {
	}

	public static final String FORM_PDF_PATH = "formPdfPath";
	public static final String STAMP_PDF_PATH = "stampPdfPath";
	public static final String DATA_MAP = "dataMap";
}
