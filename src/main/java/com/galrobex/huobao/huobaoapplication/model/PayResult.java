/*
 * Parses a semicolon-separated payment result into its status, result and memo.
 */
package com.galrobex.huobao.huobaoapplication.model;

/**
 * Alipay's raw result string: resultStatus={9000};result={...};memo={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            } else if (param.startsWith("memo")) {
                memo = getValue(param, "memo");
            }
        }
    }

    private String getValue(String param, String key) {
        String prefix = key + "={";
        // For memo={x}, the start is 0 plus 6 and the end is 7, giving x; a part without the
        // braces makes substring throw.
        return param.substring(param.indexOf(prefix) + prefix.length(), param.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
