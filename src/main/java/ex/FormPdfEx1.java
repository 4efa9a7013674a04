/*
 * Reads command-line arguments as name/value pairs, turns them into a form-data map plus form and
 * output PDF paths, and has EtsHubManager write the data into the PDF before printing the result
 * as JSON.
 */
package ex;

import com.telrenex.ets.hub.common.util.JsonUtil;
import com.telrenex.ets.hub.inf.manager.EtsHubManager;

import java.util.HashMap;
import java.util.Map;

public class FormPdfEx1 {


	public static void main(String[] args) {
		try {
			FormPdfEx1 extest = new FormPdfEx1();
			extest.ToolkitIssueFile(args);
		}catch(Exception e) {
			System.out.println(e);
		}
	}

	public void ToolkitIssueFile(String[] args) throws Exception {

		String commonPath = "";




		Map paramMap = new HashMap();

		Map dataMap = new HashMap();


		// Pairs are read in order, so commonPath must come before formPdf or stampPdf: "commonPath
		// dir/ formPdf a.pdf" gives formPdfPath "dir/a.pdf". Every pair, commonPath included, also
		// lands in dataMap. An odd argument count throws at args[i+1] outside the inner try and
		// reaches main.
		for (int i = 0; i < args.length; i += 2) {

			dataMap.put(args[i], args[i+1]);

			try {

				if("commonPath".equals(args[i])){
					commonPath =  args[i+1];
				}

				if("formPdf".equals(args[i])){
					paramMap.put("formPdfPath", commonPath + args[i+1]);
				}else if("stampPdf".equals(args[i])){
					paramMap.put("stampPdfPath", commonPath + args[i+1]);
				}

			} catch (Exception e) {
				System.out.println(e);
			}
		}





		paramMap.put("dataMap", dataMap);


		EtsHubManager etsHubManager = new EtsHubManager();


		Map resultMap = etsHubManager.setPdfFormDataOverwrite(paramMap);




		System.out.println("# resultMap : " + JsonUtil.toFormatJson(resultMap));

		return;

	}

}
