/*
 * Pairs each named status with an integer code and a Korean message text, which the getters return
 * unchanged. Codes fall in bands: 900 for success, 5xx for server connection and message building,
 * 6xx for request failures, 650 to 660 for PDF file checks, 7xx for input validation, 8xx for
 * request state and configuration, plus 9 and 11. Some messages are templates with %s or %d
 * placeholders that stay unfilled in the stored text.
 */
package com.telrenex.ets.hub.common.property;

public enum EtsCodeConstants {

    // 성공메세지
    SUCCESS_SERVER_HTTP_CODE ( 900, "서버 통신에 성공했습니다." ),
    /**
     * Shares code 900 with SUCCESS_SERVER_HTTP_CODE, so the code alone cannot tell these two
     * apart; compare the constants themselves.
     */
    SUCCESS_PDF_FORM ( 900, "파일저장에 성공했습니다." ),

    // 플랫폼 에러 코드
    ERROR_SERVER_HTTP_CODE ( 500, "서버 통신중 오류가 발생했습니다." ),
    ERROR_SERVER_NOT_CONN_CODE ( 501, "연계서버 통신이 연결이 되지 않습니다." ),
    ERROR_PDF_SERVER_NOT_CONN_CODE ( 502, "변환서버 통신이 연결이 되지 않습니다." ),
    ERROR_HTTP_TEXT_CREATE_CODE ( 503, "전문 통신 생성중 오류가 발생했습니다." ),
    /**
     * The [%s] placeholder takes one string argument, for example the redirect URL, when the
     * template is formatted.
     */
    ERROR_HTTP_REDIRECT_URL_CODE ( 504, "REDIRECT URL [%s] 정보가 잘못되었습니다." ),
    ERROR_ISSUEREQNUMBER_CODE ( 601, "발급신청번호 요청중 오류가 발생했습니다.") ,
    ERROR_TOOLKIT_NUMBER_VERIFY_CODE ( 602, "ToolKit 검증중 오류가 발생했습니다." ),
    ERROR_CUSTOMER_VERIFY_CODE ( 603, "회원여부 검증중 오류가 발생했습니다." ),
    ERROR_STAMP_SIGN_CODE ( 604, "전자서명 요청중 오류가 발생했습니다." ),
    STAMP_ISSUE_BREAKDOWN_CODE ( 605, "발급내역 조회 요청중 오류가 발생했습니다.") ,
    ERROR_ISSUESTACODE_CODE ( 606, "발급진행상태 조회 요청중 [%s] 오류가 발생했습니다." ),
    ERROR_STAMPISSUENEW_CODE( 607, "발급 요청중 [%s] 오류가 발생했습니다." ),
    ERROR_STAMPISSUEADD_CODE( 608, "추가발급 요청중 [%s] 오류가 발생했습니다." ),
    ERROR_STAMPISSUERE_CODE( 609, "재발급 요청중 [%s] 오류가 발생했습니다." ),
    ERROR_STAMPISSUECNG_CODE( 610, "변경발급 요청중 [%s] 오류가 발생했습니다." ),
    ERROR_PDFCONVERT_CODE( 611, "PDF 변환중 오류가 발생했습니다." ),
    ERROR_PDFLOG_LIST_CODE( 612, "PDF 변환서버 로그 조회중 오류가 발생했습니다." ),
    ERROR_FAIL_STAMPISSUE_IMAGE_CODE( 613, "전자수입인지 첩부중 [%s] 오류가 발생했습니다." ),
    ERROR_FAIL_STAMPISSUE_TST_CODE( 614, "전자서명 첩부중 [%s] 오류가 발생했습니다." ),
    ERROR_PDF_VERIFICTION_CODE( 615, "전자서명 검증중 [%s] 오류가 발생했습니다." ),
    ERROR_SEARCH_TAXAMOUNT_CODE( 616, "전자수입인지 세액 요청중 [%s] 오류가 발생했습니다." ),
    /**
     * The 6xx list has no entry for 617, going straight from 616 to 618.
     */
    ERROR_CONFIRMATION_PAYMENT_CODE( 618, "납부확인 조회중 [%s] 오류가 발생했습니다." ),
    ERROR_TAX_REFUND_CODE( 619, "납부취소 요청중 [%s] 오류가 발생했습니다." ),
    ERROR_UPDATE_ISSUESTACODE_CODE( 630, "발급진행상태 변경 요청중 오류가 발생했습니다." ),
    // pdf datafile error codes
    ERROR_NOT_FOUND_FILE_CODE( 650, "%s 항목의 파일이 존재하지 않는 오류입니다."),
    ERROR_NOT_FILE_EXTENSION_CODE( 651, "%s 항목의 파일 확장자가 .pdf가 아닌 오류입니다."),
    ERROR_PDF_CONVERT_FILEEXT_CODE( 652, "PDF 변환을 할 수 없는 확장자 입니다."),
    ERROR_PDF_CONVERT_FILEPATH_CODE( 653, "PDF 변환 디렉토리를 생성해주십시오."),
    ERROR_PDF_CONVERT_FILE_CODE( 654, "%s 항목의 중복된 파일이 존재합니다."),
    ERROR_NOT_ORG_FILE_CODE( 655, "거래(계약) 원본 파일을 찾을 수 없습니다."),
    ERROR_PDF_STORAGE_LACK_CODE( 656, "PDF 변환 공간이 부족합니다."),
    ERROR_CAPACITY_EXCESS_CODE( 657, "거래(계약) 원본 파일 용량이 초과하였습니다."),
    ERROR_NOT_STAMPISSUE_IMAGE_CODE( 658, "전자수입인지가 없습니다."),
    ERROR_PDF_FILE_STAMPSIGN_CODE( 659, "%s 항목의 파일에 전자서명 정보가 있습니다."),
    ERROR_PDF_FILE_NOT_STAMPSIGN_CODE( 660, "%s 항목의 파일에 전자서명 정보가 없습니다."),
    // 플랫폼 정보 에러코드
    ERROR_CEILING_VALUE_CODE( 701, "%s 항목의 최대값 %d 초과 오류입니다." ),
    ERROR_MINIMUM_VALUE_CODE( 702, "%s 항목의 최소값 %d 미만 오류입니다." ),
    ERROR_REQUIRED_VALUE_CODE( 703, "%s 항목의 필수 입력 오류입니다." ),
    ERROR_NO_BIZNO_CODE( 704, "구매요청자 사업자번호를 입력해주십시오." ),
    ERROR_NO_ISSUEREQ_CODE( 705, "발급신청번호를 입력해주십시오." ),
    ERROR_NO_ORG_ISSUEREQ_CODE( 706, "원 발급신청번호를 입력해주십시오." ),
    ERROR_NO_ISSUEDIVISIONCODE_CODE( 707, "발급구분코드를 입력해주십시오." ),
    ERROR_NO_CONTRACTTITLE_CODE( 708, "거래(계약) 명을 입력해주십시오." ),
    ERROR_NO_CONTRACTDATE_CODE( 709, "거래(계약) 체결일을 입력해주십시오." ),
    ERROR_NO_CONTRACTAMOUNT_CODE( 710, "거래(계약) 금액을 입력해주십시오." ),
    ERROR_NO_CONTRACTTYPE_CODE( 711, "거래(계약) 종류코드를 입력해주십시오." ),
    ERROR_SEARCH_DATE_FORM_CODE( 712, "검색일 형식이 잘못되었습니다." ),
    ERROR_SEARCH_DATE_DIFF_CODE( 713, "검색 기간 설정이 잘못되었습니다." ),
    ERROR_FAIL_TOOLBIZNO_SCHBIZNO_CODE( 714, "설치 사업자번호와 검색 사업자번호가 맞지않습니다." ),

    // 발급신청 조회 거래상태 에러
    ERROR_NOT_BIZISSUE_INFO_CODE ( 801, "구매요청 정보가 없습니다." ),
    ERROR_BIZFAILSTATE_STAMPISSUE_CODE ( 802, "발급이 진행중입니다." ),
    ERROR_BIZFAILSTATE_PAYMENT_CODE ( 803, "결제가 진행중입니다." ),
    ERROR_BIZFAILSTATE_DISUSE_CODE ( 804, "폐기된 발급신청번호 입니다." ),
    ERROR_BIZFAILSTATE_COMPLETE_CODE ( 805, "발급 완료된 발급신청번호 입니다." ),
    ERROR_NOT_ORG_BIZISSUE_INFO_CODE ( 806, "원 발급신청번호[%s] 구매요청 정보가 없습니다." ),
    ERROR_BIZFAILSTATE_ORG_STAMPISSUE_CODE ( 807, "원 발급신청번호[%s] 발급이 진행중입니다." ),

    // 기타 에러 정보
    ERROR_NOT_CLIENTCONF_CODE( 850, "연계서비스 환경설정 파일이 없습니다." ),
    NOT_TOOLKIT_NUMBER_CODE( 851, "툴킷 관리 번호가 설정되어 있지 않습니다." ),
    ERROR_FAIL_HEADER_VERSION_CODE( 852, "연계툴킷 버전이 잘못되었습니다." ),
    ERROR_NO_CONVERT_TYPE_CODE( 853, "PDF 변환타입 설정이 잘못되었습니다." ),
    /**
     * Codes 9 and 11 sit outside the three-digit bands used above.
     */
    ERROR_DEPOSIT_PRICE_CODE( 9, "예치금 조회중 오류가 발생했습니다." ),
    ERROR_STAMP_PRICE_VERIFICATION_CODE( 11, "전자수입인지 가격검증 오류가 발생했습니다." );

    /**
     * Fixed per constant at construction and never changed afterward.
     */
    private final int etsCode;
    private final String etsMessage;

    /**
     * The errorCode parameter receives success codes too, such as 900.
     */
    EtsCodeConstants(int errorCode, String etsMessage) {
        this.etsCode = errorCode;
        this.etsMessage = etsMessage;
    }

    /**
     * Returns the template as stored, so any %s or %d is still present until the caller formats
     * it.
     */
    public String getEtsMessage(){
        return this.etsMessage;
    }

    public int getCode() {
        return this.etsCode;
    }

    /**
     * Gives the decimal text of the code with no padding: 504 becomes "504" and 9 becomes "9".
     */
    public String getCodeString() {
        return Integer.toString(this.etsCode);
    }

}
