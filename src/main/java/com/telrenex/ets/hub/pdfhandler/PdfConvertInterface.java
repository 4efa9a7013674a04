/*
 * Converts a non-PDF file to PDF through a remote conversion server configured in EtsConstants.
 * convertFileToPDF first picks the server endpoint from the configured convert type, then
 * validates the source and target. Only when the configured server kind is telrenex does it fill
 * an ETSCorePDFConvert and run it. The returned map holds a success code and message after a
 * conversion and is empty when no conversion ran.
 */
package com.telrenex.ets.hub.pdfhandler;

import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsCodeConstants;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.FileUtil;
import com.telrenex.ets.hub.common.util.StringUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.exception.ValidationException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * PDF 변환 인터페이스
 */
public class PdfConvertInterface {

    private EtsConstants etsConstants = null;

    public PdfConvertInterface(EtsConstants etsConstants) {
        this.etsConstants = etsConstants;
    }

    /**
     * null 처리 및 pdf 처리 및 파일 용량 처리 체크
     *
     * @param srcPath
     * @param targetPath
     * @throws ValidationException
     */
    private void validation(String srcPath, String targetPath) throws ValidationException {
        // Checks run in order: the source must exist, must not have a pdf extension, the target
        // path must be non-empty, and the size must stay below MAX_FILE_SIZE; the first failure
        // throws ValidationException.
        File sourceFile = new File(srcPath);
        if (!sourceFile.exists()) {
            throw new ValidationException(srcPath + " File not found");
        }
        if (FileUtil.isExtensionEqual(srcPath, "pdf")) {
            throw new ValidationException(srcPath + " 는 PDF 파일이라 변환이 불가능합니다.");
        }

        if (Strings.isNullOrEmpty(targetPath)) {
            throw new ValidationException(targetPath + " target path not found");
        }
        if (sourceFile.length() >= EtsConstants.MAX_FILE_SIZE) {
            throw new ValidationException(sourceFile.length() + " 최대 처리 가능 파일 크기를 초과했습니다.");
        }

    }

    /**
     * PDF가 아닌 파일을 PDF 변환서버를 통해 변환한다.
     *
     * @param issueReqNo
     * @param srcPath
     * @param targetPath
     * @return
     * @throws IOException
     * @throws EtsConfigurationException
     * @throws ValidationException
     */
    public Map<String, String> convertFileToPDF(String issueReqNo, String srcPath, String targetPath) throws IOException, EtsConfigurationException, ValidationException {
        Map<String, String> resultMap = new HashMap<String, String>();
        ETSCorePDFConvert pdfConvert = new ETSCorePDFConvert();

        // The endpoint is chosen before validation, so a bad convert-type setting throws
        // EtsConfigurationException even for an invalid source file.
        if (StringUtil.equals(this.etsConstants.pdfConvertType, EtsConstants.PDF_CONVERT_TYPE_STREAM)) {
            pdfConvert.serverUrl = this.etsConstants.pdfServerUrl + EtsConstants.PDF_CONVERT_STREAM_URL;
        } else if (StringUtil.equals(this.etsConstants.pdfConvertType, EtsConstants.PDF_CONVERT_TYPE_FILE)) {
            pdfConvert.serverUrl = this.etsConstants.pdfServerUrl + EtsConstants.PDF_CONVERT_FILE_URL;
        } else {
            throw new EtsConfigurationException("PDF 변환타입 설정이 잘못되었습니다.");
        }

        pdfConvert.pdfConvertType = this.etsConstants.pdfConvertType;
        pdfConvert.issueReqNo = issueReqNo;

        String fileExt = FileUtil.getExtFileName(srcPath);
        File sourceFile = new File(srcPath);

        //validation 확인
        validation(srcPath, targetPath);

        // Uses a lower-cased comparison, so "PDF" is also skipped here. With a server kind other
        // than telrenex, nothing is converted and the map stays empty.
        if (!"pdf".equals(fileExt.toLowerCase())) {
            // PDF 파일이 아닐 경우 변환처리 한다.

            File targetDir = new File(FileUtil.getFilePath(targetPath));
            // PDF 변환서버 종류가 telrenex 인 경우
            if (StringUtil.equals(this.etsConstants.pdfConvertServerKindInfo, EtsConstants.PDF_SERVER_KIND_TELRENEX)) {

                if (StringUtil.isNotEmpty(srcPath)) {
                    pdfConvert.fileName = FileUtil.getPureFileName(srcPath);
                    pdfConvert.fileExt = FileUtil.getExtFileName(srcPath);
                }

                pdfConvert.filePath = srcPath;
                pdfConvert.fileSavePath = targetPath;

                pdfConvert.pdfConvertType = this.etsConstants.pdfConvertType;
                pdfConvert.convert();

                // Success values are set only after convert returns; an exception from convert
                // propagates and no map is returned.
                resultMap.put("resultCode", StringUtil.toString(EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getCode()));
                resultMap.put("resultMessage", EtsCodeConstants.SUCCESS_SERVER_HTTP_CODE.getEtsMessage());

            }
        }

        return resultMap;
    }


}
