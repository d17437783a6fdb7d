/*
 * Hosts course screens as fragments in homepage_container, switching between them by class name
 * and starting with CourseListFragment. Each fragment is created once and cached, and is
 * afterwards only hidden or shown.
 */
package com.valrotec.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valsavo.R;

import java.util.HashMap;

public class TrainCourseActivity extends FragmentActivity
{
	private FragmentManager fragment_manager;
	private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
	private Fragment last_fragment;
	public int detail_course_id=0;//详细课程列表id
	/**
	 * Hides the last fragment, then shows the cached one for this name or creates it by
	 * reflection, which needs a public no-argument constructor. Any failure, such as an unknown
	 * class, is only logged and last_fragment stays as it was.
	 */
	public void addOrReplaceFragment(String FRAGMENT_NAME)
	{
		try
		{
			FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
			fragment_transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			if(last_fragment!=null){
				fragment_transaction.hide(last_fragment);
			}
			Fragment temp_fragment = null;
			temp_fragment = fragments.get(FRAGMENT_NAME);
			if (temp_fragment == null)
			{
				Class<?> mClass = Class.forName(FRAGMENT_NAME);
				temp_fragment = (Fragment) mClass.newInstance();
				fragments.put(FRAGMENT_NAME, temp_fragment);
				fragment_transaction.add(R.id.homepage_container, temp_fragment);
			}
			else
			{
				fragment_transaction.show(temp_fragment);
			}
			fragment_transaction.commit();
			last_fragment = temp_fragment;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void initData(){
		fragment_manager = getSupportFragmentManager();
		addOrReplaceFragment("com.valrotec.fragment.CourseListFragment");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// keep saved fragment state from being restored
		if (savedInstanceState != null)
			savedInstanceState.putParcelable("android:support:fragments", null);
		// The fragments map starts empty after recreation. Fragments restored by super.onCreate
		// would sit outside the map, so a second copy would be added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_course);
		initData();
	}
	
}
