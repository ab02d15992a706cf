/*
 * Screen for adding or editing a shop question-and-answer entry. getStoreData reads the launch
 * Uri's type and storekey, then takes the shop and knowledge ids from TitansStoreUtils. loadData
 * uses those ids to fetch the existing question, answer, reply template and online/offline list
 * flags. Sending first runs a word check, and only an empty checkResult leads to sendData, which
 * calls the insert or edit endpoint by type. All four requests report to this activity, which
 * tells them apart by comparing each request with its stored field. A toggle button and a global
 * layout listener switch between the soft keyboard and an emotion panel.
 */
package com.dianping.communication.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.communication.utils.ToastUtils;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.dppos.R;
import com.dianping.parrot.kit.widget.function.EmotionLayout;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.utils.TitansStoreUtils;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class AddQuestionActivity extends FragmentActivity implements RequestListener2<MApiRequestSpec, MApiResponse> {

    /**
     * Tags kept on imgBtn naming what the next tap opens: TAG_E opens the emotion panel, TAG_K
     * brings the keyboard back.
     */
    private final static String TAG_E = "emotion";
    private final static String TAG_K = "keyboard";
    EditText description;
    EditText content;
    TextView tvDescription;
    TextView tvContent;
    LinearLayout layerAlert;
    TextView tvAlert;
    Button sendBtn;
    CheckBox checkOnline;
    CheckBox checkOffline;
    LinearLayout llTemplate;
    ImageView imgBtn;
    EmotionLayout emotionLayout;

    /**
     * isDescription and isContent record which field was touched last; getFocusView reads them to
     * choose where the keyboard and the emotion panel act.
     */
    private boolean isDescription;
    private boolean isContent = false;
    /**
     * True while the emotion panel is meant to be open; the layout listener and onBackPressed both
     * read it.
     */
    private boolean isEmotionShow = false;
    /**
     * Each request is kept so onRequestFinish and onRequestFailed can identify its response by
     * reference; a new call of the same kind overwrites the field.
     */
    private MApiRequestSpec shopknowledgeinsertRequest;
    private MApiRequestSpec shopknowledgeeditRequest;
    private MApiRequestSpec loadKnowledgeRequest;
    private MApiRequestSpec checkWordRequest;
    private String shopknowledgeinsert = "https://mapi.example/general/platform/dzim/shell/shopknowledgeinsert.bin";
    private String shopknowledgeedit = "https://mapi.example/general/platform/dzim/shell/shopknowledgeedit.bin";
    private String shopKnowledgeLoad = "https://mapi.example/general/platform/dzim/shell/shopknowledgeload.bin";
    private String workCheckUrl =  "https://mapi.example/general/platform/dzim/shell/wordcheck.bin";

    /**
     * Recomputed on every global layout pass from the visible window frame, not from IME
     * callbacks.
     */
    boolean isKeyboardShow = false;

    /**
     * shopId and the three ids are filled by getStoreData; in add mode only shopId is read, so the
     * ids go out as 0.
     */
    String shopId = "";
    int knowledgeid = 0;// 知识库id
    int officialid = 0;// 系统id
    int shopknowledgeid = 0;// 商家问题id
    /**
     * question, answer and template hold the values from the last load response.
     */
    String question = "";
    String answer = "";
    String template = "";
    InputMethodManager imm;
    /**
     * Defaults to "0", so a launch with no Uri behaves as add mode when submitting.
     */
    String type = "0";
    String storeKey = "";

    static {
        PaladinResources.record("43e58d7caf50296f68ea4b3aa5e2da3d");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PaladinResources.resolve(R.layout.activity_parrot_add_question));
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgBtn = (ImageView) findViewById(R.id.imgBtn);
        description = (EditText) findViewById(R.id.description);
        content = (EditText) findViewById(R.id.content);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvContent = (TextView) findViewById(R.id.tvContent);
        layerAlert = (LinearLayout) findViewById(R.id.alert_layer);
        tvAlert = (TextView) findViewById(R.id.alert_content);
        checkOnline = (CheckBox) findViewById(R.id.check_online);
        checkOffline = (CheckBox) findViewById(R.id.check_offline);
        llTemplate = (LinearLayout) findViewById(R.id.llTemplate);
        findViewById(R.id.left_title_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getStoreData must run before loadData, because the load request is built from the ids
        // and shopId it fills.
        getStoreData();
        loadData();
        setListeners();
        // The toggle starts in emotion mode, so the first tap opens the panel.
        imgBtn.setTag(TAG_E);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields need at least one character; a complete form goes to the word check,
                // not straight to submission.
                if (description.getText() != null && description.getText().toString().length() > 0 && content.getText() != null && content.getText().toString().length() > 0) {
                    checkWords();
                } else {
                    ToastUtils.showToast(AddQuestionActivity.this, "提交的数据不完整");
                }
            }
        });
        emotionLayout = (EmotionLayout) findViewById(R.id.bell_bottom_emotion);
        emotionLayout.setHideTab(true);
        imgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag flips before the panel changes, so the next tap does the opposite; the
                // icon always shows the mode the next tap will open.
                if (v.getTag().equals(TAG_E)) {
                    v.setTag(TAG_K);
                    imgBtn.setImageResource(PaladinResources.resolve(R.drawable.bell_menuitem_keyboard));
                    showEmotion();
                } else if (v.getTag().equals(TAG_K)) {
                    v.setTag(TAG_E);
                    imgBtn.setImageResource(PaladinResources.resolve(R.drawable.bell_menuitem_emotion));
                    showKeyboard();
                }
            }
        });
        // Registered last so the layout listener can rely on sendBtn and imgBtn already being
        // found.
        setEmotion();
    }

    /**
     * Sets the flag before hiding the keyboard, so the layout pass caused by the keyboard closing
     * still sees the panel as open and keeps the send button hidden.
     */
    private void showEmotion() {
        isEmotionShow = true;
        if (emotionLayout.getVisibility() == View.GONE) {
            emotionLayout.setVisibility(View.VISIBLE);
        }
        imm.hideSoftInputFromWindow(getFocusView().getWindowToken(), 0);
    }

    /**
     * Clears the flag and hides the panel, then forces the soft input onto the field from
     * getFocusView.
     */
    private void showKeyboard() {
        isEmotionShow = false;
        if (emotionLayout.getVisibility() == View.VISIBLE) {
            emotionLayout.setVisibility(View.GONE);
        }
        imm.showSoftInput(getFocusView(), InputMethodManager.SHOW_FORCED);
    }

    /**
     * Returns the last touched field; before either field has been touched it falls back to
     * description.
     */
    public EditText getFocusView() {
        if (isDescription) {
            return description;
        } else if (isContent) {
            return content;
        } else {
            return description;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setListeners() {
        // Any touch on the field resets the toggle to emotion mode, points the emotion panel at
        // this field and shows the keyboard; returning false lets the EditText still handle the
        // touch itself.
        description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imgBtn.setImageResource(PaladinResources.resolve(R.drawable.bell_menuitem_emotion));
                imgBtn.setTag(TAG_E);
                isDescription = true;
                isContent = false;
                emotionLayout.setDisplay(getFocusView());
                showKeyboard();
                return false;
            }
        });
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length, grey at zero and orange otherwise; typing
                // "abc" shows 3 in orange, and clearing the field shows a grey 0.
                String editable = s.toString();
                if (TextUtils.isEmpty(editable)) {
                    tvDescription.setText("0");
                    tvDescription.setTextColor(Color.parseColor("#b9b9b9"));
                } else {
                    int len = editable.length();
                    tvDescription.setText(String.valueOf(len));
                    tvDescription.setTextColor(Color.parseColor("#ff6633"));
                }
            }
        });
        // Same as the description listener, but it makes content the target for the keyboard and
        // the emotion panel.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imgBtn.setImageResource(PaladinResources.resolve(R.drawable.bell_menuitem_emotion));
                imgBtn.setTag(TAG_E);
                isContent = true;
                isDescription = false;
                emotionLayout.setDisplay(getFocusView());
                showKeyboard();
                return false;
            }
        });
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the answer counter in step with the text; this also runs when setText
                // fills the field from the load response or the template.
                String editable = s.toString();
                if (TextUtils.isEmpty(editable)) {
                    tvContent.setText("0");
                    tvContent.setTextColor(Color.parseColor("#b9b9b9"));
                } else {
                    int len = editable.length();
                    tvContent.setText(String.valueOf(len));
                    tvContent.setTextColor(Color.parseColor("#ff6633"));
                }
            }
        });
    }

    /**
     * Infers keyboard visibility from layout. If the part of the root below the visible frame is
     * taller than a third of the root height, the keyboard counts as open. With a 1920-pixel root
     * and r.bottom 1100, the gap is 820 and 820 > 640, so it is open. With r.bottom 1800 the gap
     * is 120, so it is closed.
     */
    private void setEmotion() {
        final View activityRootView = findViewById(R.id.rootView);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                isKeyboardShow = heightDifference > screenHeight / 3;
                // While the keyboard or the emotion panel is up, the send button is hidden and the
                // toggle is shown; otherwise it is the reverse, so the toggle appears only during
                // input.
                if (isKeyboardShow || isEmotionShow) {
                    if (sendBtn.getVisibility() == View.VISIBLE) {
                        sendBtn.setVisibility(View.GONE);
                    }
                    if (imgBtn.getVisibility() == View.GONE) {
                        imgBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (sendBtn.getVisibility() == View.GONE) {
                        sendBtn.setVisibility(View.VISIBLE);
                    }
                    if (imgBtn.getVisibility() == View.VISIBLE) {
                        imgBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Without a launch Uri nothing is read, and the defaults (add mode, empty shopId, zero ids)
     * remain.
     */
    public void getStoreData() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        type = uri.getQueryParameter("type");// 0 新增  1 修改
        storeKey = uri.getQueryParameter("storekey");
        // Type "0" reads only shopid, and type "1" also reads the three ids needed to load and
        // edit an entry. Any other type sets no title and reads nothing.
        if (type.equals("0")) {
            setTitle("新增问题");
            // The stored value is a JSON string kept under storekey; an empty value leaves shopId
            // empty, and malformed JSON is logged and skipped.
            String storeData = TitansStoreUtils.getStoredValue(this, storeKey);
            if (!TextUtils.isEmpty(storeData)) {
                try {
                    JSONObject json = new JSONObject(storeData);
                    shopId = json.optString("shopid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equals("1")) {
            setTitle("修改问题");
            String storeData = TitansStoreUtils.getStoredValue(this, storeKey);
            if (!TextUtils.isEmpty(storeData)) {
                try {
                    JSONObject json = new JSONObject(storeData);
                    shopId = json.optString("shopid");
                    // optInt returns 0 for a missing key, so any absent id stays 0.
                    knowledgeid = json.optInt("knowledgeid");
                    officialid = json.optInt("officialid");
                    shopknowledgeid = json.optInt("shopknowledgeid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Fills the fields and counters from the loaded entry but skips empty values, so blank fields
     * stay blank; setText also fires the TextWatchers, which recompute the same counters.
     */
    private void updateQuestionAnswer() {
        if (!TextUtils.isEmpty(question)) {
            description.setText(question);
            tvDescription.setText(String.valueOf(question.length()));
            tvDescription.setTextColor(Color.parseColor("#ff6633"));
            // A question tied to an official id above 0 cannot be edited, and checkWords then
            // leaves it out of the checked text.
            if (officialid > 0) {
                description.setEnabled(false);
            }
        }
        if (!TextUtils.isEmpty(answer)) {
            content.setText(answer);
            tvContent.setText(String.valueOf(answer.length()));
            tvContent.setTextColor(Color.parseColor("#ff6633"));
        }
    }

    /**
     * Applies the server's flags to the online and offline checkboxes. The BtnEnable flags govern
     * enabling, the QaList flags set the checked state, and the online and offline boxes are
     * handled separately.
     */
    private void updateKnowledgeCheck(final DPObject knowledge) {
        if (knowledge.getBoolean("addOnlineQaBtnEnable")) {
            checkOnline.setEnabled(true);
            checkOnline.setClickable(true);
        } else {
            checkOnline.setEnabled(false);
        }
        if (knowledge.getBoolean("addOfflineQaBtnEnable")) {
            checkOffline.setEnabled(true);
            checkOffline.setClickable(true);
        } else {
            checkOffline.setEnabled(false);
        }
        if (knowledge.getBoolean("addOnlineQaList")) {
            checkOnline.setChecked(true);
            checkOnline.setClickable(true);
        } else {
            checkOnline.setEnabled(false);
        }
        if (knowledge.getBoolean("addOfflineQaList")) {
            checkOffline.setChecked(true);
            checkOffline.setClickable(true);
        } else {
            checkOffline.setEnabled(false);
        }

        // A toast listener is set on the doOnline view only when a tip is present; with no tip
        // that view gets no listener here.
        if (!TextUtils.isEmpty(knowledge.getString("addOnlineQaBtnTip"))) {
            findViewById(R.id.doOnline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(AddQuestionActivity.this, knowledge.getString("addOnlineQaBtnTip"));
                }
            });
        }
        // Same as the online tip, for the doOffline view and the offline tip text.
        if (!TextUtils.isEmpty(knowledge.getString("addOfflineQaBtnTip"))) {
            findViewById(R.id.doOffline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(AddQuestionActivity.this, knowledge.getString("addOfflineQaBtnTip"));
                }
            });
        }
    }

    /**
     * Checks the question and answer as one joined string with no separator, so "Open?" plus "9 to
     * 5" is sent as "Open?9 to 5". A disabled question is left out, and only the answer is
     * checked.
     */
    private void checkWords() {
        Uri.Builder builder = Uri.parse(workCheckUrl).buildUpon();
        String content1 = description.isEnabled() ? description.getText().toString() + "" : "";
        String contentStr = content1 + content.getText().toString();
        builder.appendQueryParameter("content", contentStr);
        builder.appendQueryParameter("shopid", shopId + "");
        checkWordRequest = SecureMApiRequest.get2(builder.build().toString(), CacheType.DISABLED);
        ParrotManager.getInstance().getMApiService().exec(checkWordRequest, this);
    }

    /**
     * Called only after a passing word check; type "0" inserts, "1" edits, and any other type
     * sends nothing.
     */
    public void sendData() {
        if (type.equals("0")) {
            insertData();
        } else if (type.equals("1")) {
            updateData();
        }
    }

    /**
     * Sends the ids from getStoreData. In add mode they are all 0, and the response still supplies
     * the template and checkbox state.
     */
    private void loadData() {
        Uri.Builder builder = Uri.parse(shopKnowledgeLoad).buildUpon();
        builder.appendQueryParameter("knowledgeid", knowledgeid + "");
        builder.appendQueryParameter("officialid", officialid + "");
        builder.appendQueryParameter("shopknowledgeid", shopknowledgeid + "");
        builder.appendQueryParameter("shopid", shopId + "");
        loadKnowledgeRequest = SecureMApiRequest.get2(builder.build().toString(), CacheType.DISABLED);
        ParrotManager.getInstance().getMApiService().exec(loadKnowledgeRequest, this);
    }

    /**
     * An edit sends all three ids plus shopid so the server can find the entry; the checkbox
     * states go out as the strings "true" or "false".
     */
    private void updateData() {
        Uri.Builder builder = Uri.parse(shopknowledgeedit).buildUpon();
        builder.appendQueryParameter("knowledgeid", knowledgeid + "");
        builder.appendQueryParameter("question", description.getText().toString());
        builder.appendQueryParameter("answer", content.getText().toString());
        builder.appendQueryParameter("officialid", officialid + "");
        builder.appendQueryParameter("shopknowledgeid", shopknowledgeid + "");
        builder.appendQueryParameter("shopid", shopId + "");
        builder.appendQueryParameter("addonlineqalist", checkOnline.isChecked() + "");
        builder.appendQueryParameter("addofflineqalist", checkOffline.isChecked() + "");
        shopknowledgeeditRequest = SecureMApiRequest.get2(builder.build().toString(), CacheType.DISABLED);
        ParrotManager.getInstance().getMApiService().exec(shopknowledgeeditRequest, this);
    }

    /**
     * An insert sends only shopid, the two texts and the list flags, since a new entry has no ids
     * yet.
     */
    public void insertData() {
        Uri.Builder builder = Uri.parse(shopknowledgeinsert).buildUpon();
        builder.appendQueryParameter("shopid", shopId + "");
        builder.appendQueryParameter("question", description.getText().toString());
        builder.appendQueryParameter("answer", content.getText().toString());
        builder.appendQueryParameter("addonlineqalist", checkOnline.isChecked() + "");
        builder.appendQueryParameter("addofflineqalist", checkOffline.isChecked() + "");
        shopknowledgeinsertRequest = SecureMApiRequest.get2(builder.build().toString(), CacheType.DISABLED);
        ParrotManager.getInstance().getMApiService().exec(shopknowledgeinsertRequest, this);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // After a submit succeeds, an event with action smartRobotKnowledgeFixOrAddQuestion is
        // published through JsEventDispatcher before the screen closes, so listeners learn of the
        // change.
        if (request == shopknowledgeeditRequest || request == shopknowledgeinsertRequest) {
            ToastUtils.showToast(this, "提交成功");
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("action", "smartRobotKnowledgeFixOrAddQuestion");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsEventDispatcher.publish(jsonObject);
            finish();
        } else if (request == checkWordRequest) {
            // A result that is not a DPObject is ignored, and the user stays on the form.
            if (response.result() instanceof DPObject) {
                DPObject r = (DPObject) response.result();
                // An empty checkResult means the text passed and the submit starts. Anything else
                // is the server's message, shown in the inline alert layer and in a dialog, and
                // nothing is submitted.
                if (TextUtils.isEmpty(r.getString("checkResult"))) {
                    sendData();
                    layerAlert.setVisibility(View.GONE);
                } else {
                    layerAlert.setVisibility(View.VISIBLE);
                    tvAlert.setText(r.getString("checkResult"));
                    showAlertDialog("提示", r.getString("checkResult"), "确定");
                }
            }
        } else if (request == loadKnowledgeRequest) {
            if (response.result() instanceof DPObject) {
                DPObject knowledge = (DPObject) response.result();
                // The loaded values are stored first, then the fields, the template and the
                // checkboxes are updated in that order.
                question = knowledge.getString("question");
                answer = knowledge.getString("answer");
                template = knowledge.getString("replyTemplate");
                updateQuestionAnswer();
                updateTemplate(template);
                updateKnowledgeCheck(knowledge);
            }
        }
    }

    /**
     * Shows the reply template only when it is non-empty; the copy button replaces the whole
     * answer text with it rather than inserting it at the cursor.
     */
    private void updateTemplate(final String template) {
        if (!TextUtils.isEmpty(template) && llTemplate != null) {
            llTemplate.setVisibility(View.VISIBLE);
            TextView tvTemplate = (TextView) llTemplate.findViewById(R.id.tvTemplate);
            tvTemplate.setText(template);
            llTemplate.findViewById(R.id.templateCopy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content != null) {
                        content.setText(template);
                    }
                }
            });
        }
    }

    /**
     * Each failed request gets its own toast (submit, word check or load failure), and the form
     * stays open for another try.
     */
    @Override
    public void onRequestFailed(MApiRequestSpec paramMApiRequest, MApiResponse paramMApiResponse) {
        if (paramMApiRequest == shopknowledgeeditRequest || paramMApiRequest == shopknowledgeinsertRequest) {
            ToastUtils.showToast(this, "提交失败");
        } else if (paramMApiRequest == checkWordRequest) {
            ToastUtils.showToast(this, "验证失败");
        } else if (paramMApiRequest == loadKnowledgeRequest) {
            ToastUtils.showToast(this, "加载失败");
        }
    }

    /**
     * Back closes one layer per press: the emotion panel first, then the keyboard, and only then
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (isEmotionShow) {
            isEmotionShow = false;
            if (emotionLayout.getVisibility() == View.VISIBLE) {
                emotionLayout.setVisibility(View.GONE);
            }
        } else if (isKeyboardShow) {
            imm.hideSoftInputFromWindow(getFocusView().getWindowToken(), 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A single-button dialog whose button only dismisses it; the inline alert layer stays visible
     * afterwards.
     */
    public void showAlertDialog(String title, String content, String buttonStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(content)
                .setPositiveButton(buttonStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
