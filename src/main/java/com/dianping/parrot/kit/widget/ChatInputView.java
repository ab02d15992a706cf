/*
 * Chat input bar that stacks a collapsible robot suggestion list above an EditText, the send and
 * plus buttons, and the emotion, function and quick-reply panels. Typed text, tapped stickers and
 * chosen robot suggestions are turned into messages by translator singletons and passed to the
 * ChatPresenter, so setPresenter must run before any of those send paths. A TextWatcher caps the
 * input length. It also swaps the plus button for the send button with a shrink-and-restore
 * animation when the field goes from empty to non-empty or back. Panel switching is handed to a
 * BellKeyboard built in initEmotionKeyboard, and setDisable freezes the controls for good, after
 * which releaseBtn does nothing.
 */
package com.dianping.parrot.kit.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.models.QuickReplyDo;
import com.dianping.parrot.kit.adapter.RobotMessageAdapter;
import com.dianping.parrot.kit.album.entity.RobotMessageModel;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.BellKeyboard;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.EmojiManager;
import com.dianping.parrot.kit.commons.callback.IEFSelectedListener;
import com.dianping.parrot.kit.commons.style.CommonChatInputStyle;
import com.dianping.parrot.kit.mvp.ChatPresenter;
import com.dianping.parrot.kit.mvp.translator.ImageMessageTranslate;
import com.dianping.parrot.kit.mvp.translator.StickerTextMessageTranslate;
import com.dianping.parrot.kit.mvp.translator.TextMessageTranslate;
import com.dianping.parrot.kit.widget.function.EmotionLayout;
import com.dianping.parrot.kit.widget.function.FunctionLayout;
import com.dianping.parrot.kit.widget.function.QuickLayout;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher for the input field, the click listener for the send button, and the
 * IEFSelectedListener for emoji and sticker picks from the emotion panel.
 */
@SuppressWarnings("unused")
public class ChatInputView extends LinearLayout implements TextWatcher,View.OnClickListener,
    IEFSelectedListener {
    LinearLayout robotView;
    LinearLayout ttLayout;
    ListView robotMessage;
    ImageView titleImage;
    TextView titleName;
    TextView changeMessage;
    ImageView changeImage;
    RobotMessageAdapter robotMessageAdapter;

    LinearLayout editeLayout;
    private EmotionLayout emotionLayout;
    private FunctionLayout functionLayout;
    private QuickLayout quickLayout;
    FrameLayout flSendPlus;
    private TextView sendBtn;
    private ImageView plusButton;
    private ImageView emotionBtn;

    private ImageView quickBtn;
    private FrameLayout funcLayout;
    BellKeyboard bellKeyboard;

    private Context mContext;
    private EditText mChatInput;
    private CommonChatInputStyle mStyle;

    /**
     * Character cap checked in onTextChanged; an edit that pushes the length past 1250 is undone.
     */
    int maxLen = 1250;
    /**
     * Latest text seen by onTextChanged, used to rebuild the string when an over-long insertion is
     * cut out.
     */
    CharSequence mInput;
    private IRobotChange iRobotChange;

    /**
     * Set by showPlus; when false the send/plus swap animation is skipped, so the send button
     * shown by showPlus(false) stays put.
     */
    boolean isShow = true;

    static {
        b.a("2cfa649138fa60b5135f207606695cd1");
    }

    public void setInputTextChange(InputTextChange inputTextChange) {
        this.inputTextChange = inputTextChange;
    }

    InputTextChange inputTextChange;

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Receives the outgoing messages. Sticker and robot-suggestion sends call it without a check,
     * so it must be set before those panels are used; onClick alone treats null as a reason to
     * show the empty-input dialog.
     */
    ChatPresenter presenter;

    /**
     * Code-only constructor: no attribute styling is applied, so the input keeps the layout's
     * defaults.
     */
    public ChatInputView(Context context) {
        super(context);
        init(context);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflates the layout into this view, looks up each child and wires the robot list adapter,
     * the emotion panel and the text watcher. Both constructor paths run this first.
     */
    private void init(final Context context) {
        mContext = context;
        inflate(context, b.a(R.layout.view_chatinput), this);
        mChatInput = (EditText) findViewById(R.id.bell_et_chat_input);
        flSendPlus = (FrameLayout) findViewById(R.id.bell_framelayout_menuitem_send);
        editeLayout = (LinearLayout) findViewById(R.id.bell_ll_input_container);
        sendBtn = (TextView) findViewById(R.id.bell_menuitem_ib_send);
        sendBtn.setOnClickListener(this);
        plusButton = (ImageView) findViewById(R.id.bell_menuitem_ib_plus);
        // The plus button stays disabled until releaseBtn enables it, and once setDisable has run,
        // releaseBtn no longer does.
        plusButton.setEnabled(false);
        quickBtn = (ImageView) findViewById(R.id.parrot_menuitem_ib_quick);
        emotionBtn = (ImageView) findViewById(R.id.bell_menuitem_ib_emotion);
        funcLayout = (FrameLayout) findViewById(R.id.bell_fl_menu_container);
        emotionLayout = (EmotionLayout) findViewById(R.id.bell_bottom_emotion);
        functionLayout = (FunctionLayout) findViewById(R.id.bell_bottom_function);
        quickLayout = (QuickLayout) findViewById(R.id.parrot_bottom_quick);
        robotMessage = (ListView) findViewById(R.id.robotMessage);
        titleImage = (ImageView) findViewById(R.id.titleImage);
        titleName = (TextView) findViewById(R.id.titleName);
        changeMessage = (TextView) findViewById(R.id.changeMessage);
        changeImage = (ImageView) findViewById(R.id.changeImage);
        robotView = (LinearLayout) findViewById(R.id.robotView);
        ttLayout = (LinearLayout) findViewById(R.id.ttLayout);
        robotMessageAdapter = new RobotMessageAdapter(getContext());
        changeMessage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter switches what it shows before the IRobotChange listener is told, so
                // the listener sees the new state.
                robotMessageAdapter.changeIndex();
                if(iRobotChange != null) {
                    iRobotChange.onRobotChange();
                }

                // Click event carrying the shop id; presenter is dereferenced here, so it must
                // already be set.
                Map<String,Object> val = new HashMap<>();
                val.put("shop_id",presenter.getShopId());
                // The page key is taken from the anonymous listener instance, not from the view.
                String pageIdentify = AppUtil.generatePageInfoKey(this);
                //统计代码
                Statistics.getChannel("cbg").writeModelClick(pageIdentify, "b_cbg_4ydni3j4_mc",val,"c_klntexcw");

            }
        });

        robotMessageAdapter.setListener(new RobotMessageAdapter.IItemSendMessage() {
            @Override
            public void itemSendMessage(int position,RobotMessageModel messageModel) {
                // Choosing a suggestion collapses the robot panel and drops any draft before the
                // message goes out.
                hideRobotView();
                mChatInput.setText("");
                try {
                    // sendMessage holds a JSON payload. A malformed payload or a missing
                    // messageType throws JSONException, which is only printed, so nothing is sent.
                    JSONObject object = new JSONObject(messageModel.sendMessage);
                    int type = object.getInt("messageType");
                    // Only messageType 0 is handled, sent as a text message; any other type is
                    // parsed and then ignored.
                    switch (type) {
                        case 0:
                            String msg = object.getString("message");
                            presenter.sendMessage(TextMessageTranslate.getInstance().translate(msg));
                            Map<String,Object> val = new HashMap<>();
                            // The reported index is 1-based: originalIndex 0 is logged as 1.
                            val.put("index",messageModel.originalIndex + 1);
                            val.put("title",msg);
                            val.put("shop_id",presenter.getShopId());
                            // The event id depends on isEdit, so edited and unedited suggestions
                            // are recorded under different ids.
                            String pageIdentify = AppUtil.generatePageInfoKey(this);
                            //统计代码
                            Statistics.getChannel("cbg").writeModelClick(pageIdentify, messageModel.isEdit ? "b_cbg_jrjiyqep_mc" : "b_cbg_85ex0qic_mc",val,"c_klntexcw");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        robotMessage.setAdapter(robotMessageAdapter);
        // The emotion panel gets the same EditText the watcher below listens to.
        emotionLayout.attachEditText(mChatInput);
        // Registered inside the base init, so the style text that init(context, attrs) sets
        // afterwards also passes through onTextChanged.
        mChatInput.addTextChangedListener(this);
        emotionLayout.setIEFSelectedListener(this);

    }



    /**
     * A null or empty list is ignored, so the adapter keeps its previous data rather than being
     * cleared.
     */
    public void freshRobotMessage(List<RobotMessageModel> relations) {
        if(relations != null && relations.size() > 0) {
            robotMessageAdapter.setData(relations);
        }
    }

    /**
     * Loads the avatar through the kit's image loader with a placeholder drawable, then sets the
     * title text.
     */
    public void setRobotTitle(String imageUrl,String title) {
        BellKit.getInstance().getImageLoader().loadImageWithPlaceholder(getContext(),titleImage,imageUrl,b.a(R.drawable.bell_robot_avatar));
        titleName.setText(title);
    }

    public void hideRobotChange() {
        changeImage.setVisibility(View.GONE);
        changeMessage.setVisibility(View.GONE);
    }

    public void visibleRobotChange() {
        changeImage.setVisibility(View.VISIBLE);
        changeMessage.setVisibility(View.VISIBLE);
    }

    /**
     * The empty tag is never read, because isCanShowRobotView checks the tag only while the view
     * is visible.
     */
    public void hideRobotView() {
        robotView.setTag("");
        robotView.setVisibility(View.GONE);
    }

    /**
     * Tag "0" records that the title row ttLayout was hidden, and "1" that it is shown;
     * isCanShowRobotView reads this tag.
     */
    public void visibleRobotView(boolean visble) {
        robotView.setVisibility(View.VISIBLE);
        robotView.setTag(visble ? "0":"1");
        if(visble) {
           ttLayout.setVisibility(View.GONE);
        } else {
           ttLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns false only while the robot view is visible in the "0" mode. For example, after
     * visibleRobotView(true) it returns false; after visibleRobotView(false) or hideRobotView it
     * returns true.
     */
    public boolean isCanShowRobotView() {
        if(robotView.getVisibility() == VISIBLE) {
            return !((String)robotView.getTag()).equals("0");
        } else {
            return true;
        }
    }

    /**
     * Sets the buttons directly without animating: true shows plus and the panel container, false
     * shows send and hides the container. The stored flag also decides whether later text changes
     * animate.
     */
    public void showPlus(boolean show) {
        isShow = show;
        if(show) {
            if(plusButton != null) {
                sendBtn.setVisibility(GONE);
                plusButton.setVisibility(VISIBLE);
            }
            if(funcLayout != null) {
                funcLayout.setVisibility(VISIBLE);
            }
        } else {
            if(plusButton != null) {
                plusButton.setVisibility(GONE);
                sendBtn.setVisibility(VISIBLE);
            }
            if(funcLayout != null) {
                funcLayout.setVisibility(GONE);
            }
        }
    }

    public View getPlusButton() {
        return this.plusButton;
    }

    /**
     * Enables the plus button and refreshes the function panel, unless setDisable has already run.
     */
    public void releaseBtn() {
        if(isDisable) {
            return;
        }
        if(plusButton != null) {
            plusButton.setEnabled(true);
        }
        if(functionLayout != null) {
            functionLayout.notifyDataSetChanged();
        }
    }

    /**
     * Must be called with the host activity and the message list before the panels can toggle;
     * getKeyBoard returns null until then. plusButton, not sendBtn, is what is passed to
     * bindToSendBtn.
     */
    public void initEmotionKeyboard(Activity activity,View recyclerView) {
        bellKeyboard = BellKeyboard.with(activity)
            .setEFLayout(funcLayout)
            .bindToEditText(mChatInput)
            .bindToContent(recyclerView)
            .bindToEmotionButton(emotionBtn)
            .setEmotionLayout(emotionLayout)
            .setFunctionLayout(functionLayout)
            .bindToSendBtn(plusButton)
            .setQuickLayout(quickLayout)
            .bindToQuickBtn(quickBtn)
            .build();
    }

    public BellKeyboard getKeyBoard() {
        return bellKeyboard;
    }

    public EditText getEditView() {
        return mChatInput;
    }

    /**
     * One-way: isDisable is never reset here, so releaseBtn stays a no-op from now on. The input
     * becomes INVISIBLE rather than GONE, so it keeps its space in the row.
     */
    public void setDisable() {
        isDisable = true;
        mChatInput.setVisibility(INVISIBLE);
        sendBtn.setEnabled(false);
        quickBtn.setEnabled(false);
        plusButton.setEnabled(false);
        emotionBtn.setEnabled(false);
    }

    /**
     * Applies the XML style after the base init has inflated the views. The text size is given in
     * raw pixels (COMPLEX_UNIT_PX).
     */
    private void init(Context context, AttributeSet attrs) {
        init(context);
        mStyle = CommonChatInputStyle.parse(context, attrs);
        mChatInput.setMaxLines(mStyle.getInputMaxLines());
        mChatInput.setHint(mStyle.getInputHint());
        mChatInput.setText(mStyle.getInputText());
        mChatInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStyle.getInputTextSize());
        mChatInput.setTextColor(mStyle.getInputTextColor());
        mChatInput.setHintTextColor(mStyle.getInputHintColor());
        mChatInput.setBackgroundResource(mStyle.getInputEditTextBg());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each edit is first checked against maxLen. Accepted edits are then forwarded to
     * inputTextChange and may toggle the send/plus buttons.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mInput = s;
        Editable editable = mChatInput.getText();
        int len = editable.length();
        // Over the limit, the inserted span [start, start + count) is cut out. Example: 1249 chars
        // plus a 5-char paste at 100 gives 1254 > 1250; head is chars 0–99, tail starts at 105,
        // and 1249 chars remain.
        if(len > maxLen)
        {
            // The cursor goes to the selection end moved back by the inserted count, clamped to
            // [0, newLen] below.
            int selEndIndex = Selection.getSelectionEnd(editable) - count;
            //截取新字符串
            String head = mInput.subSequence(0, start).toString();
            String tail = mInput.subSequence(start + count, mInput.length()).toString();
            // setText re-enters this watcher. The restored text is within maxLen, so the nested
            // call skips this branch and reaches inputTextChange.
            mChatInput.setText(head + tail);
            editable = mChatInput.getText();

            //新字符串的长度
            int newLen = editable.length();
            //旧光标位置超过字符串长度
            if(selEndIndex > newLen)
            {
                selEndIndex = newLen;
            }
            else if(selEndIndex < 0) {
                selEndIndex = 0;
            }
            //设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);
            // Returning here keeps the rejected edit away from both inputTextChange and the button
            // swap.
            Toast.makeText(mContext, "您输入的文字太多了，无法发送", Toast.LENGTH_SHORT).show();
            return;

        }

        if(inputTextChange != null) {
            inputTextChange.onTextChanged(s,start,before,count);
        }
        // Typing "a" into an empty field gives start 0, before 0, count 1 and takes the first
        // branch. Deleting the last character gives length 0, before 1 and takes the second.
        if (mInput.length() >= 1 && start == 0 && before == 0) {
            // 1 输入框由无文字到有文字时
            triggerSendButtonAnimation(plusButton, sendBtn, true);
        } else if (mInput.length() == 0 && before >= 1) {
            //2 输入框由有文字到无文字时
            triggerSendButtonAnimation(plusButton, sendBtn, false);
        }
    }


    /**
     * Shrinks plusBtn to 60% over 100 ms, swaps the two buttons' visibility when the shrink ends,
     * then scales plusBtn back to 100% over another 100 ms. Only plusBtn is scaled; sendBtn just
     * appears or disappears. The whole thing is skipped while showPlus(false) is in effect.
     */
    private void triggerSendButtonAnimation(final ImageView plusBtn, final TextView sendBtn, final boolean hasContent) {
        if(!isShow) {
            return;
        }
        float startScaleX = 0.6f;
        AnimatorSet animatorShrinkSet = new AnimatorSet();
        animatorShrinkSet.playTogether(ObjectAnimator.ofFloat(plusBtn, "scaleX", startScaleX), ObjectAnimator.ofFloat(plusBtn, "scaleY", startScaleX));
        animatorShrinkSet.setDuration(100);


        //相反的动画
        float endScaleX = 1.0f;

        // Built before the shrink set and declared final, so the shrink set's end listener can
        // start it.
        final AnimatorSet restoreAnimatorSet = new AnimatorSet();
        restoreAnimatorSet.playTogether(ObjectAnimator.ofFloat(plusBtn, "scaleX", endScaleX), ObjectAnimator.ofFloat(plusBtn, "scaleY", endScaleX));
        restoreAnimatorSet.setDuration(100);

        restoreAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                //Android 4.4 及以下手动刷新布局
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    ChatInputView.this.requestLayout();
                    ChatInputView.this.invalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorShrinkSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The visibility swap happens when the shrink finishes, between the two halves of
                // the animation.
                if (hasContent) {
                    plusBtn.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.VISIBLE);

                } else {
                    plusBtn.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.GONE);

                }

                restoreAnimatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorShrinkSet.start();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onEmojiSelected(String key) {
    }

    /**
     * Stickers in the "MTsticker" category are sent as sticker text, using the tag from
     * EmojiManager with "[MT" replaced by "[". Any other category is sent as an image from the
     * bitmap path, sized 60×60 dp converted to pixels.
     */
    @Override
    public void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath) {
        if ("MTsticker".equals(categoryName)) {
            presenter.sendMessage(StickerTextMessageTranslate.getInstance().translate(EmojiManager.getTagByImageName(stickerName).replace("[MT","[")));
        } else {
            presenter.sendMessage(ImageMessageTranslate.getInstance().translate(stickerBitmapPath,BellEmotionKit.dip2px(60),BellEmotionKit.dip2px(60)));
        }
    }

    /**
     * The text is trimmed first, so whitespace-only input counts as empty and shows the dialog, as
     * does a null presenter. After a send, the field is cleared, and onTextChanged then swaps back
     * to the plus button.
     */
    @Override
    public void onClick(View v) {
        String input = mChatInput.getText().toString().trim();
        if(presenter == null||TextUtils.isEmpty(input)) {
            showDialog();
            return;
        }
        presenter.sendMessage(TextMessageTranslate.getInstance().translate(input));
        mChatInput.setText("");
    }

    /**
     * Confirming clears the field, so any leftover whitespace is discarded.
     */
    private void showDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("不能发送空字符");
        builder.setPositiveButton("确定",new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                mChatInput.setText("");
                arg0.dismiss();
            }

        });

        builder.show();
    }

    /**
     * Called after the change-suggestions control has switched the adapter.
     */
    public interface IRobotChange {
        public void onRobotChange();
    }

    /**
     * Gets each edit that onTextChanged accepts, with the watcher's own arguments; edits rejected
     * for length are not passed on.
     */
    public interface InputTextChange {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public View getEditLayout() {
        return editeLayout;
    }
    /**
     * Set only by setDisable and checked by releaseBtn.
     */
    boolean isDisable = false;

    public void setQuickDatas(List<QuickReplyDo> datas) {
        quickLayout.setDatas(datas);
    }

    /**
     * Sum of the function panel height and the input row height while the panel is VISIBLE and
     * every ancestor is shown; otherwise 0.
     */
    public int getFunctionLayoutHeight() {
        if(functionLayout != null && functionLayout.getVisibility() == VISIBLE && functionLayout.isShown()) {
            return functionLayout.getLayoutHeight() + editeLayout.getHeight();
        } else {
            return 0;
        }
    }

    public void setRobotChange(IRobotChange iRobotChange) {
        this.iRobotChange = iRobotChange;
    }
}
