/*
 * Shows a text button on the right of the action bar, labelled with the page's title argument.
 * Tapping it calls the page back through jsCallback with this call's id. The right-button layout
 * is inflated and added under the action tag "progress" only if the bar lacks it. The upload
 * progress handler uses the same layout and tag, so both handlers share one view.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dppos.R;
import com.dianping.dputils.DSLog;

public class SetTopRightButtonEfteJsHandler extends BaseEfteJsHandler {

	public SetTopRightButtonEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {

		try {

			final MerchantActivity ac = (MerchantActivity) efteWebFragment
					.getActivity();
			final DSActionBar actionBar = ac.actionBar();

			View rightButtons = actionBar.findViewById(R.id.right_buttons);

			final String title = getStringArgByName("title");

			// The layout is added once. Later calls reuse it and only update the text and the
			// listener.
			if (rightButtons == null) {
				View view = ac.getLayoutInflater().inflate(
						R.layout.gallery_album_title_upload, null, false);

				actionBar.addAction(view, "progress", null);
				rightButtons = actionBar.findViewById(R.id.right_buttons);
			}
			// 文字
			TextView rightText = (TextView) rightButtons
					.findViewById(R.id.right_text_button);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(title);
			// Each call replaces the click listener, so a tap answers the callback id of the most
			// recent call only.
			rightText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					jsCallback(jsonCallbackId);
				}
			});
		} catch (Exception e) {
			DSLog.e(e.getLocalizedMessage());
		}

	}

}
