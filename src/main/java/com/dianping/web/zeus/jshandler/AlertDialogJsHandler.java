/*
 * Shows a native alert dialog built from the page's JSON arguments and reports which button was
 * tapped back to the page. exec first copies title, message, cancel label and option labels into
 * fields, then showDialog builds the dialog from them. Each button listener calls callback with a
 * fixed index: -1 for cancel, 0 for the first option (neutral button) and 1 for the second option
 * (positive button). Options past the second are parsed but get no button.
 */
package com.dianping.web.zeus.jshandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dianping.util.Log;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import java.util.ArrayList;

import org.json.JSONArray;

public class AlertDialogJsHandler extends BaseJsHandler {

	/**
	 * Filled by parseArgs and read only by showDialog within the same exec call.
	 */
	private String mTitle;
	private String mMessage;
	private String mCancelTitle;
	/**
	 * Stays null when the arguments carry no "options" array, which showDialog checks before
	 * reading it.
	 */
	private ArrayList<String> mOptionTitles;

	@Override
	public void exec() {
		parseArgs();
		showDialog();
	}

	private void parseArgs() {
		// optString yields an empty string for a missing key, so showDialog's isEmpty checks leave
		// that part of the dialog out.
		mTitle = jsBean().argsJson.optString("title");
		mMessage = jsBean().argsJson.optString("message");
		mCancelTitle = jsBean().argsJson.optString("cancel");
		JSONArray JSONArray = jsBean().argsJson.optJSONArray("options");
		if (JSONArray != null) {
			mOptionTitles = new ArrayList<String>();
			for (int i = 0; i < JSONArray.length(); i++) {
				// A missing entry becomes an empty string, so the button for that position is
				// skipped.
				mOptionTitles.add(JSONArray.optString(i));
			}
		}
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(jsHost()
				.getContext());
		if (!TextUtils.isEmpty(mTitle)) {
			builder.setTitle(mTitle);
		}
		if (!TextUtils.isEmpty(mMessage)) {
			builder.setMessage(mMessage);
		}
		if (!TextUtils.isEmpty(mCancelTitle)) {
			builder.setNegativeButton(mCancelTitle,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback(-1);
						}
					});
		}
		// Example: options ["A","B","C"] give a neutral "A" that sends 0 and a positive "B" that
		// sends 1, and "C" is not shown.
		if (mOptionTitles != null && mOptionTitles.size() > 0) {
			String neutralTitle = mOptionTitles.get(0);
			if (!TextUtils.isEmpty(neutralTitle)) {
				builder.setNeutralButton(neutralTitle,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callback(0);
							}
						});
			}
			if (mOptionTitles.size() > 1) {
				String positiveTitle = mOptionTitles.get(1);
				if (!TextUtils.isEmpty(positiveTitle)) {
					builder.setPositiveButton(positiveTitle,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									callback(1);
								}
							});
				}
			}
		}

		// show throws BadTokenException when the host context's window can no longer hold a
		// dialog; the error is only logged and the page gets no callback.
		try {
			builder.show();
		} catch (WindowManager.BadTokenException e) {
			// catch bad token exception
			Log.w(e.toString());
		}

	}

	/**
	 * Example: callbackId "7" and index 1 load javascript:window.DPApp.callback('7',{select:1}).
	 */
	private void callback(int index) {
		jsHost().loadJs(
				"javascript:window.DPApp.callback('" + jsBean().callbackId
						+ "',{select:" + index + "})");
	}
}
