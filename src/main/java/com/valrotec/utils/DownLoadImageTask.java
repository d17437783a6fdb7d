/*
 * Downloads one image on a background thread and hands its local path to a callback.
 * doInBackground picks the external storage "bocall" folder when storage is mounted, else a
 * "bocall" folder inside an app-private directory. Both branches skip the download if the file
 * already exists. Otherwise they stream the body into a ".tmp" file and rename it once complete.
 * onPostExecute then passes the target path to CallBackForDownload.
 */
package com.valrotec.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadImageTask extends AsyncTask<String, Integer, String>
{
  private String mUrl;
  private Context mContext;
  private String mImageName;
  private CallBackForDownload mCallBack;
  
  public DownLoadImageTask(CallBackForDownload callBack, String pUrl, String imageName, Context pContext)
  {
    mUrl = pUrl;
    mContext = pContext;
    mCallBack = callBack;
    mImageName = imageName;
  }

  /**
   * The params passed to execute are ignored; the URL and file name come from the constructor.
   */
  protected String doInBackground(String[] params)
  {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      return updateForSD();
    }
    return updateForChache();
  }

  /**
   * Returns the intended path whether or not the download succeeded, so the caller must check that
   * the file exists.
   */
  private String updateForSD()
  {
    String fileDir = Environment.getExternalStorageDirectory() + "/bocall";
    File mFileDir = new File(fileDir);
    if (!mFileDir.exists()) {
      // mkdir creates only the last directory level and its result is not checked.
      mFileDir.mkdir();
    }
    String file = fileDir + "/" + mImageName;
    // Writing to a separate ".tmp" file keeps a partial download from sitting at the final path,
    // where the exists check below would treat it as complete.
    String fileTmp = fileDir + "/" + mImageName + ".tmp";
    File mFile = new File(file);

    if (!mFile.exists())
    {
      try {
            URL url = new URL(mUrl);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setConnectTimeout(60000);
            con.setRequestMethod("GET");
            Log.e("test", "code" + con.getResponseCode());
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.e("test", "\ufffd\ufffd\ufffd\u04f3\u0279\ufffd");

                    int lenght = con.getContentLength();
                    InputStream in = con.getInputStream();

                    File fileOut = new File(fileTmp);
                    FileOutputStream out = new FileOutputStream(fileOut);

                    int c;
                    byte[] bytes = new byte[1024];
                    int count = 0;

                    while ((c = in.read(bytes)) != -1) {
                        out.write(bytes, 0, c);
                        count += c;
                        // Percentage of bytes read; for example, 512 of 2048 bytes gives 25. When
                        // the server sends no length, getContentLength returns -1 and the values
                        // come out negative.
                        int progress = (int)((float) count / lenght * 100.0F);
                        Log.e("test", "progress = " + progress);
                        publishProgress(progress);
                    }

                    // 下载完成后把临时文件改名为正式文件
                    String savedPath = fileTmp.replace(".tmp", "");
                    File tmpFile = new File(fileTmp);

                    // The rename happens only if no final file appeared meanwhile; if it fails,
                    // the ".tmp" file is left in place.
                    if ((!new File(savedPath).exists()) && (tmpFile.exists())) {
                        tmpFile.renameTo(new File(savedPath));
                    }

                    in.close();
                    out.close();
                }
            con.disconnect();
        }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return file;
  }
  
  private String updateForChache() {
    // Same flow as updateForSD, but rooted in the private directory that getDir returns for the
    // name "aaa".
    String fileDir = mContext.getDir("aaa", Context.MODE_PRIVATE).getPath() + "/bocall";
    File mFileDir = new File(fileDir);
    if (!mFileDir.exists()) {
      mFileDir.mkdir();
    }
    String file = fileDir + "/" + mImageName;
    String fileTmp = fileDir + "/" + mImageName + ".tmp";
    File mFile = new File(file);

    if (!mFile.exists())
    {
      try {
            URL url = new URL(mUrl);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setConnectTimeout(60000);
            con.setRequestMethod("GET");
            Log.e("test", "code" + con.getResponseCode());
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.e("test", "\ufffd\ufffd\ufffd\u04f3\u0279\ufffd");

                    int lenght = con.getContentLength();
                    InputStream in = con.getInputStream();

                    File fileOut = new File(fileTmp);
                    FileOutputStream out = new FileOutputStream(fileOut);

                    int c;
                    byte[] bytes = new byte[1024];
                    int count = 0;

                    while ((c = in.read(bytes)) != -1) {
                        out.write(bytes, 0, c);
                        count += c;
                        int progress = (int)((float) count / lenght * 100.0F);
                        Log.e("test", "progress = " + progress);
                        publishProgress(progress);
                    }

                    // 下载完成后把临时文件改名为正式文件
                    String savedPath = fileTmp.replace(".tmp", "");
                    File tmpFile = new File(fileTmp);

                    if ((!new File(savedPath).exists()) && (tmpFile.exists())) {
                        tmpFile.renameTo(new File(savedPath));
                    }

                    in.close();
                    out.close();
                }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    return file;
  }

  protected void onPostExecute(String result)
  {
    // Runs on the UI thread with the path returned above, even when the download failed.
    mCallBack.postExecute(result);
  }

  protected void onProgressUpdate(Integer[] values)
  {
    // Published progress is not passed to the callback, which only learns the final path.
    super.onProgressUpdate(values);
  }
  
  public interface CallBackForDownload {
    void postExecute(String path);
  }
}
