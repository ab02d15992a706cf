/*
 * Keeps a static, newest-first list of up to 20 tracking bundles and shows them in a floating
 * debug window. addGA adds an entry, trims the list and, if DebugWindowManager reports the window
 * as shown, asks the shared gaWindow to redraw. showGA joins the entries into the text view,
 * scrolls to the top and calls tempShowUI. tempShowUI makes the window opaque and touchable, and
 * after 2 s fades it to 30% alpha and lets touches pass through. A scroll or a new entry starts
 * that cycle again, and setParams must run before any of this because enableUserInteractive writes
 * into mParams.
 */
package com.dianping.debug;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import java.util.Timer;
import java.util.TimerTask;

public class DebugWindowGAView extends LinearLayout implements DPScrollView.ScrollViewListener{
	
	private final String TAG = DebugWindowGAView.class.getName();
	
	/**
	 * Upper bound on gaList; addGA drops the oldest entries beyond it.
	 */
	public static final int MAX_GA_COUNT = 20;
	/**
	 * Static, so every instance and addGA share one list; index 0 always holds the newest entry.
	 */
	public static final ArrayList<Bundle> gaList = new ArrayList<Bundle>();
	
	private WindowManager windowManager;
	private DPScrollView scrollView;
	private TextView textView;
	private View layoutView;
	
	/**
	 * Static, and overwritten by each new instance with the width and height from the inflated
	 * layout's params.
	 */
	public static int viewWidth, viewHeight;
	
	/**
	 * Window params supplied by the owner through setParams; enableUserInteractive changes its
	 * flags in place and passes it to updateViewLayout.
	 */
	private WindowManager.LayoutParams mParams;
	
	/**
	 * The pending fade timer; the handler compares it by identity so ticks from a replaced timer
	 * are ignored.
	 */
	private Timer timer;
	/**
	 * The running fade-out, kept so the next tempShowUI can cancel it before its end callback
	 * makes the window untouchable.
	 */
	private ObjectAnimator fadeAnimator;
	
	public DebugWindowGAView(Context context) {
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
	 * Example: with 20 entries, adding one gives 21, so the loop removes index 20, the oldest,
	 * leaving 20.
	 */
	public static void addGA(Bundle b){
		gaList.add(0,b);
		
		while(gaList.size()>MAX_GA_COUNT)
			gaList.remove(gaList.size() - 1);
		
		if(DebugWindowManager.isGAWindowShown())
			DebugWindowManager.gaWindow.showGA();
	}
	
	public void showGA(){
		CharSequence gastring = getNewGaString();
		textView.setText(gastring);
		scrollView.scrollTo(0, 0);
		tempShowUI();
	}
	
	/**
	 * Each bundle's "content" string followed by a blank line; an empty list gives an empty
	 * string.
	 */
	private CharSequence getNewGaString(){
		StringBuffer text = new StringBuffer();
		for(Bundle b : gaList){
			text.append(b.getString("content"));
			text.append("\n\n");
		}
		return text.toString();
	}
	
	/**
	 * Works in two passes: the first builds the plain text and stores each field's value range in
	 * the bundle under "<field>Scop", and the second reads those ranges back to colour each value.
	 * Null or empty fields are skipped, and so is the value when "values" is absent, since
	 * Integer.MIN_VALUE marks that case.
	 */
	private CharSequence getOldGaString(){
		
		StringBuffer text = new StringBuffer();
		String category,action,label,extra;
		int value;
    	for(Bundle b : gaList){
    		category = b.getString("category");
    		action = b.getString("action");
    		label = b.getString("label");
    		value = b.getInt("values",Integer.MIN_VALUE);
    		extra = b.getString("extra");
    		
    		// span range packed as start << 16 | end
    		int scop;
    		if(category!=null&&category.length()!=0){
    			text.append("category:");
    			scop = text.length();
    			text.append(category);
    			// Example: start 9, end 14 gives 9 << 16 | 14 = 589838; >> 16 recovers 9 and &
    			// 0xffff recovers 14. This only holds while both offsets are below 65536.
    			scop = scop << 16| text.length();
    			// Written into the caller's bundle, so the range stays attached to that entry
    			// after this call returns.
    			b.putInt("categoryScop", scop);
    			text.append(" ");
    		}
    		if(action!=null&&action.length()!=0){
    			text.append("action:");
    			scop = text.length();
    			text.append(action);
    			scop = scop << 16| text.length();
    			b.putInt("actionScop", scop);
    			text.append(" ");
    		}
    		if(label!=null&&label.length()!=0){
    			text.append("label:");
    			scop = text.length();
    			text.append(label);
    			scop = scop << 16| text.length();
    			b.putInt("labelScop", scop);
    			text.append(" ");
    		}
    		if(value!=Integer.MIN_VALUE){
    			text.append("value:");
    			scop = text.length();
    			text.append(value);
    			scop = scop << 16| text.length();
    			b.putInt("valueScop", scop);
    			text.append(" ");
    		}
    		if(extra!=null&&extra.length()!=0){
    			text.append("extra:");
    			scop = text.length();
    			text.append(extra);
    			scop = scop << 16| text.length();
    			b.putInt("extraScop", scop);
    			text.append(" ");
    		}
    		text.append("\n\n");
    	}
    
    	// A stored 0 means no range, and a real range never packs to 0 because its start follows a
    	// label such as "category:", which makes it at least 6.
    	SpannableString ss = new SpannableString(text);
    	int scop;
    	
    	for(Bundle b : gaList){
    		
    		scop = b.getInt("categoryScop", 0);
    		if(scop!=0){
    			// Each field's value has its own colour; the label text keeps the view's light
    			// grey.
    			ss.setSpan(new ForegroundColorSpan(Color.RED), scop>>16, scop&0xffff,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    		scop = b.getInt("actionScop", 0);
    		if(scop!=0){
    			ss.setSpan(new ForegroundColorSpan(Color.BLUE), scop>>16, scop&0xffff,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    		scop = b.getInt("labelScop", 0);
    		if(scop!=0){
    			ss.setSpan(new ForegroundColorSpan(Color.MAGENTA), scop>>16, scop&0xffff,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    		scop = b.getInt("valueScop", 0);
    		if(scop!=0){
    			ss.setSpan(new ForegroundColorSpan(Color.DKGRAY), scop>>16, scop&0xffff,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    		scop = b.getInt("extraScop", 0);
    		if(scop!=0){
    			ss.setSpan(new ForegroundColorSpan(Color.GRAY), scop>>16, scop&0xffff,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    	}
    	return ss;
	}
	
	
	private void tempShowUI(){
		// Listeners are removed before cancel because a cancelled animation still reports its end,
		// which would make the window untouchable again.
		if(fadeAnimator!=null){
			fadeAnimator.removeAllListeners();
			fadeAnimator.cancel();
			fadeAnimator = null;
		}
		enableUserInteractive(true);
		// Stops the old timer; if its message is already queued, the timer == current check drops
		// it.
		if(timer!=null)timer.cancel();
		final Timer current = new Timer();
		// Brief 0.9 to 1 alpha bump as a visual cue that the window is active again.
		ObjectAnimator.ofFloat(layoutView, "alpha", 0.9f,1f).start();
		// The Handler binds to the calling thread's looper, so the TimerTask, which runs on the
		// Timer's own thread, posts a message here to start the fade on this thread.
		Handler h = new Handler(){
			@Override
			public void handleMessage(Message msg) {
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
					// The timer has fired once and has no further use; clearing it also marks no
					// fade as pending.
					timer.cancel();
					timer = null;
				}
				super.handleMessage(msg);
			}
		};
		// Assigned before scheduling so that, when the message arrives, timer == current is true
		// only for the latest call.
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
	 * Both states keep NOT_FOCUSABLE and NOT_TOUCH_MODAL, so touches outside the window reach the
	 * app below; false adds NOT_TOUCHABLE so every touch passes through. Any other flags in
	 * mParams are overwritten, and a failed update, for example when the view is not attached, is
	 * only logged.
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
