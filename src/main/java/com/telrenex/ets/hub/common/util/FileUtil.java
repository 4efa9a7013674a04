package com.telrenex.ets.hub.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;
import com.lowagie.text.pdf.PdfReader;

/**
 * 파일 처리 유틸
 */
public class FileUtil {

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private FileUtil() {
	}

	/**
	 * 예외 없이 닫는다 (스트림, HttpClient, Kryo Input/Output 등). null 허용
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException | RuntimeException e) {
			// Close errors, checked or runtime, are only logged, so a close inside a finally block
			// never replaces an exception already in flight.
			Logger.warn("close 오류 : " + e);
		}
	}

	/**
	 * iText PdfReader 는 Closeable 이 아니므로 별도 처리. null 허용
	 */
	public static void closeQuietly(PdfReader reader) {
		if (reader == null) {
			return;
		}
		try {
			// PdfReader.close declares no checked exception, so only runtime errors need catching
			// here.
			reader.close();
		} catch (RuntimeException e) {
			Logger.warn("PdfReader close 오류 : " + e);
		}
	}

	public static void copyFile(File srcFile, File destFile) throws IOException {
		FileUtils.copyFile(srcFile, destFile);
	}

	/**
	 * 디렉토리(또는 파일)와 그 하위 전부를 삭제한다. (요청별 임시 디렉토리 정리용, 실패해도 예외 없음)
	 */
	public static boolean deleteAllFiles(String path) {
		if (Strings.isNullOrEmpty(path)) {
			return false;
		}
		boolean deleted = FileUtils.deleteQuietly(new File(path));
		// deleteQuietly also returns false for a path that never existed; the warning fires only
		// when something is actually left behind.
		if (!deleted && new File(path).exists()) {
			Logger.warn("삭제하지 못했습니다 : " + path);
		}
		return deleted;
	}

	/**
	 * 파일 SHA-256 해시 (소문자 16진수)
	 */
	public static String extractFileHashSHA256(String path) throws IOException {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// If the file cannot be opened, in stays null, the close below does nothing and the
			// FileNotFoundException still reaches the caller.
			return DigestUtils.sha256Hex(in);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 파일(디렉토리 아님) 존재 여부. null 허용
	 */
	public static boolean fileExists(String path) {
		return !Strings.isNullOrEmpty(path) && new File(path).isFile();
	}

	/**
	 * 확장자 ('.' 제외). 없으면 ""
	 * 예) "/a/b/test.PDF" → "PDF"
	 */
	public static String getExtFileName(String path) {
		// A null path or a name without a dot gives "", never null, so callers may call
		// toLowerCase directly.
		return Strings.nullToEmpty(FilenameUtils.getExtension(replaceFilePath(path)));
	}

	/**
	 * 파일 전체를 byte[] 로 읽는다
	 */
	public static byte[] getFileByte(String path) throws IOException {
		return FileUtils.readFileToByteArray(new File(path));
	}

	/**
	 * 경로 중 디렉토리 부분 (마지막 '/' 제외). 디렉토리가 없으면 "."
	 * 예) "/a/b/test.pdf" → "/a/b", "C:\\a\\test.pdf" → "C:/a", "test.pdf" → "."
	 */
	public static String getFilePath(String path) {
		String dir = FilenameUtils.getFullPathNoEndSeparator(replaceFilePath(path));
		// A bare file name has no directory part, so "." is returned instead of "" to keep the
		// result usable as a relative directory.
		return Strings.isNullOrEmpty(dir) ? "." : dir;
	}

	/**
	 * 디렉토리와 확장자를 뺀 파일명
	 * 예) "/a/b/계약서.hwp" → "계약서"
	 */
	public static String getPureFileName(String path) {
		return Strings.nullToEmpty(FilenameUtils.getBaseName(replaceFilePath(path)));
	}

	/**
	 * 확장자 비교 (대소문자 무시)
	 */
	public static boolean isExtensionEqual(String path, String ext) {
		// A null ext is compared as "", so a path without an extension matches null. For example
		// ("a/readme", null) gives true.
		return getExtFileName(path).equalsIgnoreCase(Strings.nullToEmpty(ext));
	}

	/**
	 * 디렉토리 생성 (상위 포함). 만들 수 없으면 IOException
	 */
	public static void makeDirectory(String path) throws IOException {
		FileUtils.forceMkdir(new File(path));
	}

	/**
	 * 경로 구분자 '\\' 를 '/' 로 바꾼다. (null 이면 "")
	 */
	public static String replaceFilePath(String path) {
		// Every path getter above goes through this, which is what makes them accept null.
		return Strings.nullToEmpty(path).replace('\\', '/');
	}
}
