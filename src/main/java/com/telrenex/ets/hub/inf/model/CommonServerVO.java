/*
 * Carries the common issue-server fields as Strings and converts an instance to JSON text or to a
 * String map with Jackson. Both toString and toMap serialize the runtime object, so a subclass
 * such as StampIssueCmmVO adds its own fields to the output.
 */
package com.telrenex.ets.hub.inf.model;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonServerVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String infToolMngNo;
	
	private String issueReqNo;
	private String businessNo;
	private String toolBusinessNo;
	private String lastIssueStaCode;
	private String issueServerResultCode;
	private String issueServerResultResponseContents;
	
	public String getInfToolMngNo() {
		return infToolMngNo;
	}
	public void setInfToolMngNo(String infToolMngNo) {
		this.infToolMngNo = infToolMngNo;
	}
	public String getIssueReqNo() {
		return issueReqNo;
	}
	public void setIssueReqNo(String issueReqNo) {
		this.issueReqNo = issueReqNo;
	}
	public String getBusinessNo() {
		return businessNo;
	}
	public void setBusinessNo(String businessNo) {
		this.businessNo = businessNo;
	}
	public String getLastIssueStaCode() {
		return lastIssueStaCode;
	}
	public void setLastIssueStaCode(String lastIssueStaCode) {
		this.lastIssueStaCode = lastIssueStaCode;
	}
	public String getIssueServerResultCode() {
		return issueServerResultCode;
	}
	public void setIssueServerResultCode(String issueServerResultCode) {
		this.issueServerResultCode = issueServerResultCode;
	}
	public String getIssueServerResultResponseContents() {
		return issueServerResultResponseContents;
	}
	public void setIssueServerResultResponseContents(
			String issueServerResultResponseContents) {
		this.issueServerResultResponseContents = issueServerResultResponseContents;
	}

	public String getToolBusinessNo() {
		return toolBusinessNo;
	}
	public void setToolBusinessNo(String toolBusinessNo) {
		this.toolBusinessNo = toolBusinessNo;
	}
	
	/**
	 * Returns pretty-printed JSON from a fresh ObjectMapper. If serialization throws IOException,
	 * the stack trace is printed and null is returned, so string concatenation with this object
	 * then shows the text null.
	 */
	@Override
	public String toString() {
		String str = null;
	    ObjectMapper mapper = new ObjectMapper();
	    try {
	      str = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this);
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    return str;
	}

	/**
	 * Round-trips through JSON: the object is written to a string, then read back as Map<String,
	 * String> keyed by property names such as issueReqNo. This works because every field here and
	 * in StampIssueCmmVO is a String. Unset fields appear as keys with null values under Jackson's
	 * default inclusion. The HashMap created first is replaced by the map Jackson returns.
	 */
	public Map<String, String> toMap() throws IOException {
	    ObjectMapper mapper = new ObjectMapper();
	    Map<String, String> map = new HashMap<String, String>();

	    // convert JSON string to Map
	    String json = new ObjectMapper().writeValueAsString(this);

	    map = mapper.readValue(json, new TypeReference<Map<String, String>>(){});

	    return map;

	}	
}
