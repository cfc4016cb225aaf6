/*
 * Turns server JSON arrays into app objects: analysisJson builds one MainBean per product object,
 * copying its unit, price and spec arrays as string lists and completing the image URL, while
 * analysisUserCoupon reads the integer coupon list of the first user record. Both methods catch
 * JSONException themselves, print it and return the list built so far instead of throwing.
 */
package com.example.doupo;

import com.example.doupo.info.MainBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisJson {
	/**
	 * 解析服务器返回的商品主界面数据
	 * 
	 * @param result
	 * @return
	 */
	public static List<MainBean> analysisJson(JSONArray result) {
		List<MainBean> listdata = new ArrayList<MainBean>();
		try {
			System.out.println(result);
			for (int i = 0; i < result.length(); i++) {
				MainBean bean = new MainBean();
				JSONObject jsonObject;
				String objectId, flag, mingchen, imgUrl;
				List<String> danweiList = new ArrayList<String>();
				List<String> danjiaList = new ArrayList<String>();
				List<String> guigeList = new ArrayList<String>();
				jsonObject = result.optJSONObject(i);
				// getJSONArray, like getJSONObject for "tupian" below, throws when its key is
				// missing, which leaves the outer loop, so that product and every one after it are
				// dropped.
				JSONArray DanWeiArray = jsonObject.getJSONArray("danwei");
				for (int j = 0; j < DanWeiArray.length(); j++) {
					// Each element is kept through toString, so a number such as 12.5 becomes the
					// text "12.5".
					danweiList.add(DanWeiArray.get(j).toString());
				}
				JSONArray DanJiaArray = jsonObject.getJSONArray("danjia");
				for (int j = 0; j < DanJiaArray.length(); j++) {
					danjiaList.add(DanJiaArray.get(j).toString());
				}
				JSONArray GuiGeArray = jsonObject.getJSONArray("guige");
				for (int j = 0; j < GuiGeArray.length(); j++) {
					guigeList.add(GuiGeArray.get(j).toString());
				}
				bean.setDanwei(danweiList);
				bean.setDanjia(danjiaList);
				bean.setGuige(guigeList);

				objectId = jsonObject.optString("objectId");
				flag = jsonObject.optString("flag");
				mingchen = jsonObject.optString("mingcheng");
				imgUrl = jsonObject.getJSONObject("tupian").optString("url");

				bean.setObjectId(objectId);
				bean.setFlag(flag);
				bean.setMingchen(mingchen);
				if (imgUrl.startsWith("h")) {
					bean.setImgUrl(imgUrl);
				} else {
					bean.setImgUrl("http://file.bmob.cn/" + imgUrl);
				}

				listdata.add(bean);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listdata;
	}

	/**
	 * 得到用户的所拥有的优惠券
	 * @param jsonArray
	 * @return
	 */
	public static List<Integer> analysisUserCoupon(JSONArray jsonArray) {
		
		List<Integer> list = new ArrayList<Integer>();
		// 没有这个用户或用户没有优惠券字段时，返回空列表
		JSONObject user = jsonArray.optJSONObject(0);
		JSONArray array = user == null ? null : user.optJSONArray("coupon");
		
		try {
			for (int i = 0; array != null && i < array.length(); i++) {
				// getInt throws on a non-numeric entry, which ends the loop and keeps the coupons
				// read before it.
				list.add(array.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
 
}
