/*
 * Rejects a String, Collection or array shorter than a fixed minimum; the message gives the field
 * name, the actual length and the limit.
 */
package com.telrenex.ets.hub.validation.rule;

import com.telrenex.ets.hub.exception.ValidationException;

import java.lang.reflect.Array;
import java.util.Collection;

public class MinLengthVR extends CommonVR {
    private int minLength;
    public MinLengthVR(int minLength){
        this.minLength = minLength;
    }

    @Override
    public void validate(String fieldName, Object value) throws ValidationException {
        // Null skips the check, even with a positive minimum.
        if(value == null){  return;  }

        // Other types count as length 0, so they fail any minimum above 0.
        int len = 0;
        if(value instanceof String){
            len = ((String)value).length();
        }else if(value instanceof Collection) {
            len = ((Collection<?>) value).size();
        }else if(value.getClass().isArray()) {
            len = Array.getLength(value);
        }

        // With minLength 3, "ab" fails with length 2 and "abc" passes.
        if(len < minLength) {
            String errorDetail = String.format("%s 항목의 길이(%d)가 최소 값(%d)보다 작습니다.", fieldName, len, minLength);
            throw new ValidationException(errorDetail);
        }
    }
}
