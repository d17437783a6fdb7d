/*
 * Lists the user's course orders page by page in a pull-to-refresh scroll view. A long press
 * deletes an order and a tap opens its course. Each fetch appends the page's items to courses, the
 * list the adapter was built with, and a SHOW_DATA message then hands that list to the adapter and
 * ends any running refresh. Pulling down or showing the fragment again resets to page 1 and clears
 * the list, while pulling up asks for the next page. The long-pressed position stays in
 * to_remove_order from the long press through the confirm click to the delete response.
 */
package com.valrotec.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.Common;
import com.valrotec.activity.TrainCourseActivity;
import com.valrotec.adapter.CourseHistoryAdapter;
import com.valrotec.bean.CourseHistoryBean;
import com.valrotec.bean.NormalMessageBean;
import com.valrotec.ui.MyListView;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class CourseHistoryFragment extends Fragment implements OnClickListener, OnRefreshListener2<ScrollView>,
		OnItemLongClickListener, OnItemClickListener {

	private View mother_view;
	private ImageButton couse_back;
	private MyListView course_lv;
	private Button course_order_iv;
	private PullToRefreshScrollView course_ptrscrollview;
	private TrainCourseActivity activity;
	private CourseHistoryAdapter adapter;
	private Dialog confirm_Dialog;
	private Gson gson;

	private static final int SHOW_DATA = 1;
	/**
	 * Page last requested, starting at 1. It is incremented before a pull-up fetch and rolled back
	 * if that fetch fails.
	 */
	private int page = 1;
	/**
	 * Passed to the adapter in initView and handed to it again on every SHOW_DATA.
	 */
	private ArrayList<CourseHistoryBean.Data.CourseHistory> courses = new ArrayList<CourseHistoryBean.Data.CourseHistory>();
	/**
	 * Position of the last long-pressed row. It is read when the delete is confirmed and again
	 * when the server reports success.
	 */
	private int to_remove_order = 0;

	private void initData() {
		activity = (TrainCourseActivity) getActivity();
		gson = new Gson();
		getCourseHistory();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATA:
				adapter.setCourse_data(courses);
				// The check stops the first load and post-delete updates from calling
				// onRefreshComplete when no pull is in progress.
				if (course_ptrscrollview.isRefreshing()) {
					course_ptrscrollview.onRefreshComplete();
				}
				break;
			}
		}
	};

	/** 删除订单 */
	private void deleteOrder(String order_sn) {
		try {
			String time = Long.toString(System.currentTimeMillis() / 1000);
			// Signed like the other requests: the MD5 of agent_id=...&order_sn=..., followed
			// directly by the time and Common.tianhanKey.
			String token = MD5.getMD5("agent_id=" + Common.iAgentId + "&order_sn=" + order_sn + time + Common.tianhanKey);
			OkGo.<String>post(Common.ADVERTISEURL + "/api/lessonorder/del").tag(this).cacheKey("courseList")
					.cacheMode(CacheMode.NO_CACHE).params("agent_id", Common.iAgentId).params("order_sn", order_sn)
					.params("time", time).params("token", token).execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> result) {
							if (getActivity() == null)
								return;
							String body = result.body();
							NormalMessageBean message = gson.fromJson(body, NormalMessageBean.class);
							Toast.makeText(getActivity(), message.getMsg(), Toast.LENGTH_SHORT).show();
							if (message.getCode().equals("1")) {
								// Removes by index, not by order_sn, so to_remove_order must still
								// point at the deleted row when this runs.
								courses.remove(to_remove_order);
								handler.sendEmptyMessage(SHOW_DATA);
							}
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

	/** 获取所有历史订单 */
	private void getCourseHistory() {
		try {
			String time = Long.toString(System.currentTimeMillis() / 1000);
			// page is part of the signed string, so it must hold its final value before the token
			// is built.
			String token = MD5.getMD5(
					"agent_id=" + Common.iAgentId + "&page=" + page + "&uid=" + Common.iUID + time + Common.tianhanKey);
			OkGo.<String>post(Common.ADVERTISEURL + "/api/lessonorder").tag(this).cacheKey("courseList")
					.cacheMode(CacheMode.NO_CACHE).params("agent_id", Common.iAgentId).params("page", page).params("time", time)
					.params("uid", Common.iUID).params("token", token).execute(new StringCallback() {

						@Override
						public void onSuccess(Response<String> result) {
							String body = result.body();
							CourseHistoryBean course_data = gson.fromJson(body, CourseHistoryBean.class);
							// Items are appended, so any path that wants a fresh list clears
							// courses first, as the pull-down and reshow paths do.
							courses.addAll(course_data.getData().getItem());
							handler.sendEmptyMessage(SHOW_DATA);
						}

						@Override
						public void onError(com.lzy.okgo.model.Response<String> response) {
							super.onError(response);
							// The spinner is ended here because the handler, which normally ends
							// it, is not notified on error.
							course_ptrscrollview.onRefreshComplete();
							// Rolls back a failed pull-up so the next pull asks for the same page
							// again. If page 3 fails, page returns to 2 and the next pull-up
							// requests 3 again. Page 1 is never decremented.
							if (page > 1)
								page--;
							if (getActivity() != null)
								Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
						};
					});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private void initLister() {
		couse_back.setOnClickListener(this);
		course_order_iv.setOnClickListener(this);
		course_ptrscrollview.setOnRefreshListener(this);
		course_lv.setOnItemLongClickListener(this);
		course_lv.setOnItemClickListener(this);
	}

	private void initView() {
		couse_back = (ImageButton) mother_view.findViewById(R.id.couse_back);
		course_order_iv = (Button) mother_view.findViewById(R.id.course_order_iv);
		// INVISIBLE hides the button but keeps its space in the layout.
		course_order_iv.setVisibility(View.INVISIBLE);
		course_ptrscrollview = (PullToRefreshScrollView) mother_view.findViewById(R.id.course_ptrscrollview);
		// BOTH enables pull-down to reload and pull-up to load the next page.
		course_ptrscrollview.setMode(Mode.BOTH);
		course_lv = (MyListView) mother_view.findViewById(R.id.course_lv);
		adapter = new CourseHistoryAdapter(getActivity(), courses);
		course_lv.setAdapter(adapter);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Showing the fragment again resets paging the same way a pull-down does.
			page = 1;
			courses.clear();
			Log.e("test", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdonHiddenChanged");
			getCourseHistory();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mother_view = inflater.inflate(R.layout.fragment_course_list, container, false);
		initView();
		initLister();
		initData();
		return mother_view;
	}

	/**
	 * The dialog is created once. Its hint text never changes, so it is set only when the dialog
	 * is built, and both buttons reach onClick by their ids.
	 */
	protected void showConfirmDialog() {
		if (confirm_Dialog == null) {
			/** 使用给自定义的Dialog御用的style来创建Dialog */
			View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);
			confirm_Dialog = new Dialog(getActivity(), R.style.confirmDialog);
			confirm_Dialog.setContentView(dialogView);
			((TextView) confirm_Dialog.findViewById(R.id.confirm_hint)).setText(R.string.order_delete_hint);
			TextView confirm_cancel = (TextView) confirm_Dialog.findViewById(R.id.confirm_cancel);
			confirm_cancel.setOnClickListener(this);
			TextView confirm_function = (TextView) confirm_Dialog.findViewById(R.id.confirm_function);
			confirm_function.setOnClickListener(this);
		}
		confirm_Dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.couse_back:
			activity.addOrReplaceFragment("com.valrotec.fragment.CourseListFragment");
			break;
		case R.id.confirm_cancel:
			confirm_Dialog.dismiss();
			break;
		case R.id.confirm_function:
			// The order number is read at confirm time from the row chosen by the last long press.
			deleteOrder(courses.get(to_remove_order).getOrder_sn());
			confirm_Dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		page = 1;
		courses.clear();
		getCourseHistory();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Advanced before the request so the token and params carry the new page.
		page = page + 1;
		getCourseHistory();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		to_remove_order = position;
		showConfirmDialog();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// CourseDetailFragment reads detail_course_id when it fetches, so the id must be set
		// before the switch.
		activity.detail_course_id = courses.get(position).getLesson_id();
		activity.addOrReplaceFragment("com.valrotec.fragment.CourseDetailFragment");
	}

}
