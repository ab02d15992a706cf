/*
 * Collects free-text feedback and posts it to the add-feedback endpoint, together with the
 * feedback type passed in as the "feedbacktypeid" parameter and the account's edper value.
 * onCreate closes the activity at once without that parameter. Otherwise it binds the views,
 * disables the submit button and lets afterTextChanged enable it only while the text is non-empty.
 * A click sends the request and shows a progress dialog. The shared submitReq field lets the
 * result callbacks and the cancel handler recognise this request: success closes the activity with
 * the server's message, and failure keeps it open with an error toast.
 */
package com.dianping.merchant.main.activity.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;

/**
 * 我的反馈
 *
 */
public class FeedbackActivity extends MerchantActivity implements View.OnClickListener, TextWatcher {

    TextView feedbackEditText;
    Button submitButton;
    String feedbackType;
    MApiRequest submitReq;

	@Override
	public void onClick(View v) {
        if (v == submitButton) {
            submitFeedback();
        }
	}
	
	private void submitFeedback() {
	    // The request is kept in submitReq so the callbacks below can match it by identity; the
	    // text is read at click time, after the button was enabled for non-empty input.
	    submitReq = mapiPost("http://api.merchant.example/mapi/addfeedback.mp", this, "edper", accountService().edper(), "feedbackinfo", feedbackEditText.getText().toString(), "feedbacktypeid", feedbackType);
        mapiService().exec(submitReq, this);
        showProgressDialog("正在提交反馈意见...");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // A missing type ends the activity before initView runs, so submitButton and
        // feedbackEditText stay null on that path.
        feedbackType = getStringParam("feedbacktypeid");
        if (feedbackType == null) {
            showShortToast("缺少必要参数");
            finish();
        } else {
            initView();
    		// Starts disabled; the listener is added after this, so only later edits can re-enable
    		// it.
    		submitButton.setEnabled(false);
    		feedbackEditText.addTextChangedListener(this);
        }
	}

	private void initView() {
	    submitButton = (Button) findViewById(R.id.submit_feedback);
        submitButton.setOnClickListener(this);
        feedbackEditText = (TextView) findViewById(R.id.feedback_edittext);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.feedback_activity);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String feedback = s.toString();
        // Toggles only on a state change: typing "a" into an empty field enables the button, and
        // deleting back to "" disables it again.
        if (feedback.length() >= 1) {
            if (!submitButton.isEnabled()) {
                submitButton.setEnabled(true);
            }
        } else if (submitButton.isEnabled()){
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == submitReq) {
            dismissProgressDialog();
            showShortToast(((DPObject)response.result()).getString("Content"));
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == submitReq) {
            dismissProgressDialog();
            // Cleared so a later dialog cancel does not try to abort a request that has already
            // ended.
            submitReq = null;
            showShortToast(response.message().content());
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Aborts only a request still tracked; after a failure submitReq is null and nothing is
        // aborted.
        if (submitReq != null) {
            mapiService().abort(submitReq, this, true);
            submitReq = null;
        }
    }
}
