/*
 * Static helpers that each make a new Jackson ObjectMapper per call to write an object as indented
 * JSON, parse JSON into a given class, or convert an object to another type.
 */
package com.telrenex.ets.hub.common.util;

import java.io.IOException;
import java.net.URLDecoder;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class JsonUtil {
	public static final String toFormatJson(Object obj) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
		return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
	}
	
	public static final <T> T toObject(String json, Class<T> clazz) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
        return objectMapper.readValue(json, clazz);
    }
	
	public static final <T> T toObject(String json, Class<T> clazz, String charSet) throws IOException {
		// The input is URL-decoded first, so "%7B%22a%22%3A1%7D" becomes {"a":1} before parsing,
		// and any '+' turns into a space.
		json = URLDecoder.decode(json, charSet);
        ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
        return objectMapper.readValue(json, clazz);
    }
	
	/**
	 * Converts through Jackson's tree model, for example a Map into a bean of toValueType, without
	 * producing a JSON string.
	 */
	public static final <T> T convertValue(Object fromValue, Class<T> toValueType){
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
		return objectMapper.convertValue(fromValue, toValueType);
	}
	
}
