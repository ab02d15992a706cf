/*
 * Drives the chat input bar: a text box with send, smiley, plugin and menu-switch buttons, plus a
 * hold-to-record voice button. Edits in the box feed @-mention detection, the suggestion listener
 * and the toggle between the send button and the voice-mode button. Sending passes a UIMessage to
 * the ChatFragment found at R.id.list. A return code of 2 makes the fragment write the text to a
 * cache file and send it as a file message. Recording runs from touch-down to touch-up, with a
 * repeating timer that refreshes the popup and stops at the length limit. inputMode, mIsRecording,
 * isCancel and the describeSize/nameSize pair are shared across these paths.
 */
package com.sankuai.xm.ui.sendpanel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.ChatFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.AtInputListener;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.adapter.UIRecordListener;
import com.sankuai.xm.ui.processors.SmileyParser;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsInteractFragmentFactory;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsManager;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.service.SuggestManager;
import com.sankuai.xm.ui.service.TextChangeListener;
import com.sankuai.xm.ui.util.CollectionUtils;
import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.ui.util.FileUtils;
import com.sankuai.xm.ui.util.PhoneHelper;
import com.sankuai.xm.ui.util.PopupVoiceMail;
import com.sankuai.xm.ui.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPanelFragment extends BaseFragment implements
        View.OnClickListener, InputTextInteract, TextWatcher, AtInputListener {
    /**
     * Id of the repeating timer that refreshes the recording popup; onTimer matches on it and
     * onBtnStop deletes it.
     */
    private static final int TIMER_ID_POPUP = 100;

    /**
     * Set only by switchInputMode; the plugin and smiley clicks read it before switching to decide
     * whether a second tap closes the open panel.
     */
    private InputMode inputMode = InputMode.TEXT;

    private EditText mEditText;
    private View mChangeInputModeView;
    private View mSendView;
    private View recordBtn;
    /**
     * True from the touch-down that starts a recording until it is stopped, so a second touch-down
     * cannot start another recording and stop paths run once.
     */
    private boolean mIsRecording = false;

    /**
     * Matches bracketed tokens of the form [name|value]; process collapses each match to its name
     * part.
     */
    private Pattern mLinkTextPattern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compiled once per instance, so process can only run after onCreate.
        mLinkTextPattern = Pattern
                .compile("\\[[^\\[|\\]]+\\|[^\\[|\\]]+\\]");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_input_panel_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditText = (EditText) view.findViewById(R.id.edit);
        mSendView = view.findViewById(R.id.send);
        mSendView.setOnClickListener(this);
        view.findViewById(R.id.open_plugins).setOnClickListener(this);
        mChangeInputModeView = view.findViewById(R.id.change_input_mode);
        mChangeInputModeView.setOnClickListener(this);
        view.findViewById(R.id.text_to_menu_switcher).setOnClickListener(this);
        view.findViewById(R.id.open_smiley).setOnClickListener(this);
        mEditText.setOnClickListener(this);

        recordBtn = view.findViewById(R.id.record_btn);
        // A touch listener rather than a click listener, because recording spans the whole press
        // from down to up.
        recordBtn.setOnTouchListener(touchListener);

        // onTextChanged reaches the @ handler through ActionManager, so it calls whichever
        // listener was registered last.
        ActionManager.getInstance().setAtInputListener(this);

        // The menu switcher and its separator stay in their layout state unless public menus
        // exist.
        if (MessageTransferManager.getInstance().getPubMenus() != null) {
            view.findViewById(R.id.text_to_menu_switcher).setVisibility(View.VISIBLE);
            view.findViewById(R.id.text_to_menu_separator).setVisibility(View.VISIBLE);
        }

        // Runs before onStart attaches the text watcher, so the restored draft does not reach @
        // detection or the suggestion listener.
        getDraft();
    }

    //enter text mode first when the fragment starts
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the watcher is attached once per start and edits
        // made while stopped are ignored.
        mEditText.addTextChangedListener(this);

        InputMode inputMode = InputMode.TEXT;
        // isStart is true here, so the chat list is not scrolled to the last item on every start.
        switchInputMode(inputMode, true);
    }

    @Override
    public void onStop() {
        mEditText.removeTextChangedListener(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void insertText(CharSequence text) {
        // Start can exceed end when the selection was dragged backwards, hence min/max; with no
        // selection both equal the caret and the text is simply inserted, e.g. a selection from 5
        // back to 2 replaces characters 2 to 5.
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();

        mEditText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0,
                text.length());
    }

    @Override
    public void appendText(CharSequence text) {
        mEditText.append(text);
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public void backspace() {
        // Sends a synthetic delete key-down so the box deletes exactly as a keyboard backspace
        // would at the caret or over a selection.
        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL));
    }

    @Override
    public CharSequence getText() {
        // Returns a plain String, so any spans in the box are dropped.
        return mEditText.getText().toString();
    }

    @Override
    public void setText(CharSequence text) {
        mEditText.setText(text);
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * Writes the full trimmed text to a cache file and sends it as a file message. The description
     * is built from the first 250 characters, with link tokens collapsed by process and smiley
     * spans applied, then cut at describeSize. The file name is the first nameSize characters plus
     * ".txt".
     */
    private void sendTextAsFile(String message) {
        if (message == null) return;
        // Reset on every call, because process and addSmileySpans only lower these limits and a
        // previous message's cut would otherwise carry over.
        describeSize = LONG_TEXT_SHOW_SIZE;
        nameSize = LONG_TEXT_NAME_SIZE;

        CharSequence msgTrimed = message.trim().substring(0, 250);
        // process may pull describeSize or nameSize back to the start of a token that crosses 200
        // or 10, so a token is never cut in half.
        msgTrimed = process(msgTrimed);

        SmileyParser smileyParser = SmileyParser.getInstance(getActivity());
        // addSmileySpans takes the limit and returns an adjusted one, and the preview is cut
        // there.
        describeSize = smileyParser.addSmileySpans(msgTrimed, describeSize);
        if (msgTrimed.length() > describeSize) {
            msgTrimed = msgTrimed.subSequence(0, describeSize);
        }

        // The name limit is adjusted the same way, over only the first 20 characters of the
        // preview.
        nameSize = smileyParser.addSmileySpans(msgTrimed.subSequence(0, 20), nameSize);

        // The name comes from the preview's hashCode, so two messages with equal previews map to
        // the same cache file name.
        File cacheFile = new File(getActivity().getCacheDir(), msgTrimed.hashCode() + ".txt");
        FileUtils.writeFile(cacheFile, message.trim(), false);
        JSONObject object = new JSONObject();
        try {
            object.put("style", "text");
            // Counts the characters not shown in the description, e.g. a 1000-character message
            // with describeSize 200 gives 800.
            object.put("length", (message.length() - describeSize));
            object.put("description", msgTrimed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UIMessage uiMessage = UIMessage.createFileUIMessage(cacheFile.getPath(), msgTrimed.subSequence(0, nameSize) + ".txt", FileUtils2.getMimeType(cacheFile.getPath()));
        uiMessage.extension = object.toString();
        ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
        if (chatFragment != null) {
            int error = chatFragment.sendMessage(uiMessage);
            // The box is cleared only when sendMessage returns 0; any other code leaves the text
            // in place.
            if(error == 0) {
                mEditText.setText(null);
            }
        }
    }

    int previousLength;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (s != null) {
            // Records the length before each edit.
            previousLength = s.length();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a single inserted character is checked, so an @ inside pasted text of several
        // characters does not trigger mention input.
        if (count == 1) {// 如果新加的是一个字符
            // Both the ASCII @ and the full-width ＠ count.
            if (s.charAt(start) == '@'
                    || s.charAt(start) == '＠') {
                if (start == 0) {
                    ActionManager.getInstance().getAtInputListener().onAtInput(this, 1);
                } else {
                    char previous = s.charAt(start - 1);
                    // The @ must start the text or follow a space or another @, so "a@b" does not
                    // trigger but "hi @" does.
                    if (previous == ' ' || previous == '@' || previous == '＠') {
                        ActionManager.getInstance().getAtInputListener().onAtInput(this, 1);
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String textWithday_Calendar = s.toString();
        textChanged(textWithday_Calendar);
        int len = textWithday_Calendar.length();
        // Any text shows the send button in place of the mode toggle. Empty text shows the toggle
        // again unless hideVoiceBtn(true) suppressed it.
        if (len > 0) {
            mChangeInputModeView.setVisibility(View.GONE);
            mSendView.setVisibility(View.VISIBLE);
        } else {
            mSendView.setVisibility(View.GONE);
            if (!mHideVoiceBtn)
                mChangeInputModeView.setVisibility(View.VISIBLE);
        }
    }

    private void textChanged(String text) {
        // Empty text clears suggestions; non-empty text reaches the listener only if one is
        // registered.
        if (text == null || text.length() == 0) {
            SuggestManager.getInstance().notifySuggest(null);
        } else {
            TextChangeListener listener = SuggestManager.getInstance()
                    .getTextChangeListener();
            if (listener != null) {
                listener.onTextChange(text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.send == i) {
            String message = mEditText.getText().toString();
            String msgNoBlank = message.replaceAll("\\s", "");
            // Text made only of whitespace is not sent; the user gets a toast and the box is
            // cleared.
            if (TextUtils.isEmpty(msgNoBlank)) {
                Toast.makeText(getActivity(), R.string.tips_empty_message, Toast.LENGTH_LONG).show();
                mEditText.setText(null);
                return;
            } else {
                // The untrimmed text is sent as it stands; only the emptiness check ignores
                // whitespace.
                UIMessage uiMessage = UIMessage.createTextUIMessage(mEditText.getText().toString());
                ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                if (chatFragment != null) {
                    int error = chatFragment.sendMessage(uiMessage);
                    // On 2 the toast is shown, the same text is sent again as a file and the error
                    // notice is shown. On 0 the box is cleared. Other codes leave the text for
                    // another try.
                    if (error == 2) {
                        Toast.makeText(getActivity(), "消息过长，已转为文本文件发送", Toast.LENGTH_LONG).show();
                        sendTextAsFile(mEditText.getText().toString());
                        chatFragment.showErrorNotify(error);
                    }else if(error == 0){
                        mEditText.setText(null);
                    }
                }
            }
        } else if (R.id.open_plugins == i) {
            // The mode is captured before switchInputMode overwrites it. A tap while the plugin
            // panel is open closes it unless the mode was TEXT, e.g. a second tap right after
            // opening it (mode already PLUGIN) closes it.
            InputMode mode = inputMode;
            switchInputMode(InputMode.PLUGIN, false);
            SendPanel sendPanel = (SendPanel) getActivity()
                    .findViewById(R.id.send_panel);
            Fragment extraFragment = sendPanel.getExtra();
            if (extraFragment != null
                    && extraFragment instanceof PluginsFragment) {
                if (mode != InputMode.TEXT) sendPanel.closeExtra();
            } else {
                // Collects plugin fragments already present in the fragment manager by their
                // factory tag. Types with no added fragment are skipped, duplicates are dropped by
                // contains, and each kept one gets its type as index.
                List<PluginInteract> messagePluginInteractList = CollectionUtils
                        .newArrayList();
                final ArrayList<Integer> pluginTypes = PluginsManager
                        .getInstance().getPluginTypes();
                if (pluginTypes != null && !pluginTypes.isEmpty()) {
                    for (int type : pluginTypes) {
                        final PluginsInteractFragmentFactory factory = PluginsManager
                                .getInstance().getPluginFactory(type);
                        final String tag = factory.getTag();
                        final Fragment fragment = getActivity()
                                .getSupportFragmentManager().findFragmentByTag(
                                        tag);
                        if (fragment instanceof PluginInteract
                                && !messagePluginInteractList
                                .contains(fragment)) {
                            final PluginInteract pluginInteract = (PluginInteract) fragment;
                            pluginInteract.setFragmentIndex(type);
                            messagePluginInteractList.add(pluginInteract);
                        }
                    }
                }

                PluginsFragment pluginsFragment = new PluginsFragment();
                pluginsFragment.setPlugins(messagePluginInteractList);
                sendPanel.openExtra(pluginsFragment);
            }
        } else if (R.id.change_input_mode == i) {
            // Toggles between voice and text; the extra panel is closed in both directions.
            if (inputMode == InputMode.VOICE) {
                switchInputMode(InputMode.TEXT, false);
                getSystemInputHeight();
            } else {
                switchInputMode(InputMode.VOICE, false);
            }
            ((SendPanel) getActivity().findViewById(R.id.send_panel))
                    .closeExtra();
        } else if (R.id.text_to_menu_switcher == i) {
            // The keyboard is hidden before the send panel switches to the menu view.
            UiUtils.hideKeyBoard(getActivity());
            ((SendPanel) getActivity().findViewById(R.id.send_panel))
                    .switch2Menu(true);
        } else if (R.id.edit == i) {
            SendPanel sendPanel = (SendPanel) getActivity()
                    .findViewById(R.id.send_panel);

            if (sendPanel.isExtraVisible()) {
                // Tapping the box closes the extra panel only when its height is zero or less; a
                // panel with a positive height stays open.
                if (sendPanel.getExtraHeight() <= 0) {
                    sendPanel.closeExtra();
                }
            }
            switchInputMode(InputMode.TEXT, false);
            getSystemInputHeight();
        } else if (R.id.open_smiley == i) {
            // Same open-or-close toggle as the plugin button, keyed on the smiley container
            // instead.
            InputMode mode = inputMode;
            switchInputMode(InputMode.PLUGIN, false);

            SendPanel sendPanel = (SendPanel) getActivity()
                    .findViewById(R.id.send_panel);
            Fragment extraFragment = sendPanel.getExtra();
            if (extraFragment != null
                    && extraFragment instanceof SmileysContainerFragment) {
                if (mode != InputMode.TEXT)
                    sendPanel.closeExtra();
            } else {
                SmileysContainerFragment fragment = SmileysContainerFragment
                        .newInstance();
                sendPanel.openExtra(fragment);
            }
        }
    }

    /**
     * Looks the views up through the activity, so it needs the fragment to be attached.
     */
    public void showText2MenuSwitcher() {
        getActivity().findViewById(R.id.text_to_menu_switcher).setVisibility(
                View.VISIBLE);
        getActivity().findViewById(R.id.text_to_menu_separator).setVisibility(
                View.VISIBLE);
    }

    public void hideMenuSwitcher() {
        getActivity().findViewById(R.id.text_to_menu_switcher).setVisibility(
                View.GONE);
        getActivity().findViewById(R.id.text_to_menu_separator).setVisibility(
                View.GONE);
    }

    public void getSystemInputHeight() {

    }

    /**
     * Picks the window's soft-input behaviour first. With a visible extra panel of positive height
     * the keyboard pans over the layout; otherwise the layout resizes. Then it shows or hides the
     * box, record button and keyboard for the mode. The toggle icon's level shows the mode a tap
     * would switch to: TEXT while in voice, VOICE otherwise. PUB_MENU falls into the default
     * branch.
     */
    public void switchInputMode(InputMode inputMode, boolean isStart) {
        this.inputMode = inputMode;
        ImageView changeInputModeView = (ImageView) getView().findViewById(R.id.change_input_mode);
        View editView = getView().findViewById(R.id.edit);
        View recordBtn = getView().findViewById(R.id.record_btn);
        SendPanel sendPanel = (SendPanel) getActivity().findViewById(R.id.send_panel);
        if (sendPanel.isExtraVisible()) {
            if (sendPanel.getExtraHeight() > 0) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        switch (inputMode) {
            case VOICE: {
                UiUtils.hideKeyBoard(getActivity());
                changeInputModeView.setImageLevel(InputMode.TEXT.value());
                editView.setVisibility(View.GONE);
                recordBtn.setVisibility(View.VISIBLE);
                break;
            }
            case PLUGIN: {
                changeInputModeView.setImageLevel(InputMode.VOICE.value());
                recordBtn.setVisibility(View.GONE);
                editView.setVisibility(View.VISIBLE);
                // Plugin mode keeps the box visible and focused but hides the keyboard so the
                // panel takes its place.
                mEditText.requestFocus();
                UiUtils.hideKeyBoard(getActivity());
                setListViewSelectionLast();
                break;
            }
            case TEXT:
            default: {
                changeInputModeView.setImageLevel(InputMode.VOICE.value());
                recordBtn.setVisibility(View.GONE);
                editView.setVisibility(View.VISIBLE);
                mEditText.requestFocus();
                UiUtils.showKeyBoard(getActivity(), mEditText, 0);
                // isStart skips the list scroll for the switch done in onStart.
                if (!isStart) {
                    setListViewSelectionLast();
                }
                break;
            }
        }
    }

    private void setListViewSelectionLast() {
        ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
        if (chatFragment != null) {
            chatFragment.setListViewSelectionLast();
        }
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1 with RESULT_OK, the returned name is inserted at the caret followed
        // by a space; an empty name inserts nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String name = data.getStringExtra("name");
                if (!TextUtils.isEmpty(name)) {
                    insertText(name + " ");
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * value sets the image level of the mode toggle; for all four constants it equals the ordinal.
     */
    public enum InputMode {
        TEXT(0), VOICE(1), PLUGIN(2), PUB_MENU(3);

        private int value;

        private InputMode(int value) {
            this.value = value;
        }

        private int value() {
            return this.value;
        }

        @Override
        public String toString() {
            return "InputMode{ name()=" + name() + " ordinal()=" + ordinal() + " value=" + value + "}";
        }
    }

    @Override
    public void onAtInput(Fragment fragment, int requestCode) {
    }

    /**
     * curY comes from the touch event relative to the record button, so negative values lie above
     * it. Cancel applies once the finger is more than a tenth of the screen height above, e.g. on
     * a 1920-pixel screen y = -200 cancels and y = -100 does not.
     */
    private boolean isCancel(float curY) {
        boolean ret = false;

        int screenH = PhoneHelper.getPhoneHeight(getActivity());
        int distance = screenH / 10;
        if (curY < -distance) {
            ret = true;
        }
        return ret;
    }

    /**
     * Decides in onBtnStop whether the recording is kept or discarded; it shares its name with the
     * method above.
     */
    boolean isCancel = false;

    /**
     * Created only after startRecordVoice returns 0 and dropped in onBtnStop, so each user checks
     * for null.
     */
    private PopupVoiceMail mPopupVoiceMail = null;

    private void displayCancel() {
        if (null != mPopupVoiceMail) {
            mPopupVoiceMail.setSwitch(false);
            mPopupVoiceMail.switchUI(true);
        }
    }

    private void displayRecord() {
        if (null != mPopupVoiceMail) {
            mPopupVoiceMail.setSwitch(true);
            mPopupVoiceMail.switchUI(false);
        }
    }

    /**
     * Voice playback in the chat list is stopped first so it does not overlap the new recording;
     * the start itself goes through the permission check.
     */
    private void onBtnRecord() {
        ChatFragment fragment = (ChatFragment) getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.list);
        if (fragment != null)
            fragment.stopPlayVoice();
        startRecordAudio();
    }

    private void onBtnStop() {
        // A kept recording is stopped and a cancelled one is discarded. Either way the popup timer
        // is removed and the popup is dismissed and dropped, so the next recording makes a new
        // one.
        if (false == isCancel) {
            MessageTransferManager.getInstance().stopRecordVoice();
        } else {
            MessageTransferManager.getInstance().cancelRecordVoice();
        }
        deleteTimer(TIMER_ID_POPUP);

        if (null != mPopupVoiceMail) {
            mPopupVoiceMail.dismiss();
            mPopupVoiceMail = null;
        }
    }

    /**
     * Set when recording starts; onTimer measures elapsed time from it.
     */
    long startTime = 0;

    UIRecordListener mListener = new UIRecordListener() {
        @Override
        public void onStart(String fileName) {
            if (null != mPopupVoiceMail) {
                mPopupVoiceMail.show();
            }
        }

        @Override
        public void onError(String fileName) {

            // Marks the recording cancelled and resets the button. Only if recording is still
            // flagged does it show the toast and stop.
            isCancel = true;
            recordBtn
                    .setBackgroundResource(R.drawable.chat_bg_record_btn_normal);
            if (mIsRecording) {
                Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_SHORT).show();
                isCancel = true;
                onBtnStop();
                mIsRecording = false;
            }
        }

        @Override
        public void onFinish(long duration, long size, File file) {
            String mFile = file.getAbsolutePath();
            // Milliseconds are cut to whole seconds, e.g. 2500 ms sends a 2-second message while
            // 900 ms gives 0 and is rejected with a toast.
            short du = (short) (duration / 1000);
            if (du >= 1) {
                UIMessage uiMessage = UIMessage.createVoiceUIMessage(mFile, (short) 0, du);
                ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                if (chatFragment != null) {
                    chatFragment.sendMessage(uiMessage);
                }
            } else {
                Toast.makeText(getActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // An external listener, when set, replaces all of the default recording behaviour
            // below.
            final View.OnTouchListener onRecordBtnTouchListener = MessageTransferManager.getInstance().getOnRecordBtnTouchListener();
            if (onRecordBtnTouchListener != null) {
                return onRecordBtnTouchListener.onTouch(v, event);
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.chat_bg_record_btn_pressed);
                        // A touch-down while already recording only changes the button's
                        // background.
                        if (!mIsRecording) {
                            isCancel = false;
                            mIsRecording = true;

                            onBtnRecord();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Re-evaluated on every move, so sliding back down clears the cancel state
                        // and restores the recording look.
                        if (isCancel(event.getY())) {
                            isCancel = true;
                            displayCancel();
                        } else {
                            isCancel = false;
                            displayRecord();
                        }
                        break;
                    // A cancelled gesture always discards the recording, wherever the finger was.
                    case MotionEvent.ACTION_CANCEL: {
                        v.setBackgroundResource(R.drawable.chat_bg_record_btn_normal);
                        if (mIsRecording) {
                            isCancel = true;
                            onBtnStop();
                            mIsRecording = false;
                        }
                        break;
                    }
                    // Release keeps or discards according to the last state set while moving.
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.chat_bg_record_btn_normal);
                        if (mIsRecording) {
                            onBtnStop();
                            mIsRecording = false;
                        }
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps MOVE and UP coming to this listener.
                return true;
            }
        }
    };

    /**
     * Replaces each [name|value] token with its name. The matcher indexes the original text while
     * span shrinks, so offset subtracts what earlier replacements removed. For example, "[ab|xyz]"
     * is 8 characters, keeps 2 and adds 6 to offset. A token that straddles 200 or 10 in the
     * shrunk text pulls describeSize or nameSize back to the token's start.
     */
    public CharSequence process(CharSequence text) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        Matcher matcher = mLinkTextPattern.matcher(text);
        int offset = 0;
        while (matcher.find()) {
            int start = matcher.start() - offset;
            int end = matcher.end() - offset;
            String str = matcher.group().trim();
            int index = str.indexOf('|');
            String name = str.substring(1, index);
            final int len = name.length();
            span.replace(start, end, name);
            offset += end - start - len;
            if (start <= LONG_TEXT_SHOW_SIZE && end > LONG_TEXT_SHOW_SIZE) {
                describeSize = start;
            }
            if (start <= LONG_TEXT_NAME_SIZE && end > LONG_TEXT_NAME_SIZE) {
                nameSize = start;
            }

        }
        return span;
    }

    /**
     * Default limits of 200 characters for the description and 10 for the file name; describeSize
     * and nameSize are working copies reset by sendTextAsFile.
     */
    int LONG_TEXT_SHOW_SIZE = 200;
    int LONG_TEXT_NAME_SIZE = 10;
    int describeSize = LONG_TEXT_SHOW_SIZE;
    int nameSize = LONG_TEXT_NAME_SIZE;

    @Override
    public void onTimer(int id) {
        switch (id) {
            case TIMER_ID_POPUP: {
                if (null != mPopupVoiceMail) {
                    mPopupVoiceMail
                            .switchMicLogo((int) MessageTransferManager
                                    .getInstance().getAmplitude());
                    int dur = (int) (System.currentTimeMillis() - startTime);
                    long limit = MessageTransferManager.getInstance().getAudioMsgStampLimit();
                    if (dur >= limit) {
                        recordBtn.setBackgroundResource(R.drawable.chat_bg_record_btn_normal);
                        if (mIsRecording) {
                            isCancel = false;
                            onBtnStop();
                            mIsRecording = false;
                        }
                    } else if (limit - dur <= 10000) {
                        mPopupVoiceMail.setStampNotifyText(limit - dur);
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    private boolean mHideVoiceBtn = false;

    /**
     * The flag is remembered so afterTextChanged does not bring the toggle back when the box
     * empties.
     */
    public void hideVoiceBtn(boolean hide) {
        mHideVoiceBtn = hide;
        mChangeInputModeView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void getDraft() {
        // An empty draft leaves the box untouched.
        String draft = MessageTransferManager.getInstance().getDraft();
        if (!TextUtils.isEmpty(draft)) {
            mEditText.setText(draft);
        }
    }

    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    /**
     * Request code 102 links this to onRequestPermissionsResult; the Runnable does the actual
     * start.
     */
    public void startRecordAudio() {
        handlePermission(102, PERMISSIONS, "录制语音需要您允许语音权限。", new Runnable() {
            @Override
            public void run() {
                int ret = MessageTransferManager.getInstance().startRecordVoice(mListener);
                // On 0 the timer repeats every 500 ms, the start time is stamped and the popup is
                // created. On 17 the user gets a toast. Other codes do nothing here.
                if (ret == 0) {
                    addTimer(TIMER_ID_POPUP, 500, true);
                    startTime = System.currentTimeMillis();
                    mPopupVoiceMail = new PopupVoiceMail(getActivity(), getActivity().getWindow().getDecorView());
                } else if (ret == 17) {
                    Toast.makeText(getActivity(), "没有录音权限！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only a denial is handled. Once the user has chosen not to be asked again, a message
            // points them to the system permission settings; otherwise a short toast is shown. A
            // grant does nothing here.
            case 102: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        showNeverRequestMessage("录制语音需要您允许语音权限。" + "您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置语音权限，然后点击两次后退，可以回到应用。");
                    } else {
                        Toast.makeText(getActivity(), "Record Audio Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            default: {
                // Codes other than 102 go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
