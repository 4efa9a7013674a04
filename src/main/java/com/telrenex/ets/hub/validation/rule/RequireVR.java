/*
 * Fails a field that is null or exactly the empty String; whitespace or any non-String object
 * passes.
 */
package com.telrenex.ets.hub.validation.rule;

import com.telrenex.ets.hub.exception.ValidationException;

public class RequireVR  extends CommonVR{
    @Override
    public void validate(String fieldName, Object value) throws ValidationException {
        if(value == null || "".equals(value)){
            throw new ValidationException(fieldName + " 항목은 필수로 입력해야 합니다.");
        }
    }
}
