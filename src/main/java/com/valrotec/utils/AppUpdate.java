/*
 * Downloads a URL into the app's external files directory. It reports the size to a Handler and
 * the running byte count to a ProgressDialog, and returns the file.
 */
package com.valrotec.utils;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdate {

	/**
	 * 下载安装包（在子线程调用）：先把文件大小（arg1，字节）发给 handler 以显示进度框，
	 * 下载中更新进度，返回下载好的文件
	 */
	public static File getFileFromServer(String path, ProgressDialog pd, Handler handler) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// The size comes from the response's content length and is -1 when the server sends none.
		int total = conn.getContentLength();
		pd.setMax(total);
		// The size travels in arg1 so that code on the handler's thread can show the dialog. The
		// dialog's maximum is already set here.
		Message msg = handler.obtainMessage();
		msg.arg1 = total;
		handler.sendMessage(msg);
		// The file name is the URL text after its last slash. An existing file with that name is
		// overwritten.
		File file = new File(pd.getContext().getExternalFilesDir(null), path.substring(path.lastIndexOf("/") + 1));
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		int done = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			done += len;
			pd.setProgress(done);
		}
		fos.close();
		is.close();
		return file;
	}
}
