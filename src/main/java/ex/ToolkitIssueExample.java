/*
 * Runs a three-step flow driven by eleven positional arguments. It fills a PDF form and writes the
 * result file, issues a subcontract stamp for that file through carStampIssueProc, then lists the
 * contract's subcontract issue records. toolkitIssueExample drives the steps in that order, and
 * each step builds its own EtsHubManager from the same args array. ToolkitIssueFile and
 * subIssueCfrmPayListExample pick their fields by index. main prints any exception.
 */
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

public class ToolkitIssueExample {



	public static void main(String[] args) {
		try {
			ToolkitIssueExample extest = new ToolkitIssueExample();
			extest.toolkitIssueExample(args);
		}catch(Exception e) {
			System.out.println(e);
		}
	}




	public void toolkitIssueExample(String[] args) throws Exception  {

		// Argument layout: 0 base directory, 1 form PDF name, 2 output PDF name, 3 sub serial
		// number, 4 contract number, 5 sequence, 6 issue amount, 7 contract title, 8 unique
		// number, 9 purchaser name, 10 contract date. Fewer than eleven arguments throws before
		// the try, and main catches it.
		String commonPath = args[0];
		String defaultFile = args[1];
		String resultFile = args[2];
		String subSerialNo = args[3];

		String contractNo =  args[4];
		String contractNoSeq = args[5];
		String subIssueAmount = args[6];

		String contractTitle = args[7];
		String uniqueNo = args[8];
		String purchaserName = args[9];
		String contractDate = args[10];


		// An exception from any step is printed here and skips the steps after it, so a failed
		// form fill means no issue and no query.
		try {

			// PDF 양식에 데이터를 기록함
			ToolkitIssueFile(args);






			Map<String, String> paramMap = new HashMap<String, String>();


			paramMap.put("contractNo", contractNo); // 계약번호
			paramMap.put("contractNoSeq", contractNoSeq); // 하도급차수
			// The issue call gets the path of the PDF that ToolkitIssueFile wrote, commonPath plus
			// args[2], so the form is filled first.
			paramMap.put("stampPdfPath", commonPath + resultFile); // 계약서 파일 경로

			paramMap.put("subSerialNo", subSerialNo); // 하도급일련번호
			paramMap.put("subIssueAmount", subIssueAmount); // 하도급 발급금액

			paramMap.put("contractTitle", contractTitle); // 계약명

			EtsHubManager etsHubManager = new EtsHubManager();

			// 하도급 인지첨부 발급
			Map<String, String> resultMap = etsHubManager.carStampIssueProc(paramMap);

			System.out.println("# resultMap : " + JsonUtil.toFormatJson(resultMap));

			System.out.println("------------------------------발급내역조회---------------------------------");
			// The query reuses args, so it reads the same contract number and sequence that were
			// just sent for issuing.
			subIssueCfrmPayListExample(args);

		}catch(Exception e) {
			System.out.println(e);
		}
	}







	/**
	 * Copies four arguments into dataMap and asks EtsHubManager.setPdfFormDataOverwrite to write
	 * them from the form at commonPath plus args[1] into commonPath plus args[2].
	 */
	public   void ToolkitIssueFile(String[] args) throws Exception {

		String commonPath = args[0];
		String defaultFile = args[1];
		String resultFile = args[2];
		String subSerialNo = args[3];

		String uniqueNo = args[8];
		String purchaserName = args[9];
		String contractDate = args[10];



		Map paramMap = new HashMap();

		Map dataMap = new HashMap();
		dataMap.put("uniqueNo", uniqueNo); //고유번호
		// The sub serial number goes into the form under the key "serialNo".
		dataMap.put("serialNo", subSerialNo); //하도급일련번호
		dataMap.put("purchaserName", purchaserName); //수요기관명
		dataMap.put("contractDate", contractDate); //작성일자

		// Paths are plain concatenation, so args[0] needs its own trailing separator: "dir/" plus
		// "form.pdf" gives "dir/form.pdf".
		paramMap.put("formPdfPath", commonPath + defaultFile);
		paramMap.put("stampPdfPath", commonPath + resultFile);
		paramMap.put("dataMap", dataMap);


		EtsHubManager etsHubManager = new EtsHubManager();


		Map resultMap = etsHubManager.setPdfFormDataOverwrite(paramMap);

		System.out.println("# resultMap : " + JsonUtil.toFormatJson(resultMap));

	}



	public    void subIssueCfrmPayListExample(String[] args)  throws URISyntaxException, NoSuchAlgorithmException, IOException,
			ValidationException, KeyStoreException, KeyManagementException, ProtocolException, EtsConfigurationException {


		// An empty sub serial number is sent instead of args[3], so the query is not narrowed to
		// one serial.
		String subSerialNo = "";
		String contractNo =  args[4];
		String contractNoSeq = args[5];

		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("contractNoSeq", contractNoSeq);
		paramMap.put("contractNo", contractNo);
		paramMap.put("subSerialNo", subSerialNo);

		int sum = 0;
		int listNum = 0;

		EtsHubManager etsHubManager = new EtsHubManager();


		// EtsHubManager 를 통하여 하도급 정보를 조회함
		Map<String, String> resultMap = etsHubManager.getSubIssueCfrmPayList(paramMap);



		// Stays "" if the list is empty; otherwise it ends as the last row's issueReqNo.
		String issueReqNo = "";
		String taxAmount = resultMap.get("taxamount");



		ArrayList resultList = JsonUtil.toObject(resultMap.get("subPaymentResultList"), ArrayList.class);


		for(int i = 0; i < resultList.size(); i++) {
			Map map = (Map) resultList.get(i);
			issueReqNo = (String) map.get("issueReqNo");
			// Summed as int, so subIssueAmount has to be numeric; rows "400" and "100" print
			// currentTotalAmount 500 and currentTotalCount 2.
			sum += Integer.parseInt((String) map.get("subIssueAmount"));
			System.out.println("subSerialNo" + listNum + " : " + (String) map.get("subSerialNo"));
			System.out.println("subIssueAmount" + listNum + " : " + (String) map.get("subIssueAmount"));
			System.out.println("regDttm" + listNum + " : " + (String) map.get("regDttm"));
			System.out.println("subIssueCount" + listNum + " : " + (String) map.get("subIssueCount"));

			System.out.println("---------------------------------------------------------------");

			listNum++;

			System.out.println(map.toString());
		}

		System.out.println("---------------------------------------------------------------");
		System.out.println("issueReqNo" + " : " + issueReqNo);
		System.out.println("taxAmount" + " : " + taxAmount);
		System.out.println("currentTotalAmount" + " : " + sum); //누적금액
		System.out.println("currentTotalCount"+ " : " + resultList.size()); //누적횟수



	}






}
