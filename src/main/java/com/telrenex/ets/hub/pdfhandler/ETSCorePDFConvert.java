/*
 * Uploads a local file to a conversion server over HTTP POST and saves the server's response body
 * to a local path. Callers set the public fields and then call convert. It builds the request URL
 * from those fields, streams the file at filePath as the request body, checks the resultCode
 * response header and writes the returned content to fileSavePath.
 */
package com.telrenex.ets.hub.pdfhandler;

import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.FileUtil;
import com.telrenex.ets.hub.common.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.pmw.tinylog.Logger;

/**
 * <p>
 * 문서 변환 HttpClient
 * </p>
 *
 */
public class ETSCorePDFConvert {
	/**
	 * Base URL of the conversion endpoint; a query string beginning with ? is appended to it
	 * directly.
	 */
	public String serverUrl;
	public String issueReqNo;
	public String fileName;
	public String fileExt;
	/**
	 * Local file sent as the request body. Outside stream mode it is also URL-encoded into the
	 * query string.
	 */
	public String filePath;
	/**
	 * Local file that receives the response body. Outside stream mode it is also URL-encoded into
	 * the query string.
	 */
	public String fileSavePath;
	/**
	 * Selects the URL form. A value equal to PDF_CONVERT_TYPE_STREAM leaves both paths out of the
	 * query string; any other value puts them in.
	 */
	public String pdfConvertType;

	public ETSCorePDFConvert() {}

	/**
	 * 문서 변환
	 * @throws IOException
	 */
	public void convert() throws IOException {		
		Logger.info("---------- 문서 변환 ----------");
		Logger.info("serverUrl : " + serverUrl
				+ " issueReqNo : " + issueReqNo
				+ " fileName : " + fileName
				+ " fileExt : " + fileExt
				+ " filePath : " + filePath
				+ " fileSavePath : " + fileSavePath);
		
		CloseableHttpClient httpclient = null;
		HttpPost httppost = null;
		FileInputStream fis = null;
		
		try {
			/** TCP 소켓 타임아웃  */
			RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(5000)
					.setConnectionRequestTimeout(5000).setSocketTimeout(7000).build();
			
			httpclient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
			
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			
			urlParameters.add(new BasicNameValuePair("issueReqNo", issueReqNo));
			urlParameters.add(new BasicNameValuePair("fileName", fileName));
			urlParameters.add(new BasicNameValuePair("fileExt", fileExt));
			urlParameters.add(new BasicNameValuePair("filePath", URLEncoder.encode(filePath, "UTF-8")));
			urlParameters.add(new BasicNameValuePair("fileSavePath", URLEncoder.encode(fileSavePath, "UTF-8")));
			
			String endFilePath = URLEncoder.encode(filePath, "UTF-8");
			String endFileSavePath = URLEncoder.encode(fileSavePath, "UTF-8");
			
			if(StringUtil.equals(pdfConvertType, EtsConstants.PDF_CONVERT_TYPE_STREAM)) {
				// Stream mode sends only the identifiers and the file name in the query, so the
				// server receives the content solely through the request body.
				httppost =new HttpPost(serverUrl + "?issueReqNo=" + issueReqNo
						+ "&fileName=" + URLEncoder.encode(fileName, "UTF-8")
						+ "&fileExt=" + fileExt);
			} else {
				httppost =new HttpPost(serverUrl + "?issueReqNo=" + issueReqNo
						+ "&fileName=" + URLEncoder.encode(fileName, "UTF-8")
						+ "&fileExt=" + fileExt
						+ "&filePath=" + endFilePath
						+ "&fileSavePath=" + endFileSavePath);
			}
			
			File file  = new File(filePath);		
			
			fis = new FileInputStream(file);
			// The declared body length is the file's size when it is opened here.
			HttpEntity reqEntity = new InputStreamEntity(fis, file.length());
			
			httppost.setEntity(reqEntity);			
			
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity resEntity = response.getEntity();
			
			if (resEntity != null) {
				
				// A resultCode header other than 200 aborts with an IOException that carries the
				// resultDesc value, but only when a resultDesc header is also present. Without
				// one, the loop ends and the body is still saved.
				for (Header head : response.getHeaders("resultCode")) {
					if("resultCode".equalsIgnoreCase(head.getName()) && !StringUtil.equals(head.getValue(), "200")) {
						for (Header headDesc : response.getHeaders("resultDesc")) {
							if("resultDesc".equalsIgnoreCase(headDesc.getName())) {
								throw new IOException("PDF 변환 실패 " + head.getValue() + " : " + headDesc.getValue());
							}
						}						
					}
				}
				
				// The file is written only for a positive declared length. A zero or unknown
				// (negative) length leaves fileSavePath untouched.
				if(resEntity.getContentLength() > 0) {
					BufferedInputStream bis = null;
					BufferedOutputStream bos = null;
					
					try {
						bis = new BufferedInputStream(resEntity.getContent());
						// Any existing file at fileSavePath is overwritten.
						bos = new BufferedOutputStream(new FileOutputStream(new File(fileSavePath)));
		
						int inByte;
		        		while((inByte = bis.read()) != -1){
		        			bos.write(inByte);
		        		}
		        		bos.flush();
					} finally {
						FileUtil.closeQuietly(bis);
						FileUtil.closeQuietly(bos);
					}
				}
			}
			
			// Drains any remaining response content so the connection is released before the
			// client is closed.
			EntityUtils.consume(resEntity);
		} finally {
			// Runs whether the request succeeds, fails or the result check throws, so the upload
			// stream and the client are always released.
			FileUtil.closeQuietly(fis);
			FileUtil.closeQuietly(httpclient);
		}
	}
}
