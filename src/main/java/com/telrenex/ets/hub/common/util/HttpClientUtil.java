/*
 * Sends an HTTP request described by an ApiConfigBaseVO and writes the results back into that same
 * object. Each public send method first calls sendBefore, which stores on the VO the timeout
 * config, URI, request object, headers and entity. It then builds a one-off client from that
 * config, executes the stored request and passes the response to sendAfter, which records status,
 * headers and body on the VO. Client and response are closed in a finally block before the VO is
 * returned, so the body must be read from the stored response data. sendSSL adds a TLSv1.2 socket
 * factory, a pooled connection manager and a once-per-JVM security provider reordering.
 */
package com.telrenex.ets.hub.common.util;

import com.google.common.base.Throwables;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.inf.model.ApiConfigBaseVO;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.pmw.tinylog.Logger;

/**
 * Has no instance fields; the static flag below is the only state shared between instances and
 * threads.
 */
public class HttpClientUtil {

    /** Sun 보안 프로바이더 재등록 여부 (JVM 전역 설정이므로 한 번만: 호출마다 제거하면 다른 스레드의 TLS 처리가 실패한다) */
    static final AtomicBoolean sunProvidersReordered = new AtomicBoolean(false);

	/**
	 * Prepares the VO for sending and must run before the request is executed, because the send
	 * methods read the request config and request object that it stores here.
	 */
	private void sendBefore(ApiConfigBaseVO apiConfigBaseVO, boolean isPost) throws URISyntaxException, UnsupportedEncodingException {

		Logger.info("[ LOGGING_REQUEST_LINE - START ]");

        Logger.info("[Request 정보]");
        //송신정보 셋팅
        apiConfigBaseVO.setReqSystem("SERVER_SYSTEM_NAME");
        apiConfigBaseVO.setReqServer("SERVER_SYSTEM_ID");

		//헤더정보 셋팅
		Logger.info("Request Header : " + apiConfigBaseVO.getHeader());

        //타임아웃 셋팅
		int timeout = apiConfigBaseVO.getTimeout();
        // One value drives all three timeouts, so a timeout of 3000 gives 3 s each for connecting,
        // waiting for a pooled connection and reading; 0 means no timeout in HttpClient.
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout).setConnectionRequestTimeout(timeout).setStaleConnectionCheckEnabled(true).build();

        apiConfigBaseVO.setRequestConfig(requestConfig);

		URI uri = apiConfigBaseVO.getUri();
        URIBuilder uriBuilder = null;

        // A URI already on the VO is used as is, so host, url and port are read only on the first
        // call for a given VO.
        if(uri == null){
            String url = apiConfigBaseVO.getUrl();

            if(url == null) url = "";
            uriBuilder = new URIBuilder(apiConfigBaseVO.getHost() + url);

            if(apiConfigBaseVO.getPort() > 0){
                uriBuilder.setPort(apiConfigBaseVO.getPort());
            }
            uri = uriBuilder.build();
            apiConfigBaseVO.setUri(uri);
        }

        HttpRequestBase httpRequest = apiConfigBaseVO.getHttpRequest();

		// A request object already on the VO is reused, so its method stays whatever it was first
		// built as, whatever isPost says now.
		if(httpRequest == null) {
		    if(isPost){
                httpRequest = new HttpPost(uri);
            }else{
                httpRequest = new HttpGet(uri);
            }
			apiConfigBaseVO.setHttpRequest(httpRequest);
		}

        Map reqHeaderBox = apiConfigBaseVO.getHeader();
        if(reqHeaderBox != null) {
            String headerKey ;
            String headerValue ;

            // setHeader replaces any earlier header of the same name, and each value is cast to
            // String, so a non-String value throws ClassCastException.
            for(Iterator<String> iter = reqHeaderBox.keySet().iterator(); iter.hasNext();){
                headerKey = iter.next();
                headerValue = (String)reqHeaderBox.get(headerKey);

                httpRequest.setHeader(headerKey, headerValue);
            }
        }

		//파라미터 셋팅
        HttpEntity entity = null;
		Map paramBox =  apiConfigBaseVO.getParam();

		String body = apiConfigBaseVO.getBody();
		// True for every GET and for a POST with a body; only a POST without a body falls to the
		// form-encoding branch below.
		if(!isPost || isPost && body != null) {
            if(isPost){
                // The raw body is sent as UTF-8 text, and the query parameters below are added to
                // the URL as well.
                entity = new StringEntity(body, "UTF-8");
            }

            if(paramBox != null) {
                uriBuilder = new URIBuilder(uri);
                String paramKey;
                String paramValue;
                for (Iterator<String> iter = paramBox.keySet().iterator(); iter.hasNext(); ) {
                    paramKey = iter.next();
                    paramValue = (String) paramBox.get(paramKey);

                    uriBuilder.setParameter(paramKey, paramValue);
                }
                // Only the request's URI gets the query string; the URI stored on the VO stays the
                // base one.
                httpRequest.setURI( uriBuilder.build() );
            }
        }else if(paramBox != null){
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            String paramKey ;
            String paramValue ;
            for(Iterator<String> iter = paramBox.keySet().iterator(); iter.hasNext();){
                paramKey = iter.next();
                paramValue = (String)paramBox.get(paramKey);

                paramList.add(new BasicNameValuePair(paramKey, paramValue));
            }
            entity = new UrlEncodedFormEntity(paramList, "UTF-8");
        }

		// Logs the base URI, so query parameters show only in the parameter line below.
		Logger.info("Request URL : " + uri.toString());
		Logger.info("Request Parameter : " + paramBox);
        Logger.info("Request Body : " + body);
        // An entity is set only in the POST branches, so the cast to HttpPost holds whenever this
        // runs.
        if(entity != null){
            (( HttpPost)httpRequest).setEntity(entity);
        }

		Logger.info("[ LOGGING_REQUEST_LINE - END ]");
	}

    /**
     * Sends through a plain client with the VO's request config and the retry handler below;
     * errors propagate unchanged.
     */
    public ApiConfigBaseVO sendPost(ApiConfigBaseVO apiConfigBaseVO) throws IOException, URISyntaxException, ProtocolException {

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        // Proxy settings are read from a new EtsConstants on each call.
        EtsConstants etsConstants = new EtsConstants();

        String proxyHostConfig = etsConstants.etsProxyHost;
        String proxyPortConfig = etsConstants.etsProxyPort;

        try {
            sendBefore(apiConfigBaseVO, true);

            // A proxy is used only when both host and port are non-empty.
            if(proxyHostConfig != null && !"".equals(proxyHostConfig) && proxyPortConfig != null && !"".equals(proxyPortConfig)) {
                Properties systemSettings = System.getProperties();
                systemSettings.put("java.net.useSystemProxies", "true");
                systemSettings.put("proxySet", "true");
                System.setProperties(systemSettings);
                // The port goes through Integer.parseInt, so a non-numeric value throws
                // NumberFormatException before any request is sent.
                httpClient = HttpClients.custom().setDefaultRequestConfig(apiConfigBaseVO.getRequestConfig()).setProxy(new HttpHost(proxyHostConfig, Integer.parseInt(proxyPortConfig))).setRetryHandler(getRetryHandler()).build();
            }else{
                httpClient = HttpClients.custom().setDefaultRequestConfig(apiConfigBaseVO.getRequestConfig()).setRetryHandler(getRetryHandler()).build();
            }

            // sendAfter may throw ProtocolException for an unaccepted status; the finally block
            // still closes the response and client.
            response = httpClient.execute(apiConfigBaseVO.getHttpRequest());

            sendAfter(apiConfigBaseVO, response);
        } finally {
            if (response != null) {
                response.close();
            }
            if(httpClient != null){
                httpClient.close();
            }
        }

        return apiConfigBaseVO;
    }

    /**
     * Like sendPost, but the caller supplies the settings object and TLS is handled by an explicit
     * socket factory and pooled connection manager.
     */
    public ApiConfigBaseVO sendSSL(ApiConfigBaseVO apiConfigBaseVO, EtsConstants etsConstants) throws IOException, URISyntaxException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException, ProtocolException {

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;

		try {
            String proxyHostConfig = etsConstants.etsProxyHost;
            String proxyPortConfig = etsConstants.etsProxyPort;

		    sendBefore(apiConfigBaseVO, true);

            // compareAndSet lets only the first matching call in the JVM reorder the providers,
            // even when several threads arrive together.
            if("1208200052".equals(etsConstants.etsClientBusinessNo) && sunProvidersReordered.compareAndSet(false, true)){
                // re-register the Sun security providers at position 3 for this client (once per JVM)
                Security.removeProvider("SunJSSE");
                Security.removeProvider("SunRsaSign");
                Security.removeProvider("SunJCE");

                String SunJSSEProviderBean = "com.sun.net.ssl.internal.ssl.Provider";
                String SunRsaSignProviderBean = "sun.security.rsa.SunRsaSign";
                String SunJCEProviderBean = "com.sun.crypto.provider.SunJCE";

                Provider SunJSSEProvider = (Provider)Class.forName(SunJSSEProviderBean).newInstance();
                Provider SunRsaSignProvider = (Provider)Class.forName(SunRsaSignProviderBean).newInstance();
                Provider SunJCEProvider = (Provider)Class.forName(SunJCEProviderBean).newInstance();

                // Each insert at position 3 pushes the previous one down, so the final order from
                // 3 is SunRsaSign, SunJSSE, SunJCE.
                Security.insertProviderAt(SunJCEProvider, 3);
                Security.insertProviderAt(SunJSSEProvider, 3);
                Security.insertProviderAt(SunRsaSignProvider, 3);
            }

            // Uses the "SSL" protocol context with the JVM's default key and trust material.
            SSLContext sslcontext = SSLContexts.custom().useSSL().build();
            // Connections are limited to TLSv1.2 with the default cipher suites, and host names
            // are checked by the browser-compatible verifier.
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                    sslcontext,
                    new String[]{"TLSv1.2"},
                    null,
                    SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", new PlainConnectionSocketFactory())
                    .register("https", sslsf)
                    .build();

            // The pool is created per call and closed with the client in the finally block, so no
            // connection is reused across calls.
            PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
            cm.setMaxTotal(2000);


            if(proxyHostConfig != null && !"".equals(proxyHostConfig) && proxyPortConfig != null && !"".equals(proxyPortConfig)) {
                Properties systemSettings = System.getProperties();
                systemSettings.put("java.net.useSystemProxies", "true");
                systemSettings.put("proxySet", "true");
                System.setProperties(systemSettings);
                httpClient = HttpClients.custom().setDefaultRequestConfig(apiConfigBaseVO.getRequestConfig()).setSSLSocketFactory(sslsf).setProxy(new HttpHost(proxyHostConfig, Integer.parseInt(proxyPortConfig))).setRetryHandler(getRetryHandler()).setConnectionManager(cm).build();
            }else{
                httpClient = HttpClients.custom().setDefaultRequestConfig(apiConfigBaseVO.getRequestConfig()).setSSLSocketFactory(sslsf).setRetryHandler(getRetryHandler()).setConnectionManager(cm).build();
            }

            response = httpClient.execute(apiConfigBaseVO.getHttpRequest());

			sendAfter(apiConfigBaseVO, response);
		} catch (Exception ex) {
			Logger.error("# HttpClient 통신중 오류가 발생했습니다. #");
			Logger.error(ex);
			// Rethrows IOException, ProtocolException, runtime exceptions and errors unchanged;
			// any other checked exception reaches the next line and is wrapped in an IOException.
			Throwables.propagateIfPossible(ex, IOException.class, ProtocolException.class);
			throw new IOException(ex);
		} finally {
			if (response != null) {
				response.close();
			}
            if(httpClient != null){
                httpClient.close();
            }
		}

		return apiConfigBaseVO;
	}

    /**
     * Builds a new handler for each client; HttpClient calls it after an IOException to decide
     * whether to resend.
     */
    private HttpRequestRetryHandler getRetryHandler() {
        HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {
            public boolean retryRequest(final IOException exception, final int executionCount, final HttpContext context) {
                // executionCount is the number of attempts already made, and any count of 1 or
                // more ends retrying here.
                if(executionCount >= 1) {
                    // Do not retry if over max retry count
                    return false;
                }
                if(exception instanceof InterruptedIOException) {
                    // Timeout
                    return false;
                }
                if(exception instanceof UnknownHostException) {
                    // Unknown host
                    return false;
                }
                if(exception instanceof ConnectTimeoutException) {
                    // Connect timeout
                    return false;
                }
                if(exception instanceof SSLException) {
                    // SSL handshake exception
                    return false;
                }
                // Only a request without an entity, such as a GET, counts as safe to resend; a
                // POST is never retried.
                final HttpClientContext clientContext = HttpClientContext.adapt(context);
                final HttpRequest request = clientContext.getRequest();
                boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                if(idempotent) {
                    // Retry if the request is considered idempotent
                    return true;
                }
                return false;
            }
        };

        return myRetryHandler;
    }

    /**
     * Copies the response status and headers onto the VO, checks the status and reads the body as
     * UTF-8.
     */
    private void sendAfter(ApiConfigBaseVO apiConfigBaseVO, CloseableHttpResponse response) throws IOException, ProtocolException {

        Logger.info("[ LOGGING_RESPONSE_LINE - START ]");
        Logger.info("[Response 정보]");

        //수신정보 셋팅
        apiConfigBaseVO.setHttpResponse(response);
        StatusLine responseStatusLine = response.getStatusLine();
        apiConfigBaseVO.setResponseStatus(responseStatusLine);
        Logger.info("Http Status : " + responseStatusLine);

        Header[] headers = response.getAllHeaders();
        apiConfigBaseVO.setResHeaders(headers);

        // Status codes 200, 301, 302 and 500 are accepted; any other, such as 404, throws with the
        // status line text before the body is read.
        if(responseStatusLine.getStatusCode() != 200 && responseStatusLine.getStatusCode() != 301 && responseStatusLine.getStatusCode() != 302 && responseStatusLine.getStatusCode() != 500) {
            throw new ProtocolException(responseStatusLine.toString());
        }

        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            String resData = null;

            // With no entity, resData on the VO is not set and keeps any earlier value.
            if(entity != null) {

                resData = EntityUtils.toString(entity, "UTF-8");

                apiConfigBaseVO.setResData(resData);
                Logger.info("Response Body : " + resData);
            }

        } finally {
            // Consuming the entity in finally releases the connection even if decoding the body
            // fails.
            EntityUtils.consume(entity);
        }

        Logger.info("[ LOGGING_RESPONSE_LINE - END ]");

    }

}
