/*
 * Queries a remote PDF server for the processing history of an issue request within a date range.
 * It returns the raw response body as a string. The single method builds a POST from the
 * configured server URL, sends it and reads the reply line by line.
 */
package com.telrenex.ets.hub.pdfhandler.logs;

import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.exception.EtsConfigurationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PdfLogService {
	
	//etsConstants 클래스 로딩
	private EtsConstants etsConstants = null;

	public PdfLogService(EtsConstants etsConstants) {
		this.etsConstants = etsConstants;
	}
	
	/**
	 * PDF 데이터 처리이력 조회
	 * @param issueReqNo
	 * @param startDate
	 * @param endDate
	 */
	@SuppressWarnings("deprecation")
	public String selectPdfLog(String issueReqNo, String startDate, String endDate) throws IOException , EtsConfigurationException {
		String resResult = "";
		HttpPost post = null;
		List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

		DefaultHttpClient httpClient = new DefaultHttpClient();

		//타임아웃 설정
		HttpParams httpParams = httpClient.getParams();
		// A connection attempt is limited to 10 seconds and each wait for data to 30 seconds;
		// exceeding either ends the call with an IOException.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
    	
		//-- 조회 url 생성 (파라미터는 query string으로 전달)
		post = new HttpPost(etsConstants.pdfServerUrl + EtsConstants.PDF_LOG_URL
				+ "?issueReqNo=" + URLEncoder.encode(String.valueOf(issueReqNo), "UTF-8")
				+ "&startDate=" + URLEncoder.encode(String.valueOf(startDate), "UTF-8")
				+ "&endDate=" + URLEncoder.encode(String.valueOf(endDate), "UTF-8"));

		//-- 빈 form 파라미터 설정
		post.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));
		
		HttpResponse clientResponse = httpClient.execute(post);
		
		BufferedReader br = null;
		String line;

		StringBuffer resBody = new StringBuffer();

		// The body is decoded with the platform default charset. The HTTP status is not checked,
		// so an error body is returned the same way as a success body.
		br = new BufferedReader(new InputStreamReader(clientResponse.getEntity().getContent()));

		while ((line = br.readLine()) != null) {
			// Lines are rejoined with '\n', so CRLF endings become LF and a non-empty body always
			// ends with a newline.
			resBody.append(line).append('\n');
		}

		if (br != null) {
			br.close();
		}

		//-- 조회 최종 결과
		resResult = resBody.toString();
		
		return resResult;
	}

}
