/*
 * Stand-in for cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager (Trinea's auto scroll
 * ViewPager library), which no package registry serves. Only the members the app calls: a
 * support-v4 ViewPager that moves on one page every interval from startAutoScroll(ms) until
 * stopAutoScroll(), going back to the first page after the last.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

	/** 滑到边界时不做处理 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;

	private long interval;
	private boolean isBorderAnimation = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private double autoScrollFactor = 1.0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 开始自动滚动，每隔 intervalMs 毫秒翻一页 */
	public void startAutoScroll(int intervalMs) {
		// The argument becomes the gap between every page turn in this stub. In the library,
		// startAutoScroll(int) sets only the delay before the first turn, and later turns use the
		// interval set by setInterval.
		interval = intervalMs;
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	/** 停止自动滚动 */
	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	/** 从最后一页回到第一页时是否带滑动动画 */
	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		// The mode is only stored in this stub and is never read. The library uses it to decide
		// what a user swipe past the first or last page does.
		this.slideBorderMode = slideBorderMode;
	}

	/** 自动翻页时滑动动画的时长倍数 */
	public void setAutoScrollDurationFactor(double scrollFactor) {
		autoScrollFactor = scrollFactor;
		try {
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			scrollerField.set(this, new FactorScroller(getContext(),
					(Interpolator) interpolatorField.get(null)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			setCurrentItem(0, isBorderAnimation);
		} else {
			setCurrentItem(next, true);
		}
	}

	/** 按倍数放慢滑动的 Scroller */
	private class FactorScroller extends Scroller {
		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * The factor stretches every scroll here, user swipes included, unlike the library, which
		 * applies the auto-scroll factor only to automatic page turns.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * autoScrollFactor));
		}
	}
}
