/*
 * Splits the raw string on semicolons and keeps the value of each known key; a key that is missing
 * stays null.
 */
package com.example.doupo.pay;

/**
 * 支付宝支付结果，由"resultStatus={..};result={..};memo={..}"解析而来
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		for (String str : rawResult.split(";")) {
			// The order of the checks does not matter: resultStatus={ does not start with result={
			// because S follows result.
			if (str.startsWith("resultStatus={")) {
				resultStatus = getValue(str, "resultStatus={");
			} else if (str.startsWith("result={")) {
				result = getValue(str, "result={");
			} else if (str.startsWith("memo={")) {
				memo = getValue(str, "memo={");
			}
		}
	}

	// 取出 key 之后到最后一个"}"之前的值
	private String getValue(String str, String key) {
		// Example: resultStatus={A} gives A and memo={} gives an empty string; a segment without }
		// throws.
		return str.substring(key.length(), str.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
