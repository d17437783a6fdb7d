/*
 * Shows one training course's details and lets the user redeem it. The details come from the
 * lesson detail endpoint, using the id held in TrainCourseActivity.detail_course_id. onCreateView
 * binds the views, wires the clicks and starts the fetch. The response is parsed into course_data,
 * and a SHOW_DATA message then makes the handler fill every view and decide whether the submit
 * button is clickable. Submit opens a reused confirm dialog whose confirm action posts the order
 * request, and a successful order switches the activity to the history fragment.
 */
package com.valrotec.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrotec.Common;
import com.valrotec.activity.TrainCourseActivity;
import com.valrotec.bean.CourseDetailBean;
import com.valrotec.bean.NormalMessageBean;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseDetailFragment extends Fragment implements OnClickListener {

	private View mother_view;
	private Button course_submit;
	private ImageButton couse_back;
	private TextView course_title;
	private TextView course_school;
	private TextView course_tutor;
	private TextView course_time;
	private TextView course_address;
	private TextView course_deadline;
	private TextView course_remaining;
	private WebView course_content;
	private TextView course_price;
	private TextView course_old_price;
	/**
	 * Detail parsed from the last successful fetch. It is null until then and again after
	 * onHiddenChanged, and onClick ignores submit while it is null.
	 */
	private CourseDetailBean.CourseDetail course_data;
	private TrainCourseActivity activity;
	private Dialog confirm_Dialog;
	private Resources res;
	private ForegroundColorSpan colorspan;
	private Gson gson;
	private TextView confirm_hint;
	/**
	 * Formats the deadline to the minute in the device's default time zone.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Message code posted to handler once course_data holds a fresh response.
	 */
	private static final int SHOW_DATA = 1;

	/**
	 * Builds the dialog only on first use and reuses it after that. The hint is reformatted on
	 * every call, so it always shows the price from the current course_data. Both dialog buttons
	 * route back to this fragment's onClick by their ids.
	 */
	protected void showConfirmDialog() {
		if (confirm_Dialog == null) {
			/** 使用给自定义的Dialog御用的style来创建Dialog */
			View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);
			confirm_Dialog = new Dialog(getActivity(), R.style.confirmDialog);
			confirm_Dialog.setContentView(dialogView);
			confirm_hint = (TextView) confirm_Dialog.findViewById(R.id.confirm_hint);
			TextView confirm_cancel = (TextView) confirm_Dialog.findViewById(R.id.confirm_cancel);
			confirm_cancel.setOnClickListener(this);
			TextView confirm_function = (TextView) confirm_Dialog.findViewById(R.id.confirm_function);
			confirm_function.setOnClickListener(this);
		}
		confirm_hint.setText(String.format(res.getString(R.string.course_buy_hint), course_data.getPrice()));
		confirm_Dialog.show();
	}

	/**
	 * Must run after initView. It sets activity and res, which getCourseDetail and the handler
	 * read, before it starts the first fetch.
	 */
	private void initData() {
		gson = new Gson();
		activity = (TrainCourseActivity) getActivity();
		res = getResources();
		// One span object is reused each time the remaining count is rendered.
		colorspan = new ForegroundColorSpan(res.getColor(R.color.red));
		getCourseDetail();
	}

	/** 兑换课程 */
	private void exchangeCourse() {
		try {
			// The time is sent in seconds, so the milliseconds are divided by 1000.
			String time = Long.toString(System.currentTimeMillis() / 1000);
			// The token is the MD5 of the sent values in the order agent_id, id, uid, followed
			// directly by the time and then Common.tianhanKey with no separator. For example,
			// agent_id 3, id 12, uid 7 and time 1000 give agent_id=3&id=12&uid=71000 before the
			// key.
			String token = MD5.getMD5("agent_id=" + Common.iAgentId + "&id=" + activity.detail_course_id + "&uid="
					+ Common.iUID + time + Common.tianhanKey);
			OkGo.<String>post(Common.ADVERTISEURL + "/api/lesson/order").tag(this).cacheKey("courseList")
					.cacheMode(CacheMode.NO_CACHE).params("agent_id", Common.iAgentId).params("id", activity.detail_course_id)
					.params("uid", Common.iUID).params("time", time).params("token", token)
					.execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> result) {
							// The response can arrive after the fragment is detached. Without this
							// check, the toast and the fragment switch would run with no activity.
							if (getActivity() == null)
								return;
							String body = result.body();
							NormalMessageBean message = gson.fromJson(body, NormalMessageBean.class);
							Toast.makeText(getActivity(), message.getMsg(), Toast.LENGTH_SHORT).show();
							// Only code "1" counts as success; any other code just shows the
							// server's message.
							if (message.getCode().equals("1")) {
								// 成功兑换之后，跳转到历史订单
								activity.addOrReplaceFragment("com.valrotec.fragment.CourseHistoryFragment");
							}
						}

						@Override
						public void onError(com.lzy.okgo.model.Response<String> response) {
							super.onError(response);
							if (getActivity() != null)
								Toast.makeText(getActivity(), R.string.nextwork_wrong_hint, Toast.LENGTH_SHORT)
									.show();
						};
					});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/** 获取课程详情 */
	private void getCourseDetail() {
		try {
			String time = Long.toString(System.currentTimeMillis() / 1000);
			// Uses the same signing scheme as exchangeCourse but without uid, because this request
			// does not send one.
			String token = MD5.getMD5(
					"agent_id=" + Common.iAgentId + "&id=" + activity.detail_course_id + time + Common.tianhanKey);
			OkGo.<String>post(Common.ADVERTISEURL + "/api/lesson/detail").tag(this).cacheKey("courseList")
					.cacheMode(CacheMode.NO_CACHE).params("agent_id", Common.iAgentId).params("id", activity.detail_course_id)
					.params("time", time).params("token", token).execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> result) {
							String body = result.body();
							CourseDetailBean detail = gson.fromJson(body, CourseDetailBean.class);
							// Only parsing happens here; every view update is left to the handler.
							course_data = detail.getData();
							handler.sendEmptyMessage(SHOW_DATA);
						}

						@Override
						public void onError(com.lzy.okgo.model.Response<String> response) {
							super.onError(response);
							if (getActivity() != null)
								Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
						};
					});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATA:
				course_title.setText(course_data.getTitle());
				course_school.setText(String.format(res.getString(R.string.course_school), course_data.getSchool()));
				course_time.setText(String.format(res.getString(R.string.course_start_time), course_data.getLesson_time()));
				course_tutor.setText(String.format(res.getString(R.string.course_teacher), course_data.getTeacher()));
				course_address.setText(String.format(res.getString(R.string.course_address), course_data.getAddress()));
				// dead_time is in seconds. Multiplying by 1000L in long arithmetic gives the
				// milliseconds Date expects, e.g. 1000 becomes 1,000,000.
				course_deadline.setText(String.format(res.getString(R.string.course_dead_line), simpleDateFormat.format(new Date(course_data.getDead_time() * 1000L))));
				SpannableString spannableString = new SpannableString(String.format(res.getString(R.string.remaining), course_data.getStore()));
				// Colors the formatted remaining text from index 5 to its end.
				// SPAN_EXCLUSIVE_INCLUSIVE would also color any text later added at the end.
				spannableString.setSpan(colorspan, 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				course_remaining.setText(spannableString);
				// With a null base URL, the course HTML is loaded as given and decoded as UTF-8.
				course_content.loadDataWithBaseURL(null, course_data.getContent(), "text/html", "utf-8", null);
				course_price.setText(String.format(res.getString(R.string.money), course_data.getPrice()));
				course_old_price.setText(String.format(res.getString(R.string.money), course_data.getOld_price()));
				/** 设置上述指定是否能兑换，1.课程余量是否为0 2.现在的时间 是否小于 课程结束时间 */
				course_submit.setText(res.getString(R.string.exchange_now));
				course_submit.setTextColor(res.getColor(R.color.red));
				course_submit.setClickable(true);
				// The button first resets to the redeemable state, and then each failing check
				// overrides it. The deadline check runs last, so a course with store 0 that has
				// also ended shows the course_end text.
				if (course_data.getStore() == 0) {
					course_submit.setText(res.getString(R.string.no_remaining));
					course_submit.setTextColor(res.getColor(R.color.gray));
					course_submit.setClickable(false);
				}
				// Because the comparison is in milliseconds, the button is disabled from the
				// deadline instant itself, not only after it.
				if (new Date().getTime() >= (course_data.getDead_time() * 1000L)) {
					course_submit.setText(res.getString(R.string.course_end));
					course_submit.setTextColor(res.getColor(R.color.gray));
					course_submit.setClickable(false);
				}
				break;
			}
		}
	};

	private void initLister() {
		couse_back.setOnClickListener(this);
		course_submit.setOnClickListener(this);
	}

	private void initView() {
		couse_back = (ImageButton) mother_view.findViewById(R.id.couse_back);
		course_title = (TextView) mother_view.findViewById(R.id.course_title);
		course_school = (TextView) mother_view.findViewById(R.id.course_school);
		course_tutor = (TextView) mother_view.findViewById(R.id.course_tutor);
		course_time = (TextView) mother_view.findViewById(R.id.course_time);
		course_address = (TextView) mother_view.findViewById(R.id.course_address);
		course_deadline = (TextView) mother_view.findViewById(R.id.course_deadline);
		course_remaining = (TextView) mother_view.findViewById(R.id.course_remaining);
		course_content = (WebView) mother_view.findViewById(R.id.course_content);
		course_price = (TextView) mother_view.findViewById(R.id.course_price);
		course_old_price = (TextView) mother_view.findViewById(R.id.course_old_price);
		// setFlags replaces all paint flags on this view with strike-through, which marks the old
		// price.
		course_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		course_submit = (Button) mother_view.findViewById(R.id.course_submit);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			Log.e("test", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdonHiddenChanged");
			// Clearing course_data makes submit clicks do nothing until the new response arrives.
			// That response may be for a different detail_course_id.
			course_data = null;
			getCourseDetail();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: views must exist before listeners are set and before the fetch result
		// is rendered.
		mother_view = inflater.inflate(R.layout.fragment_course_detail, container, false);
		initView();
		initLister();
		initData();
		return mother_view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.couse_back:
			activity.addOrReplaceFragment("com.valrotec.fragment.CourseListFragment");
			break;
		case R.id.course_submit:
			if (course_data != null)
				showConfirmDialog();
			break;
		case R.id.confirm_cancel:
			confirm_Dialog.dismiss();
			break;
		case R.id.confirm_function:
			// The order request is asynchronous, so the dialog closes at once and the result
			// arrives later as a toast.
			exchangeCourse();
			confirm_Dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
