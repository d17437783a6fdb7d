/*
 * Pages live in mPages and dots in mDots, which addView and removeAllViews keep the same length;
 * PlayAdapter maps each virtual position back to a page through pageOf. mPlayRunnable is queued on
 * mHandler only while mPlaying is set; it is removed on detach and requeued on attach, so playback
 * pauses while off-screen. The addView and removeAllViews overrides act on pages, while this
 * FrameLayout's own children go in through super.addView.
 */
package com.valrotec.scrollad;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsavo.R;

/**
 * 轮播广告：addView(View) 每调用一次加一页，removeAllViews() 清空所有页。
 * 多于一页时 ViewPager 的位置是虚拟的（共 页数×VIRTUAL_ROUNDS 个），位置对页数取余就是页序号，
 * 从中间的整倍数位置（第一页）开始，所以两个方向都能一直滑下去。
 * startPlay() 后每隔 PLAY_INTERVAL 毫秒翻到下一页，最后一页之后又是第一页；
 * 点击某页时回调 AbOnItemClickListener.onClick(该页序号)。底部圆点标出当前页。
 */
public class AbSlidingPlayView extends FrameLayout {

	/** 自动翻页的间隔（毫秒） */
	public static final int PLAY_INTERVAL = 5000;
	/** 虚拟位置数是页数的这么多倍 */
	private static final int VIRTUAL_ROUNDS = 1000;

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private ViewPager mViewPager;
	private LinearLayout mNavLayout;
	private final ArrayList<View> mPages = new ArrayList<View>();
	private final ArrayList<ImageView> mDots = new ArrayList<ImageView>();
	private PlayAdapter mAdapter;
	private AbOnItemClickListener mOnItemClickListener;
	/**
	 * Records that play was requested; it survives detach, so reattaching resumes playback.
	 */
	private boolean mPlaying = false;
	private final Handler mHandler = new Handler();

	private final Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mPlaying) {
				return;
			}
			if (mPages.size() > 1) {
				// With 3 pages, position 1500 (page 0) moves to 1501 (page 1).
				int next = mViewPager.getCurrentItem() + 1;
				// At the last virtual position it jumps without animation back to startPosition
				// instead of passing the end.
				if (next >= mAdapter.getCount()) {
					mViewPager.setCurrentItem(startPosition(), false);
				} else {
					mViewPager.setCurrentItem(next, true);
				}
			}
			// Reposts even with one page, so rotation begins as soon as more pages arrive.
			mHandler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mAdapter = new PlayAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(pageOf(position));
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Goes through super because addView here means "add a page"; -1 appends.
		super.addView(mViewPager, -1, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mNavLayout = new LinearLayout(context);
		mNavLayout.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(5);
		mNavLayout.setPadding(pad, pad, pad, pad);
		super.addView(mNavLayout, -1, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/** 圆点的水平位置（Gravity 的水平部分），圆点始终在底部 */
	public void setNavHorizontalGravity(int gravity) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mNavLayout.getLayoutParams();
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		// A gravity with no horizontal part falls back to centre, and vertical bits are dropped:
		// TOP|RIGHT becomes BOTTOM|RIGHT.
		lp.gravity = Gravity.BOTTOM | (horizontal == 0 ? Gravity.CENTER_HORIZONTAL : horizontal);
		mNavLayout.setLayoutParams(lp);
	}

	public void setNavVisibility(boolean visible) {
		mNavLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 加一页 */
	@Override
	public void addView(View page) {
		mPages.add(page);
		// The index is looked up at click time, so it stays right after pages are cleared and
		// re-added.
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mPages.indexOf(v);
				if (position >= 0 && mOnItemClickListener != null) {
					mOnItemClickListener.onClick(position);
				}
			}
		});
		ImageView dot = new ImageView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
		lp.setMargins(dp(3), 0, dp(3), 0);
		mNavLayout.addView(dot, lp);
		mDots.add(dot);
		mAdapter.notifyDataSetChanged();
		// Every added page returns to the first page; after the second page the count is 2000 and
		// startPosition is 1000, which is page 0.
		mViewPager.setCurrentItem(startPosition(), false);
		updateDots(0);
	}

	/** 清空所有页 */
	@Override
	public void removeAllViews() {
		mPages.clear();
		mDots.clear();
		mNavLayout.removeAllViews();
		// The pager position is not reset here; the next addView sets it.
		mAdapter.notifyDataSetChanged();
	}

	public void startPlay() {
		// A second call is ignored, so only one mPlayRunnable is ever queued.
		if (mPlaying) {
			return;
		}
		mPlaying = true;
		mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
	}

	public void stopPlay() {
		mPlaying = false;
		mHandler.removeCallbacks(mPlayRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Callbacks are removed but mPlaying is kept, which pauses rather than stops playback.
		mHandler.removeCallbacks(mPlayRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mPlaying) {
			mHandler.removeCallbacks(mPlayRunnable);
			mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
		}
	}

	private int pageOf(int position) {
		// Position 1501 with 3 pages gives 1501 % 3 = 1.
		return mPages.isEmpty() ? 0 : position % mPages.size();
	}

	/** 中间的、页数整倍数的虚拟位置，即第一页 */
	private int startPosition() {
		int half = mAdapter.getCount() / 2;
		// With 3 pages the count is 3000, half is 1500, and 1500 - 0 = 1500, a multiple of 3 and
		// so page 0; with one page the count is 1 and the result 0.
		return mPages.isEmpty() ? 0 : half - half % mPages.size();
	}

	private void updateDots(int current) {
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setBackgroundResource(i == current ? R.drawable.dot_selected : R.drawable.dot_none);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class PlayAdapter extends PagerAdapter {

		/** 同一页可能同时要放在两个虚拟位置（如只有两页时），记下它此刻所在的位置 */
		private final IdentityHashMap<View, Integer> mPlaced = new IdentityHashMap<View, Integer>();

		@Override
		public int getCount() {
			// One page or none gives a plain count, so a single page cannot be swiped; more pages
			// multiply by VIRTUAL_ROUNDS.
			return mPages.size() > 1 ? mPages.size() * VIRTUAL_ROUNDS : mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(pageOf(position));
			// A View can have only one parent, and the same page may be wanted at two positions:
			// with two pages, 999 and 1001 both map to page 1 around position 1000. It is detached
			// from its old place before being added again.
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			mPlaced.put(page, position);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Integer placed = mPlaced.get(object);
			// A destroy for a position the page has since left is skipped, so the copy now shown
			// elsewhere is not removed.
			if (placed != null && placed == position) {
				container.removeView((View) object);
				mPlaced.remove(object);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// 页被清空或重加后，旧页一律重建
			return POSITION_NONE;
		}
	}
}
