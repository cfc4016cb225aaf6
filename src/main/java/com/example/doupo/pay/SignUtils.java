/*
 * One static method turns a Base64 key into an RSA private key and signs the content's UTF-8
 * bytes.
 */
package com.example.doupo.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名工具
 */
public class SignUtils {

	/**
	 * 用PKCS8格式的RSA私钥（Base64）对内容做SHA1withRSA签名，返回Base64签名；私钥无法读取时返回""
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line so it can be placed directly in a parameter
			// string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a bad key or algorithm lookup, falls through to the empty
			// result.
			e.printStackTrace();
		}
		return "";
	}
}
