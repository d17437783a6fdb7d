/*
 * Shows a paged list of courses inside the host activity and lets the user page through it with
 * pull gestures. Each page is fetched with a signed POST request, and the results are appended to
 * courses. That list is the same object the adapter was built with. A successful response posts
 * SHOW_DATA to the handler, which pushes the list to the adapter and ends any running refresh.
 * Pull-down resets page to 1 and clears the list, while pull-up advances page. Taps and buttons
 * drive the host activity's fragment switching or close it.
 */
package com.valrotec.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrotec.Common;
import com.valrotec.activity.TrainCourseActivity;
import com.valrotec.adapter.CourseListAdapter;
import com.valrotec.bean.CourseBean;
import com.valrotec.ui.MyListView;
import com.valrotec.utils.MD5;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valsavo.R;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 类描述：课程列表
 */

public class CourseListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
    /**
     * The only message code the handler reacts to, sent after a page has been appended to courses.
     */
    private static final int SHOW_DATA = 1;
    private View mother_view;
    private ImageButton couse_back;
    private Button course_order_iv;
    private PullToRefreshScrollView course_ptrscrollview;
    private MyListView course_lv;
    private Gson gson;
    private TrainCourseActivity activity;
    private CourseListAdapter adapter;
    /**
     * One-based number of the page most recently requested, and the page that getCourse sends and
     * signs.
     */
    private int page = 1;
    /**
     * The adapter receives this same list, so clearing or appending here changes what the list can
     * show.
     */
    private ArrayList<CourseBean.Data.Course> courses = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DATA:
                    adapter.setCourse_data(courses);
                    // The first load is not started by a gesture, so the view may not be
                    // refreshing, and only a running refresh is completed.
                    if (course_ptrscrollview.isRefreshing()) {
                        course_ptrscrollview.onRefreshComplete();
                    }
                    break;
            }
        }
    };

    private void initData() {
        gson = new Gson();
        // The host must be a TrainCourseActivity, or this cast throws, because onClick and
        // onItemClick call its methods.
        activity = (TrainCourseActivity) getActivity();
        getCourse();
    }

    private void getCourse() {
        try {
            // The request time is in whole seconds. The same string is sent as time and mixed into
            // the token, so both must match.
            String strTime = Long.toString(System.currentTimeMillis() / 1000);
            // The digest covers the agent id, the page, the time and the key in that order. For
            // example, page 2 yields "agent_id=" + id + "&page=2" + time + key.
            String token = MD5.getMD5("agent_id=" + Common.iAgentId + "&page=" + page + strTime + Common.tianhanKey);
            //开始请求
            OkGo.<String>post(Common.ADVERTISEURL + "/api/lesson").tag(this)
                    .cacheKey("courseList") //设置当前请求的缓存key
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("agent_id", Common.iAgentId)
                    .params("page", page)
                    .params("time", strTime)
                    .params("token", token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String result = response.body();
                            CourseBean course_data = gson.fromJson(result, CourseBean.class);
                            // Rows are appended, so after pages 1 and 2 the list holds both in
                            // order. Pull-down clears it before its request.
                            courses.addAll(course_data.getData().getItem());
                            handler.sendEmptyMessage(SHOW_DATA);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            course_ptrscrollview.onRefreshComplete();
                            // Rolling back keeps a failed pull-up from skipping a page: if page 3
                            // fails, the next pull-up asks for 3 again. Page 1 is never lowered.
                            if (page > 1)
                                page--;
                            // A detached fragment has no activity to show a toast on.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private void initLister() {//监听事件
        couse_back.setOnClickListener(this);
        course_order_iv.setOnClickListener(this);
        course_ptrscrollview.setOnRefreshListener(this);
        course_lv.setOnItemClickListener(this);
    }

    private void initView() {//初始化View
        couse_back = (ImageButton) mother_view.findViewById(R.id.couse_back);
        course_order_iv = (Button) mother_view.findViewById(R.id.course_order_iv);
        course_ptrscrollview = (PullToRefreshScrollView) mother_view.findViewById(R.id.course_ptrscrollview);
        // Enables both pull-down and pull-up gestures on the scroll view.
        course_ptrscrollview.setMode(PullToRefreshBase.Mode.BOTH);
        course_lv = (MyListView) mother_view.findViewById(R.id.course_lv);
        adapter = new CourseListAdapter(getActivity(), courses);
        course_lv.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before listeners are attached and before initData starts a request,
        // because the callbacks use course_ptrscrollview and adapter.
        mother_view = inflater.inflate(R.layout.fragment_course_list, container, false);
        initView();
        initLister();
        initData();
        return mother_view;
    }

    @Override
    public void onClick(View v) {//点击事件
        switch (v.getId()) {
            case R.id.couse_back:
                activity.finish();
                break;
            case R.id.course_order_iv:
                activity.addOrReplaceFragment("com.valrotec.fragment.CourseHistoryFragment");
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {//下拉刷新
        // The page counter is reset and the list cleared before the request, so the response
        // rebuilds the list from page 1.
        page = 1;
        courses.clear();
        getCourse();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {//上拉刷新
        // The counter is raised before the request so getCourse fetches and signs the next page.
        page++;
        getCourse();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes courses directly, which relies on the adapter showing rows in the
        // order of this list.
        activity.detail_course_id = courses.get(position).getId();
        activity.addOrReplaceFragment("com.valrotec.fragment.CourseDetailFragment");
    }

}
