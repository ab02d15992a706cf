/*
 * Keeps a static, newest-first list of up to 20 push bundles and shows them in a floating debug
 * window built from the same layout as the GA window. addPush adds an entry, trims the list and
 * redraws the shared pushWindow when DebugWindowManager reports it as shown. showPush prints one
 * line per entry, each prefixed with its time of day, then scrolls to the top and calls
 * tempShowUI. tempShowUI keeps the window opaque and touchable for 2 s after each show or scroll,
 * then fades it and lets touches pass through; setParams must be called before that.
 */
package com.dianping.debug;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.widget.DPScrollView;
import com.dianping.utils.DSLog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class DebugWindowPushView extends LinearLayout implements DPScrollView.ScrollViewListener{
	
	private final String TAG = DebugWindowPushView.class.getName();
	
	/**
	 * Upper bound on pushList; addPush drops the oldest entries beyond it.
	 */
	public static final int MAX_PUSH_COUNT = 20;
	/**
	 * Static and shared by every instance; index 0 is always the newest push.
	 */
	public static final ArrayList<Bundle> pushList = new ArrayList<Bundle>();
	
	private WindowManager windowManager;
	private DPScrollView scrollView;
	private TextView textView;
	private View layoutView;
	
	public static int viewWidth, viewHeight;
	
	/**
	 * Owner-supplied window params; enableUserInteractive rewrites their flags, so this must be
	 * set before tempShowUI runs.
	 */
	private WindowManager.LayoutParams mParams;
	
	private Timer timer;
	private ObjectAnimator fadeAnimator;
	
	public DebugWindowPushView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.debug_window_ga, this);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		scrollView = (DPScrollView) findViewById(R.id.content_scroll);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.setScrollViewListener(this);
		
		layoutView = findViewById(R.id.ga_window_layout);
		viewWidth = layoutView.getLayoutParams().width;
		viewHeight = layoutView.getLayoutParams().height;
		textView = (TextView) findViewById(R.id.gatextview);
		textView.setTextColor(Color.LTGRAY);
	}

	/**
	 * Example: a 21st entry goes to index 0 and the loop removes the one at index 20, so 20
	 * remain.
	 */
	public static void addPush(Bundle b){
		pushList.add(0,b);
		
		while(pushList.size()>MAX_PUSH_COUNT)
			pushList.remove(pushList.size() - 1);
		
		if(DebugWindowManager.isPushWindowShown())
			DebugWindowManager.pushWindow.showPush();
	}
	
	public void showPush(){
		CharSequence gastring = getNewGaString();
		textView.setText(gastring);
		scrollView.scrollTo(0, 0);
		tempShowUI();
	}
	
	private CharSequence getNewGaString(){
		StringBuffer text = new StringBuffer();
		for(Bundle b : pushList){
			
			// Uses the device's default time zone; a bundle without "time" reads 0, the epoch.
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis(b.getLong("time"));
			
			// Fields are not zero-padded, so 09:05:03 prints as "9:5:3".
			text.append(c.get(Calendar.HOUR_OF_DAY)).append(":").append(c.get(Calendar.MINUTE)).append(":").append(c.get(Calendar.SECOND)).append(" ");
			text.append(b.getString("content"));
			text.append("\n");
		}
		return text.toString();
	}
	
	private void tempShowUI(){
		// Listeners are removed first so that cancelling the old fade does not fire onAnimationEnd
		// and make the window untouchable.
		if(fadeAnimator!=null){
			fadeAnimator.removeAllListeners();
			fadeAnimator.cancel();
			fadeAnimator = null;
		}
		enableUserInteractive(true);
		if(timer!=null)timer.cancel();
		final Timer current = new Timer();
		ObjectAnimator.ofFloat(layoutView, "alpha", 0.9f,1f).start();
		// Built on the calling thread's looper, so the TimerTask on the Timer thread hands the
		// fade back to this thread through a message.
		Handler h = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only the newest timer's message starts the 800 ms fade to 0.3 alpha; messages
				// from replaced timers are dropped.
				if(msg.what == 1 && timer == current){
					ObjectAnimator tempShow = ObjectAnimator.ofFloat(layoutView, "alpha", 1f,.3f);
					tempShow.setDuration(800);
					tempShow.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {}
						@Override
						public void onAnimationRepeat(Animator arg0) {}
						@Override
						public void onAnimationEnd(Animator arg0) {
							enableUserInteractive(false);
						}
						@Override
						public void onAnimationCancel(Animator arg0) {}
					});
					tempShow.start();
					fadeAnimator = tempShow;
					timer.cancel();
					timer = null;
				}
				super.handleMessage(msg);
			}
		};
		timer = current;
	    timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				h.sendMessage(msg);
			}
		}, 2000);
	}
	
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * True keeps NOT_FOCUSABLE and NOT_TOUCH_MODAL; false also adds NOT_TOUCHABLE so every touch
	 * reaches the window below. Update failures are logged, not thrown.
	 */
	private void enableUserInteractive(Boolean interactive) {
		if (interactive) {
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		} else {
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}
		try{
			windowManager.updateViewLayout(this, mParams);
		}catch (Exception e){
			DSLog.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onScrollChanged(View who, int l, int t, int oldl, int oldt) {
		tempShowUI();
	}
}
