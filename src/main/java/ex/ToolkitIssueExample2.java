package ex;

import com.telrenex.ets.hub.common.util.JsonUtil;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.exception.ValidationException;
import com.telrenex.ets.hub.inf.manager.EtsHubManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ProtocolException;

/**
 *
 * [ ToolkitIssueExample2.java ]
 *
 */
public class ToolkitIssueExample2 {

	public static void main(String[] args) {
		try {
			new ToolkitIssueExample2().toolkitIssueExample(args);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	/**
	 *
	 * @param args	인자값
	 * @throws Exception
	 */
	public void toolkitIssueExample(String [] args) throws Exception {

		// Needs at least 11 arguments; fewer throws ArrayIndexOutOfBoundsException before the
		// inner try, so only main prints it.
		String commonPath      = args[0];    // 경로
		String defaultFile     = args[1];    // 기본필드파일
		String resultFile      = args[2];    // 결과필드파일
		String subSerialNo     = args[3];    // 자회사일련번호
		String contractNo      = args[4];    // 계약번호
		String contractNoSeq   = args[5]; // 계약번호순번
		String subIssueAmount  = args[6];    // 총금액
		String contractTitle   = args[7];    // 제목
		String uniqueNo        = args[8]; // 고유번호  - A : 시작

		String purchaserName   = args[9]; //거래처
	    String contractDate    = args[10];   //계약작성일자

	    // Any failure from here on is printed and swallowed, so main never sees it.
	    try{

    	   //---------------------------------------------------------------
    	   // Manager 기본 Parameter Map 입력(일부)
    	   //---------------------------------------------------------------
    	   Map<String, String> paramMap = new HashMap<String, String>();

    	   // These values go into the PDF fields, not into the issue request.
    	   Map<String, String> dataMap = new HashMap<String, String>();

    	   //필수
    	   paramMap.put("contractNo", contractNo);						//계약번호(순번포함끝6자리)
    	   paramMap.put("contractNoSeq", contractNoSeq);				//계약번호순번

    	   //필수
    	   dataMap.put("uniqueNo", uniqueNo);					        //고유번호(A~Z,#)
    	   dataMap.put("serialNo", subSerialNo);                        //상위 계약회사일련번호
    	   dataMap.put("purchaserName", purchaserName);                 //거래처명
    	   dataMap.put("contractDate", contractDate);                   //계약작성일자

    	   // Must match the stampPdfPath built in ToolkitIssueFile, because the issue call uses
    	   // the PDF written there. commonPath is joined without a separator, so it must end with
    	   // one: "/data/" + "out.pdf" gives "/data/out.pdf".
    	   paramMap.put("stampPdfPath", commonPath + resultFile);		//결과필드계약서 PDF 전체경로포함

    	   paramMap.put("subSerialNo", subSerialNo);							// 자회사 일련번호
    	   paramMap.put("subIssueAmount", subIssueAmount);					// 총금액
    	   paramMap.put("contractTitle", contractTitle);						//제목


    	   System.out.println("::"+paramMap.toString());

    	   //-- PDF 결과필드 이미지파일 생성(Local 생성)
    	   ToolkitIssueFile(dataMap, args);

    	   //---------------------------------------------------------------
    	   // 전자계약 발행(전자계약등록 + PDF 결과필드계약서 업로드 + 전자계약 자회사등록) 호출하기
    	   //---------------------------------------------------------------

    	   // 1. Manager 객체 생성하기
    	   EtsHubManager etsHubManager = new EtsHubManager();

    	   // 2. Manager carStampIssueProc() 메소드 호출하기
    	   Map<String, String> resultMap = etsHubManager.carStampIssueProc(paramMap);

    	   //---------------------------------------------------------------
    	   // 결과값 보기
    	   //---------------------------------------------------------------
    	   System.out.println(":::"+paramMap);
    	   System.out.println("# resultMap : " + JsonUtil.toFormatJson(resultMap));

    	   //7. -- 전자계약 자회사 서비스 사용량 조회
           System.out.println("------------------------------발급내역조회---------------------------------");
           // This call removes keys from paramMap itself, so paramMap must not be reused
           // afterwards for the issue request.
           subIssueCfrmPayListExample(paramMap);

	    }catch(Exception ex)
	    {
	    	System.out.println(ex);
	    }
	}

	// PDF 결과필드 이미지파일 생성(Local 생성)
	public static void ToolkitIssueFile(Map<String, String> dataMap , String [] args) throws Exception  {

		String commonPath     = args[0];                    // 경로
	    String defaultFile     = args[1];                   // 기본필드파일
		String resultFile      = args[2];                   // 결과필드파일

	    //---------------------------------------------------------------
        // Manager 기본 Parameter Map 입력(일부)
        //---------------------------------------------------------------
        Map paramMap = new HashMap();

        //필수
        paramMap.put("formPdfPath", commonPath + defaultFile);         //기본필드계약서 PDF 신규 Local Path(파일명)
        // commonPath is joined directly to each file name, as in the issue parameters.
        paramMap.put("stampPdfPath", commonPath + resultFile);  //결과필드계약서 PDF 신규 Local Path(파일명)

        //필수
        paramMap.put("dataMap", dataMap);          //PDF 필드 입력 데이터

        //---------------------------------------------------------------
        // PDF재작성(이미지) 호출하기
        //---------------------------------------------------------------

        // 1. Manager 객체 생성하기
        EtsHubManager etsHubManager = new EtsHubManager();

        // 2. Manager setPdfFormDataOverwrite() 메소드 호출하기
        Map resultMap = etsHubManager.setPdfFormDataOverwrite(paramMap);

        //---------------------------------------------------------------
        // 결과값 보기
        //---------------------------------------------------------------
        System.out.println("# resultMap : " + JsonUtil.toFormatJson(resultMap));
	}

    /**
     * 7. 전자계약 자회사 서비스 사용량을 조회한다.
     * @param paramMap
     * @throws URISyntaxException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws ValidationException
     * @throws KeyStoreException
     * @throws KeyManagementException
     * @throws ProtocolException
     * @throws EtsConfigurationException
     */
    public static void subIssueCfrmPayListExample(Map<String, String> paramMap)
            throws URISyntaxException, NoSuchAlgorithmException, IOException,
            ValidationException, KeyStoreException, KeyManagementException,
            ProtocolException, EtsConfigurationException {


		// Removing a key that is absent does nothing, so keys never put in this map are harmless
		// here. Afterwards contractNo, contractNoSeq and subSerialNo remain for the query.
		paramMap.remove("uniqueNo");  //고유번호(A~Z,#)
		paramMap.remove("contractDate");  //계약작성일자
		paramMap.remove("subIssueAmount");  //총금액
		paramMap.remove("purchaserName");  //거래처명
		paramMap.remove("serialNo");  //상위 계약회사일련번호
		paramMap.remove("contractTitle");
		paramMap.remove("contractFilePath");
		paramMap.remove("stampPdfPath");  //결과필드계약서 PDF 신규 Local Path(파일명)

		paramMap.remove("infToolMngNo");  //API관리번호 : 응답값 항목 저장용
		paramMap.remove("infToolBizNo");  //API업무번호 : 응답값 항목 저장용

		System.out.println("::::"+paramMap.toString());

		int sum = 0;
		int listNum = 0;
		// 1. Manager 객체 생성하기
		EtsHubManager etsHubManager = new EtsHubManager();

		// 2. Manager getSubIssueCfrmPayList() 메소드 호출하기
		Map<String, String> resultMap = etsHubManager.getSubIssueCfrmPayList(paramMap);

		// Stays empty when the list has no rows; otherwise it ends up holding the last row's
		// value.
		String issueReqNo = "";
		String taxAmount = resultMap.get("taxamount");
		System.out.println("::::::"+paramMap);
		System.out.println(":::::::"+resultMap.toString());
		//7_2. 조회된 값 보기

		// response 값중에 json resultlist값을 추출하여 배열list로 반환후 보여줍니다.
		ArrayList resultList = JsonUtil.toObject(resultMap.get("subPaymentResultList"), ArrayList.class);
		// json resultlist값에 배열에서 각 row별 값정보를 key, value 형태로 보여줍니다.
		for(int i = 0 ; i < resultList.size() ; i++ ){
		    Map map = (Map) resultList.get(i);
		    issueReqNo = (String) map.get("issueReqNo");
		    // Each subIssueAmount must be a numeric string; null or other text throws
		    // NumberFormatException. The int sum wraps past 2147483647. For example, rows "1000"
		    // and "2500" give 3500.
		    sum = sum + Integer.parseInt((String) map.get("subIssueAmount"));
		    // listNum always equals i, so rows are labelled from 0.
		    System.out.println("subSerialNo"+listNum+" : "+(String) map.get("subSerialNo"));
		    System.out.println("subIssueAmount"+listNum+" : "+(String) map.get("subIssueAmount"));
		    System.out.println("regDttm"+listNum+" : "+(String) map.get("regDttm"));
		    System.out.println("subIssueCount"+listNum+" : "+(String) map.get("subIssueCount"));
		    System.out.println("---------------------------------------------------------------");
		    listNum++;
		}

		System.out.println("---------------------------------------------------------------");
		System.out.println("issueReqNo : "+ issueReqNo);
		System.out.println("taxAmount : "+ taxAmount);
		System.out.println("currentTotalAmount : "+ sum);
		// Counts rows, not the subIssueCount values inside them.
		System.out.println("currentTotalCount : "+ resultList.size());

    }
}
