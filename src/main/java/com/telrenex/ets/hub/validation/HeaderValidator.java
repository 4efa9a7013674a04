/*
 * Requires a value on five request header properties by passing each, in order, to Validator with
 * the REQUIRED rule. The header is not a Map, so field names reach the rule without an API prefix,
 * and the first exception thrown skips the remaining checks.
 */
package com.telrenex.ets.hub.validation;

import com.telrenex.ets.hub.inf.model.HeaderVO;
import com.telrenex.ets.hub.validation.rule.CommonVR;

/**
 * 요청 헤더 데이터 검증
 *
 */
public class HeaderValidator {

    public void validate (HeaderVO vo) throws Exception {
        Validator.validate("Request Header", vo, "version", CommonVR.REQUIRED);
        Validator.validate("Request Header", vo, "operationType", CommonVR.REQUIRED);
        Validator.validate("Request Header", vo, "messageType", CommonVR.REQUIRED);
        Validator.validate("Request Header", vo, "messageId", CommonVR.REQUIRED);
        Validator.validate("Request Header", vo, "timeStamp", CommonVR.REQUIRED);
    }
}
