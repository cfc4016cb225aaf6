/*
 * Keeps the whole success=... pair, key and quotes included; the last such pair wins and none
 * leaves null.
 */
package com.example.doupo.pay;

/**
 * 从支付宝返回的result中取出success="..."一项
 */
public class PayResultInfoAnalysis {
	private String success;

	public PayResultInfoAnalysis(String result) {
		for (String str : result.split("&")) {
			if (str.startsWith("success=")) {
				success = str;
			}
		}
	}

	public String getSuccess() {
		return success;
	}
}
