/*
 * Applies rules to one property of a bean or map: reads it through PropertyUtils, prefixes the
 * field name with the API label for a Map, then passes name and value to each rule in order.
 */
package com.telrenex.ets.hub.validation;

import com.telrenex.ets.hub.exception.ValidationException;
import com.telrenex.ets.hub.validation.rule.CommonVR;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.pmw.tinylog.Logger;

/**
 * 데이터 검증
 *
 */
public class Validator {

    public static void validate(String interfaceName, Object object, String field, CommonVR... rules) throws ValidationException {

        if( object == null || field == null || rules == null ) {

            throw new IllegalArgumentException("Validation pamameters are required.");
        }

        String fieldName = field;
        Object value = null;

        try {
            // A failed read is only logged, leaving value null for the rules.
            value = PropertyUtils.getProperty(object, field);
        }
        catch(Exception ex) {
            Logger.error(ex);
        }

        if( object instanceof Map ) {

            fieldName = "[요청 API - "+ interfaceName+"] " + field;
        }

        for( CommonVR rule : rules ) {

            rule.validate(fieldName, value);
        }
    }
}
