/*
 * Screen that downloads the update APK described by an APKUpdate extra and hands it to the system
 * installer. onCreate reads the URL and starts an AsyncTask: onPreExecute binds the views,
 * doInBackground streams the file into the public Downloads folder while a helper thread samples
 * the byte count each second and calls publishProgress, onProgressUpdate shows percent and speed,
 * and onPostExecute reports the outcome and closes the streams and connection. Counters and
 * connection objects are activity fields shared by these threads.
 */
package com.example.doupo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doupo.R;
import com.example.doupo.info.APKUpdate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownNewApkActivity extends BaseActivity {
	private TextView tv;
	private TextView tv1;
	/**
	 * size is the server's Content-Length, -1 when unknown; hadSize counts bytes written so far;
	 * volatile lets the sampling thread see the download thread's writes.
	 */
	private volatile long size;
	private volatile long hadSize;
	private String apkDownPath;
	private APKUpdate updateinfo;
	private ProgressBar progressBar;
	private File file;
	private String path;
	private URL url;
	private HttpURLConnection httpURLConnection;
	private BufferedInputStream bufferedInputStream;
	private BufferedOutputStream bufferedOutputStream;
	private String urlString;
	private long lastHadSize;
	/**
	 * Bytes received in the last one-second sample, shown as b/s.
	 */
	private long speed;
	private long sleepSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_downapk);
		// The launching Intent must carry a Serializable APKUpdate under "updateInfo"; without
		// extras getExtras returns null and this line throws.
		updateinfo = (APKUpdate) this.getIntent().getExtras()
				.getSerializable("updateInfo");
		apkDownPath = updateinfo.getAPK().getUrl().toString();
		xiazai();
	}

	public void xiazai() {
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute();
	}

	public class MyAsyncTask extends AsyncTask {

		@Override
		protected void onProgressUpdate(Object[] values) {
			super.onProgressUpdate(values);
			// Long arithmetic multiplies before dividing, so hadSize 300000 of size 1200000 gives
			// 300000*100/1200000 = 25 rather than truncating to 0.
			if (hadSize == size) {
				progressBar.setProgress(100);
				tv.setText("下载完成！");
				tv1.setText(100 + "" + "%");
			} else {
				progressBar.setProgress((int) (hadSize * 100 / size));
				tv.setText(speed + "b/s");
				tv1.setText(hadSize * 100 / size + "%");
			}
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);

			Toast.makeText(DownNewApkActivity.this, "总共:" + size, Toast.LENGTH_SHORT)
					.show();
			// 只有下载完成时 doInBackground 才返回文件
			if (o == null) {
				Toast.makeText(DownNewApkActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
			try {
				// 连接或文件没能打开时，这些字段还是 null
				if (bufferedInputStream != null) bufferedInputStream.close();
				if (bufferedOutputStream != null) bufferedOutputStream.close();
				if (httpURLConnection != null) httpURLConnection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar = (ProgressBar) findViewById(R.id.pb);
			tv = (TextView) findViewById(R.id.tv);
			tv1 = (TextView) findViewById(R.id.tv1);
			// The URL is copied here on the UI thread before doInBackground starts.
			urlString = apkDownPath;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				url = new URL(urlString);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				size = httpURLConnection.getContentLength();
				bufferedInputStream = new BufferedInputStream(httpURLConnection
						.getInputStream());
				byte[] bytes = new byte[1024];
				int index;
				path = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS)
						.getAbsolutePath();
				file = new File(path, updateinfo.getAPK().getFilename());
				// Removes a leftover file of the same name before writing the new one.
				if (file.exists()) {
					file.delete();
				}
				bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(file));

				// 每秒统计一次下载速度并刷新进度
				new Thread(new Runnable() {
					@Override
					public void run() {
						// With an unknown length (size -1) the condition is false at once, so no
						// progress is published; getStatus becomes FINISHED only after
						// onPostExecute, which also ends the loop.
						while (hadSize < size && getStatus() != Status.FINISHED) {
							try {
								lastHadSize = hadSize;
								Thread.sleep(1000);
								speed = hadSize - lastHadSize;
								publishProgress();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();

				while ((index = bufferedInputStream.read(bytes, 0,
						bytes.length)) != -1) {

					// Only this thread writes hadSize, so the non-atomic add is not raced.
					hadSize += index;

					bufferedOutputStream.write(bytes, 0, index);
				}
				// Flushing pushes buffered bytes to the file before the installer opens it;
				// closing happens later in onPostExecute.
				bufferedOutputStream.flush();

				finish();

				// ACTION_VIEW with the APK MIME type and a file Uri asks the system package
				// installer to open the download.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
				return file;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// 下载失败时删掉不完整的文件
				if (file != null) file.delete();
			}

			return null;
		}
	}

}
