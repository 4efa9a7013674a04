/*
 * Rejects a String, Collection or array whose length is above a fixed maximum, and puts the field
 * name, the actual length and the limit into the exception message.
 */
package com.telrenex.ets.hub.validation.rule;

import com.telrenex.ets.hub.exception.ValidationException;

import java.lang.reflect.Array;
import java.util.Collection;

public class MaxLengthVR extends CommonVR {
    private int stepNo = 900;

    private int maxLength;
    public MaxLengthVR(int maxLength){
        this.maxLength = maxLength;
    }

    @Override
    public void validate(String fieldName, Object value) throws ValidationException {
        // Null always passes, so absence is left to the required rule.
        if(value == null){ return; }

        // Any other type keeps length 0, so it never exceeds a non-negative maximum.
        int len = 0;
        if(value instanceof String) {
            len = ((String) value).length();
        }else if(value instanceof Collection) {
            len = ((Collection<?>) value).size();
        }else if(((value.getClass().isArray()))) {
            len = Array.getLength(value);
        }

        // Equal length passes: with maxLength 5, "abcde" is accepted and "abcdef" fails with
        // length 6.
        if(len > maxLength) {
            String errorDetail = String.format("%s 항목의 길이(%d)가 최대 값(%d)을 초과했습니다.", fieldName, len, maxLength);
            throw new ValidationException(errorDetail);
        }
    }
}
