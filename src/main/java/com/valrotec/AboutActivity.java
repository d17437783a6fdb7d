/*
 * Shows the app name, version name and version code, and checks a server for a newer APK that it
 * downloads and hands to the system installer. A tap on the update row starts a worker thread that
 * POSTs an XML request and passes the reply's code to the main-thread handler as message 1000.
 * When the code is "0" and the reply holds a url, a confirmation dialog leads to downLoadApk,
 * whose thread fetches the file and posts message 3. The handler opens the installer only when the
 * archive's package name and signatures match the installed app.
 */
package com.valrotec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.http.UpdateProcessInterface;
import com.valrotec.utils.AnalysisXML;
import com.valrotec.utils.AppUpdate;
import com.valsavo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 *		"关于" 
 *		显示 ”应用程序名称“，”版本号“
 *		“更新版本”，“意见反馈”
 */
public class AboutActivity extends Activity implements View.OnClickListener, UpdateProcessInterface{
	
	private View title_btn_back;
	private TextView mTvVersion,mTvCode;

	private RelativeLayout mBtnUpdate,mBtnFankui;
	
	private String mAPKUrlPath = "";
	
	private AlertDialog mProgressDialog;
	private ProgressBar mProgressBar;
	private int requestType = 0;
	/**
	 * Captured when the activity is constructed and sent as the current version in each update
	 * request.
	 */
	private int version =Common.iVersionCode;
	
	/**
	 * Written by the worker thread and read again by the handler to pull out the url, so the
	 * handler relies on it still holding the latest reply.
	 */
	private String responseXml;
	private AnalysisXML analysisXML;
    private String download;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		
		initView();
		
	}

	/**
	 * Returns null when the package lookup throws, for example for a name that is not installed.
	 */
	public static String getPackageVersionName(Context context, String pkgName){
	   String versionName = null;
	   try {
		   PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		   versionName = pkgInfo.versionName;
	   } catch (Exception e) {
		   e.printStackTrace();
	   }    
	   return versionName;
	}
	
	// 初始化视图
	private void initView() {
		mTvVersion = ((TextView)findViewById(R.id.tv_version));
		mTvVersion.setText(getResources().getString(R.string.app_name) + getPackageVersionName(this, getPackageName()) );
		
		mTvCode = ((TextView)findViewById(R.id.tv_code));
		if( !TextUtils.isEmpty(Common.iVersionCode+"") ){
			mTvCode.setText(Common.iVersionCode+"");
		}
		
		mBtnUpdate = ((RelativeLayout)findViewById(R.id.btn_online_update));
		mBtnFankui = ((RelativeLayout)findViewById(R.id.btn_fankui));

		title_btn_back = (View) findViewById(R.id.btn_back);
 		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnUpdate.setOnClickListener(this);
		mBtnFankui.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_online_update:
			// Network access must stay off the main thread, so each tap starts a fresh thread.
			// Several taps run several checks at once.
			new Thread(runnable).start();
			break;
		case R.id.btn_fankui:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(AboutActivity.this, FeedbackActivity.class);
			startActivity(feedbackIntent);			
			break;
		case R.id.btn_office_url:
			if( Common.iOfficeWebUrl!=null && Common.iOfficeWebUrl.length()>0 ){
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Common.iOfficeWebUrl));
				startActivity(webIntent);
			}
			break;
		default:
			break;
		}
	}
	
	Runnable runnable = new Runnable() 
	{
	    @Override
	    public void run() 
	    {
	    	checkUpdateAPK();	
	    }
	};
	 
	//检查版本更新
	private void checkUpdateAPK(){
		//创建xml格式文件
		StringBuilder xml =new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\""+"UTF-8"+"\"?>");
		xml.append("<root>");
		xml.append("<productid>"+Common.iAgentId+"</productid>");//代理商ID
		xml.append("<platform>"+"android"+"</platform>");//平台
		xml.append("<version>"+version+"</version>");//当前版本号
		xml.append("</root>");
		try
		{
			// Content-Length must be the byte count of the UTF-8 encoding, not the character
			// count, because the two differ once any non-ASCII character appears.
			byte[] xmlbyte=xml.toString().getBytes("UTF-8");//xml传输采用UTF-8编码
			System.out.println(xml);
			URL url =new URL(Common.updatePath());//更新地址
			HttpURLConnection conn =(HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 *1000);//超时时间,5秒
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");//保持连接
			conn.setRequestProperty("Charset", "UTF-8");//字符集,加UTF-8是标识上传数据的编码类型
			conn.setRequestProperty("Content-Length", String.valueOf(xmlbyte.length));//数据长度
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");//上传内容属性类型为xml
			//以下是把数据写到流中
			conn.getOutputStream().write(xmlbyte);//向流中写入xml
			conn.getOutputStream().flush();//刷新流
			conn.getOutputStream().close();//关闭流
			
			//看看是否连接成功，200为成功
			if(conn.getResponseCode()== 200)
			{
				//读取数据，把流中的内容读完
				InputStream is = conn.getInputStream();//获取服务器返回的流
				// Collects every chunk before decoding, so a multibyte UTF-8 character split
				// across two 1024-byte reads is still decoded correctly.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte [] buf =new byte[1024];
				int len =-1;
				while((len=is.read(buf))!=-1)
				{
					out.write(buf,0,len);//边读边写
				}
				responseXml=out.toString("UTF-8");//保存返回结果的xml格式文件，以下要使用解析类把它们解析
				System.out.println(responseXml);
				out.close();
				
				analysisXML= new AnalysisXML();
				// An empty reply sends no message, so the user sees no feedback in that case.
				if(responseXml!=null && responseXml.length()!=0 )//判断返回结果
				{	
					String Code=analysisXML.paramXml(responseXml, "code"); 
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = Code;
					handler.sendMessage(msg);
				}	
			}
			else
			{
				// A non-200 status lands in the catch below, which only prints it, so the user
				// again sees no message.
				throw new RuntimeException("");
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}
	
	 /**
	  * Created on the main thread as the activity is built, so its messages run where dialogs,
	  * toasts and startActivity are allowed.
	  */
	 private Handler handler = new Handler()
	 {
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			  switch (msg.what) 
			  {
			  case 1000://更新程序
				  String code=(String)msg.obj;  	        		            			
				  // Only code "0" together with a non-empty url leads to the prompt. Any other
				  // code, or a missing url, shows the same tip toast.
				  if(code!=null && code.equals("0"))//更新程序
				  {
					  download=analysisXML.paramXml(responseXml, "url");
					  if(download!=null && download.length()>0)
					  {
						  checkVerson();
					  }
					  else
					  {
						  Toast.makeText(AboutActivity.this, R.string.app_update_tip1, Toast.LENGTH_SHORT).show();
					  }
				  }
				  else
				  {
					  Toast.makeText(AboutActivity.this, R.string.app_update_tip1, Toast.LENGTH_SHORT).show();
				  }
				  break;
			  case 3:
				  // A null file or any mismatch stops here silently, without starting the
				  // installer.
				  if (!hasSameSignature((File) msg.obj))
				  {
					  break;
				  }
				  Intent intent = new Intent();
				  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				  intent.setAction(Intent.ACTION_VIEW);
				  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				  // The content URI uses the package name plus ".fileprovider" as its authority,
				  // which must match the provider declared for the app. The read grant lets the
				  // installer open it.
				  intent.setDataAndType(FileProvider.getUriForFile(AboutActivity.this, getPackageName() + ".fileprovider", (File) msg.obj),
				  "application/vnd.android.package-archive");
				  startActivity(intent);
				  break;
    		 }
    	}
	 }; 

	 private boolean hasSameSignature(File apk)
	 {
		 if (apk == null)
		 {
			 return false;
		 }
		 try
		 {
			 PackageManager pm = getPackageManager();
			 // Reads signatures from the archive without installing it. A different package name
			 // is rejected before any comparison.
			 PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			 if (archive == null || archive.signatures == null || archive.signatures.length == 0
					 || !getPackageName().equals(archive.packageName))
			 {
				 return false;
			 }
			 PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			 return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		 }
		 catch (Exception e)
		 {
			 return false;
		 }
	 }

	 //提示是否更新版本
	 public void checkVerson()
	 {
		 Dialog ad = new AlertDialog.Builder(this).setTitle(R.string.more_title_11).setMessage(R.string.app_update_new).setPositiveButton(R.string.app_ok_tip,new DialogInterface.OnClickListener() {
			 			@Override
			 			public void onClick(DialogInterface arg0, int arg1) 
			 			{ 
			 				downLoadApk();
			 			}
		 		  }).setNegativeButton(R.string.cancel_update,new DialogInterface.OnClickListener() {
			 				@Override
			 				public void onClick(DialogInterface arg0, int arg1) 
			 				{
			 				}
		 			}).create();
		 
	 		ad.show();
	 }
	
	 @SuppressLint("HandlerLeak")
	 protected void downLoadApk(){
		 // Not cancelable, so the dialog stays until the download thread's finally block dismisses
		 // it.
		 final ProgressDialog pds = new ProgressDialog(this);
		 pds.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		 pds.setCancelable(false);

	     final Handler handler = new Handler() {
			 public void handleMessage(Message msg) {
				 // Divides arg1 by 1024 twice, so 5242880 shows as 5.00 under the file-size label.
				 // The dialog first appears when the first such message arrives.
				 double mLengTh = msg.arg1 / 1024.0F / 1024.0F;
				 DecimalFormat df=new DecimalFormat("#0.00"); 
				 System.out.println(mLengTh);
				 pds.setMessage(getResources().getString(R.string.file_size) + df.format(mLengTh) + "");
				 pds.show();
			 }
		 };

		new Thread() {

			@Override
			public void run() {
				File file;
				try {
					// 这个是下载
					file = AppUpdate.getFileFromServer(download, pds, handler);
					// 完毕需要安装
					Message msg = new Message();
					msg.what = 3;
					msg.obj = file;
					// Sent to the activity's handler, not the local progress handler, so the
					// signature check and install run on the main thread.
					AboutActivity.this.handler.sendMessage(msg);
				} catch (Exception e) {
					// On failure the thread ends without sending message 3, and finally still
					// closes the progress dialog.
					return;
				} finally {
					pds.dismiss();// 结束掉进度条对话框
				}
			}
		}.start();
	}
	 
	@Override
	public void processUpate(int value) {
		
	}
	
}
