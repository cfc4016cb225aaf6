/*
 * Parses a WeChat Pay response string into a WxPayInfo. The constructor splits the text on
 * semicolons, matches each segment by its leading tag and stores the CDATA value it gets from
 * getValue; getPayInfo then returns the filled object.
 */
package com.example.doupo.wxapi;

/**
 * 抽取每一次微信支付请求返回消息体对应的数据
 */
public class WxPayResultAnalysis {

    String xmlResult;
    WxPayInfo payInfo;

    public WxPayResultAnalysis(String xmlResult) {
        this.xmlResult = xmlResult;
        payInfo = new WxPayInfo();//实例化微信支付信息类
        // A segment is picked up only if it starts with a known tag. Segments with other tags are
        // ignored, and their fields are not set.
        String[] strings = xmlResult.split(";");
        // The checks are separate ifs, so a later segment with the same tag overwrites the earlier
        // value.
        for (String str : strings) {//遍历返回内容按分号拆分后的每一段
            if (str.startsWith("<xml><return_code>")) {//获取请求结果
                payInfo.setReturn_code(getValue(str, "<xml><return_code>"));
            }
            if (str.startsWith("<return_msg>")) {
                payInfo.setReturn_msg(getValue(str, "<return_msg>"));
            }
            if (str.startsWith("<appid>")) {
                payInfo.setAppid(getValue(str, "<appid>"));
            }
            if (str.startsWith("<mch_id>")) {
                payInfo.setMch_id(getValue(str, "<mch_id>"));
            }
            if (str.startsWith("<nonce_str>")) {
                payInfo.setNonce_str(getValue(str, "<nonce_str>"));
            }
            if (str.startsWith("<sign>")) {
                payInfo.setSign(getValue(str, "<sign>"));
            }
            if (str.startsWith("<result_code>")) {
                payInfo.setResult_code(getValue(str, "<result_code>"));
            }
            if (str.startsWith("<prepay_id>")) {
                payInfo.setPrepay_id(getValue(str, "<prepay_id>"));
            }
            if (str.startsWith("<trade_type>")) {
                payInfo.setTrade_type(getValue(str, "<trade_type>"));
            }
        }
    }

    // 取出 key 之后 CDATA 段中的值
    private String getValue(String str, String key) {
        int startIndex;
        int endIndex;
        key = key + "<![CDATA[";
        startIndex = str.indexOf(key);
        // The last ']' is the second bracket of the closing ']]>', so endIndex - 1 drops both
        // brackets. For "<sign><![CDATA[AB]]></sign>", the start is 15 and the last ']' is at 18,
        // so substring(15, 17) gives "AB".
        endIndex = str.lastIndexOf("]");
        str = str.substring(startIndex + key.length(), endIndex - 1);
        return str;
    }


    public WxPayInfo getPayInfo() {
        return payInfo;
    }
}
