/*
 * Lets the signed-in user view and edit their profile: nickname, sex, birthday and head image. On
 * creation a signed request fetches the current profile, fills the views and records the loaded
 * values as originals; the sex and date dialogs update mStrSex and mStrBirthday, and isHaveChange
 * compares these with the originals. A new head image goes from the camera or gallery through the
 * system crop into a file at mOutPath, which becomes mImgPath only when the crop returns. Saving
 * posts a signed multipart request with the image file; on success Common's stored user info and
 * the originals are updated and an event is posted, while the back button and back key both offer
 * to save pending edits.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.bean.MessageBean;
import com.valrotec.mode.UserInfoMode;
import com.valrotec.setting.BangDingActivity;
import com.valrotec.ui.loopview.DataWheelView;
import com.valrotec.ui.loopview.DataWheelView.OnListenerOKClick;
import com.valrotec.ui.widget.PickTimeView;
import com.valrotec.ui.widget.PickTimeView.onSelectedChangeListener;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.DownLoadImageTask;
import com.valrotec.utils.ImageLoader;
import com.kwapp.net.fastdevelop.utils.FDBitmapUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.valsavo.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements OnCheckedChangeListener, onSelectedChangeListener, OnClickListener{

	private EditText mEdName;
	private TextView mTvSex;
	private RelativeLayout mBtnSex;
	private RelativeLayout mBtnBirthDay;
	private TextView mTvBirth;
	private ImageButton mBtnBack;
	private TextView mEdNumber;
	private CircleImageView mBtnHead;
	private Button mBtnLogOut;
	private TextView mTvSave;
	/**
	 * Birthday currently chosen, taken from the displayed text so it has the same form as
	 * mStrOriginalBirthday when the two are compared.
	 */
	private String mStrBirthday = "";
	/**
	 * The three original values are set from the loaded profile and reset after a successful save,
	 * so isHaveChange only reports edits made since the last sync with the server.
	 */
	private String mStrOriginalNick = "";
	private String mStrOriginalBirthday = "";
	private String mStrOriginalSex = "";
	private String mStrSex = "";
	final Calendar c = Calendar.getInstance();
	private Dialog genderDialog, picSourceDialog, selectBirthdayDialog;
	/**
	 * onActivityResult switches on the literal values 1001 to 1003, so these codes must keep those
	 * numbers.
	 */
	protected int GET_OK = 1001, TAKE_OK = 1002, EDIT_OK = 1003;
	/**
	 * Directory name under external storage, shared by captured and cropped images and by
	 * downloaded head images.
	 */
	private String mImageUpLoadPath = "bocall";
	private String mImgPath = "";//上传图片的路径.
	private String mOutPath = "";//拍照或裁剪的输出路径,裁剪完成后才成为上传的路径.
	private int offset = 0;
	private int currIndex = 0;
    ProgressDialog mProgressDialog;
    /**
     * Set when a crop completes and cleared after a successful save; it forces a save even when
     * nickname, sex and birthday are unchanged.
     */
    public boolean isHasModiHead = false;
    /**
     * Set only by the back button's save choice; the save callbacks then finish the activity
     * whichever way the request ends.
     */
    private boolean hasPressSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		// Runs before initView, which reads Common.iMyPhoneNumber and sends a request built from
		// Common's uid and agent id.
		Common.getUserInfo(UserInfoActivity.this);
		initView();
		initListener();
	}
	private void initView() {
		// The request runs asynchronously and its success callback writes into the views found
		// below, so those fields must be assigned before the response is handled.
		getUserInfo();
		mTvSave = (TextView)findViewById(R.id.btn_save);
		mEdName = (EditText)findViewById(R.id.ed_name);
		mTvSex =  (TextView)findViewById(R.id.tv_sex_desc);
		mBtnSex = (RelativeLayout)findViewById(R.id.btn_sex);
		mBtnBirthDay = (RelativeLayout)findViewById(R.id.btn_birthday);
		mTvBirth = (TextView)findViewById(R.id.tv_birthday_desc);
		mBtnBack = (ImageButton)findViewById(R.id.btn_back);
		mEdNumber = (TextView) findViewById(R.id.ed_number);
		mEdNumber.setText(Common.iMyPhoneNumber);
		mBtnHead = (CircleImageView)findViewById(R.id.btn_head);
		mBtnLogOut = (Button) findViewById(R.id.btn_logout);
	}
	
	private void initListener() {
		mTvSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap does nothing when no field or head image differs from what was last loaded
				// or saved.
				if(isHaveChange()||isHasModiHead){
					setUserInfo(mImgPath);	
				}
			}
		});
		
		mBtnSex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built once and reused on later taps.
				if (genderDialog == null) {
					View genderView = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.dialog_select, null);
					((RadioGroup) genderView.findViewById(R.id.select_rg)).setOnCheckedChangeListener(new GenderListener());
					((RadioButton) genderView.findViewById(R.id.select_op1)).setText("女");
					((RadioButton) genderView.findViewById(R.id.select_op2)).setText("男");
					genderDialog = new Dialog(UserInfoActivity.this, R.style.confirmDialog);
					genderDialog.setContentView(genderView);
				}
				((RadioGroup) genderDialog.findViewById(R.id.select_rg)).clearCheck();
				genderDialog.show();
			}
		});
		mBtnBirthDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectBirthdayDialog == null){
					View dataView = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.activity_data, null);
					final DataWheelView loopViewData = (DataWheelView)dataView.findViewById(R.id.startLoopViewData);
					loopViewData.setListenerOKClick(new OnListenerOKClick() {
						@Override
						public void selectData(String data) {
							// Closes the wheel dialog before the chosen date is shown and stored.
							if (selectBirthdayDialog.isShowing()){
								selectBirthdayDialog.dismiss();
							}
							mTvBirth.setText(data);
							mStrBirthday = mTvBirth.getText().toString().trim();
						}
					});
					loopViewData.setNotLoop();
					loopViewData.setTitleName("选择日期");
					selectBirthdayDialog = new Dialog(UserInfoActivity.this, R.style.confirmDialog);
					selectBirthdayDialog.setContentView(dataView);
				}
				selectBirthdayDialog.show();
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same test as the save button: offer to save only when there are pending edits.
				if(isHaveChange()||isHasModiHead){
					new AlertDialog.Builder(UserInfoActivity.this).setMessage("是否保存个人资料的修改？")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							hasPressSave = true;//保存的应答到了再关闭.
							// Both current fields and mImgPath are sent; with an empty mImgPath
							// the previous head path is uploaded instead.
							setUserInfo(mImgPath);
						}
					}).setNeutralButton("不用了", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create().show();
					return;
				}else{
					finish();
				}

			}
		});
		
		mBtnHead.setOnClickListener(new OnClickListener() {
			// Kept in the listener because the dialog is cached and later taps need this view to
			// reach the radio group.
			private View select_view;
			@Override
			public void onClick(View v) {
				if (picSourceDialog == null) {
					select_view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.dialog_select, null);
					((RadioButton) select_view.findViewById(R.id.select_op1)).setText("拍照");
					((RadioButton) select_view.findViewById(R.id.select_op2)).setText("相册");
					picSourceDialog = new Dialog(UserInfoActivity.this, R.style.confirmDialog);
					picSourceDialog.setContentView(select_view);
					((RadioGroup) select_view.findViewById(R.id.select_rg)).setOnCheckedChangeListener(UserInfoActivity.this);
				}
				((RadioGroup) select_view.findViewById(R.id.select_rg)).clearCheck();
				picSourceDialog.show();
			}
		});
		
		mBtnLogOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone number means no account is bound, so a tip is shown instead of
				// the logout prompt.
				if(Common.iMyPhoneNumber.length() == 0){
					Toast.makeText(UserInfoActivity.this, R.string.app_tip_bangding, Toast.LENGTH_SHORT).show();
				}
				else{
					new AlertDialog.Builder(UserInfoActivity.this).setMessage("确定退出？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Clears credentials and profile fields in Common and persists them
							// before opening BangDingActivity; FLAG_ACTIVITY_CLEAR_TOP drops
							// activities stacked above an existing instance of it.
							Common.iMyPhoneNumber = "";
							Common.iAccount = "";
							Common.iPassword = "";
							Common.balance = "";
							Common.iVerification = "0";
							
							Common.iHeadPath = "";
							Common.iNickName = "";
							Common.saveUserInfo(UserInfoActivity.this);
							
							Intent intent = new Intent();
							intent.setClass(UserInfoActivity.this, BangDingActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create().show();
				}
			}
		});
	}
	
	//获取图片的存储位置.
	public Uri getUri() {
		// Every call makes a new timestamp-named file and overwrites mOutPath, so after a camera
		// capture followed by a crop, mOutPath names the crop output, not the photo.
		File img = getImg(mImageUpLoadPath);
		mOutPath = img.getAbsolutePath();
		// The authority must match a FileProvider declared as package name plus ".fileprovider";
		// the result is also kept in uri for the camera result.
		uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", img);
		return uri;
	}
	// 创建一个JPEG图片
		public File getImg(String dir) {
			// mkdirs also creates any missing parent folders; the file itself is not created here,
			// only named by the current time in milliseconds.
			File file = new File(Environment.getExternalStorageDirectory(), dir);
			if (!file.exists())
				file.mkdirs();
			String name = String.valueOf(System.currentTimeMillis()) + ".jpg";
			File img = new File(file, name);
			return img;
		}
		/**
		 * Written by getUri and read in onActivityResult for TAKE_OK, where the camera has already
		 * written the photo to it.
		 */
		private Uri uri;		

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dismissed on every result, including a cancelled one, so the source picker does not stay
		// on screen.
		if (picSourceDialog != null && picSourceDialog.isShowing()) {
			picSourceDialog.dismiss();
		}
			
		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case 1001:
				// The gallery result carries the picked image's URI in its intent, which is passed
				// straight to the crop.
				Uri source = data.getData();//就是原图像
				startPhotoZoom(source);
				break;
			case 1002:
				// The camera result does not carry the image, so the URI prepared before capture
				// is used.
				startPhotoZoom(uri);
				break;
			case 1003://裁剪完成
				isHasModiHead = true;//头像被修改了
				// Only a finished crop turns the output path into the upload path; a cancelled
				// crop leaves mImgPath unchanged.
				mImgPath = mOutPath;
				mBtnHead.setImageDrawable(FDBitmapUtil.bitmap2drawable(ImageLoader.loadBitmap(mImgPath, 110, 110)));
				break;
			default:
				break;
			}
		}
	}
	
	//裁剪图片的
	public void startPhotoZoom(Uri source) {
		// Requests a square crop of 300 by 300 written to a new file from getUri; URI permissions
		// are granted because the source may be a FileProvider URI.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("output", getUri());
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", true);
		// The result returns as EDIT_OK, which marks the head as modified.
		startActivityForResult(intent, EDIT_OK);
	}

	private int bmpW;
	private int sex;

	private void setUserInfo(String filePath) {
		
		// With no new image the stored local head path is sent, so the request always includes a
		// head file.
		if(!"".equals(filePath)){
			Common.filePath = filePath;
		}else{
			Common.filePath = Common.iHeadPath;
		}
		
		// Only the exact text "男" maps to 1; any other value, including an empty one, is sent as
		// 2, the reverse of switchSexStr.
		if(mStrSex.equals("男")){
			sex = 1;
		}else{
			sex = 2;
		}
		  mProgressDialog = ProgressDialog.show(UserInfoActivity.this,
				  UserInfoActivity.this.getString(R.string.app_progress_title), UserInfoActivity.this.getString(R.string.app_progress_tip),
					true, false);
			mProgressDialog.setCancelable(true);				
		
		HttpUtils http = new HttpUtils();
		// Timestamp in seconds, sent as "time" and also part of the signature.
		String time = Long.toString(System.currentTimeMillis()/1000);
		// 签名: 参数串 + 时间戳 + 密钥 的 md5
		String token = "agent_id="+Common.iAgentId+"&birthday="+mTvBirth.getText().toString().trim()+"&nickname="+mEdName.getText().toString().trim()+"&sex="+sex+"&uid="+Common.iUID+time+Common.tianhanKey;
		token = AppUtils.md5(token);
		System.out.println(time);
	
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.iUID);
		params.addBodyParameter("birthday", mTvBirth.getText().toString().trim());
		params.addBodyParameter("sex", String.valueOf(sex));
	    params.addBodyParameter("nickname", mEdName.getText().toString().trim());
	    params.addBodyParameter("head", new File(Common.filePath));
	    params.addBodyParameter("agent_id",Common.iAgentId);
	    params.addBodyParameter("time",time);
	    params.addBodyParameter("token",token);
		// Sent asynchronously; the progress dialog stays up until one of the callbacks below runs.
		http.send(HttpMethod.POST, Common.ADVERTISEURL+"/api/user/set_user_info", params, new RequestCallBack<String>() {
				
			@Override
		    public void onFailure(HttpException arg0, String arg1) {
				System.out.println(arg1);
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			    		mProgressDialog.dismiss();
			    }
				// After a back-button save the activity closes even when the request fails, after
				// the failure toast is queued.
				if(hasPressSave){
					finish();
				}
		        Log.v("simon", "网络错误"+":"+arg1);
		        Toast.makeText(UserInfoActivity.this, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			    		mProgressDialog.dismiss();
			    }
				// finish is called before the response is parsed, so the toast and the Common
				// updates below still run as the activity closes.
				if(hasPressSave){
					finish();
				}
				System.out.println(info.result);
				try {
					JSONObject obj = new JSONObject(info.result);
					// A response without "data" throws here and skips the code check; the
					// exception is caught below.
					String data = obj.getString("data");
					System.out.println(data);
					
					if(obj.getInt("code") ==1 ){
						
						isHasModiHead = false;//头像的修改被保存上了。
						
						Toast.makeText(UserInfoActivity.this,R.string.save_succeed, 2000).show();
					    	// Common.filePath is the file just uploaded, so the stored head path
					    	// now points to it.
					    	Common.iHeadPath = Common.filePath;//保存到本地的头像路径.
					    	Common.iNickName = mEdName.getText().toString().trim();//保存到本地.
					    	
					    	//保存当前用户的信息.
					    	Common.saveUserInfo(UserInfoActivity.this);
					    	//保存成功后.就赋值为现在的默认值.
					    	if(sex==1){
					    		mStrOriginalSex = "男";
					    	}else{
					    		mStrOriginalSex = "女";
					    	}
					    	// With the originals reset to the submitted values, isHaveChange
					    	// returns false until the user edits again.
					    	mStrOriginalBirthday = mTvBirth.getText().toString().trim();
					    	mStrOriginalNick = mEdName.getText().toString().trim();
					    	
					    	//更新好了之后发出事件.
					    	EventBus.getDefault().post(new MessageBean("UserInfoActivity", 0));	
					}
					else{
						Toast.makeText(UserInfoActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}


	/**
	 * Parses a yyyy-MM-dd date in the default time zone and returns its epoch milliseconds as a
	 * string, or null when parsing fails.
	 */
	public static String dateToStamp(String s){
		String res = null;
	    SimpleDateFormat simpleDateFormat;
	    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    try {
			Date date = simpleDateFormat.parse(s);
			long ts = date.getTime();
		    res = String.valueOf(ts);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		
	    return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// A repeat count of 0 makes a held back key act once; any other key returns false so the
		// system handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isHaveChange()||isHasModiHead){
				new AlertDialog.Builder(UserInfoActivity.this).setMessage("是否保存个人资料的修改？")
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// hasPressSave is left false here, so after this save the activity stays
						// open.
						setUserInfo(mImgPath);
					}
				}).setNeutralButton("不用了", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.create().show();
				return true;
			}else{
				finish();
			}
		} else {
			ret = false;
		}
		return ret;
	}
    
    /**
     * Handles the sex dialog: the first option shows entry 0 of R.array.sex and the second entry
     * 1; setUserInfo turns only the text "男" into code 1, so these array entries decide the code
     * sent.
     */
    public class GenderListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			// Closes the dialog as soon as an option is picked.
			if (genderDialog.isShowing()) {
				genderDialog.dismiss();
			}
			switch (arg0.getCheckedRadioButtonId()) {
			case R.id.select_op1:
				mTvSex.setText(getResources().getStringArray(R.array.sex)[0]);
				break;
			case R.id.select_op2:
				mTvSex.setText(getResources().getStringArray(R.array.sex)[1]);
			}
			
			// For the -1 reported by clearCheck no case matches, and mStrSex is re-read from the
			// unchanged text.
			mStrSex = mTvSex.getText().toString().trim();
		}
	}
    
    /**
     * Fetches the profile with a signature over agent_id and uid, followed by the seconds
     * timestamp and Common's key, the same scheme setUserInfo uses.
     */
    private void getUserInfo(){
    	HttpUtils http = new HttpUtils();
		String time = Long.toString(System.currentTimeMillis()/1000);
		String token = "agent_id="+Common.iAgentId+"&uid="+Common.iUID+time+Common.tianhanKey;
		token = AppUtils.md5(token);
		System.out.println(time);
	
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.iUID);
		params.addBodyParameter("agent_id",Common.iAgentId);
	    params.addBodyParameter("time",time);
	    params.addBodyParameter("token",token);
		http.send(HttpMethod.POST, Common.ADVERTISEURL+"/api/user/get_user_info", params, new RequestCallBack<String>() {
				
			@Override
		    public void onFailure(HttpException arg0, String arg1) {
				System.out.println(arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				System.out.println(info.result);
				try {
					JSONObject obj = new JSONObject(info.result);
					String data = obj.getString("data");
					System.out.println(data);
					
					// Code 1 means success; Gson then parses the whole response again into
					// UserInfoMode for the typed fields.
					if(obj.getInt("code") ==1 ){
						// 加载头像.
						Gson gson = new Gson();
						UserInfoMode uim = gson.fromJson(info.result, UserInfoMode.class);
			            String headPath = uim.getData().getHead();
						mEdName.setText(uim.getData().getNickname());
						mTvSex.setText(switchSexStr(uim.getData().getSex()));
						mTvBirth.setText(uim.getData().getBirthday());
						
						//下载头像图片.
			    		if (!TextUtils.isEmpty(headPath)) {
			    			// The head image is loaded only when the server returns a non-empty
			    			// path.
			    			downHeadImage(mBtnHead,uim.getData().getHead());
			    		}
			        	
			    		// Current and original values are set equal, so isHaveChange is false
			    		// right after loading.
			    		mStrOriginalNick = uim.getData().getNickname();//保存原始数据,用来判断是否修改.
						mStrSex = switchSexStr(uim.getData().getSex());//下面两个值是为判断后面的修改
						mStrOriginalSex = switchSexStr(uim.getData().getSex()); 
						mStrBirthday = uim.getData().getBirthday();
						mStrOriginalBirthday = uim.getData().getBirthday(); 
							
					}else{
						Toast.makeText(UserInfoActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
    }
    
    /**
     * "1" maps to "男" and every other value, such as "2" or "0", maps to "女".
     */
    private String switchSexStr(String sex){
    	String strSex = "女";
    	if(sex.equals("2")){
    		strSex = "女";
    	}else{
    		if(sex.equals("1")){
    			strSex = "男";
    		}else{
    			strSex = "女";
    		}
    	}
    	
    	return strSex;
    }
    
    /**
     * && binds tighter than ||, so a nickname counts only when it is non-empty and differs from
     * the original, while a changed sex or birthday counts alone; for example, clearing the
     * nickname with nothing else changed returns false.
     */
    private boolean isHaveChange(){
    	
    	 TextUtils.isEmpty(mEdName.getText().toString());
    	 mEdName.getText().toString().equals(mStrOriginalNick);
    	 mStrSex.equals(mStrOriginalSex);
    	 mStrBirthday.equals(mStrOriginalBirthday);
    	 
    	if(!TextUtils.isEmpty(mEdName.getText().toString())
    			&& !mEdName.getText().toString().equals(mStrOriginalNick)
    			||!mStrSex.equals(mStrOriginalSex)
    			||!mStrBirthday.equals(mStrOriginalBirthday)){
    		return true;
    	}else{
    		return false;
    	}
    }
    
	@SuppressLint("NewApi")
	private void downHeadImage(final CircleImageView view, final String imageUrl) {
		
		// The local file is the image directory plus the last URL segment; for a URL ending in
		// "/a/b.jpg" it is that directory with "/b.jpg" appended.
		String fileDir = Environment.getExternalStorageDirectory() + "/" + mImageUpLoadPath;
		//保存目录.
		  File mFileDir = new File(fileDir);
		    if (!mFileDir.exists()) {
		        mFileDir.mkdir();
		    }
	    //要存储的图片,路径/sdcard/**/**.jpg
	    String mImageUrl = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
	    String file = fileDir + "/" +mImageUrl;
	    File mFile = new File(file);
	    Log.e("test", " image = "+file+" image url = "+imageUrl);
	    // The stored head path is set before the file is known to exist, and setUserInfo uploads
	    // it when no new image was picked.
	    Common.iHeadPath = file;
	    Common.saveUserInfo(UserInfoActivity.this);
	    // A file already on disk is shown directly; otherwise the download task fetches it and the
	    // callback shows it once saved.
	    if (mFile.exists()) {
	       
				Bitmap bitmap = ImageLoader.loadBitmap(file, 110, 110);
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				view.setImageDrawable(drawable);
		   } else {
			   DownLoadImageTask down = new DownLoadImageTask(new DownLoadImageTask.CallBackForDownload() {
				
				@Override
				public void postExecute(String filePath) {
					File files = new File(filePath);
					if (files.exists()) {
						Bitmap bitmap = ImageLoader.loadBitmap(filePath, 110, 110);
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						view.setImageDrawable(drawable);
                    }
				}
			}, imageUrl, mImageUrl, UserInfoActivity.this);
			down.execute();
		   }
	}
	
	/**
	 * On touch down outside the focused EditText the keyboard is hidden; the event is always
	 * passed on so the touch still reaches the touched view.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (isShouldHideKeyboard(v, event)) {
	            hideKeyboard(v.getWindowToken());
	        }
	    }
	    return super.dispatchTouchEvent(event);
	}
	 
	/**
	 * Compares the touch's raw screen coordinates with the view's on-screen bounds; the strict
	 * comparisons count a touch exactly on an edge as outside, and a null or non-EditText focus
	 * never hides the keyboard.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
	    if (v != null && (v instanceof EditText)) {
	        int[] l = { 0, 0 };
	        v.getLocationOnScreen(l);
	        int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
	        if (event.getRawX() > left && event.getRawX() < right
	                && event.getRawY() > top && event.getRawY() < bottom) {
	            // 点击EditText的事件，忽略它。
	            return false;
	        } else {
	            return true;
	        }
	    }
	    // 如果焦点不是EditText则忽略
	    return false;
	}
	 
	private void hideKeyboard(IBinder token) {
	    // A view without a window token has no keyboard to hide.
	    if (token != null) {
	        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	@Override
	public void onSelected(PickTimeView view, long timeMillis) {
		
	}
	@Override
	public void onClick(View arg0) {
		
	}
	/**
	 * Picks the head image source; external storage must be mounted because capture and crop
	 * output go there. Option 1 starts the camera with EXTRA_OUTPUT from getUri, setting uri and
	 * mOutPath, and option 2 opens the gallery; the -1 from clearCheck matches neither.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			switch (arg0.getCheckedRadioButtonId()) {
			case R.id.select_op1:
				Intent mIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						(getUri()));
				startActivityForResult(mIntent, TAKE_OK);
				break;
			case R.id.select_op2:
				Log.e("代码运行到了获取照片", "获取图片");
				Intent it = new Intent(Intent.ACTION_PICK,
						Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(it, GET_OK);
				break;
			}
		} else {
			Toast.makeText(UserInfoActivity.this, "SD card is not avaiable/writeable right now.", 2000).show();
		}
	}
	
}
