/*
 * Checks AnalysisJson's two parsers on the JSONArray that BmobQuery.findObjects hands back: goods
 * rows become a list of MainBean, and a user row's coupon field becomes a list of integers. Rows
 * are written with save, signUp or update, whose listeners fail the test on any error. They are
 * then read back through find, which drains the main looper so the asynchronous answer is in
 * before it returns.
 */
package com.example.doupo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.doupo.info.MainBean;
import com.example.doupo.info.MyUser;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/** 解析器：AnalysisJson 读 Bmob 替身查询到的商品行和用户的优惠券行 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisJsonTest {

	/** 与商品表字段相同的表 "Goods" */
	public static class Goods extends BmobObject {
		/**
		 * Field values shared by each saved Goods row; goodsRows changes only tupian between its
		 * three rows.
		 */
		String mingcheng = "草鱼", flag = "0";
		List<String> danwei = Arrays.asList("斤"), danjia = Arrays.asList("9"), guige = Arrays.asList("");
		BmobFile tupian;
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Listener for the writes in this class: success needs no action, and a failure ends the test
	 * with the backend's message.
	 */
	private final SaveListener saved = new SaveListener() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure(int code, String msg) {
			fail(msg);
		}
	};

	private JSONArray find(BmobQuery<?> query) {
		// A one-element array lets the anonymous callback hand its result out, since it can only
		// capture final locals.
		final JSONArray[] result = new JSONArray[1];
		query.findObjects(context, new FindCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				result[0] = array;
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		// Runs the tasks queued on the main looper so the callback has filled result[0]; if no
		// answer arrived, null is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void goodsRows() {
		BmobQuery<MainBean> query = new BmobQuery<MainBean>("xianhuoxialei");
		query.addWhereEqualTo("flag", "0");
		List<MainBean> beans = AnalysisJson.analysisJson(find(query));
		// Twelve rows of this table match flag "0", and the first one is checked field by field.
		assertEquals(12, beans.size());
		MainBean first = beans.get(0);
		assertEquals("基围虾", first.getMingchen());
		assertEquals(Arrays.asList("大", "中", "小"), first.getGuige());
		assertEquals(Arrays.asList("68", "58", "48"), first.getDanjia());
		assertEquals(Arrays.asList("斤"), first.getDanwei());
		assertEquals("http://localhost/doupo/xianhuoxialei.jpg", first.getImgUrl());

		// 相对的文件地址加上文件服务器的前缀；没有图片的行让解析停在那一行
		Goods relative = new Goods();
		relative.tupian = new BmobFile("a.jpg", null, "2016/01/a.jpg");
		relative.save(context, saved);
		new Goods().save(context, saved);
		Goods after = new Goods();
		after.tupian = relative.tupian;
		after.save(context, saved);
		// The rows were saved as picture, no picture, picture; a single bean shows the row after
		// the gap was never reached.
		beans = AnalysisJson.analysisJson(find(new BmobQuery<MainBean>("Goods")));
		assertEquals(1, beans.size());
		assertEquals("http://file.bmob.cn/2016/01/a.jpg", beans.get(0).getImgUrl());
	}

	@Test
	public void userCoupons() {
		MyUser user = new MyUser();
		user.setUsername("张三");
		user.setPassword("123456");
		user.signUp(context, saved);
		BmobQuery<MyUser> query = new BmobQuery<MyUser>("_User");
		// signUp leaves the new user as the current user, so this query matches that user's row.
		query.addWhereEqualTo("objectId", BmobUser.getCurrentUser(context).getObjectId());
		// 还没有优惠券字段的用户、查不到用户：都是空列表
		assertEquals(Arrays.asList(), AnalysisJson.analysisUserCoupon(find(query)));
		assertEquals(Arrays.asList(), AnalysisJson.analysisUserCoupon(new JSONArray()));
		MyUser coupons = new MyUser();
		coupons.setCoupon(Arrays.asList(10, 20, 50));
		// Writes the coupon list onto the row with the signed-up user's objectId.
		coupons.update(context, BmobUser.getCurrentUser(context).getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		// The same query, run again after the update, reads the list back with its order kept.
		assertEquals(Arrays.asList(10, 20, 50), AnalysisJson.analysisUserCoupon(find(query)));
	}
}
