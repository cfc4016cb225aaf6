/*
 * Covers the version check on WelcomeActivity, the no-network dialog, the download of a new
 * package, and the update entry on MeActivity. The server's version record is the APKUpdate row
 * whose ApkFlag is "new". serverRow reads that row, and makeServerNewer rewrites it to version 2
 * and can point it at a package served by a local HttpServer. Every Bmob call here is
 * asynchronous, so each helper idles the main looper before returning. splashWaits must follow
 * each WelcomeActivity setup before its next screen is checked.
 */
package com.example.doupo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.example.doupo.Tools.DownNewApk;
import com.example.doupo.activity.DownNewApkActivity;
import com.example.doupo.activity.MainActivity;
import com.example.doupo.activity.MeActivity;
import com.example.doupo.activity.WelcomeActivity;
import com.example.doupo.info.APKUpdate;
import com.example.doupo.info.MyUser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** 启动页的版本检查、新版本下载和"我的"里的版本更新 */
@RunWith(RobolectricTestRunner.class)
public class StartUpdateTest {

	/**
	 * Used for all Bmob calls and system services in these tests.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void splashOpensMainWhenInstalledVersionIsCurrent() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The installed version is 1, and the row on the server starts at the same version, so no
		// update is offered.
		assertEquals("V1.0", text(welcome, R.id.tv_versionCode));
		splashWaits();
		assertStarted(welcome, MainActivity.class);
		assertTrue(welcome.isFinishing());

		// 服务器上没有标为 new 的记录：查询成功但列表为空，也打开主页
		APKUpdate old = new APKUpdate();
		old.setValue("ApkFlag", "old");
		// serverRow() runs its own query and idle before this update goes out, so it still finds
		// the row while it is flagged "new". Failures are ignored, so a failed update only shows
		// up later as a wrong screen.
		old.update(ctx, serverRow().getObjectId(), new UpdateListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
			}
		});
		idle();
		// A fresh splash is needed because the first one has already finished.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		splashWaits();
		assertStarted(welcome, MainActivity.class);
	}

	@Test
	public void olderVersionShowsTheUpdateLayer_continueOpensMain_updateOpensDownload() {
		// Passing null keeps the row's package and raises only versionCode, from 1 to 2.
		makeServerNewer(null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		splashWaits();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.updateFlayer).getVisibility());
		// The layer lists the row's update notes, so the first note must appear in the text.
		assertTrue(text(welcome, R.id.tv_updateContent).contains(serverRow().getUpdateContent().get(0)));
		welcome.findViewById(R.id.bt_goOn).performClick();
		assertStarted(welcome, MainActivity.class);

		// The first splash finished after "continue", so the update button is checked on a new
		// one.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		splashWaits();
		welcome.findViewById(R.id.bt_update).performClick();
		Intent down = assertStarted(welcome, DownNewApkActivity.class);
		// DownNewApkActivity receives the whole server row under "updateInfo", so it carries the
		// new versionCode 2.
		assertEquals(2, ((APKUpdate) down.getSerializableExtra("updateInfo")).getVersionCode().intValue());
	}

	@Test
	public void noNetworkShowsTheDialog_cancelOpensMain() {
		// With no active network the splash skips the version query and shows the dialog instead.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否去设置网络?", shadowOf(dialog).getMessage());
		// The negative button opens system settings, and the positive one then opens main, as the
		// two following asserts pin.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("android.settings.SETTINGS", shadowOf(welcome).getNextStartedActivity().getAction());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertStarted(welcome, MainActivity.class);
	}

	@Test
	public void downloadSavesTheServedFileAndAsksForTheInstaller() throws Exception {
		// Bytes 0..4999 are cast to byte, so the values cycle through all 256 byte values. Any
		// truncated or shifted write changes the content.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		// The finally block stops the server even when an assertion fails.
		HttpServer server = serve(apk);
		try {
			// The server was bound to port 0, so the system picked a free port; the URL reads it
			// back.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk";
			// 下载页：从启动页的"立即更新"进入
			makeServerNewer(url);
			// DownNewApkActivity saves doupo.apk into this directory.
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			splashWaits();
			welcome.findViewById(R.id.bt_update).performClick();
			Intent down = shadowOf(welcome).getNextStartedActivity();
			DownNewApkActivity activity = Robolectric.buildActivity(DownNewApkActivity.class, down).setup().get();
			Intent install = null;
			// The download runs off the main thread. The started intent is polled up to 100 × 50
			// ms, and install stays null if it never arrives.
			for (int i = 0; i < 100 && install == null; i++) {
				Thread.sleep(50);
				install = shadowOf(activity).getNextStartedActivity();
			}
			// 请求安装时文件已完整写入
			File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "doupo.apk");
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			// Idling comes after the byte comparison, so any posted main-thread work runs only
			// once the file check has passed.
			idle();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(Uri.fromFile(saved), install.getData());
			assertTrue(activity.isFinishing());

			// 公共方法 Tools.DownNewApk：存到 savePath/saveFileName，进度发给 handler
			final int[] progress = { 0 };
			// The handler keeps only the latest arg1, so after idle() it holds the last progress
			// value sent.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					progress[0] = msg.arg1;
				}
			};
			File dir = new File(ctx.getCacheDir(), "DPdown");
			// Saves into dir/new.apk. idle() then delivers the posted progress, whose last value
			// must be 100.
			new DownNewApk(url, dir.getPath(), "new.apk", handler).downStart();
			idle();
			assertArrayEquals(apk, Files.readAllBytes(new File(dir, "new.apk").toPath()));
			assertEquals(100, progress[0]);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		// 连不上服务器：连接和文件都没打开
		HttpServer server = serve(new byte[1]);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk";
		server.stop(0);
		makeServerNewer(url);
		// The intent is built directly from the server row, skipping the splash.
		Intent down = new Intent(ctx, DownNewApkActivity.class).putExtra("updateInfo", serverRow());
		Robolectric.buildActivity(DownNewApkActivity.class, down).setup();
		// Waits for the failure toast up to 100 × 50 ms, idling so it gets posted.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckFromMeSaysUpToDateOrOpensTheDownload() {
		MyUser user = new MyUser();
		user.setUsername("zhang");
		user.setPassword("123456");
		// MeActivity is opened after this sign-up completes. Failures are ignored.
		user.signUp(ctx, new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
			}
		});
		idle();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.layoutUpDate).performClick();
		idle();
		// The server row still has the installed version here, so the check reports the app as
		// current.
		assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
		// Raising the row to version 2 makes the same button open the download screen.
		makeServerNewer(null);
		me.findViewById(R.id.layoutUpDate).performClick();
		idle();
		Intent down = assertStarted(me, DownNewApkActivity.class);
		assertEquals(2, ((APKUpdate) down.getSerializableExtra("updateInfo")).getVersionCode().intValue());
	}

	/** 版本查询回答后，启动页再等一秒 */
	private static void splashWaits() {
		// The first idle lets the version query answer. The one-second advance then covers the
		// splash's delay before it starts the next screen.
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private APKUpdate serverRow() {
		// A one-slot array lets the callback hand its result back. The callback fills it during
		// idle(), and it stays null if the query fails.
		final APKUpdate[] row = new APKUpdate[1];
		BmobQuery<APKUpdate> query = new BmobQuery<APKUpdate>();
		query.addWhereEqualTo("ApkFlag", "new");
		query.findObjects(ctx, new FindListener<APKUpdate>() {
			public void onSuccess(List<APKUpdate> list) {
				// Takes the first match. An empty list throws here, inside the callback.
				row[0] = list.get(0);
			}

			public void onError(int code, String msg) {
			}
		});
		idle();
		return row[0];
	}

	/** 服务器上的版本改为 2（安装的是 1），apkUrl 不为空时换掉安装包地址 */
	private void makeServerNewer(String apkUrl) {
		// Only the fields set on this object are sent, so the row's other fields keep their
		// values.
		APKUpdate change = new APKUpdate();
		change.setValue("versionCode", 2);
		if (apkUrl != null) {
			change.setValue("APK", new BmobFile("doupo.apk", "", apkUrl));
		}
		change.update(ctx, serverRow().getObjectId(), new UpdateListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
			}
		});
		idle();
	}

	private static HttpServer serve(final byte[] body) throws Exception {
		// Binds to loopback on port 0, so the system assigns a free port. The backlog of 0 leaves
		// the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/new.apk", exchange -> {
			// Announcing the exact length lets the client read until the last byte.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static Intent assertStarted(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
