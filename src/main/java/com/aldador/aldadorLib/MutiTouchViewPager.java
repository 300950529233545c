package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for pages that take pinch zoom: a multi-touch event whose pointer the pager has lost
 * (ViewPager then throws IllegalArgumentException) is ignored instead of ending the app.
 */
public class MutiTouchViewPager extends ViewPager {
	public MutiTouchViewPager(Context context) {
		super(context);
	}
	public MutiTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
