/*
 * Copies resultStatus and result from the raw map once, in the constructor, into final fields. A
 * key absent from the map leaves its field null, and a null map throws.
 */
package com.brivono.aprotect.model.response;

import java.util.Map;

/**
 * Alipay's payV2 answer.
 */
public class ResPayResult {
    private final String resultStatus;
    private final String result;

    public ResPayResult(Map<String, String> rawResult) {
        this.resultStatus = rawResult.get("resultStatus");
        this.result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
