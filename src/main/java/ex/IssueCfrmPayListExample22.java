/*
 * Looks up payment records for a fixed contract and prints each record with a running count and an
 * amount total. Unlike an argument-driven run it ignores args: the contract number and sequence
 * are literals. EtsHubManager is built from explicit client-configuration and tinylog file paths.
 * main prints any declared checked exception. The resultList entry of the returned map holds JSON
 * text that is decoded into a list of maps for the loop.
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

/**
 * 선급금정보 조회 예제
 *
 */
public class IssueCfrmPayListExample22 {

	public static void main(String[] args) {
		try {
			IssueCfrmPayListExample22 extest = new IssueCfrmPayListExample22();
			extest.getIssueCfrmPayList(args);
		} catch (KeyManagementException e) {
			System.out.println(e);
		} catch (NoSuchAlgorithmException e) {
			System.out.println(e);
		} catch (KeyStoreException e) {
			System.out.println(e);
		} catch (ProtocolException e) {
			System.out.println(e);
		} catch (URISyntaxException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		} catch (ValidationException e) {
			System.out.println(e);
		} catch (EtsConfigurationException e) {
			System.out.println(e);
		}
	}


	public void getIssueCfrmPayList(String[] args)   throws URISyntaxException, NoSuchAlgorithmException, IOException,
	ValidationException, KeyStoreException, KeyManagementException, ProtocolException, EtsConfigurationException {


		Map<String, String> paramMap = new HashMap<String, String>();
		// args is not read; contractNoSeq is sent as the literal "all".
		String contractNo =  "202362594-1690268319094";
		String contractNoSeq = "all";

		paramMap.put("contractNo", contractNo);
		paramMap.put("contractNoSeq", contractNoSeq);

		long sum = 0;
		int listNum = 0;





		// Absolute Windows paths passed to the two-argument EtsHubManager constructor for client
		// settings and log settings.
		String propertiesPath = "C:\\ets\\ets-hub-kit\\src\\main\\resources\\ets-client-config.properties";
		String tinylogPath = "C:\\ets\\ets-hub-kit\\src\\main\\resources\\tinylog.properties";



		// 설정 파일과 로그 설정 파일 경로를 지정하여 생성
		EtsHubManager etsHubManager = new EtsHubManager(propertiesPath, tinylogPath);

		// 선급금 정보를 조회함
		Map<String, String> resultMap = etsHubManager.getIssueCfrmPayList(paramMap);


		// The decoded elements are treated as Maps of String values below.
		ArrayList resultList = JsonUtil.toObject(resultMap.get("resultList"), ArrayList.class);


		for(int i = 0; i < resultList.size(); i++) {
			Map map = (Map) resultList.get(i);
			// Summed as long, so each paymentAmount has to parse as a number; rows "700" and "300"
			// give AMOUNT_SUM 1000 and PAYMENT_LIST_CNT 2. A non-numeric amount throws
			// NumberFormatException, which none of main's catch clauses handles.
			sum += Long.parseLong((String) map.get("paymentAmount"));
			System.out.println("PAYMENT_DIVISION_NAME" + listNum + " : " + (String) map.get("paymentDivisionName"));
			System.out.println("PAYMENT_DTTM" + listNum + " : " + (String) map.get("paymentDttm"));
			System.out.println("PAYMENT_AMOUNT" + listNum + " : " + (String) map.get("paymentAmount"));
			System.out.println("ISSUE_REQ_NO" + listNum + " : " + (String) map.get("issueReqNo"));
			System.out.println("PAYMENT_ORGAN_NAME" + listNum + " : " + (String) map.get("paymentOrganName"));
			System.out.println("UNIQUE_ID" + listNum + " : " + (String) map.get("uniqueId"));


			// The record is printed once with its index tag and once more plain.
			System.out.println("# [ " + listNum + " ] " + map);
			listNum++;

			System.out.println(map.toString());

		}

		// listNum equals the number of rows, and both totals stay 0 when the list is empty.
		System.out.println("PAYMENT_LIST_CNT : " + Integer.toString(listNum));
		System.out.println("AMOUNT_SUM : " + Long.toString(sum));

	}


}
