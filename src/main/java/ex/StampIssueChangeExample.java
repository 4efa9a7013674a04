/*
 * Sends a fixed set of contract details and two PDF paths to EtsHubManager.stampIssueChange and
 * prints the returned map. stampIssueChangeTest does not read args. The manager is built with
 * explicit client-configuration and tinylog file paths. Any exception from building it or from the
 * call is printed and ends the method.
 */
package ex;

import com.telrenex.ets.hub.inf.manager.EtsHubManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 인지정보변경  예제
 *
 */
public class StampIssueChangeExample {
	public static void main(String[] args) {
		StampIssueChangeExample extest = new StampIssueChangeExample();
		extest.stampIssueChangeTest(args);
	}

	public void stampIssueChangeTest(String[] args) {
		Map<String, String> resultMap=null;
  		String contractTitle = "테스트";
		String contractNo ="2024012513-1705033493513";
		String contractType = "030";
		String contractDate ="2023-07-21";
  		// Amount and date are plain strings, since paramMap holds only String values.
  		String contractAmount = "10550000";
		// The same file path is used for both contractFilePath and stampPdfPath.
		String contractFilePath = "C:\\Users\\user01\\Desktop\\test-pdf-kit\\pdf\\원본.pdf";
		String stampPdfPath = "C:\\Users\\user01\\Desktop\\test-pdf-kit\\pdf\\원본.pdf";
		
		
		
		String propertiesPath = "C:\\ets\\ets-hub-kit\\src\\main\\resources\\ets-client-config.properties";
		String tinylogPath = "C:\\ets\\ets-hub-kit\\src\\main\\resources\\tinylog.properties";
		 

		// Building the manager inside the try means a configuration failure is printed like a
		// request failure.
		try {
			Map<String, String> paramMap = new HashMap<String, String>();

			 paramMap.put("contractTitle",contractTitle);
			 paramMap.put("contractNo",contractNo);
			 paramMap.put("contractType", contractType);
			 paramMap.put("contractDate",contractDate);
			 paramMap.put("contractAmount",contractAmount);
			 paramMap.put("contractFilePath", contractFilePath);
			 paramMap.put("stampPdfPath", stampPdfPath);

			// 설정 파일과 로그 설정 파일 경로를 지정하여 생성
			EtsHubManager etsHubManager = new EtsHubManager(propertiesPath, tinylogPath);
			resultMap = etsHubManager.stampIssueChange(paramMap);

			System.out.println("# resultMap : " + resultMap);

			return;
		} catch (Exception e) {
			System.out.println(e);
		}
	}

}
