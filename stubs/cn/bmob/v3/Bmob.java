// Stands in for the Bmob cloud SDK (a local store, not the real service): Bmob.initialize and the
// store that the other cn.bmob.v3 classes work on. Tables are JSON files under the app's files
// folder, started from the class-path resource bmob-seed.json when the store is empty.
package cn.bmob.v3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;

public class Bmob {

	static final Gson gson = new Gson();
	private static Context context;

	/** 保存应用的 Context，数据存放在它的 files 目录下 */
	public static void initialize(Context c, String appId) {
		// The appId is ignored in this stub, unlike the real SDK, which uses it to identify the
		// application on the Bmob service. Only the application Context is kept, and app() falls
		// back to it when a caller passes a null Context.
		context = c.getApplicationContext();
	}

	static Context app(Context c) {
		return c != null ? c.getApplicationContext() : context;
	}

	/** 供本替身的其它包（datatype）使用 */
	public interface Work {
		void run() throws BmobException;
	}

	/** 检查网络、执行请求，然后把结果投递到主线程（调用返回之后才回答） */
	public static void call(Context c, Work work, Runnable ok, BiConsumer<Integer, String> fail) {
		try {
			NetworkInfo ni = ((ConnectivityManager) app(c).getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (ni == null || !ni.isConnected()) {
				throw new BmobException(9016, "The network is not available,please check your network!");
			}
			// The work runs synchronously on the caller's thread in this stub, unlike the real
			// SDK, which sends its requests in the background. Only the ok or fail callback is
			// delayed: it is posted to the main Handler.
			work.run();
			post(ok);
		} catch (final BmobException e) {
			post(() -> fail.accept(e.getErrorCode(), e.getMessage()));
		}
	}

	/** 像网络的回答一样，排在本轮主线程已排队的工作之后到达 */
	static void post(final Runnable r) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> main.post(r));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	static String tableOf(Class<?> cls) {
		return BmobUser.class.isAssignableFrom(cls) ? "_User" : cls.getSimpleName();
	}

	static String id(JsonElement row) {
		JsonElement id = row.getAsJsonObject().get("objectId");
		return id == null ? null : id.getAsString();
	}

	// ---------------- 表的读写 ----------------

	static synchronized JsonArray rows(Context c, String table) {
		File dir = new File(app(c).getFilesDir(), "bmob");
		try {
			if (!dir.exists()) {
				seed(dir);
			}
			File f = new File(dir, table + ".json");
			if (!f.exists()) {
				return new JsonArray();
			}
			try (InputStream in = new FileInputStream(f)) {
				return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized void write(Context c, String table, JsonArray rows) {
		File f = new File(new File(app(c).getFilesDir(), "bmob"), table + ".json");
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			gson.toJson(rows, w);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 空的存储从 bmob-seed.json（表名 -> 行）开始 */
	private static void seed(File dir) throws IOException {
		dir.mkdirs();
		try (InputStream in = Bmob.class.getResourceAsStream("/bmob-seed.json")) {
			JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
				for (JsonElement row : table.getValue().getAsJsonArray()) {
					stamp(row.getAsJsonObject());
				}
				try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, table.getKey() + ".json")),
						StandardCharsets.UTF_8)) {
					gson.toJson(table.getValue(), w);
				}
			}
		}
	}

	private static void stamp(JsonObject row) {
		row.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
		row.addProperty("createdAt", now());
		row.addProperty("updatedAt", now());
	}

	static JsonObject insert(Context c, String table, JsonObject row) {
		JsonArray rows = rows(c, table);
		stamp(row);
		rows.add(row);
		write(c, table, rows);
		return row;
	}

	static JsonObject find(JsonArray rows, String objectId) throws BmobException {
		for (JsonElement row : rows) {
			if (objectId != null && objectId.equals(id(row))) {
				return row.getAsJsonObject();
			}
		}
		throw new BmobException(101, "object not found for " + objectId + ".");
	}

	/** 只改 changes 里有的字段 */
	static JsonObject update(Context c, String table, String objectId, JsonObject changes) throws BmobException {
		JsonArray rows = rows(c, table);
		JsonObject row = find(rows, objectId);
		for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
			if (!e.getKey().equals("objectId")) {
				row.add(e.getKey(), e.getValue());
			}
		}
		row.addProperty("updatedAt", now());
		write(c, table, rows);
		if (table.equals("_User")) {
			BmobUser.refresh(c, row);
		}
		return row;
	}

	static void delete(Context c, String table, String objectId) throws BmobException {
		JsonArray rows = rows(c, table);
		rows.remove(find(rows, objectId));
		write(c, table, rows);
	}

	// ---------------- 对象与行 ----------------

	/** 对象的非空字段和 setValue 的值；BmobObject 字段存为指针，BmobFile 存为文件 */
	static JsonObject toRow(BmobObject o) {
		JsonObject row = new JsonObject();
		try {
			for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
						continue;
					}
					f.setAccessible(true);
					Object v = f.get(o);
					if (v != null) {
						row.add(f.getName(), toJson(v));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (o.values != null) {
			for (Map.Entry<String, Object> e : o.values.entrySet()) {
				row.add(e.getKey(), toJson(e.getValue()));
			}
		}
		row.remove("createdAt");
		row.remove("updatedAt");
		return row;
	}

	static JsonElement toJson(Object v) {
		if (v instanceof BmobObject) {
			JsonObject p = new JsonObject();
			p.addProperty("__type", "Pointer");
			p.addProperty("className", tableOf(v.getClass()));
			p.addProperty("objectId", ((BmobObject) v).getObjectId());
			return p;
		}
		JsonElement json = gson.toJsonTree(v);
		if (v instanceof BmobFile) {
			json.getAsJsonObject().addProperty("__type", "File");
		}
		return json;
	}

	/** 查询条件的相等：指针按 objectId 比较 */
	static boolean same(JsonElement field, Object value) {
		if (value instanceof BmobObject) {
			return field != null && field.isJsonObject()
					&& Objects.equals(id(field), ((BmobObject) value).getObjectId());
		}
		return Objects.equals(field, value == null ? null : gson.toJsonTree(value));
	}
}
