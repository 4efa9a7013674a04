/*
 * Sends one HTTP request described by an ApiConfigBaseVO through Apache HttpClient, either plainly
 * or over TLS with a client key store, and writes the outcome back into that same object. Each
 * public send method first calls sendBefore, which fills the VO with a RequestConfig, a URI, the
 * request object, its headers and any entity. It then builds a client from that config with the
 * retry handler, executes the request and passes the response to sendAfter, which stores status,
 * headers and body or throws ProtocolException. The VO is the only state passed between these
 * steps, so sendBefore must run before the client is built. The static flag gates a one-time,
 * JVM-wide change to the security provider list.
 */
package com.telrenex.ets.hub.common.util;

import com.google.common.base.Throwables;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.inf.model.ApiConfigBaseVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.pmw.tinylog.Logger;

public class HttpClientUtil2 {

    /** SunJSSE 재등록 여부 (JVM 전역 설정이므로 한 번만: 호출마다 제거하면 다른 스레드의 TLS 처리가 실패한다) */
    private static final AtomicBoolean sunJsseReordered = new AtomicBoolean(false);

    /**
     * Prepares the VO for sending. A URI or request object already set on the VO is reused rather
     * than rebuilt, so a VO sent twice keeps its first URI and request, and headers and entity are
     * applied again onto that same request.
     */
    private void sendBefore(ApiConfigBaseVO apiConfigBaseVO, boolean isPost)
        throws URISyntaxException, UnsupportedEncodingException {
        Logger.info("[ LOGGING_REQUEST_LINE - START ]");
        Logger.info("[Request 정보]");
        // These fixed literals are stored on the VO for every request; they are not added as
        // request headers here.
        apiConfigBaseVO.setReqSystem("SERVER_SYSTEM_NAME");
        apiConfigBaseVO.setReqServer("SERVER_SYSTEM_ID");
        Logger.info("Request Header : " + apiConfigBaseVO.getHeader());

        // One value drives the socket, connect and pool-lease timeouts. RequestConfig takes
        // milliseconds, so a timeout of 5000 waits up to 5 seconds at each of the three stages,
        // and 0 means no limit in HttpClient.
        int timeout = apiConfigBaseVO.getTimeout();
        RequestConfig requestConfig =
                RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout).setConnectionRequestTimeout(timeout)
                        .setStaleConnectionCheckEnabled(true).build();
        apiConfigBaseVO.setRequestConfig(requestConfig);

        // The URI is built only when the VO has none. Host and url are joined as plain strings, so
        // host must carry the scheme and any separator, and a null url adds nothing.
        URI uri = apiConfigBaseVO.getUri();
        URIBuilder uriBuilder = null;
        if (uri == null) {
            String url = apiConfigBaseVO.getUrl();
            if (url == null) {
                url = "";
            }
            uriBuilder = new URIBuilder(apiConfigBaseVO.getHost() + url);
            // A positive port overrides whatever port the host string gave; zero or a negative
            // value leaves the parsed one.
            if (apiConfigBaseVO.getPort() > 0) {
                uriBuilder.setPort(apiConfigBaseVO.getPort());
            }
            uri = uriBuilder.build();
            apiConfigBaseVO.setUri(uri);
        }

        // A request already on the VO is kept as is, even if its method does not match isPost.
        HttpRequestBase httpRequest = apiConfigBaseVO.getHttpRequest();
        if (httpRequest == null) {
            if (isPost) {
                httpRequest = new HttpPost(uri);
            } else {
                httpRequest = new HttpGet(uri);
            }
            apiConfigBaseVO.setHttpRequest(httpRequest);
        }

        // Request Header 값 처리
        Map<String, String> reqHeaderBox = apiConfigBaseVO.getHeader();
        // Each header entry replaces any earlier header of the same name on the request, so each
        // key ends up as a single header.
        if (reqHeaderBox != null) {
            Iterator<String> iter = reqHeaderBox.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = reqHeaderBox.get(key);
                httpRequest.setHeader(key, value);
            }
        }

        HttpEntity entity = null;
        Map<String, String> paramBox = apiConfigBaseVO.getParam();
        String body = apiConfigBaseVO.getBody();
        // Where parameters go depends on the method and the body. A POST without a body sends them
        // as a UTF-8 form entity. A POST with a body sends the body as a UTF-8 string entity and
        // puts the parameters in the query string. A GET always puts them in the query string and
        // ignores the body. For example, a POST with param a=1 and a null body yields the entity
        // a=1, while the same call with a body yields a URI ending in ?a=1.
        if (isPost && body == null) {
            // POST without body: parameters are sent as a form entity
            if (paramBox != null) {
                List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                Iterator<String> paramIter = paramBox.keySet().iterator();
                while (paramIter.hasNext()) {
                    String key = paramIter.next();
                    String value = paramBox.get(key);
                    paramList.add(new BasicNameValuePair(key, value));
                }
                entity = new UrlEncodedFormEntity(paramList, "UTF-8");
            }
        } else {
            if (isPost) {
                entity = new StringEntity(body, "UTF-8");
            }

            // parameters are appended to the query string
            if (paramBox != null) {
                // setParameter replaces an existing query parameter of the same name, so a key
                // already present in the URI ends up with the map's value.
                uriBuilder = new URIBuilder(uri);
                Iterator<String> paramIter = paramBox.keySet().iterator();
                while (paramIter.hasNext()) {
                    String key = paramIter.next();
                    String value = paramBox.get(key);
                    uriBuilder.setParameter(key, value);
                }
                // Only the request gets the parameterized URI. The VO keeps the URI without
                // parameters, and the URL logged below is also the one without the query string.
                httpRequest.setURI(uriBuilder.build());
            }
        }

        Logger.info("Request URL : " + uri.toString());
        Logger.info("Request Parameter : " + paramBox);
        Logger.info("Request Body : " + body);

        // An entity is created only when isPost is true, so the cast holds for the HttpPost
        // created above.
        if (entity != null) {
            ((HttpPost) httpRequest).setEntity(entity);
        }

        Logger.info("[ LOGGING_REQUEST_LINE - END ]");
    }

    /**
     * Post 타입 (http://host:port/url)
     */
    public ApiConfigBaseVO sendPost(ApiConfigBaseVO apiConfigBaseVO) throws IOException, URISyntaxException, ProtocolException {

        // Plain send path: a new client is built and closed on every call, using HttpClient's
        // default connection handling plus the VO's RequestConfig and the retry handler.
        // Exceptions from sendBefore, execution or sendAfter reach the caller unchanged after
        // cleanup.
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {
            // Request 설정 객체 생성
            this.sendBefore(apiConfigBaseVO, true);

            httpClient = HttpClients.custom().setDefaultRequestConfig(apiConfigBaseVO.getRequestConfig())
                    .setRetryHandler(this.getRetryHandler()).build();

            // The request is taken from the VO, so it already carries the headers, entity and
            // query string set in sendBefore.
            response = httpClient.execute(apiConfigBaseVO.getHttpRequest());

            // 응답 처리
            this.sendAfter(apiConfigBaseVO, response);
        } finally {
            // 자원 해제
            if (response != null)
                response.close();
            if (httpClient != null)
                httpClient.close();
        }
        // The same VO is returned, now holding the response status, headers and body.
        return apiConfigBaseVO;
    }

    /**
     * HTTPS 통신 SSL(Https) -> https://host:port/url
     */
    public ApiConfigBaseVO sendSSL(ApiConfigBaseVO apiConfigBaseVO, EtsConstants etsConstants)
    throws IOException, URISyntaxException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException, ProtocolException {
      // TLS send path: presents the key from a JKS key store as the client certificate and limits
      // the handshake to TLSv1 with one cipher suite. Any failure other than IOException,
      // ProtocolException or an unchecked exception, including key store and URI errors, reaches
      // the caller wrapped in an IOException.
      CloseableHttpClient httpClient = null;
      CloseableHttpResponse response = null;

        try {
          // Request 설정 객체 생성
          this.sendBefore(apiConfigBaseVO, true);

          // Clearing this system property applies to the whole process, not only to this request.
          System.clearProperty("javax.net.ssl.trustStore");

          System.out.println("#########################################################");
          System.out.println("#### 프로파이더 정보 ######################################");
          System.out.println("#########################################################");
          System.out.println("# Process 1111111111111111111111111111111#");

          // The provider list is printed to standard output before and after the reordering below,
          // each provider followed by its property keys.
          Provider[] providers = Security.getProviders();
          for (int i =0 ; i < providers.length; i++) {
            System.out.println( providers[i] );
            Enumeration e = providers[i].keys();
            while(e.hasMoreElements()) {
              System.out.println("\t" + e.nextElement());
            }
          }
          System.out.println("#########################################################");          
           
          // The key store file is read from the directory held in etsPkcs7TimestampPath. If the
          // file is missing, FileInputStream throws and the outer catch wraps the error. The same
          // password opens the store and unlocks its keys.
          KeyStore keyStore = KeyStore.getInstance("JKS");
          InputStream is = new FileInputStream(new File(etsConstants.etsPkcs7TimestampPath+"/ets-hub-kit.keystore"));

          try {
            keyStore.load(is, "changeit".toCharArray());
          } catch (CertificateException e) {
            e.printStackTrace();
          }
          is.close();                 
          System.out.println("# Process 22222222222222222222222222222222222#");         
          // The factory uses the platform's default key manager algorithm and takes its key
          // entries from the store loaded above.
          KeyManagerFactory keyManagerFactory =
              KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
          try {
            keyManagerFactory.init(keyStore, "changeit".toCharArray());
          } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
          }
          
          
          System.out.println("# Process 33333333333333333333333333333333333333#");    
          // 기존 SunJSSE를 제거하고 추가 (JVM 에 한 번만)
          if (sunJsseReordered.compareAndSet(false, true)) {
            Security.removeProvider("SunJSSE");

            String secProviderName = "com.sun.net.ssl.internal.ssl.Provider";
            Provider secProvider = (Provider) Class.forName(secProviderName).newInstance();
            // The provider is created by reflection and inserted at position 3, counted from 1, so
            // the providers that were at 3 and beyond each move down one place.
            Security.insertProviderAt(secProvider, 3);
          }

          
          providers = Security.getProviders();
          for (int i =0 ; i < providers.length; i++) {
            System.out.println( providers[i] );
            Enumeration e = providers[i].keys();
            while(e.hasMoreElements()) {
              System.out.println("\t" + e.nextElement());
            }
          }       

          System.out.println("#########################################################");
          SSLContext sslcontext = null;
          try {
              // Naming SunJSSE ties this context to whichever provider is registered under that
              // name after the swap above.
              sslcontext = SSLContext.getInstance("TLSv1", "SunJSSE");

              System.out.println("# Process 444444444444444444444444444444444#");   
              System.out.println("#########################################################");               
              System.out.println(  "acme provider 1111111 :" + sslcontext.getProvider()  );   
              System.out.println("#########################################################");
              // 서버 인증서는 JVM 기본 trust store 로 검증 (TrustManager null)
              sslcontext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());

              System.out.println("# Process 55555555555555555555555555555555555555#");              

              System.out.println("#########################################################");
              System.out.println(  "acme provider 2222222 :" + sslcontext.getProvider()  );   
              System.out.println("#########################################################");
              
          } catch (NoSuchProviderException e) {
              e.printStackTrace();
          }
          
          System.out.println("# Process 666666666666666666666666666666666666#");               
          // The socket factory allows only TLSv1 and the one listed cipher suite, so the server
          // must accept both for the handshake to succeed.
          SSLConnectionSocketFactory sslsf 
          = new SSLConnectionSocketFactory(sslcontext, new String[] {"TLSv1"},                            
              new String[] {"TLS_RSA_WITH_AES_128_CBC_SHA"},
              SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);          
          
          // The registry routes by URI scheme, so an http URI on the VO still passes through this
          // method without TLS.
          Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
              .register("http", new PlainConnectionSocketFactory())
              .register("https", sslsf)              
              .build();
          
          // A fresh pool is built for each call. The total connection cap is set to 2000 across
          // all routes, while the per-route limit keeps the library default. Because a connection
          // manager is supplied, the socket factory comes from the pool's registry.
          System.out.println("# Process 7777777777777777777777777777777777777#");          
          // Create a connection manager with custom configuration.
          PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
          // Configure the connection manager to use connection pooling.
          cm.setMaxTotal(2000);            
          
          // SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER --> HostName Cert 인증 체크(Cert 상 도메인명이 접속 호스트와 맞는지 검증)
          httpClient = HttpClients.custom().setDefaultRequestConfig(apiConfigBaseVO.getRequestConfig()).setSSLSocketFactory(sslsf)
              .setRetryHandler(this.getRetryHandler()).setConnectionManager(cm).build();
          
          System.out.println("# Process 8888888888888888888888888888888888888888#"); 
          System.out.println("##### apiConfigBaseVO.getHost() : " + apiConfigBaseVO.getHost() );    
          // A failed attempt is retried or rethrown according to the rules in getRetryHandler.
          response = httpClient.execute(apiConfigBaseVO.getHttpRequest());
          
          System.out.println("############ response : " + response );    
          // 응답 처리
          this.sendAfter(apiConfigBaseVO, response);
        
          System.out.println("# Process 99999999999999999999999999999999999999999999#"); 
        } catch ( Exception ex ) {
          System.out.println("############################################");
          System.out.println("##### Exception ######################");
          ex.printStackTrace();
          System.out.println("############################################");
          // propagateIfPossible rethrows IOException, ProtocolException and any unchecked
          // exception unchanged; everything else falls through and is wrapped in the IOException
          // on the next line.
          Throwables.propagateIfPossible(ex, IOException.class, ProtocolException.class);
          throw new IOException(ex);

        } finally {
            // 자원 해제
            if (response != null)
                response.close();
            if (httpClient != null)
                httpClient.close();
        }
        return apiConfigBaseVO;
    }
    
    
    /**
     * 재시도 처리(비지니스로직에서 받은 데이터에 대한 재시도X - HTTP request가 정상적으로 전달x 시 재시도 횟수 명시)
     */
    private HttpRequestRetryHandler getRetryHandler() {
        // The decision runs after an I/O failure on an attempt. Any executionCount of 1 or more
        // ends retrying at once. The remaining checks reject interrupts and read timeouts, unknown
        // hosts, connect timeouts and TLS errors, and allow a retry only for requests without an
        // entity, such as GET.
        HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                // retry 최대 횟수
                if (executionCount >= 1) {
                    return false;
                }

                // 특정 Exception 의 경우는 재시도하지 않도록 설정
                if (exception instanceof InterruptedIOException) {
                    return false;
                }
                if (exception instanceof UnknownHostException) {
                    return false;
                }
                if (exception instanceof ConnectTimeoutException) {
                    return false;
                }
                if (exception instanceof SSLException) {
                    return false;
                }

                HttpClientContext clientContext = HttpClientContext.adapt(context);
                HttpRequest request = clientContext.getRequest();
                // 멱등성있는 method 인지 확인
                boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                // Entity-enclosing requests such as POST count as non-idempotent and are not
                // retried, because resending could apply the body on the server twice.
                if (idempotent) {
                    // Retry if the request is considered idempotent
                    return true;
                }

                return false;
            }
        };
        return myRetryHandler;
    }

    /**
     * 응답 처리(응답코드, 응답 데이터)
     * 
     * @param apiConfigBaseVO
     * @param response
     * @throws IOException
     * @throws ProtocolException
     */
    private void sendAfter(ApiConfigBaseVO apiConfigBaseVO, CloseableHttpResponse response) throws IOException, ProtocolException {
        // Works on the live response, which the caller closes afterwards. The VO keeps the
        // response object and headers, but the entity stream has already been read and consumed
        // here.
        Logger.info("[ LOGGING_RESPONSE_LINE - START ]");
        Logger.info("[Response 정보]");
        // Status and headers are recorded before the status check, so a rejected response still
        // leaves them on the VO for the caller.
        apiConfigBaseVO.setHttpResponse(response);
        StatusLine responseStatusLine = response.getStatusLine();
        apiConfigBaseVO.setResponseStatus(responseStatusLine);
        Logger.info("Http Status : " + responseStatusLine);

        Header[] headers = response.getAllHeaders();
        apiConfigBaseVO.setResHeaders(headers);

        // 상태 코드 별 처리
        if (responseStatusLine.getStatusCode() == HttpStatus.SC_OK || responseStatusLine.getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY // 301 영구적으로 이동
                || responseStatusLine.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY // 302 임시적으로 이동
                || responseStatusLine.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR // 500
        ) {
            // 정상인 경우
        } else {
            // 비정상(기타)
            throw new ProtocolException(responseStatusLine.toString());
        }

        // Only 200, 301, 302 and 500 reach this point. Any other code, for example 404, throws
        // ProtocolException with the status line text before the body is read, so resData stays
        // unset. A 500 body is stored like a normal one, so callers must check responseStatus to
        // tell the cases apart.
        HttpEntity httpEntity = null;
        try {
            httpEntity = response.getEntity();
            // 응답데이터 UTF-8 문자열로 받기
            String resData = null;
            // A response without an entity leaves resData untouched, so a reused VO keeps its
            // earlier value.
            if (httpEntity != null) {
                resData = EntityUtils.toString(httpEntity, "UTF-8");
                apiConfigBaseVO.setResData(resData);
                Logger.info("Response Body : " + resData);
            }
        } finally {
            // Consuming in finally drains any unread content, even when toString fails partway
            // through.
            EntityUtils.consume(httpEntity);
        }
        Logger.info("[ LOGGING_RESPONSE_LINE - END ]");
    }
}
