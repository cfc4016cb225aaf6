// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
package cn.bmob.v3;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {

	private String objectId;
	private String createdAt;
	private String updatedAt;
	/** setValue 设置的字段，随 save/update 一起写入 */
	transient HashMap<String, Object> values;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setValue(String key, Object value) {
		if (values == null) {
			values = new HashMap<String, Object>();
		}
		values.put(key, value);
	}

	/** 新建一行，objectId、createdAt、updatedAt 回填到对象上 */
	public void save(final Context context, SaveListener listener) {
		Bmob.call(context, () -> {
			stamp(Bmob.insert(context, Bmob.tableOf(getClass()), Bmob.toRow(this)));
		}, listener::onSuccess, listener::onFailure);
	}

	/** 把对象的非空字段写入 objectId 那一行 */
	public void update(final Context context, final String objectId, UpdateListener listener) {
		Bmob.call(context, () -> {
			Bmob.update(context, Bmob.tableOf(getClass()), objectId, Bmob.toRow(this));
		}, listener::onSuccess, listener::onFailure);
	}

	public void delete(final Context context, DeleteListener listener) {
		Bmob.call(context, () -> {
			Bmob.delete(context, Bmob.tableOf(getClass()), objectId);
		}, listener::onSuccess, listener::onFailure);
	}

	/** 逐个按各自的 objectId 更新 */
	public void updateBatch(final Context context, List<BmobObject> list, UpdateListener listener) {
		final List<BmobObject> objects = new ArrayList<BmobObject>(list);
		Bmob.call(context, () -> {
			for (BmobObject o : objects) {
				Bmob.update(context, Bmob.tableOf(o.getClass()), o.objectId, Bmob.toRow(o));
			}
		}, listener::onSuccess, listener::onFailure);
	}

	public void deleteBatch(final Context context, List<BmobObject> list, DeleteListener listener) {
		final List<BmobObject> objects = new ArrayList<BmobObject>(list);
		Bmob.call(context, () -> {
			for (BmobObject o : objects) {
				Bmob.delete(context, Bmob.tableOf(o.getClass()), o.objectId);
			}
		}, listener::onSuccess, listener::onFailure);
	}

	void stamp(com.google.gson.JsonObject row) {
		objectId = row.get("objectId").getAsString();
		createdAt = row.get("createdAt").getAsString();
		updatedAt = row.get("updatedAt").getAsString();
	}
}
