/*
 * Posts a BodyVO, serialized to JSON, to a URL through HttpClientUtil. It uses sendSSL when the
 * configured hub server URL starts with "https" and sendPost otherwise. Each of the three send
 * methods parses the response into its own result field (EtsVO, EtsTstVO or a raw Map), which
 * callers read back through the getters after the call returns. A 301 or 302 reply is followed by
 * calling the same method again with the Location value, counted in the shared iReTry field.
 * sendMsg and sendMsgList build their protocol header with createHeader, while sendTstMsg sends a
 * header map supplied by the caller.
 */
package com.telrenex.ets.hub.inf.controller;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.telrenex.ets.hub.common.property.EtsConstants;
import com.telrenex.ets.hub.common.util.DateUtil;
import com.telrenex.ets.hub.common.util.HttpClientUtil;
import com.telrenex.ets.hub.common.util.JsonUtil;
import com.telrenex.ets.hub.common.util.RandomString;
import com.telrenex.ets.hub.exception.EtsConfigurationException;
import com.telrenex.ets.hub.inf.model.ApiConfigBaseVO;
import com.telrenex.ets.hub.inf.model.BodyVO;
import com.telrenex.ets.hub.inf.model.EtsTstVO;
import com.telrenex.ets.hub.inf.model.EtsVO;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.codehaus.jackson.map.ObjectMapper;
import org.pmw.tinylog.Logger;

public class SendDataController {

	/**
	 * 120 seconds, given to every request through ApiConfigBaseVO.setTimeout.
	 */
	private final int connTimeOut = 120*1000;	// milliseconds
	/**
	 * Redirect counter shared by all three send methods. Each followed Location adds one, and
	 * nothing in this class resets it, so one controller follows at most three redirects over its
	 * lifetime.
	 */
	private int iReTry = 0;
	private final int iReTryLimit = 3;
	/**
	 * Result fields are assigned only by the send methods, so a call that takes neither the
	 * success branch nor the parse branch leaves the previous value in place.
	 */
	private EtsVO resultEtsVO = null;
	private EtsTstVO resultEtsTstVO = null;
	private Map resultMap = null;
	private EtsConstants etsConstants =null;

	public SendDataController (EtsConstants etsConstants)
	{
		this.etsConstants = etsConstants ;
	}

	/**
	 * Serializes the body, builds a fresh header and posts it. Only a 200 reply with non-null data
	 * sets resultEtsVO.
	 */
	public void sendMsg( String operationType, String reqUrl, BodyVO bodyVo ) throws IOException, EtsConfigurationException, KeyManagementException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, URISyntaxException
	{
		String jsonStr = JsonUtil.toFormatJson(bodyVo);

		Map header = createHeader(EtsConstants.MESSAGE_REQUEST, operationType);

		HttpPost base= new HttpPost ( reqUrl );
		base.setHeader("Content-Encoding" , "UTF-8" );
		base.setHeader("Content-Type" , "application/json" );
		base.setHeader("Accept-Charset", "UTF-8");

		HttpClientUtil client = new HttpClientUtil ();
		ApiConfigBaseVO apiConfigBaseVO = new ApiConfigBaseVO();
		apiConfigBaseVO.setHeader(header);
		apiConfigBaseVO.setBody(jsonStr);
        apiConfigBaseVO.setUri(URI.create(reqUrl));
        apiConfigBaseVO.setHttpRequest(base);
        apiConfigBaseVO.setTimeout (connTimeOut);

		// The scheme is taken from the configured hub URL, not from reqUrl. A redirect to an http
		// Location therefore still goes through sendSSL when the hub URL is https.
		if ( etsConstants.etsHubServerUrl.startsWith("https" ))
		{
			apiConfigBaseVO = client.sendSSL( apiConfigBaseVO, etsConstants );
		}
		else
		{
			apiConfigBaseVO = client.sendPost(apiConfigBaseVO);
		}

		// Success needs all three: a non-null response object, non-null response data and status
		// 200.
		if ( apiConfigBaseVO != null && apiConfigBaseVO.getResData() != null && apiConfigBaseVO.getResponseStatus().getStatusCode() == HttpStatus.SC_OK)
		{
			resultEtsVO = JsonUtil.toObject(apiConfigBaseVO.getResData(), EtsVO.class, "UTF-8");
		}
		else if ( apiConfigBaseVO.getResponseStatus().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY  ||  apiConfigBaseVO.getResponseStatus().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY )
		{
			Header[] headers = apiConfigBaseVO.getHttpResponse().getAllHeaders();
			for ( Header head : headers )
			{
				// The header name must be exactly "Location", compared case-sensitively.
				// nullToEmpty keeps a null name from reaching the comparison.
				if ( Objects.equal(Strings.nullToEmpty(head.getName()), "Location" ))
				{
					String locationUrl = Strings.nullToEmpty(head.getValue());
					Logger.info( "# Redirect Url : " + locationUrl );
					// Example: once three redirects have been followed, iReTry is 3, so a fourth
					// Location is logged but not followed.
					if ( iReTry < iReTryLimit )
					{
						iReTry++;
						// The recursive call runs createHeader again, so the redirected request
						// carries a new timeStamp and messageId.
						sendMsg( operationType, locationUrl, bodyVo );
					}
				}
			}
		}
	}

	/**
	 * Same send path as sendMsg, but the caller's header map is sent unchanged and the reply is
	 * parsed into resultEtsTstVO.
	 */
	public void sendTstMsg( Map header, String reqUrl, BodyVO bodyVo ) throws IOException, EtsConfigurationException, KeyManagementException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, URISyntaxException {
		String jsonStr = JsonUtil.toFormatJson(bodyVo);

		HttpPost base= new HttpPost ( reqUrl );
		base.setHeader("Content-Encoding" , "UTF-8" );
		base.setHeader("Content-Type" , "application/json" );
		base.setHeader("Accept-Charset", "UTF-8");

		HttpClientUtil client = new HttpClientUtil ();
		ApiConfigBaseVO apiConfigBaseVO = new ApiConfigBaseVO();
		apiConfigBaseVO.setHeader(header);
		apiConfigBaseVO.setBody(jsonStr);
        apiConfigBaseVO.setUri(URI.create(reqUrl));
        apiConfigBaseVO.setHttpRequest(base);
        apiConfigBaseVO.setTimeout (connTimeOut);

		if ( etsConstants.etsHubServerUrl.startsWith("https" ))
		{
			apiConfigBaseVO = client.sendSSL( apiConfigBaseVO, etsConstants );
		}
		else
		{
			apiConfigBaseVO = client.sendPost(apiConfigBaseVO);
		}

		if ( apiConfigBaseVO != null && apiConfigBaseVO.getResData() != null && apiConfigBaseVO.getResponseStatus().getStatusCode() == HttpStatus.SC_OK)
		{
			 ObjectMapper mapper = new ObjectMapper ();
			 // A 200 reply is read with a plain Jackson ObjectMapper rather than JsonUtil.
			 resultEtsTstVO = mapper.readValue(apiConfigBaseVO.getResData(), EtsTstVO.class);
		}
		else if ( apiConfigBaseVO.getResponseStatus().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY  ||  apiConfigBaseVO.getResponseStatus().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY )
		{
			Header[] headers = apiConfigBaseVO.getHttpResponse().getAllHeaders();
			for ( Header head : headers )
			{
				if ( Objects.equal(Strings.nullToEmpty(head.getName()), "Location" ))
				{
					String locationUrl = Strings.nullToEmpty(head.getValue());
					Logger.info( "# Redirect Url : " + locationUrl );
					// Unlike sendMsg, an empty Location value is skipped instead of being posted
					// to.
					if ( ! Strings.isNullOrEmpty(locationUrl)  && iReTry < iReTryLimit )
					{
						iReTry++;
						// The same header map is reused, so the redirected request repeats the
						// caller's header values.
						sendTstMsg ( header, locationUrl, bodyVo );
					}
				}
			}
		}
		else
		{
			// Any status other than 200, 301 or 302 still has its response data parsed into
			// resultEtsTstVO with JsonUtil.
			resultEtsTstVO = JsonUtil.toObject(apiConfigBaseVO.getResData(), EtsTstVO.class, "UTF-8");
		}
	}

	/**
	 * Same flow as sendMsg, but the reply is kept as an untyped Map in resultMap.
	 */
	public void sendMsgList( String operationType, String reqUrl, BodyVO bodyVo ) throws IOException, EtsConfigurationException, KeyManagementException, ProtocolException, NoSuchAlgorithmException, KeyStoreException, URISyntaxException
	{
		String jsonStr = JsonUtil.toFormatJson(bodyVo);

		Map header = createHeader(EtsConstants.MESSAGE_REQUEST, operationType);

		HttpPost base= new HttpPost ( reqUrl );
		base.setHeader("Content-Encoding" , "UTF-8" );
		base.setHeader("Content-Type" , "application/json" );
		base.setHeader("Accept-Charset", "UTF-8");

		HttpClientUtil client = new HttpClientUtil ();
		ApiConfigBaseVO apiConfigBaseVO = new ApiConfigBaseVO();
		apiConfigBaseVO.setHeader(header);
		apiConfigBaseVO.setBody(jsonStr);
        apiConfigBaseVO.setUri(URI.create(reqUrl));
        apiConfigBaseVO.setHttpRequest(base);
        apiConfigBaseVO.setTimeout (connTimeOut);

		if ( etsConstants.etsHubServerUrl.startsWith("https" ))
		{
			apiConfigBaseVO = client.sendSSL( apiConfigBaseVO, etsConstants );
		}
		else
		{
			apiConfigBaseVO = client.sendPost(apiConfigBaseVO);
		}

		if ( apiConfigBaseVO != null && apiConfigBaseVO.getResData() != null && apiConfigBaseVO.getResponseStatus().getStatusCode() == HttpStatus.SC_OK)
		{
			resultMap = JsonUtil.toObject(apiConfigBaseVO.getResData(), Map.class, "UTF-8");
		}
		else if ( apiConfigBaseVO.getResponseStatus().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY  ||  apiConfigBaseVO.getResponseStatus().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY )
		{
			Header[] headers = apiConfigBaseVO.getHttpResponse().getAllHeaders();
			for ( Header head : headers )
			{
				if ( Objects.equal(Strings.nullToEmpty(head.getName()), "Location" ))
				{
					String locationUrl = Strings.nullToEmpty(head.getValue());
					Logger.info( "# Redirect Url : " + locationUrl );
					if ( ! Strings.isNullOrEmpty(locationUrl)  && iReTry < iReTryLimit )
					{
						iReTry++;
						sendMsgList ( operationType, locationUrl, bodyVo );
					}
				}
			}
		}
		else
		{
			// As in sendTstMsg, a non-redirect reply other than 200 is still parsed into
			// resultMap.
			this.resultMap = JsonUtil.toObject(apiConfigBaseVO.getResData(), Map.class, "UTF-8");
		}
	}
	public EtsVO getResultEtsVO() {
		return resultEtsVO;
	}
	public void setResultEtsVO(EtsVO resultEtsVO) {
		this.resultEtsVO = resultEtsVO;
	}
	public EtsTstVO getResultEtsTstVO() {
		return resultEtsTstVO;
	}
	public void setResultEtsTstVO(EtsTstVO resultEtsTstVO) {
		this.resultEtsTstVO = resultEtsTstVO;
	}
	public Map getResultMap() {
		return resultMap;
	}
	public void setResultMap(Map resultMap) {
		this.resultMap = resultMap;
	}

	/**
	 * Builds an id from a 17-character yyyyMMddHHmmssSSS timestamp followed by a client key. The
	 * key interleaves RandomString segments requested at lengths 5, 4, 4 and 4 with the literals
	 * "3522", "a475", "4961" and "022".
	 */
	public String createMessageId () {

		String pattern = "[a-zA-Z0-9]+$";
		// Every segment below comes from this one RandomString instance, built with the
		// alphanumeric pattern.
		RandomString rndStr = new RandomString (pattern, 0);

		StringBuilder clientKey = new StringBuilder ();
		clientKey.append(rndStr.getString(5, ""));
		clientKey.append("3522");
		clientKey.append(rndStr.getString(4, ""));
		clientKey.append("a475");
		clientKey.append(rndStr.getString(4, ""));
		clientKey.append("4961");
		clientKey.append(rndStr.getString(4, ""));
		clientKey.append("022");

		Calendar calendar = Calendar.getInstance();
		// A new SimpleDateFormat on each call means no formatter state is shared between calls.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String messageId = dateFormat.format(calendar.getTime()) + clientKey.toString();

		return messageId;
	}

	/**
	 * Returns a new map for each request with seven keys. requestSystem is fixed to "C01", and
	 * version comes from the injected configuration.
	 */
	public Map<String, String> createHeader(String messageType, String operationType) throws IOException, EtsConfigurationException {
		Map header = new HashMap<String, String>();
		header.put ("requestSystem" , "C01");
		header.put ("requestServer" , EtsConstants.ETS_CLIENT_REQUEST_SERVER );
		header.put ("version" , etsConstants.etsVersion );		/* 공통모듈 버전 정보 */
		header.put ("operationType" , operationType );
		// timeStamp and the timestamp prefix of messageId come from separate clock reads, so the
		// two can differ by a millisecond or more.
		header.put ("timeStamp" , DateUtil.nowYYYYMMDDHH24MIssSSS() );
		header.put ("messageId" , createMessageId() );
		header.put ("messageType" , messageType );

		return header;
	}
}
