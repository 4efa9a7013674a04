/*
 * Base for field rules that check a named value and throw ValidationException on failure; REQUIRED
 * is one shared instance, while length rules are built per call.
 */
package com.telrenex.ets.hub.validation.rule;

import com.telrenex.ets.hub.exception.ValidationException;

public abstract class CommonVR {

    public static CommonVR REQUIRED = new RequireVR();

    public static CommonVR MAX_LENGTH(int length){
        return new MaxLengthVR(length);
    }

    public static CommonVR MIN_LENGTH(int length){
        return new MinLengthVR(length);
    }

    public abstract void validate(String fieldName, Object value) throws ValidationException;
}
