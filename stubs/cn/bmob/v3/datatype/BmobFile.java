// Stands in for the Bmob cloud SDK class of this name (a local store, not the real service).
// An uploaded file is copied into the app's files folder and gets a file:// url.
package cn.bmob.v3.datatype;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.UUID;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {

	private String filename;
	private String group;
	private String url;
	private transient File file;

	/** 要上传的本地文件 */
	public BmobFile(File file) {
		this.file = file;
		this.filename = file.getName();
	}

	/** 指向已上传的文件 */
	public BmobFile(String filename, String group, String url) {
		this.filename = filename;
		this.group = group;
		this.url = url;
	}

	public void upload(final Context context, UploadFileListener listener) {
		Bmob.call(context, () -> {
			try {
				File dir = new File(context.getApplicationContext().getFilesDir(), "bmob-files/"
						+ UUID.randomUUID().toString().substring(0, 8));
				dir.mkdirs();
				File copy = new File(dir, filename);
				Files.copy(file.toPath(), copy.toPath());
				url = "file://" + copy.getAbsolutePath();
			} catch (IOException e) {
				throw new BmobException(9015, "upload file error: " + e.getMessage());
			}
		}, listener::onSuccess, listener::onFailure);
	}

	public String getFileUrl(Context context) {
		return url;
	}

	public String getUrl() {
		return url;
	}

	public String getFilename() {
		return filename;
	}
}
