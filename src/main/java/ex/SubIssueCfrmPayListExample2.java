/*
 * Command-line example that queries the subcontract issue records of one contract through
 * EtsHubManager.getSubIssueCfrmPayList and prints each record, then a request number, a tax
 * amount, a total amount and a record count. main prints any declared checked exception. The
 * subPaymentResultList entry of the returned map holds JSON text, decoded into a list of maps for
 * the loop.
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

public class SubIssueCfrmPayListExample2 {

	public static void main(String[] args) {
		try {
			SubIssueCfrmPayListExample2 extest = new SubIssueCfrmPayListExample2();
			extest.getSubIssueCfrmPayListExample(args);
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

	public void getSubIssueCfrmPayListExample(String[] args)  throws URISyntaxException, NoSuchAlgorithmException, IOException,
			ValidationException, KeyStoreException, KeyManagementException, ProtocolException, EtsConfigurationException {


		// Expects contract number, sequence and sub serial number as args[0] to args[2]; with
		// fewer, ArrayIndexOutOfBoundsException is thrown and main does not catch it.
		String contractNo = args[0];
		String contractNoSeq = args[1];
		String subSerialNo = args[2];

		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("contractNoSeq", contractNoSeq);
		paramMap.put("contractNo", contractNo);
		paramMap.put("subSerialNo", subSerialNo);

		int sum = 0;
		int listNum = 0;

		EtsHubManager etsHubManager = new EtsHubManager();


		// EtsHubManager 를 통하여 하도급 정보를 조회함
		Map<String, String> resultMap = etsHubManager.getSubIssueCfrmPayList(paramMap);



		// The top-level issueReqNo is only a starting value: each row overwrites it, so it
		// survives only when the list is empty.
		String issueReqNo = resultMap.get("issueReqNo");
		// The key is read in lower case as "taxamount".
		String taxAmount = resultMap.get("taxamount");



		ArrayList resultList = JsonUtil.toObject(resultMap.get("subPaymentResultList"), ArrayList.class);


		for(int i = 0; i < resultList.size(); i++) {
			Map map = (Map) resultList.get(i);
			// After the loop this holds the last row's issueReqNo.
			issueReqNo = (String) map.get("issueReqNo");
			// Amounts are summed as int, so each subIssueAmount has to parse as an int; rows "300"
			// and "200" give currentTotalAmount 500.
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
		// The count comes from resultList.size(), which equals listNum after the loop.
		System.out.println("currentTotalAmount" + " : " + sum); //누적금액
		System.out.println("currentTotalCount"+ " : " + resultList.size()); //누적횟수

	}

}
