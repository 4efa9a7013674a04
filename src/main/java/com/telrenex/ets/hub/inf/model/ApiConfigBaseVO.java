/*
 * Holds the settings, identifiers and results of one outgoing HTTP call in a single mutable
 * object. The same instance can be filled with request values, passed along, and later receive
 * response values. It keeps Apache HttpClient types (RequestConfig, request, response, StatusLine)
 * next to plain strings and raw maps, and does no work of its own beyond storing them. Nothing
 * here enforces which fields are set or in what order. The only logic is toString, which prints
 * whichever fields are non-null.
 */
package com.telrenex.ets.hub.inf.model;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class ApiConfigBaseVO {
	
	/**
	 * Target and transport settings. Port and timeout are ints, so an instance that never had them
	 * set reads 0 rather than null.
	 */
	private String host;
	private String url;
	private int port;
	private int timeout;
	/**
	 * Raw Map with no type parameters, so any keys and values are accepted. The caller's map
	 * object itself is kept, so later changes to that map show here too.
	 */
	private Map param;
	private Map header;
	private String body;
	
	private String reqSystem;
	private String reqServer;
	private String marketId;
	private String transactionId;
	private String version;
	
	private String resSystem;
	private String resServer;
	/**
	 * getResHeaders returns this same array, not a copy, so edits made by a caller change the
	 * stored headers.
	 */
	private Header[] resHeaders;
	private String resData;
	private String resCd;
	private String resMsg;
	private String apiLogNo;
	/**
	 * Stores an Exception as plain data; nothing in this class throws, wraps or clears it.
	 */
	private Exception exception;
	
	/**
	 * These flags are kept as Strings, so any text is accepted and no value is checked or
	 * converted here.
	 */
	private String asyncYn;
	private String commercialYn;
	
	/**
	 * Live HttpClient objects. This class never closes the CloseableHttpResponse, so that step
	 * rests with whichever code reads it.
	 */
	private RequestConfig requestConfig; 
	private URI uri;
	private HttpRequestBase httpRequest;
	private CloseableHttpResponse httpResponse;
	private StatusLine responseStatus;
	
	/**
	 * Another raw Map, stored by reference like param and header.
	 */
	private Map reqDataBox;
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public Map getParam() {
		return param;
	}
	public void setParam(Map param) {
		this.param = param;
	}
	public Map getHeader() {
		return header;
	}
	public void setHeader(Map header) {
		this.header = header;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getReqSystem() {
		return reqSystem;
	}
	public void setReqSystem(String reqSystem) {
		this.reqSystem = reqSystem;
	}
	public String getReqServer() {
		return reqServer;
	}
	public void setReqServer(String reqServer) {
		this.reqServer = reqServer;
	}
	public String getMarketId() {
		return marketId;
	}
	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getResSystem() {
		return resSystem;
	}
	public void setResSystem(String resSystem) {
		this.resSystem = resSystem;
	}
	public String getResServer() {
		return resServer;
	}
	public void setResServer(String resServer) {
		this.resServer = resServer;
	}
	public Header[] getResHeaders() {
		return resHeaders;
	}
	public void setResHeaders(Header[] resHeaders) {
		this.resHeaders = resHeaders;
	}
	public String getResData() {
		return resData;
	}
	public void setResData(String resData) {
		this.resData = resData;
	}
	public String getResCd() {
		return resCd;
	}
	public void setResCd(String resCd) {
		this.resCd = resCd;
	}
	public String getResMsg() {
		return resMsg;
	}
	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}
	public String getApiLogNo() {
		return apiLogNo;
	}
	public void setApiLogNo(String apiLogNo) {
		this.apiLogNo = apiLogNo;
	}
	public Exception getException() {
		return exception;
	}
	public void setException(Exception exception) {
		this.exception = exception;
	}
	public String getAsyncYn() {
		return asyncYn;
	}
	public void setAsyncYn(String asyncYn) {
		this.asyncYn = asyncYn;
	}
	public String getCommercialYn() {
		return commercialYn;
	}
	public void setCommercialYn(String commercialYn) {
		this.commercialYn = commercialYn;
	}
	public RequestConfig getRequestConfig() {
		return requestConfig;
	}
	public void setRequestConfig(RequestConfig requestConfig) {
		this.requestConfig = requestConfig;
	}
	public URI getUri() {
		return uri;
	}
	public void setUri(URI uri) {
		this.uri = uri;
	}
	public HttpRequestBase getHttpRequest() {
		return httpRequest;
	}
	public void setHttpRequest(HttpRequestBase httpRequest) {
		this.httpRequest = httpRequest;
	}
	public CloseableHttpResponse getHttpResponse() {
		return httpResponse;
	}
	public void setHttpResponse(CloseableHttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}
	public StatusLine getResponseStatus() {
		return responseStatus;
	}
	public void setResponseStatus(StatusLine responseStatus) {
		this.responseStatus = responseStatus;
	}

	public Map getReqDataBox() {
		return reqDataBox;
	}
	public void setReqDataBox(Map reqDataBox) {
		this.reqDataBox = reqDataBox;
	}	
	
	/**
	 * Builds a one-line summary that skips each null reference field, while port and timeout,
	 * being ints, always appear. Arrays.toString is used for resHeaders because an array's own
	 * toString prints only its type and hash. Maps, the exception and the HttpClient objects print
	 * through their own toString. Example: with only host set to "h", each printed field adds a
	 * trailing ", ", giving "ApiConfigBaseVO [host=h, port=0, timeout=0, ]".
	 */
	@Override
	public String toString() {
		return "ApiConfigBaseVO ["
				+ (host != null ? "host=" + host + ", " : "")
				+ (url != null ? "url=" + url + ", " : "")
				+ "port=" + port + ", timeout=" + timeout + ", "
				+ (param != null ? "param=" + param + ", " : "")
				+ (header != null ? "header=" + header + ", " : "")
				+ (body != null ? "body=" + body + ", " : "")
				+ (reqSystem != null ? "reqSystem=" + reqSystem + ", " : "")
				+ (reqServer != null ? "reqServer=" + reqServer + ", " : "")
				+ (marketId != null ? "marketId=" + marketId + ", " : "")
				+ (transactionId != null ? "transactionId=" + transactionId + ", "
						: "")
				+ (version != null ? "version=" + version + ", " : "")
				+ (resSystem != null ? "resSystem=" + resSystem + ", " : "")
				+ (resServer != null ? "resServer=" + resServer + ", " : "")
				+ (resHeaders != null ? "resHeaders=" + Arrays.toString(resHeaders)
						+ ", " : "")
				+ (resData != null ? "resData=" + resData + ", " : "")
				+ (resCd != null ? "resCd=" + resCd + ", " : "")
				+ (resMsg != null ? "resMsg=" + resMsg + ", " : "")
				+ (apiLogNo != null ? "apiLogNo=" + apiLogNo + ", " : "")
				+ (exception != null ? "exception=" + exception + ", " : "")
				+ (asyncYn != null ? "asyncYn=" + asyncYn + ", " : "")
				+ (commercialYn != null ? "commercialYn=" + commercialYn + ", "
						: "")
				+ (requestConfig != null ? "requestConfig=" + requestConfig + ", "
						: "")
				+ (uri != null ? "uri=" + uri + ", " : "")
				+ (httpRequest != null ? "httpRequest=" + httpRequest + ", " : "")
				+ (httpResponse != null ? "httpResponse=" + httpResponse + ", "
						: "")
				+ (responseStatus != null ? "responseStatus=" + responseStatus
						+ ", " : "")
				+ (reqDataBox != null ? "reqDataBox=" + reqDataBox : "") + "]";
	}
	
}
