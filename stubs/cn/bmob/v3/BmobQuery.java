// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

	private String tableName;
	private final List<Object[]> where = new ArrayList<Object[]>();
	/**
	 * Without setLimit, every matching row is returned in this stub, unlike the real SDK, whose
	 * queries return 10 rows by default.
	 */
	private int limit = -1;
	private int skip;

	/** 表名取自 FindListener<T> 的 T */
	public BmobQuery() {
	}

	public BmobQuery(String tableName) {
		this.tableName = tableName;
	}

	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		where.add(new Object[] { "=", key, value });
		return this;
	}

	public BmobQuery<T> addWhereNotEqualTo(String key, Object value) {
		where.add(new Object[] { "!=", key, value });
		return this;
	}

	/** 字段包含 value 这一段文字 */
	public BmobQuery<T> addWhereContains(String key, String value) {
		where.add(new Object[] { "contains", key, value });
		return this;
	}

	public BmobQuery<T> setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public BmobQuery<T> setSkip(int skip) {
		this.skip = skip;
		return this;
	}

	@SuppressWarnings("unchecked")
	public void findObjects(final Context context, final FindListener<T> listener) {
		final Class<T> cls = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		final List<T> result = new ArrayList<T>();
		Bmob.call(context, () -> {
			for (JsonElement row : find(context, tableName != null ? tableName : Bmob.tableOf(cls))) {
				result.add(Bmob.gson.fromJson(row, cls));
			}
		}, () -> listener.onSuccess(result), listener::onError);
	}

	/** 回答原样的 JSON 行 */
	public void findObjects(final Context context, final FindCallback callback) {
		final JSONArray[] result = new JSONArray[1];
		Bmob.call(context, () -> {
			try {
				result[0] = new JSONArray(find(context, tableName).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}, () -> callback.onSuccess(result[0]), callback::onFailure);
	}

	/** 按行的顺序过滤、跳过、限数；不返回密码 */
	private JsonArray find(Context context, String table) {
		JsonArray found = new JsonArray();
		int skipped = 0;
		for (JsonElement e : Bmob.rows(context, table)) {
			JsonObject row = e.getAsJsonObject();
			if (matches(row) && skipped++ >= skip && (limit < 0 || found.size() < limit)) {
				row.remove("password");
				found.add(row);
			}
		}
		return found;
	}

	private boolean matches(JsonObject row) {
		for (Object[] w : where) {
			JsonElement field = row.get((String) w[1]);
			boolean ok;
			if (w[0].equals("contains")) {
				ok = field != null && field.isJsonPrimitive() && field.getAsString().contains((String) w[2]);
			} else {
				ok = Bmob.same(field, w[2]) == w[0].equals("=");
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}
}
