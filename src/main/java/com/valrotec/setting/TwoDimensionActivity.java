/*
 * Shows the QR code image for the current agent and prefers a copy on disk. onCreate closes at
 * once when Common.iQrcode is null or "0". Otherwise it loads iQrcodefilePath/iAgentId.jpg, and
 * downloads from iQrcode when that value differs from Common.iOldqrcode or the file can't be read.
 * A worker thread stores the download in mBitmap and posts message 0; the main-thread handler then
 * shows the image and saves it. Tapping the root layout closes the screen.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrotec.Common;
import com.valsavo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TwoDimensionActivity extends Activity {

    private ImageView mImageView;

    private Handler mHandler;
    private Bitmap mBitmap;

    private LinearLayout mRootLayout;

    private static String TAG = "TwoDimensionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.twodimension);
        mImageView = (ImageView) findViewById(R.id.mImageView);

        // The Handler is created on the main thread inside onCreate, so handleMessage runs there
        // and may touch mImageView. The worker thread sets mBitmap before sending message 0, and
        // the handler reads it afterwards.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 显示下载的二维码图片并保存到本地
                if (msg.what == 0) {

                    // A null bitmap means the download or decode failed, and the screen closes
                    // after the toast.
                    if (mBitmap == null) {
                        Toast.makeText(TwoDimensionActivity.this,
                                "", 2000).show();
                        finish();
                    } else {
                        mImageView.setImageBitmap(mBitmap);
                        boolean saveSucced = save(mBitmap);
                        if (saveSucced == true) {

                            Log.i(TAG, "");

                        }

                    }

                }
            }
        };

        if (Common.iQrcode == null || Common.iQrcode.equals("0")) {

            Toast.makeText(this,
                    "", 2000).show();
            finish();
            return;

        } else {
            Bitmap bitmapTest = null;
            bitmapTest = getLoacalBitmap(Common.iQrcodefilePath + "/"
                    + Common.iAgentId + ".jpg");
            // 调用网络

            if (!Common.iQrcode.equals(Common.iOldqrcode) || bitmapTest == null) {

                Log.i(TAG, "oldlaction===" + Common.iQrcode);

                // The new value is recorded before the download. A later visit with the same value
                // then reads the file instead, as long as the save succeeded.
                Common.iOldqrcode = Common.iQrcode;
                // 调用网络二维码图片
                if (Common.iQrcode.length() == 0) {
                    Toast.makeText(this,
                            "", 2000).show();
                    finish();
                    return;
                } else {

                    Log.i(TAG, "getHttp===" + Common.iOldqrcode);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Android does not allow network access on the main thread, hence the
                            // worker thread. getHttpBitmap blocks until the image is read or the
                            // attempt fails.
                            mBitmap = getHttpBitmap(Common.iOldqrcode);

                            mHandler.sendEmptyMessage(0);
                        }
                    }).start();
                }

            } else {
                // 调用本地文件

                Bitmap bitmap = getLoacalBitmap(Common.iQrcodefilePath + "/"
                        + Common.iAgentId + ".jpg"); // 从本地取图片(在sdcard中获取)
                // A null result leaves the ImageView showing whatever the layout sets.
                if (bitmap != null) {

                    Log.i(TAG, "getLoacalBitmap" + Common.iQrcodefilePath);

                    mImageView.setImageBitmap(bitmap);
                }

            }

        }

        mRootLayout = (LinearLayout) findViewById(R.id.twodimenID);
        mRootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 本地bitmap获得
    private Bitmap getLoacalBitmap(String url) {

        // Returns null when the file does not exist. BitmapFactory also returns null when the file
        // exists but is not a decodable image.
        Bitmap bitmap = null;

        try {

            FileInputStream fis = new FileInputStream(url);

            bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片

        } catch (FileNotFoundException e) {

            e.printStackTrace();

            return null;

        }

        return bitmap;

    }

    // 保存本地

    private boolean save(Bitmap bmp) {

        boolean result = false;
        try {

            // The save location becomes the external storage root and is persisted through
            // Common.saveUserInfo before writing. The path onCreate checks next time therefore
            // matches this file.
            Common.iQrcodefilePath = Environment
                    .getExternalStorageDirectory().toString();

            File fileImage = new File(Common.iQrcodefilePath, Common.iAgentId
                    + ".jpg");

            Log.i(TAG, "fileSavePath==" + Common.iQrcodefilePath);
            Common.saveUserInfo(this);

            FileOutputStream out = new FileOutputStream(fileImage);

            // The image is written as PNG under a .jpg name. PNG is lossless, so the quality value
            // 90 has no effect. The method returns the compress result, or false on any exception.
            result = bmp.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();
            return result;

        } catch (Exception e) {
            Log.e("imageFileManager", e.getMessage());
            return false;
        }

    }

    // 从网络获取bitmap

    public static Bitmap getHttpBitmap(String url) {

        URL myFileUrl = null;

        Bitmap bitmap = null;

        try {

            myFileUrl = new URL(url);

        } catch (MalformedURLException e) {

            e.printStackTrace();

            return null;

        }

        try {

            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();

            // A timeout of 0 means the connect waits with no limit.
            conn.setConnectTimeout(0);

            conn.setDoInput(true);

            conn.connect();

            InputStream is = conn.getInputStream();

            // The bitmap stays null on an IOException or when the stream is not an image. A
            // malformed URL returns null before any connection is made.
            bitmap = BitmapFactory.decodeStream(is);

            is.close();

        } catch (IOException e) {

            e.printStackTrace();

        }

        return bitmap;

    }

}
