/*
 * Builds a multipart POST of text fields and files, sends it to one URL, and on a 200 reply keeps
 * the result headers and saves any attached file to disk. Callers construct it with the URL and
 * configuration, chain addParam calls that add parts to one shared builder, then call submit;
 * afterwards the getters return the result code, message, request numbers and saved file path.
 * submit builds a client per call with a TLSv1.2 socket factory, an optional proxy and the handler
 * from getRetryHandler, and resolveInside keeps the download inside the per-contract response
 * folder. Checked failures other than IOException or ProtocolException are logged and rethrown
 * wrapped in IOException.
 */
package com.telrenex.ets.hub.common.util;

import com.google.common.base.Throwables;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.exception.EtsConfigurationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.pmw.tinylog.Logger;

public class HttpFileClientUtil {
	/**
	 * Encoding used by the addParam overloads that take no encoding argument.
	 */
	private final static String DEFAULT_ENCODING = "UTF-8";
	private String url; 
	/**
	 * Collects every part added by addParam; submit builds the request entity from it.
	 */
	private MultipartEntityBuilder params;
	private String downFilePath; 
	/**
	 * Result fields are set only from headers of a 200 reply, so each stays null when its header
	 * is absent and keeps an earlier value if the instance is submitted again.
	 */
	private String issueReqNo;
	private String orgIssueReqNo;
	private String resCd;
	private String resMsg;
	
	/**
	 * etsConstants supplies the proxy settings, business number and download root that submit
	 * reads, so it must be non-null before submit.
	 */
	public HttpFileClientUtil(String url, EtsConstants etsConstants) {
		this.url = url;
		this.etsConstants = etsConstants;
		this.params = MultipartEntityBuilder.create();
	}
	
	public HttpFileClientUtil addParam(Map<String, Object> param) throws UnsupportedEncodingException, FileNotFoundException {
		return this.addParam(param, DEFAULT_ENCODING);
	}
	
	/**
	 * Each value is routed by its runtime type: a File becomes a file part, and anything else is
	 * cast to String, so a value of another type throws ClassCastException and a null value takes
	 * the String branch.
	 */
	public HttpFileClientUtil addParam(Map<String, Object> param, String encoding) throws UnsupportedEncodingException, FileNotFoundException{
		for(Map.Entry<String, Object> e : param.entrySet()){
			if(e.getValue() instanceof File){ 
				this.addParam(e.getKey(), (File)e.getValue(), encoding);
			} else {
				this.addParam(e.getKey(), (String)e.getValue(), encoding);
			}
		}
		return this; 
	}
	
	public HttpFileClientUtil addParam(String name, String value) {
		return this.addParam(name, value, DEFAULT_ENCODING);
	}
	
	public HttpFileClientUtil addParam(String name, String value, String encoding) {
		// Text parts are sent as text/plain in the given charset.
		params.addPart(name, new StringBody(value, ContentType.create("text/plain", encoding)));
		return this;
	}
	
	public HttpFileClientUtil addParam(String name, File file) throws UnsupportedEncodingException, FileNotFoundException {
		return this.addParam(name, file, DEFAULT_ENCODING);
	}
	
	public HttpFileClientUtil addParam(String name, File file, String encoding) throws UnsupportedEncodingException, FileNotFoundException{
		// A missing file throws before any part is added; the file name is URL-encoded in the
		// given encoding, so "a b.pdf" is sent as "a+b.pdf".
		if(file.exists()) {
			params.addPart(name, new FileBody(file, ContentType.create("application/octet-stream"), URLEncoder.encode(file.getName(), encoding)));
		}else { throw new FileNotFoundException(file.getName() + " : file not found"); }
		return this;
	}
	
	private EtsConstants etsConstants = null;

	public void submit(String contractNo) throws IOException, EtsConfigurationException, ProtocolException{
		// Assigned up front so the finally blocks have a client to close even if setup fails
		// before the configured client replaces it.
		CloseableHttpClient httpClient = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			String proxyHostConfig = etsConstants.etsProxyHost; 
			String proxyPortConfig = etsConstants.etsProxyPort; 
			HttpPost post = new HttpPost(this.url);
			post.setEntity(params.build());

			// 180 seconds times 1000 gives 180000 ms, used for the socket read, the connect and
			// the wait for a pooled connection.
			int TIMEOUT_VALUE = 180; 
	        RequestConfig requestConfig = RequestConfig.custom()
	                .setSocketTimeout(TIMEOUT_VALUE * 1000 )
	                .setConnectTimeout(TIMEOUT_VALUE * 1000 )
	                .setConnectionRequestTimeout(TIMEOUT_VALUE * 1000 )
	                .build();
	        post.setConfig(requestConfig);

			try {
				// 특정 사업자의 경우 Sun 보안 프로바이더를 3번째 순위로 재등록 (JVM 에 한 번만)
				if(("1208200052").equals(etsConstants.etsClientBusinessNo) && HttpClientUtil.sunProvidersReordered.compareAndSet(false, true)){
					// The shared flag in HttpClientUtil lets only the first caller in the JVM do
					// this; since each provider is inserted at position 3, the last one inserted
					// goes first, giving SunRsaSign at 3, SunJSSE at 4 and SunJCE at 5.
					Security.removeProvider("SunJSSE");
					Security.removeProvider("SunRsaSign");
					Security.removeProvider("SunJCE");
					String sunJsseProviderName = "com.sun.net.ssl.internal.ssl.Provider";
					String sunRsaSignProviderName = "sun.security.rsa.SunRsaSign";
					String sunJceProviderName = "com.sun.crypto.provider.SunJCE";
					Provider sunJsseProvider = (Provider)Class.forName(sunJsseProviderName).newInstance();
					Provider sunRsaSignProvider = (Provider)Class.forName(sunRsaSignProviderName).newInstance();
					Provider sunJceProvider = (Provider)Class.forName(sunJceProviderName).newInstance();
					Security.insertProviderAt(sunJceProvider, 3);
					Security.insertProviderAt(sunJsseProvider, 3);
					Security.insertProviderAt(sunRsaSignProvider, 3);
				}
				SSLContext sslcontext = SSLContexts.custom().useSSL().build();
				// Only TLSv1.2 is enabled on sockets from this factory, whatever protocol the
				// context was built with.
				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
						sslcontext, 
						new String[] { "TLSv1.2" }, // 사용할 프로토콜
						null, 
						SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				// Plain http and https each get their own socket factory; the pool is built on
				// this registry.
				Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", new PlainConnectionSocketFactory())
						.register("https", sslsf).build();

				//connection manager 생성
				PoolingHttpClientConnectionManager cm 
						= new PoolingHttpClientConnectionManager(registry);
				// Increase max total connection to 2000
				cm.setMaxTotal(2000);

				//proxy 설정이 있는 경우 프록시를 지정
				if (proxyHostConfig != null && !"".equals(proxyHostConfig) && 
					proxyPortConfig != null && !"".equals(proxyPortConfig)) {
					// These are JVM-wide system properties, so the change outlives this call and
					// is seen by all code in the process.
					Properties systemSettings = System.getProperties();
					systemSettings.put("java.net.useSystemProxies", "true");
					systemSettings.put("proxySet", "true");
					System.setProperties(systemSettings);
					
					// A non-numeric port makes Integer.parseInt throw NumberFormatException, which
					// is unchecked and so passes through the catch unwrapped.
					httpClient = HttpClients
							.custom()
							.setProxy(new HttpHost(proxyHostConfig, Integer.parseInt(proxyPortConfig)))
							.setSSLSocketFactory(sslsf)
							.setRetryHandler(getRetryHandler())
							.setConnectionManager(cm)
							.build();
				} else {
					httpClient = HttpClients
							.custom()
							.setSSLSocketFactory(sslsf)
							.setRetryHandler(getRetryHandler())
							.setConnectionManager(cm)
							.build();
				}

				response = httpClient.execute(post);
				int responseResultCode = response.getStatusLine().getStatusCode();
				Logger.info("# Response Result Code: " + responseResultCode);
				String fileName = null;
				// Any status other than 200 throws ProtocolException with the code, and the catch
				// rethrows it unchanged.
				if(responseResultCode == 200){
					Header[] headers = response.getAllHeaders();
					for(Header header : headers){
						Logger.debug("# name["+header.getName()+"], value["+header.getValue()+"]");
						// Header names are matched without regard to case, and if a header
						// repeats, its last value wins.
						if("resCd".equalsIgnoreCase(header.getName())){
							this.setResCd(header.getValue());
						}else if("resMsg".equalsIgnoreCase(header.getName())){
							this.setResMsg(header.getValue());
						}else if("issueReqNo".equalsIgnoreCase(header.getName())){
							this.setIssueReqNo(header.getValue());
						}else if("orgIssueReqNo".equalsIgnoreCase(header.getName())){
							this.setOrgIssueReqNo(header.getValue());
						}else if("Content-Disposition".equalsIgnoreCase(header.getName())){
							// filename="..." 과 따옴표 없는 filename=... 모두
							NameValuePair name = header.getElements().length > 0 ? header.getElements()[0].getParameterByName("filename") : null;
							// Only the first element of Content-Disposition is read, so
							// "attachment; filename=\"r.p7\"" yields r.p7; without a filename
							// parameter the body is not saved.
							if(name != null) {
								fileName = name.getValue();
							}
						}
					}

					InputStream is = null;
					FileOutputStream fos = null;
					BufferedOutputStream bos = null;
					BufferedInputStream bis = null;
					
					// 파일명이 없는 응답(거절 등)은 파일로 받지 않는다
					if(fileName != null) {
						try {
							int inByte;
							HttpEntity res = response.getEntity();
							is = res.getContent();
							bis = new BufferedInputStream(is);
							// Files go under <timestamp path>/<contractNo>/response/; for contract
							// C1 that is .../C1/response.
							File downFilePath = new File(this.etsConstants.etsPkcs7TimestampPath+"/"+contractNo+"/response/");
							if(!downFilePath.exists()){
								downFilePath.mkdirs();
							}
							// resolveInside throws IOException before any file is created if the
							// name points outside the response folder.
							fos = new FileOutputStream(resolveInside(downFilePath, fileName));
							bos = new BufferedOutputStream(fos);
							// The body is copied one byte at a time through the buffered streams
							// until read returns -1.
							while((inByte=bis.read())!=-1){
								bos.write(inByte);
							}
							bos.flush();
							this.setDownFilePath(downFilePath.getAbsolutePath()+"/"+fileName);
						} finally {
							// The response is closed here and set to null so the outer finally
							// does not close it again.
							if(bos != null) { bos.close(); bos = null;}
							if(fos != null) { fos.close(); fos = null;}
							if(bis != null) { bis.close(); bis = null;}
							if(is != null) { is.close(); is = null;}
							if(response != null) { response.close(); response = null;}
						}
					}
				}else{
					throw new ProtocolException(" Http Response Exception Code:" + response.getStatusLine().getStatusCode());
				}
				
			} finally {
				// Closes the configured client even when the status check throws.
				httpClient.close();
			}
		} catch(Exception ex) {
			Logger.error("# HttpClient 통신중 오류가 발생했습니다. #");
			Logger.error(ex);
			// IOException, ProtocolException and unchecked exceptions are rethrown as they are;
			// only other checked exceptions reach the wrapping line below.
			Throwables.propagateIfPossible(ex, IOException.class, ProtocolException.class);
			throw new IOException(ex);
		}finally {
			if(response != null) { response.close(); }
			if(httpClient != null) { httpClient.close(); }
			Logger.info("# httpClient close: ");
		}
	}
	
	/**
	 * Compares canonical paths: with dir /d/C1/response and name "../x" the target resolves to
	 * /d/C1/x, which lacks the prefix "/d/C1/response/" and is rejected; the added separator also
	 * keeps a sibling such as response2 from matching.
	 */
	private static File resolveInside(File dir, String name) throws IOException {
		File target = new File(dir.getAbsolutePath() + "/" + name);
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new IOException("invalid response file name: " + name);
		}
		return target;
	}
	
	private HttpRequestRetryHandler getRetryHandler(){
		//request retry 안하는 핸들러
		HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {
			@Override
			public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
				// The library counts the first attempt, so a failed request reaches this check
				// with a count of at least 1 and is not resent.
				if(executionCount >= 1){
					return false;
				}
				if(exception instanceof InterruptedIOException) { return false;	}
				if(exception instanceof UnknownHostException) { return false; }
				if(exception instanceof ConnectTimeoutException){ return false; }
				if(exception instanceof SSLException){
					return false;
				}
				
				HttpClientContext clientContext = HttpClientContext.adapt(context);
				HttpRequest request = clientContext.getRequest();
				// Requests that carry a body, such as this POST, count as not idempotent.
				boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
				if(idempotent){
					return true;
				}
				
				return false;
			}
		};
		return myRetryHandler;
	}
	
	public String getDownFilePath() { return downFilePath; }
	public void setDownFilePath(String downFilePath) { this.downFilePath = downFilePath;}

	public String getIssueReqNo() { return issueReqNo;}
	public void setIssueReqNo(String issueReqNo) { this.issueReqNo = issueReqNo;}

	public String getOrgIssueReqNo() { return orgIssueReqNo;}
	public void setOrgIssueReqNo(String orgIssueReqNo) { this.orgIssueReqNo = orgIssueReqNo;}

	public String getResCd() { return resCd;}
	public void setResCd(String resCd) { this.resCd = resCd; }

	public String getResMsg() { return resMsg;}
	public void setResMsg(String resMsg) { this.resMsg = resMsg;}
}
