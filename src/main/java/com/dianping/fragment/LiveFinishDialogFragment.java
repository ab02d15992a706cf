/*
 * Builds the dialog shown when a live broadcast ends and fills it from the fragment's argument
 * bundle: an experience flag, a duration in milliseconds, like, peak-visitor and new-follower
 * counts as strings, an optional finish-page URL and a parcelable share holder. The arguments are
 * read with no null check, so the fragment must be given them before the dialog is created. The
 * close button finishes the host activity, first opening the finish page when the session is not
 * an experience and a URL is present. The share button works only for non-experience sessions that
 * have a share holder.
 */
package com.dianping.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.android_jla_live_dppos.R;
import com.dianping.share.enums.ShareType;
import com.dianping.share.model.ShareHolder;
import com.dianping.share.util.ShareUtil;
import com.dianping.utils.DateUtil;

public class LiveFinishDialogFragment extends DialogFragment{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is non-cancelable, so super.onBackPressed does not close it; the back press
        // is passed on to the activity.
        Dialog dialog = new Dialog(getActivity(), R.style.live_publisher_finish_dialog){
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                getActivity().onBackPressed();
            }
        };
        // Only an exact portrait request picks the portrait layout; any other requested
        // orientation, including unspecified, gets the horizontal layout.
        if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            dialog.setContentView(R.layout.live_dialog_publish_finish);
        } else {
            dialog.setContentView(R.layout.live_dialog_publish_finish_horizental);
        }
        dialog.setCancelable(false);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //非体验直播间且有结束页地址时跳转到该页面
                if(!getArguments().getBoolean("isExperience")&&getArguments().getString("finishUrl")!=null){
                    dismiss();
                    getActivity().finish();
                    Intent intent = new Intent();
                    // The intent names no component, so the system picks the target by the custom
                    // scheme; the page address travels in the url extra.
                    intent.setData(Uri.parse("dpmer://web"));
                    intent.putExtra("url", getArguments().getString("finishUrl"));
                    startActivity(intent);
                }else {
                    dismiss();
                    getActivity().finish();
                }
            }
        });

        TextView textView = (TextView) dialog.findViewById(R.id.textView);
        TextView durationTextView = (TextView) dialog.findViewById(R.id.live_publisher_duration);
        TextView likeCountTextView =(TextView) dialog.findViewById(R.id.live_publisher_likecount);
        TextView visitorCountTextView =(TextView) dialog.findViewById(R.id.live_publisher_visitorcount);
        TextView newFollowsTextView =(TextView) dialog.findViewById(R.id.live_publisher_newfollows);
        //isExperience代表是否是体验直播间
        if(getArguments().getBoolean("isExperience")){
            textView.setText("体验已结束");
        }else{
            textView.setText("直播已结束");
        }
        long duration = getArguments().getLong("duration");
        // A negative duration is clamped to zero, then integer division turns milliseconds into
        // whole seconds: 90500 becomes 90.
        if(duration<0){
            duration=0;
        }
        durationTextView.setText(DateUtil.formattedTimeInChinese(duration/1000));
        // Counts are stored as strings, so a missing key yields null text.
        likeCountTextView.setText(getArguments().getString("likecount"));
        visitorCountTextView.setText(getArguments().getString("maxvisitorcount"));
        newFollowsTextView.setText(getArguments().getString("newfollows"));
        final ShareHolder shareHolder = getArguments().getParcelable("share");
        dialog.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no share holder, a tap does nothing.
                if (shareHolder != null) {
                    if(getArguments().getBoolean("isExperience")){
                        Toast.makeText(getActivity().getApplicationContext(),"体验直播间暂不支持分享",Toast.LENGTH_SHORT).show();
                    }else {
                        ShareUtil.gotoShareTo(getActivity(), Uri.parse("dpmer://shareto"), ShareType.WEB, shareHolder, com.dianping.webbase.R.array.web_share_item, "live", "live_share", 0);
                    }
                }
            }
        });
        return dialog;
	}
}
