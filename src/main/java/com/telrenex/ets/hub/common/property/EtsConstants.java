package com.telrenex.ets.hub.common.property;

import com.telrenex.ets.hub.common.util.FileUtil;
import com.telrenex.ets.hub.common.util.StringUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.pmw.tinylog.Configurator;

/**
 * 
 * <p>
 * ETS 메뉴얼 서버 연계 중 필요한 상수 및 프로퍼티 값 클래스
 * </p>
 * 
 */
public class EtsConstants {

    /** 설정파일 프로퍼티 키 */
    private final String ERROR_LOG_CONSOLE = "ets.client.error.log.console";
    /**
     * Property key names read by checkConfig. Some keys are written as literals inside checkConfig
     * instead: ets.pkcs7.stamp.font.path, ets.pdf.form.font.path, ets.hub.toolkit.use.yn and the
     * two QA test keys. Renaming a key means changing it in both places.
     */
    private final String INF_TOOL_BIZNO = "ets.infToolBizNo";
    private final String INF_TOOL_MNG_NO = "ets.infToolMngNo";
    private final String LOG_LEVEL = "ets.client.log.level";
    private final String LOG_PATH = "ets.client.log.path";
    private final String HUB_SERVER_URL = "hub.server.url";
    private final String ETS_VERSION = "ets.version";
    private final String STAMP_ISSUE_LOCATION = "stamp.issue.location";
    private final String PDF_CONVERT_SERVER_KIND_INFO = "pdf.convert.server.kind.info";
    private final String PDF_CONVERT_TYPE = "pdf.convert.type";
    private final String PDF_SERVER_URL = "pdf.server.url";
    private final String ETS_PKCS7_TIMESTAMP_PATH = "ets.pkcs7.timestamp.path";
    private final String ETS_SERIALIZE_PDF_APPEND_YN = "ets.serialize.pdf.append.yn";
    private final String ETS_PROXY_HOST = "ets.proxy.host";
    private final String ETS_PROXY_PORT = "ets.proxy.port";

    /**
     * @deprecated
     * @throws EtsConfigurationException
     * @throws IOException
     * 
     * ETS 공통 메뉴얼 연계 시 설정 내용 관련 파일 (ets-client-config.properties)을 클래스패스에서 읽어 설정내용을 확인합니다.
     * 
     */
    @Deprecated
    public void loadConfigFile() throws EtsConfigurationException, IOException {

        Properties prop = new Properties();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // getResourceAsStream returns null when the file is not on the context class path, and
        // Properties.load then fails with a NullPointerException rather than a configuration
        // error.
        InputStream is = classLoader.getResourceAsStream(CLIENT_CONF_FILE);
        prop.load(is);
        is.close();

        // 기본 로그 설정 적용
        Configurator.defaultConfig().activate();
        // Logging is switched to tinylog's default configuration before validation, so checkConfig
        // runs with it in effect.
        checkConfig(prop);
    }

    /**
     * @deprecated
     * @param propPath
     * @throws EtsConfigurationException
     * @throws IOException
     * 
     * ets-client-config.properties 대체 된 설정파일 (externalConfParam) 경로에 배포된 설정내용 관련 프로퍼티 파일을 확인합니다.
     * 
     */
    @Deprecated
    public void loadConfigFile(String propPath) throws EtsConfigurationException, IOException {
        Properties prop = new Properties();
        // A missing or unreadable file raises an IOException here, before logging or any field is
        // touched.
        FileInputStream fis = new FileInputStream(propPath);
        prop.load(fis);
        fis.close();

        // 로그 설정 파일 읽어오기(로그 프로퍼티는 설정프로퍼티와 동일경로에 tinylog.properties 파일 명으로 배포되어 있어야 함)
        Configurator.fromFile(new File(FileUtil.getFilePath(propPath) + "/tinylog.properties")).activate();

        // The log file is taken from the same directory as propPath. For "/conf/ets.properties"
        // that is "/conf/tinylog.properties".
        checkConfig(prop);
    }

    /**
     * 
     * @param propPath
     * @param logPropPath
     * @throws IOException
     * @throws EtsConfigurationException
     * 
     * ets-client-config.properties 대체 된 설정파일 (externalConfParam) 경로에 배포된 설정내용 관련 프로퍼티 파일을 확인합니다. <br>
     * 로그 설정 파일 경로(externalLogParam)는 별도로 전달받습니다.
     * 
     */
    public void loadConfigFile(String propPath, String logPropPath) throws IOException, EtsConfigurationException {
        // Unlike the one-argument overload, the log configuration path is used as given and is not
        // derived from propPath.
        Properties prop = new Properties();
        FileInputStream fis = new FileInputStream(propPath);
        prop.load(fis);
        fis.close();
        // 로그 설정 파일 읽어오기
        Configurator.fromFile(new File(logPropPath)).activate();
        // Validation runs only after the new log configuration is active.
        checkConfig(prop);
    }

    /**
     * Instance fields: each EtsConstants holds its own copy, set only by a loadConfigFile call.
     * They stay null until checkConfig reaches them.
     */
    public String etsClientBusinessNo = null;
    /**
     * This "true" holds only until a load runs. checkConfig overwrites it with getProperty and no
     * default, so it becomes null when ets.client.error.log.console is absent.
     */
    public String etsClientErrorLogConsole = "true";
    /**
     * "info" applies only when the key is absent. A key present with an empty value yields an
     * empty string.
     */
    public String etsClientLogLevel = null;
    public String etsClientLogPath = null;
    public String etsHubServerUrl = null;
    public String etsInfToolMngNo = null;
    public String pdfConvertServerKindInfo = null;
    public String pdfConvertType = null;
    public String pdfServerUrl = null;
    public String stampIssueLocation = null;
    public String etsPkcs7TimestampPath = null;
    public String etsPkcs7StampFontPath = null;
    public String etsPdfFormFontPath = null;
    /**
     * Default "Y" applies only when ets.hub.toolkit.use.yn is absent.
     */
    public String etsHubToolkitUseYn = null; // 통합결제사용 여부(초기값 Y)
    public String etsQaTestHubServerUrl = null; // 통합결제 QA TEST 허브서버 URL
    public String etsQaTestHubBizno = null; // 통합결제 QA TEST 허브서버 사업자번호

    /**
     * Proxy host and port are optional, stored as read and left null when not configured. The port
     * is kept as a string and is not checked against the host here.
     */
    public String etsProxyHost = null;
    public String etsProxyPort = null;

    /**
     * Set through StringUtil.nvl with "N" as the fallback.
     */
    public String etsSerializePdfAppendYn = null;

    /**
     * "v1" is visible only before loading. A successful load always replaces it, because an absent
     * or empty ets.version throws.
     */
    public String etsVersion = "v1";

    /**
     * checkConfig never assigns this field, so loading a config file leaves it at this value.
     */
    public String pdfConvertSavePath = "/home/ets2/ets-hub-kit-server-tomcat/pdf/";

    /** 최대 파일 업로드 용량 */
    public static final int MAX_FILE_SIZE = 30 * 1024 * 1000;

    /** ETS Hub 공통 메뉴얼 서버 요청 시 요청 구분자 */
    public static final String ETS_CLIENT_REQUEST_SERVER = "toolkit";

    /** ContentType */
    public static final String CONTENT_TYPE = "text/xml; charset=UTF-8";

    /** 타임스탬프 구분값 */
    public static final String TIMESTAMP_KIND = "02";

    /** 연계서비스용 설정파일 기본경로 */
    public static final String CLIENT_CONF = "./";

    /** 연계서비스용 기본 설정파일명 */
    public static final String CLIENT_CONF_FILE = "ets-client-config.properties";

    /** ETS 연계서비스용 프로퍼티 인자값 */
    /** 발행신청번호채번 */
    public static final String ISSUE_REQ_NUMBER = "01";
    /** 관리번호 유효성검사 */
    public static final String INF_TOOL_MNG_NO_VERIFY = "02";
    /** 고객정보확인 */
    public static final String CUSTOMER_VERIFY = "03";
    /** 구매 비용 청구 요청 */
    public static final String STAMP_PRICE_REQ = "04";
    /** 구매비용확인 */
    public static final String STAMP_PRICE_VERIFICATION = "05";
    /** 인지발행 내역조회 */
    public static final String STAMP_ISSUE_BREAKDOWN = "09";
    /** 인지 검증 */
    public static final String STAMP_VERIFICATION = "10";
    /** 인지발행 발행현황정보조회 */
    public static final String ISSUE_STAT_CODE = "12";
    /** 인지발행 발행현황정보변경 */
    public static final String ISSUE_STAT_CHANGE_CODE = "13";
    /** 인지구매요청 */
    public static final String PURCHASE_REQUEST_CODE = "14";
    /** 결제정보확인 */
    public static final String IDENTIFY_CONFIRMATION_INQUIRY_CODE = "15";
    /** 인지발행 신규 */
    public static final String STAMP_SIGN_NEW = "16";
    /** 인지발행 추가 */
    public static final String STAMP_SIGN_ADD = "17";
    /** 인지발행 재발행 */
    public static final String STAMP_SIGN_REISSUE = "18";
    /** 인지발행 변경 */
    public static final String STAMP_SIGN_CHANGE = "19";
    /** 인지세 환급 */
    public static final String ISSUE_TAX_REFUND = "20";
    /** 가고지번호 > 계약번호 전환 */
    public static final String CHANGE_CONTRACT_NO = "21";
    /** 차량구매 완료확인(차량인지) */
    public static final String CAR_IDENTIFY_CONFIRMATION_INQUIRY_CODE = "22";
    /** 차량구매 완료확인(365일 자동차보험가입) */
    public static final String CAR365_IDENTIFY_CONFIRMATION_INQUIRY_CODE = "23";
    /** 차량공제구매 완료확인(365일 자동차보험가입) */
    public static final String CAR365_USE_ISSUE_CODE = "24";
    /** 인지발행 처리 중 오류발생 시 오류 핸들링 */
    public static final String STAMP_ERROR = "30";

    /** ETS 인지발행 로고 위치 구분 값 */
    /** 인지 우측 상단에 위치 */
    public static final String STAMP_ISSUE_LOCATION_UPPER_RIGHT = "UPPER_RIGHT";
    /** 인지 좌측 상단에 위치 */
    public static final String STAMP_ISSUE_LOCATION_UPPER_LEFT = "UPPER_LEFT";
    /** 인지 우측 하단에 위치 */
    public static final String STAMP_ISSUE_LOCATION_LOWER_RIGHT = "LOWER_RIGHT";
    /** 인지 좌측 하단에 위치 */
    public static final String STAMP_ISSUE_LOCATION_LOWER_LEFT = "LOWER_LEFT";

    /** ETS 기타 구분값 관련 */

    /** PDF 변환 서버 구분값 */
    /** 자체 PDF 변환 서버를 사용하는 경우 */
    public static final String PDF_SERVER_KIND_TELRENEX = "telrenex";
    /** UNIDOCS PDF 변환 서버를 사용하는 경우 */
    public static final String PDF_SERVER_KIND_UNIDOCS = "unidocs";

    /** PDF 변환 서버로 부터의 전송 방식 */
    /** 스트림(메모리상)으로 변환된 PDF 파일 가져올 경우 */
    public static final String PDF_CONVERT_TYPE_STREAM = "stream";
    /** 파일(서버 로컬 저장)로 변환된 PDF 파일 가져올 경우 */
    public static final String PDF_CONVERT_TYPE_FILE = "file";

    /** Message Type */
    public static final String MESSAGE_REQUEST = "1";
    /**
     * Message type codes are compared as strings, so "1" and "01" are different values.
     */
    public static final String MESSAGE_RESPONSE = "2";

    /** 발행 상태 */
    /** 지불요청 */
    public static final String ISSUE_STATE_PAYMENT_REQ = "29";
    /** 구매완료 */
    public static final String ISSUE_STATE_PURCHASE_COMPLETE = "30";
    /** 결제완료 */
    public static final String ISSUE_STATE_PAYMENT_COMPLETE = "31";
    /** 이전 발행 완료 */
    public static final String PRE_ISSUE_STATE_COMPLETE = "03";
    /** 발행완료 */
    public static final String ISSUE_STATE_COMPLETE = "32";
    /** 이전 폐기 */
    public static final String PRE_ISSUE_STATE_DISUSE = "18";
    /** 폐기 */
    public static final String ISSUE_STATE_DISUSE = "33";

    /** 발행 위치 */
    /** 웹 기반 발행 */
    public static final String ISSUE_LOCATION_CODE_WEB = "01";
    /** 허브 기반 발행 */
    public static final String ISSUE_LOCATION_CODE_TOOLKIT = "02";

    /** 고객 구분 */
    /** 비회원 */
    public static final String NO_MEMBER_DIVISION_CODE = "01";
    /** 회원 */
    public static final String MEMBER_DIVISION_CODE = "02";
    
    /** 발행 타입 */
    /** 신규발행 */
    public static final String ISSUE_TYPE_NEW = "01";
    /** 추가발행 */
    public static final String ISSUE_TYPE_ADD = "02";
    /** 재발행 */
    public static final String ISSUE_TYPE_RE = "03";
    /** 변경 */
    public static final String ISSUE_TYPE_CHANGE = "04";

    /** ETS 서버 연계 URL 관련 */
    /** 발행신청번호 채번 URL */
    public static final String ISSUE_REQ_NUMBER_URL = "/stampIssue/selectIssueReqNumber.ap";

    /** 관리번호 유효성 확인 URL */
    public static final String INF_TOOL_MNG_NO_VERIFY_URL = "/customer/infToolNoVerify.ap";

    /** 고객정보 확인 URL */
    public static final String CUSTOMER_VERIFY_URL = "/customer/customerVerify.ap";

    /** 구매비용 청구 요청 URL */
    public static final String STAMP_PRICE_REQ_URL = "/settlement/selectStampIssueAmount.ap";

    /** 구매 비용 확인 요청 */
    public static final String STAMP_PRICE_VERIFICATION_URL = "/settlement/stampIssueAmountVerify.ap";

    /** 인지발행 내역 URL */
    public static final String ISSUE_LIST_INQUIRY_URL = "/issueBreakDown/issueListInquiry.ap";

    /** 인지발행정보 조회 URL */
    public static final String ISSUE_STA_CODE_INQUIRY_URL = "/issueBreakDown/issueStaCodeInquiry.ap";

    /** 인지발행정보 조회 URL - List */
    public static final String ISSUE_STA_CODE_INQUIRY_LIST_URL = "/issueBreakDown/issueStaCodeInquiryList.ap";

    /** 인지발행요청정보 변경 */
    public static final String UPDATE_ISSUE_REQ_INFO = "/issueBreakDown/issueStaCodeUpdate.ap";

    /** 인지발행 신규 URL */
    public static final String STAMP_SIGN_NEW_URL = "/stampIssue/stampSignNew.ap";

    /** 인지발행 추가 URL */
    public static final String STAMP_SIGN_ADD_URL = "/stampIssue/stampSignAdd.ap";

    /** 인지발행 재발행 URL */
    public static final String STAMP_SIGN_REISSUE_URL = "/stampIssue/stampSignReissue.ap";

    /** 인지발행 변경 URL */
    public static final String STAMP_SIGN_CHANGE_URL = "/stampIssue/stampSignChange.ap";

    /** 인지발행번호 채번 URL */
    public static final String ISSUE_REQ_NUMBER_INGR_URL = "/stampIssue/selectIssueReqNo.ap";

    /** 결제정보확인 URL */
    public static final String IDENTIFY_CONFIRMATION_INQUIRY_URL = "/issueBreakDown/checkPaymentInfo.ap";

    /** 발행현황정보 조회 URL */
    public static final String ISSUE_STATE_INFO_INQUIRY_URL = "/issueBreakDown/searchIssueStaInfo.ap";

    /** 인지발행 서명 URL */
    public static final String STAMP_ISSUE_SIGN_URL = "/stampStick/issueStampProc.ap";

    /** 인지발행 변경 서명 URL */
    public static final String STAMP_ISSUE_SIGN_CHANGE_URL = "/stampStick/issueStampChangeProc.ap";

    /** 인지세 환급 URL */
    public static final String STAMP_ISSUE_TAX_REFUNDT_URL = "/issueBreakDown/refundPayment.ap";

    /** Pdf Form 인지발행 서명 URL */
    public static final String PDF_FORM_STAMP_ISSUE_SIGN_URL = "/stampStick/pdfIssueStampProc.do";

    /** Pdf Form 인지발행 변경 서명 URL */
    public static final String PDF_FORM_STAMP_ISSUE_CHANGE_URL = "/stampStick/pdfIssueStampChangeProc.do";

    /** 가고지번호 > 계약번호 전환 URL */
    public static final String CHANGE_CONTRACT_NO_URL = "/issueBreakDown/changeNoticeNoToContractNo.ap";

    /** 차량인지 발행 요청 URL */
    public static final String CAR_STAMP_ISSUE_SIGN_URL = "/stampStick/carIssueStampProc.ap";

    /** 차량구매 결제정보 확인(차량인지) */
    public static final String CAR_IDENTIFY_CONFIRMATION_INQUIRY_URL = "/issueBreakDown/checkSubPaymentInfo.ap";

    /** 차량공제구매 등록(365일 자동차보험가입) */
    public static final String CAR365_USE_ISSUE_PROC_URL = "/stampStick/registerSubPurchaseForCar365.ap";

    /** 차량구매 결제정보 확인(365일 자동차보험가입) */
    public static final String CAR365_IDENTIFY_CONFIRMATION_INQUIRY_URL = "/issueBreakDown/checkSubPurchaseInfo.ap";

    /** PDF 변환 서버 URL(STREAM) */
    public static final String PDF_CONVERT_STREAM_URL = "/convertPdf";

    /** PDF 변환 서버 URL(FILE) */
    public static final String PDF_CONVERT_FILE_URL = "/convertPdfPath";

    /** PDF 변환 로그 출력 URL */
    public static final String PDF_LOG_URL = "/getLog";

    /** ETS 기타 프로퍼티 값 및 상수 */
    /** 해시 알고리즘 관련 */
    public static final String HASH_ALGORITHM = "SHA256";

    /**
     * 인지발행 관련 전자서명용 사업자 인증서 키값을 저장한 시리얼라이즈 파일명 <br>
     * pdfPkcs7.ser(PDF 전자서명용 키파일), pkcs7.ser(그외 전자서명용 키파일)
     */
    public static final String PDF_PKCS7_SERIALIZE_FILE = "/pdfPkcs7.ser";
    /**
     * Both file names start with "/" so they can be appended directly to a directory path that has
     * no trailing separator.
     */
    public static final String PKCS7_SERIALIZE_FILE = "/pkcs7.ser";

    /** 임시파일명 관련 접두어 */
    public static final String TEMP_CONT_HASH = "/temp_cont_hash";
    /**
     * Prefixes start with "/" to be appended to a directory path, like the serialized key file
     * names above.
     */
    public static final String TEMP_AUTH_ATTR = "/temp_auth_attr";

    /** 타임스탬프를 위해 전자서명시 사용하는 unsignedAttribute 속성 OID */
    public static final String UNSIGNED_ATTR_OID = "1.2.410.200012.1.3.1.1";

    /** 로그 파일명 */
    public static final String LOG_FILE_NAME = "etsHubClient";

    /** 특정 디렉토리 Path지정시 사용 */
    /* Client Config File Path */
    public static String clientConfigFilePath = null;

    /**
     * 설정파일의 설정내용 확인(코드에서 사용하는 필수 설정값 미존재시 오류)
     */
    private void checkConfig(Properties prop) throws EtsConfigurationException {

        // 연계업체의 사업자번호(정산용)
        etsClientBusinessNo = prop.getProperty(INF_TOOL_BIZNO);
        // Fields are assigned one by one and an exception stops the method partway. If a later
        // required key is missing, fields assigned before it keep their new values and the rest
        // keep their old ones. Required keys are ets.infToolBizNo, hub.server.url,
        // ets.infToolMngNo, ets.version, stamp.issue.location, pdf.convert.server.kind.info,
        // pdf.convert.type, ets.pkcs7.timestamp.path and ets.pkcs7.stamp.font.path, each rejected
        // if absent or empty.
        if (StringUtil.isEmpty(etsClientBusinessNo)) {
            throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ ets.infToolBizNo ] 항목이 없습니다.");
        }

        // 에러로그 콘솔 출력 설정
        etsClientErrorLogConsole = prop.getProperty(ERROR_LOG_CONSOLE);

        // 로그레벨 설정
        etsClientLogLevel = prop.getProperty(LOG_LEVEL, "info");

        // 로그파일 저장 경로 설정
        etsClientLogPath = prop.getProperty(LOG_PATH);

        // ETS Hub 인지발행 서버 URL 설정
        etsHubServerUrl = prop.getProperty(HUB_SERVER_URL);
        // Required: the hub server URL has no default, and an absent or empty value throws.
        if (StringUtil.isEmpty(etsHubServerUrl)) {
            throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ hub.server.url ] 항목이 없습니다.");
        }

        // 연계업체가 ETS로 부터 부여받은 관리번호
        etsInfToolMngNo = prop.getProperty(INF_TOOL_MNG_NO);
        if (StringUtil.isEmpty(etsInfToolMngNo)) {
            throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ ets.infToolMngNo ] 항목이 없습니다.");
        }

        // ETS Hub 메뉴얼 서버 버전
        etsVersion = prop.getProperty(ETS_VERSION);
        if (StringUtil.isEmpty(etsVersion)) {
            throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ ets.version ]항목이 없습니다.");
        }

        // 서명된 pdf에 인지 이미지 삽입 위치
        stampIssueLocation = prop.getProperty(STAMP_ISSUE_LOCATION);
        if (StringUtil.isEmpty(stampIssueLocation)) {
            throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ stamp.issue.location ] 항목이 없습니다.");
        }

        // PDF 변환 서버 타입 (PDF_SERVER_KIND_TELRENEX, PDF_SERVER_KIND_UNIDOCS)
        pdfConvertServerKindInfo = prop.getProperty(PDF_CONVERT_SERVER_KIND_INFO);
        if (StringUtil.isEmpty(pdfConvertServerKindInfo)) {
            throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ pdf.convert.server.kind.info ] 항목이 없습니다.");
        }

        // PDF 변환 서버 전송 방식 (STREAM,FILE)
        pdfConvertType = prop.getProperty(PDF_CONVERT_TYPE);
        if (StringUtil.isEmpty(pdfConvertType)) {
            throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ pdf.convert.type ] 항목이 없습니다.");
        }

        // PDF 변환 서버 주소
        pdfServerUrl = prop.getProperty(PDF_SERVER_URL);

        // PKCS 서명시 타임스탬프 인증서 경로 확인
        etsPkcs7TimestampPath = prop.getProperty(ETS_PKCS7_TIMESTAMP_PATH);
        // Required even though timestamping may not be used on every request; an empty path stops
        // loading.
        if (StringUtil.isEmpty(etsPkcs7TimestampPath)) {
            throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ ets.pkcs7.timestamp.path ] 항목이 없습니다.");
        }

        // PKCS 서명시 폰트 경로 확인
        etsPkcs7StampFontPath = prop.getProperty("ets.pkcs7.stamp.font.path");
        // Key is a literal here rather than one of the private key constants.
        if (StringUtil.isEmpty(etsPkcs7StampFontPath)) {
            throw new EtsConfigurationException("연계서비스 환경설정 파일에 [ ets.pkcs7.stamp.font.path ] 항목이 없습니다.");
        }

        // Proxy 정보 설정
        etsProxyHost = prop.getProperty(ETS_PROXY_HOST);
        // Read independently of the host, so a port without a host, or the reverse, is accepted.
        etsProxyPort = prop.getProperty(ETS_PROXY_PORT);

        // PDF Form 관련 폰트 경로
        etsPdfFormFontPath = prop.getProperty("ets.pdf.form.font.path");

        // Binary 데이터 추가 Serialize 여부
        etsSerializePdfAppendYn = StringUtil.nvl(prop.getProperty(ETS_SERIALIZE_PDF_APPEND_YN), "N");
        
        // getProperty falls back to "Y" only when the key is missing. An empty value is kept as
        // empty, not "Y".
        etsHubToolkitUseYn = prop.getProperty("ets.hub.toolkit.use.yn", "Y");
        /** 통합결제 허브서버 QA 테스트 연동 설정 */
        etsQaTestHubServerUrl = prop.getProperty("ets.qa.test.hub.server.url", "https://qa-hub.edoc-revenuestamp.or.kr");
        // Null when absent, even if the QA test hub URL above has fallen back to its default.
        etsQaTestHubBizno = prop.getProperty("ets.qa.test.hub.bizno");
    }
}
