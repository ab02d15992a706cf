/*
 * Shows a do-not-disturb switch and, while it is on, start and end time rows; tapping a row opens
 * one shared time-picker dialog. The constructor inflates the layout, creates the presenter,
 * builds the default times, wires the views, and then at once asks the server for the current
 * setting. Each local change, whether a toggle or a new time, redraws the rows and uploads the
 * whole setting through the presenter, which reports back through requestSuccess, requestFailed,
 * uploadSuccess and uploadFailed. Two copies of state are kept: the edited values, and the last
 * values known to be on the server, which are refreshed on fetch and on a successful upload and
 * restored when a failed upload is cancelled. Requests, uploads, progress dialogs and toasts only
 * happen when the context is a MerchantActivity.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dppos.R;
import com.dianping.listener.OnDoNotDisturbModeRequestConfigListener;
import com.dianping.model.PushCongfig;
import com.dianping.mvp.IPresenter;
import com.dianping.presenter.DoNotDisturbModeSettingPresenter;
import com.dianping.view.DoNotDisturbModeSettingContract;
import com.dianping.widget.view.NewBasicSingleItem;
import com.meituan.android.paladin.b;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description:一共有三个View，第一个View是显示信息的View（时间开关的信息显示状态），第二个View是显示开关（一般放在表单布局中）
 * 第三个View是弹出的时间选择框（时间选择器view和按钮）
 */
public class TimeBucketPickerWithSwitch extends LinearLayout implements DoNotDisturbModeSettingContract.View {

    /**
     * Told the outcome of the fetch: requestSuccess after the server values are applied, or
     * requestFailed when the config is null or the presenter reports failure. It is dereferenced
     * directly, so it must be set before the fetch started by the constructor reports back.
     */
    OnDoNotDisturbModeRequestConfigListener requestConfigListener;

    static {
        b.a("5effae1c7bbf423979dfa86de2c622d3");
    }

    // Dialog Message
    private final String DIALOG_MESSAGE_FOR_REQUESTING_SETTINGS = "正在获取设置...";
    private final String DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS = "正在保存设置...";
    /**
     * Toast shown when a picked start time equals the end time, or a picked end time equals the
     * start time.
     */
    private final String TOAST_MESSAGE_FOR_TIME_CAN_NOT_SAME = "开始时间和结束时间不能相同哦！";

    // Description of the time
    private final String EARLY_MORNING_DESCRIPTION_STRING = "凌晨";
    private final String MORNING_DESCRIPTION_STRING = "早上";
    private final String NOON_DESCRIPTION_STRING = "中午";
    private final String AFTERNOON_DESCRIPTION_STRING = "下午";
    private final String NIGHT_DESCRIPTION_STRING = "晚上";

    // Default Time
    private final int DEFAULT_START_TIME_HOUR = 23;
    private final int DEFAULT_TIME_MINUTE = 0;
    private final int DEFAULT_END_TIME_HOUR = 7;

    // Separate Point for time
    private final int EARLY_MORNING_LAST_TIME_HOUR_VALUE = 5;
    private final int MORNING_LAST_TIME_HOUR_VALUE = 11;
    private final int NOON_TIME_HOUR_VALUE = 12;
    private final int AFTERNOON_LAST_TIME_HOUR_VALUE = 17;

    // Time Format
    private final SimpleDateFormat twelveTimeFormat = new SimpleDateFormat("hh:mm");
    /**
     * The 24-hour four-digit format is used both to parse server strings and to format uploads, so
     * 07:30 round-trips as "0730".
     */
    private final SimpleDateFormat mapiTimeFormat = new SimpleDateFormat("HHmm");
    private final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

    /**
     * Filled by initDefaultTime. Only the hour and minute matter, because every comparison goes
     * through isTwoTimeSame.
     */
    private Date DEFAULT_START_TIME = null;
    private Date DEFAULT_END_TIME = null;

    /**
     * This is the edited state that the switch and time rows reflect. It differs from
     * modeStatueOnServer until an upload succeeds or is reverted.
     */
    private boolean isDoNotDisturbOn = false;

    /**
     * Null here means the getters fall back to the defaults.
     */
    private Date startTime = null;
    private Date endTime = null;


    // Setting status part views
    private Context mContext;
    private DoubleTitleItemWithSwitch statusSwitchView = null;
    private NewBasicSingleItem startTimeView = null;
    private NewBasicSingleItem endTimeView = null;

    // Data fetched from server
    private boolean modeStatueOnServer = false;
    private Date startTimeOnServer = null;
    private Date endTimeOnServer = null;

    // Setting Views
    private View settingTableView = null;

    // Popup Time Picker View
    private Dialog timerPikerDialog;
    private MerchantTimePickerView timePickerView;

    DoNotDisturbModeSettingContract.Presenter presenter;

    /**
     * Constructor
     */
    public TimeBucketPickerWithSwitch(Context context, @NonNull String token) {
        this(context, null, token);
    }

    public TimeBucketPickerWithSwitch(Context context, @Nullable AttributeSet attrs, @NonNull String token) {
        this(context, attrs, 0, token);
    }

    /**
     * The order matters here. The layout must be inflated before initSettingItems looks up its
     * children, and the presenter must exist before the closing request uses it.
     */
    public TimeBucketPickerWithSwitch(Context context, @Nullable AttributeSet attrs, int defStyle, @NonNull String token) {
        super(context, attrs, defStyle);
        mContext = context;

        inflate(context, b.a(R.layout.time_bucket_picker_with_switch), this);
        presenter = new DoNotDisturbModeSettingPresenter(this, token);

        initDefaultTime();

        initSettingItems();

        initTimePickerViews();

        requestDoNotDisturbModeSettingAsynchronously();
    }


    /**
     * initialization methods
     */
    private void initDefaultTime() {
        // The same Calendar is reused and only its hour and minute are changed. Both defaults
        // therefore share today's date and the current seconds, which the hour-and-minute
        // comparisons ignore.
        Calendar temp = Calendar.getInstance();

        temp.set(Calendar.HOUR_OF_DAY, DEFAULT_START_TIME_HOUR);
        temp.set(Calendar.MINUTE, DEFAULT_TIME_MINUTE);
        DEFAULT_START_TIME = temp.getTime();

        temp.set(Calendar.HOUR_OF_DAY, DEFAULT_END_TIME_HOUR);
        temp.set(Calendar.MINUTE, DEFAULT_TIME_MINUTE);
        DEFAULT_END_TIME = temp.getTime();
    }

    private void initSettingItems() {
        settingTableView = findViewById(R.id.time_bucket_picker_container);


        statusSwitchView = (DoubleTitleItemWithSwitch) findViewById(R.id.time_bucket_picker_status_item);
        // Each handler acts only when the state actually changes, so a toggle that matches the
        // current state neither redraws nor uploads.
        statusSwitchView.getSwitchView().setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The state is flipped first, so the redraw shows or hides the time rows and the
                // upload sends the new status.
                if (!isDoNotDisturbModeOn()) {
                    openDoNotDisturbMode();
                    updateDoNotDisturbModeSettingView();
                    uploadDoNotDisturbModeSettingAsynchronously();
                }
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (isDoNotDisturbModeOn()) {
                    closeDoNotDisturbMode();
                    updateDoNotDisturbModeSettingView();
                    uploadDoNotDisturbModeSettingAsynchronously();
                }
            }
        });

        startTimeView = (NewBasicSingleItem) findViewById(R.id.time_bucket_picker_start_time_item);
        startTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimeEditDialog();
            }
        });

        endTimeView = (NewBasicSingleItem) findViewById(R.id.time_bucket_picker_end_time_item);
        endTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndTimeEditDialog();
            }
        });
    }

    /**
     * Makes the container visible and syncs the switch and rows to the current edited state.
     */
    public void showDoNotDisturbModeSettingView() {
        settingTableView.setVisibility(VISIBLE);
        updateDoNotDisturbModeSettingView();
    }

    /**
     * The time rows are hidden while the mode is off. While it is on, they show the stored times,
     * or the defaults when none are stored, so a fresh setting reads "晚上 11:00" and "早上 07:00".
     */
    private void updateDoNotDisturbModeSettingView() {
        statusSwitchView.getSwitchView().setOpened(isDoNotDisturbModeOn());
        startTimeView.setVisibility(isDoNotDisturbModeOn() ? VISIBLE : GONE);
        endTimeView.setVisibility(isDoNotDisturbModeOn() ? VISIBLE : GONE);
        if (isDoNotDisturbModeOn()) {
            startTimeView.setCount(startTimeStringForDoNotDisturb());
            endTimeView.setCount(endTimeStringForDoNotDisturb());
        }
    }

    public void dismissDoNotDisturbModeSettingView() {
        settingTableView.setVisibility(GONE);
    }


    private void initTimePickerViews() {
        // Touching outside closes the dialog without running either button handler, so the times
        // stay as they are.
        timerPikerDialog = new Dialog(getContext(), R.style.TimeDialog);
        timerPikerDialog.setCanceledOnTouchOutside(true);
        timePickerView = (MerchantTimePickerView) LayoutInflater.from(getContext()).
                inflate(b.a(R.layout.date_picker_dialog), null, false);
        timerPikerDialog.setContentView(timePickerView);
    }

    /**
     * if you click the start time view ,you will show the dialog which can alter the start time for do not disturb mode
     */
    private void showStartTimeEditDialog() {
        // The picker is preloaded with the effective start time, which is 23:00 if none is stored.
        timePickerView.setTime(startTimeForDoNotDisturb());
        // The listener is replaced on every show so that the shared picker's confirm button writes
        // to the start time and not the end time.
        timePickerView.setOnButtonClickListener(startTimeEditAction);
        timerPikerDialog.show();
    }

    /**
     * if you click the end time view ,you will show the dialog which can alter the end time for do not disturb mode
     */
    private void showEndTimeEditDialog() {
        timePickerView.setTime(endTimeForDoNotDisturb());
        timePickerView.setOnButtonClickListener(endTimeEditAction);
        timerPikerDialog.show();
    }

    private final MerchantTimePickerView.OnButtonClickListener startTimeEditAction = new MerchantTimePickerView.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClick() {
            // The dialog is dismissed first, so it closes even when the choice is then rejected.
            timerPikerDialog.dismiss();
            Date date = timePickerView.getSelectDate();
            if (isTheTimeEqualToEndTime(date) && mContext instanceof MerchantActivity) {
                ((MerchantActivity) mContext).showShortToast(TOAST_MESSAGE_FOR_TIME_CAN_NOT_SAME);
                return;
            }
            // Picking the current start time again is a no-op: there is no redraw and no upload.
            if (!isTheTimeEqualToStartTime(date)) {
                startTime = date;
                updateDoNotDisturbModeSettingView();
                uploadDoNotDisturbModeSettingAsynchronously();
            }
        }

        @Override
        public void onNegativeButtonClick() {
            timerPikerDialog.dismiss();
        }
    };

    private final MerchantTimePickerView.OnButtonClickListener endTimeEditAction = new MerchantTimePickerView.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClick() {
            timerPikerDialog.dismiss();
            Date date = timePickerView.getSelectDate();
            // This mirrors the start handler: an end time equal to the start is rejected with a
            // toast, and an unchanged end time does nothing.
            if (isTheTimeEqualToStartTime(date) && mContext instanceof MerchantActivity) {
                ((MerchantActivity) mContext).showShortToast(TOAST_MESSAGE_FOR_TIME_CAN_NOT_SAME);
                return;
            }
            if (!isTheTimeEqualToEndTime(date)) {
                endTime = date;
                updateDoNotDisturbModeSettingView();
                uploadDoNotDisturbModeSettingAsynchronously();
            }
        }

        @Override
        public void onNegativeButtonClick() {
            timerPikerDialog.dismiss();
        }
    };


    /**
     * On a failed upload, an alert offers retry, which re-sends the current edited values, or
     * cancel, which reverts to the server snapshot and redraws.
     */
    private void showSetupPushConfigFailedAlertWithMessage(String message) {
        String title = null;
        if (TextUtils.isEmpty(title)) {
            title = "提示";
        }
        String informationMessage = message;
        // An empty or null message from the presenter is replaced by a default network-failure
        // text.
        if (TextUtils.isEmpty(message)) {
            informationMessage = "网络太慢，设置不成功，稍后再试！";
        }
        if (mContext instanceof MerchantActivity) {
            ((MerchantActivity) mContext).showSimpleAlertDialog(title, informationMessage, "重试",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            uploadDoNotDisturbModeSettingAsynchronously();
                            dialogInterface.dismiss();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The reset comes before the redraw so that the rows show the restored
                            // server values.
                            resetAllSettingsToLastUploadedValues();
                            updateDoNotDisturbModeSettingView();
                        }
                    });
        }
    }

    /**
     * Any null restored here falls back to the defaults through the time getters.
     */
    private void resetAllSettingsToLastUploadedValues() {
        this.isDoNotDisturbOn = modeStatueOnServer;
        this.startTime = startTimeOnServer;
        this.endTime = endTimeOnServer;
    }

    /**
     * A null config counts as a failed fetch, and the server snapshot and edited state are left
     * untouched.
     */
    private void parseGetPushConfigResult(PushCongfig config) {
        if (config == null) {
            requestConfigListener.requestFailed();
            return;
        }
        modeStatueOnServer = config.status;
        startTimeOnServer = convertStringToTime(config.startTime);
        endTimeOnServer = convertStringToTime(config.endTime);

        // The edited state starts from the server values. The view is not redrawn here;
        // showDoNotDisturbModeSettingView redraws from these values.
        this.isDoNotDisturbOn = modeStatueOnServer;
        this.startTime = startTimeOnServer;
        this.endTime = endTimeOnServer;

        requestConfigListener.requestSuccess();
    }

    /**
     * A null or empty string gives null, so the defaults apply later. An unparseable string prints
     * a stack trace and also gives null. "0730" parses to 07:30 on the format's base date.
     */
    private Date convertStringToTime(String timeString) {
        Date time = null;

        if (TextUtils.isEmpty(timeString)) {
            return null;
        }

        try {
            time = mapiTimeFormat.parse(timeString);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }

        return time;
    }

    @Override
    public void requestDoNotDisturbModeSettingAsynchronously() {
        if (mContext instanceof MerchantActivity) {
            ((MerchantActivity) getContext()).showProgressDialog(DIALOG_MESSAGE_FOR_REQUESTING_SETTINGS);

            presenter.requestDoNotDisturbModeSettingAsynchronously(Push.getToken(mContext));
        }
    }

    @Override
    public void uploadDoNotDisturbModeSettingAsynchronously() {
        if (mContext instanceof MerchantActivity) {
            ((MerchantActivity) getContext()).showProgressDialog(DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS);
            String mapiStartTimeString = mapiValueOfStartTime();
            String mapiEndTimeString = mapiValueOfEndTime();
            presenter.uploadDoNotDisturbModeSettingAsynchronously(String.valueOf(isDoNotDisturbModeOn()),
                    mapiStartTimeString, mapiEndTimeString, Push.getToken(getContext()));
        }
    }

    @Override
    public void requestSuccess(PushCongfig config) {
        parseGetPushConfigResult(config);
    }

    @Override
    public void requestFailed() {
        requestConfigListener.requestFailed();
    }

    @Override
    public void uploadSuccess() {
        // The effective times are recorded, so defaults in use become the server snapshot.
        modeStatueOnServer = isDoNotDisturbModeOn();
        startTimeOnServer = startTimeForDoNotDisturb();
        endTimeOnServer = endTimeForDoNotDisturb();
    }

    @Override
    public void uploadFailed(String message) {
        showSetupPushConfigFailedAlertWithMessage(message);
    }

    /**
     * Returns null whenever the mode is off, because the getter returns null then.
     */
    private String mapiValueOfEndTime() {
        String endTimeString = null;
        Date end = endTimeForDoNotDisturb();
        if (end == null) {
            return null;
        } else {
            endTimeString = mapiTimeFormat.format(end);
        }
        return endTimeString;
    }

    private String mapiValueOfStartTime() {
        String startTimeString = null;
        Date start = startTimeForDoNotDisturb();
        if (start == null) {
            return null;
        } else {
            startTimeString = mapiTimeFormat.format(start);
        }
        return startTimeString;
    }

    /**
     * Returns false when either time is null, so a null pick, or the mode being off, never counts
     * as a clash.
     */
    private boolean isTheTimeEqualToStartTime(Date time) {
        Date startTime = startTimeForDoNotDisturb();
        if (time == null || startTime == null) {
            return false;
        }
        return isTwoTimeSame(time, startTime);
    }

    private boolean isTheTimeEqualToEndTime(Date time) {
        Date endTime = endTimeForDoNotDisturb();
        if (time == null || endTime == null) {
            return false;
        }

        return isTwoTimeSame(time, endTime);
    }

    /**
     * Compares only the hour of day and the minute in the default time zone. A server time parsed
     * onto its base date therefore equals a default built on today's date at the same clock time.
     */
    private boolean isTwoTimeSame(Date time1, Date time2) {
        boolean isTimeSame = false;

        Calendar timeCalendar1 = Calendar.getInstance();
        timeCalendar1.setTime(time1);
        Calendar timeCalendar2 = Calendar.getInstance();
        timeCalendar2.setTime(time2);

        if ((timeCalendar1.get(Calendar.HOUR_OF_DAY) == timeCalendar2.get(Calendar.HOUR_OF_DAY))
                && (timeCalendar1.get(Calendar.MINUTE) == timeCalendar2.get(Calendar.MINUTE))
                ) {
            isTimeSame = true;
        }
        return isTimeSame;
    }


    /**
     * @desc: This method will close the do not disturb mode.
     * Usually it's executed by the on-off switch.
     */
    private void closeDoNotDisturbMode() {
        isDoNotDisturbOn = false;
    }

    private void openDoNotDisturbMode() {
        isDoNotDisturbOn = true;
    }

    private boolean isDoNotDisturbModeOn() {
        return isDoNotDisturbOn;
    }

    /**
     * Empty while the mode is off, which matches the hidden rows.
     */
    private String startTimeStringForDoNotDisturb() {
        if (!isDoNotDisturbModeOn()) return "";

        return getDescriptionFromTime(startTimeForDoNotDisturb());
    }


    private String endTimeStringForDoNotDisturb() {
        if (!isDoNotDisturbModeOn()) return "";

        return getDescriptionFromTime(endTimeForDoNotDisturb());
    }

    /**
     * Worked results: 23:05 gives "晚上 11:05", 12:30 gives "中午 12:30", and 08:00 gives "早上 08:00".
     * Hour 0 would print "12" in "hh", so 00:15 is built by hand as "凌晨 00:15".
     */
    private String getDescriptionFromTime(Date time) {
        if (time == null) return "";

        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);
        StringBuilder descriptionStringBuilder = new StringBuilder();

        // get the hour of day (0-23)
        int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);

        if (hour <= EARLY_MORNING_LAST_TIME_HOUR_VALUE) {
            descriptionStringBuilder.append(EARLY_MORNING_DESCRIPTION_STRING);
        } else if (hour <= MORNING_LAST_TIME_HOUR_VALUE) {
            descriptionStringBuilder.append(MORNING_DESCRIPTION_STRING);
        } else if (hour == NOON_TIME_HOUR_VALUE) {
            descriptionStringBuilder.append(NOON_DESCRIPTION_STRING);
        } else if (hour <= AFTERNOON_LAST_TIME_HOUR_VALUE) {
            descriptionStringBuilder.append(AFTERNOON_DESCRIPTION_STRING);
        } else {
            descriptionStringBuilder.append(NIGHT_DESCRIPTION_STRING);
        }

        descriptionStringBuilder.append(" ");

        // in the last,add the time to the string
        if (hour == 0) { // 12点的时候用00占位
            descriptionStringBuilder.append("00:");
            descriptionStringBuilder.append(minuteFormat.format(time));
        } else {
            descriptionStringBuilder.append(twelveTimeFormat.format(time));
        }
        return descriptionStringBuilder.toString();
    }

    /**
     * Returns null while the mode is off, and otherwise the stored time or the 23:00 default.
     * Display, upload and clash checks all read through these getters.
     */
    private Date startTimeForDoNotDisturb() {
        if (!isDoNotDisturbModeOn()) return null;

        return startTime == null ? DEFAULT_START_TIME : startTime;
    }

    private Date endTimeForDoNotDisturb() {
        if (!isDoNotDisturbModeOn()) return null;

        return endTime == null ? DEFAULT_END_TIME : endTime;
    }

    @Override
    public void setPresenter(IPresenter... iPresenters) {

    }

    @Override
    public void dismissDialog() {
        ((MerchantActivity) getContext()).dismissDialog();
    }

    /**
     * The listener receives both the success and the failure result of the configuration fetch.
     */
    public void setOnDoNotDisturbModeRequestFailedListener(OnDoNotDisturbModeRequestConfigListener requestConfigListener) {
        this.requestConfigListener = requestConfigListener;
    }

    /**
     * A null title is ignored, keeping the text the switch row already has.
     */
    public void setTitleText(CharSequence title) {
        if (title != null) {
            statusSwitchView.setTitleText(title);
        }
    }

    public void setSubTitleText(CharSequence subTitle) {
        if (subTitle != null) {
            statusSwitchView.setSubTitleText(subTitle);
        }
    }

    public DoNotDisturbModeSettingContract.Presenter getPresenter() {
        return presenter;
    }
}
