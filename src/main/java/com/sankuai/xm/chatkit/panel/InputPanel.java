/*
 * A chat input bar that moves among text, voice, plugin, smiley, idle and forbidden modes. Each
 * mode switch first runs applyOperation, which rearranges the child views and reports the
 * Operation to the InputPanelListener. It then runs setState, which records the mode, updates the
 * icon levels and reports the State only when it changes. Nested controllers wrap the edit field
 * and the voice tip view. A text watcher swaps the send button with the plugin or smiley buttons
 * according to the configured panel style.
 */
package com.sankuai.xm.chatkit.panel;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.ChatKit;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.DensityUtils;

public class InputPanel extends LinearLayout {
    public enum Operation {
        SEND,
        OPEN_PLUGINS,
        CLOSE_PLUGINS,
        SWITCH_VOICE,
        SWITCH_TEXT,
        CHANGE_PANEL,
        FOCUS_EDIT,
        OPEN_SMILEYS,
        CLOSE_SMILEYS,
        FORBIDDEN
    }

    public enum State {
        IDEL,
        TEXT,
        VOICE,
        PLUGINS,
        SMILEYS,
        FORBIDDEN
    }

    private Button sendButton;
    private ImageView pluginsButton;
    private ImageView smileyButton;
    private ImageView voiceModeButton;
    private EditViewController editView;
    private RecordViewController recordView;
    private ImageView switchButton;
    private TextView forbiddenTipView;
    private LinearLayout inputLayout;
    private FrameLayout forbiddenLayout;

    /**
     * Starts idle; only setState writes it, so every change passes through the icon update and the
     * listener notification.
     */
    private State state = State.IDEL;

    private InputPanelListener panelListener;

    /**
     * CHANGE_PANEL has no case in applyOperation's switch, so it only brings the input row back
     * and notifies the listener. Text, plugin and smiley modes then drop to idle, while voice and
     * forbidden keep their state.
     */
    private View.OnClickListener changePanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyOperation(Operation.CHANGE_PANEL);
            if (state == State.TEXT || state == State.PLUGINS || state == State.SMILEYS) {
                setState(State.IDEL);
            }
        }
    };

    /**
     * Pressing the plugin button while its panel is open returns to text input with the keyboard;
     * from any other mode it opens the plugin panel.
     */
    private View.OnClickListener toggleTabPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //扩展已展开，切换到文本模式
            if (state == State.PLUGINS) {
                InputPanel.this.applyOperation(Operation.SWITCH_TEXT);
                setState(State.TEXT);
            } else { //扩展没展开
                applyOperation(Operation.OPEN_PLUGINS);
                setState(State.PLUGINS);
            }
        }
    };

    private View.OnClickListener toggleEmoticonPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (state == State.SMILEYS) {
                InputPanel.this.applyOperation(Operation.SWITCH_TEXT);
                setState(State.TEXT);
            } else {
                applyOperation(Operation.OPEN_SMILEYS);
                setState(State.SMILEYS);
            }
        }
    };

    /**
     * The voice button toggles between voice and text; from plugins or smileys it goes straight to
     * voice.
     */
    private View.OnClickListener cycleInputStateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (state == State.VOICE) {
                InputPanel.this.applyOperation(Operation.SWITCH_TEXT);
                setState(State.TEXT);
            } else {
                applyOperation(Operation.SWITCH_VOICE);
                setState(State.VOICE);
            }
        }
    };

    private View.OnClickListener sendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Send leaves the state unchanged; applyOperation restores the buttons and the
            // listener receives SEND.
            applyOperation(Operation.SEND);
        }
    };

    /**
     * Any operation other than FORBIDDEN first shows the input row again and hides the forbidden
     * notice, so leaving forbidden mode needs no separate step.
     */
    private void applyOperation(Operation operation) {
        if (operation != Operation.FORBIDDEN && inputLayout.getVisibility() != View.VISIBLE) {
            inputLayout.setVisibility(VISIBLE);
            forbiddenLayout.setVisibility(GONE);
        }
        switch (operation) {
            case SWITCH_VOICE:
                DensityUtils.hideSoftInput(getActivity());
                editView.setVisible(false);
                recordView.setVisible(true);
                // Voice mode clears the typed draft. Through the text watcher this also hides the
                // send button and restores the style's buttons.
                editView.setText(null);
                break;
            case SWITCH_TEXT:
            case FOCUS_EDIT:
                recordView.setVisible(false);
                editView.setVisible(true);
                editView.getEditText().requestFocus();
                // SWITCH_TEXT and FOCUS_EDIT share this path: hide the voice tip, show the field,
                // focus it and raise the keyboard.
                DensityUtils.showSoftInput(getActivity(), editView.getEditText(), 0);
                break;
            case OPEN_PLUGINS:
            case OPEN_SMILEYS:
                recordView.setVisible(false);
                editView.setVisible(true);
                editView.getEditText().requestFocus();
                // Opening plugins or smileys keeps the field focused but hides the soft keyboard.
                DensityUtils.hideSoftInput(getActivity());
                break;
            case SEND:
                sendButton.setVisibility(View.GONE);
                // Panel style 0 restores the plugin button and style 1 the smiley button; any
                // other style value changes nothing here.
                if (ChatKit.getInstance().getInputPanelConfig().getPanelStyle() == 0) {
                    pluginsButton.setVisibility(View.VISIBLE);
                } else if (ChatKit.getInstance().getInputPanelConfig().getPanelStyle() == 1) {
                    smileyButton.setVisibility(View.VISIBLE);
                }
                break;
            case FORBIDDEN:
                inputLayout.setVisibility(GONE);
                forbiddenLayout.setVisibility(VISIBLE);
                break;
            default:
                break;
        }

        if (panelListener != null) {
            panelListener.onOperation(operation);
        }
    }

    /**
     * Level 1 marks the active mode's button and level 0 the others. Idle and forbidden reset the
     * plugin and smiley buttons but leave the voice button's level as it was.
     */
    private void updateModeIcons(State state) {
        switch (state) {
            case VOICE:
                voiceModeButton.setImageLevel(1);
                pluginsButton.setImageLevel(0);
                smileyButton.setImageLevel(0);
                break;
            case SMILEYS:
                voiceModeButton.setImageLevel(0);
                pluginsButton.setImageLevel(0);
                smileyButton.setImageLevel(1);
                break;
            case PLUGINS:
                voiceModeButton.setImageLevel(0);
                pluginsButton.setImageLevel(1);
                smileyButton.setImageLevel(0);
                break;
            case TEXT:
                voiceModeButton.setImageLevel(0);
                pluginsButton.setImageLevel(0);
                smileyButton.setImageLevel(0);
                break;
            case IDEL:
            case FORBIDDEN:
                pluginsButton.setImageLevel(0);
                smileyButton.setImageLevel(0);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // The 50dp minimum height is converted to pixels by DensityUtils.
        setMinimumHeight(DensityUtils.dpToPx(getContext(), 50.0F));
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.xmui_input_panel_layout_reverse, this, true);
        switchButton = (ImageView) findViewById(R.id.text_to_menu_switcher);
        switchButton.setOnClickListener(changePanelClickListener);

        pluginsButton = (ImageView) findViewById(R.id.open_plugins);
        pluginsButton.setOnClickListener(toggleTabPanelClickListener);

        smileyButton = (ImageView) findViewById(R.id.open_smiley);
        // The smiley button takes its icon from the configured SMILEY tab detail when one exists;
        // otherwise it keeps the layout's icon.
        if (ChatKit.getInstance().getInputPanelConfig().getTabHostDetail(TabHostDetail.TabType.SMILEY) != null) {
            smileyButton.setImageResource(ChatKit.getInstance().getInputPanelConfig().getTabHostDetail(TabHostDetail.TabType.SMILEY).getIconRes());
        }
        smileyButton.setOnClickListener(toggleEmoticonPanelClickListener);

        sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(sendButtonClickListener);

        voiceModeButton = (ImageView) findViewById(R.id.change_input_mode);
        voiceModeButton.setOnClickListener(cycleInputStateClickListener);

        editView = new EditViewController(this, (EditText) findViewById(R.id.edit));
        // sendButton, smileyButton and pluginsButton are already assigned here, which the
        // watcher's callback relies on.
        editView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The swap happens only on a change between empty and non-empty text, guarded by
                // the send button's visibility. For example, typing the first character in style 0
                // shows send, hides plugins and keeps smiley visible; deleting it back to empty
                // restores plugins.
                if (TextUtils.isEmpty(s)) {
                    if (sendButton.getVisibility() != View.GONE) {
                        sendButton.setVisibility(View.GONE);
                        if (ChatKit.getInstance().getInputPanelConfig().getPanelStyle() == 0) {
                            smileyButton.setVisibility(View.VISIBLE);
                            pluginsButton.setVisibility(View.VISIBLE);
                        } else if (ChatKit.getInstance().getInputPanelConfig().getPanelStyle() == 1) {
                            smileyButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (sendButton.getVisibility() != View.VISIBLE) {
                        sendButton.setVisibility(View.VISIBLE);
                        if (ChatKit.getInstance().getInputPanelConfig().getPanelStyle() == 0) {
                            smileyButton.setVisibility(View.VISIBLE);
                            pluginsButton.setVisibility(View.GONE);
                        } else if (ChatKit.getInstance().getInputPanelConfig().getPanelStyle() == 1) {
                            smileyButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // Initial buttons by style: style 0 shows the plugin button and style 1 hides it.
        if (ChatKit.getInstance().getInputPanelConfig().getPanelStyle() == 0) {
            pluginsButton.setVisibility(View.VISIBLE);
        } else if (ChatKit.getInstance().getInputPanelConfig().getPanelStyle() == 1) {
            pluginsButton.setVisibility(View.GONE);
        }

        forbiddenTipView = (TextView) findViewById(R.id.input_panel_forbidden_tv);
        inputLayout = (LinearLayout) findViewById(R.id.input_panel);
        forbiddenLayout = (FrameLayout) findViewById(R.id.input_panel_forbidden);

        // The voice tip starts hidden and the edit area visible, with the voice icon at level 0,
        // although the state begins as idle.
        recordView = new RecordViewController(this, (TextView) findViewById(R.id.tips));
        voiceModeButton.setImageLevel(0);

        recordView.setVisible(false);
        editView.setVisible(true);
    }

    private Activity getActivity() {
        // Returns null when the view was created with a non-Activity context; that null is then
        // what DensityUtils receives for the keyboard calls.
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }

    public void switchToText() {
        applyOperation(Operation.SWITCH_TEXT);
        setState(State.TEXT);
    }

    /**
     * Setting the current state again does nothing, so listeners never get duplicate
     * onStateChanged calls.
     */
    public void setState(State newState) {
        if (this.state != newState) {
            this.state = newState;
            updateModeIcons(newState);
            if (panelListener != null) {
                panelListener.onStateChanged(newState);
            }
        }
    }

    /**
     * The tip text is updated on every call. Entering forbidden happens only once, and leaving it
     * returns to text with the keyboard shown. A false call while not forbidden only changes the
     * text.
     */
    public void setForbidden(boolean forbidden, String forbiddenTips) {
        forbiddenTipView.setText(forbiddenTips);
        if (forbidden && state != State.FORBIDDEN) {
            applyOperation(Operation.FORBIDDEN);
            setState(State.FORBIDDEN);
        } else if (!forbidden && state == State.FORBIDDEN) {
            applyOperation(Operation.SWITCH_TEXT);
            setState(State.TEXT);
        }
    }

    public void restoreState() {
        // Only the voice, smileys and plugins defaults act; any other configured default leaves
        // the views and the state unchanged.
        switch (ChatKit.getInstance().getInputPanelConfig().getDefaultState()) {
            case VOICE:
                applyOperation(Operation.SWITCH_VOICE);
                setState(State.VOICE);
                break;
            case SMILEYS:
                applyOperation(Operation.OPEN_SMILEYS);
                setState(State.SMILEYS);
                break;
            case PLUGINS:
                applyOperation(Operation.OPEN_PLUGINS);
                setState(State.PLUGINS);
                break;
            default:
                break;
        }
    }

    public EditViewController getEditView() {
        return editView;
    }

    public RecordViewController getRecordView() {
        return recordView;
    }

    public State getState() {
        return state;
    }

    public void setEditController(EditController controller) {
        controller.attach(editView);
    }

    public void setInputPanelListener(InputPanelListener listener) {
        this.panelListener = listener;
    }

    public void setRecordController(RecordController controller) {
        controller.attach(recordView);
    }

    /**
     * The switch button and its separator are shown or hidden together.
     */
    public void setSwitchVisible(boolean visible) {
        switchButton.setVisibility(visible ? VISIBLE : GONE);
        findViewById(R.id.text_to_menu_separator).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Every constructor builds the child views at once, so all view fields are set when
     * construction returns.
     */
    public InputPanel(Context context) {
        super(context);
        initViews();
    }

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InputPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Wraps the voice tip view; the view's selected flag doubles as the recording flag.
     */
    public static class RecordViewController {
        private TextView tipView;
        private InputPanel panel;
        private RecordListener listener;

        private RecordViewController(InputPanel panel, TextView tipView) {
            this.tipView = tipView;
            this.panel = panel;
        }

        public TextView getTipView() {
            return tipView;
        }

        /**
         * The listener fires only when the visibility actually changes, so repeated calls stay
         * quiet.
         */
        public void setVisible(boolean visible) {
            int visibility = visible ? VISIBLE : GONE;
            if (visibility != tipView.getVisibility()) {
                tipView.setVisibility(visibility);
                if (listener != null) {
                    listener.onVisibilityChanged(visible);
                }
            }
        }

        public boolean isVisible() {
            return tipView.getVisibility() == VISIBLE;
        }

        public boolean isRecording() {
            return tipView.isSelected();
        }

        /**
         * Toggling recording flips the selected state and swaps the label between the cancel and
         * record strings; the listener is notified only on a real change.
         */
        public void setRecording(boolean recording) {
            if (recording != isRecording()) {
                tipView.setSelected(recording);
                tipView.setText(recording ? R.string.xmui_voice_record_btn_cancel : R.string.xmui_chat_voice_record_btn_text);
                if (listener != null) {
                    listener.onRecordingChanged(recording);
                }
            }
        }

        public interface RecordListener {
            void onVisibilityChanged(boolean visible);
            void onRecordingChanged(boolean recording);
        }
    }

    public static class EditViewController {
        private EditText editText;
        private InputPanel panel;
        /**
         * Tapping the field puts the panel in text mode through FOCUS_EDIT; for example, from the
         * smiley panel it shows the keyboard again.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditViewController.this.panel.applyOperation(Operation.FOCUS_EDIT);
                EditViewController.this.panel.setState(State.TEXT);
            }
        };

        private EditViewController(InputPanel panel, EditText editText) {
            this.editText = editText;
            this.panel = panel;
            this.editText.setOnClickListener(clickListener);
        }

        public EditText getEditText() {

            return editText;
        }

        public CharSequence getText() {
            return editText.getText();
        }

        /**
         * Moves the caret to the end of the new text.
         */
        public void setText(CharSequence text) {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        }

        public void insertText(CharSequence text) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // min and max order the bounds, because a backward selection has its start after its
            // end. With no selection both equal the caret, so the text is simply inserted there; a
            // caret at 3 inserts at 3.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
        }

        public void setVisible(boolean visible) {
            // Toggles the whole input_area container looked up in the panel, not only the
            // EditText.
            panel.findViewById(R.id.input_area).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * In the panel's mode switches, onOperation arrives before onStateChanged.
     */
    public static interface InputPanelListener {
        void onOperation(Operation operation);
        void onStateChanged(State state);
    }
}
