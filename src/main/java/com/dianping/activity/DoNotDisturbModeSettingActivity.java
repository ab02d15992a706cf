/*
 * Screen that loads the merchant's do-not-disturb push setting from the server, lets the user
 * switch it on or off and pick start and end times, and uploads each change right away. onCreate
 * builds the views and sends the get request, and requestHandler sends each response to the right
 * step by checking which request object it belongs to. A loaded config is copied into two sets of
 * fields: the server snapshot and the editable values. Each edit changes only the editable values,
 * redraws the view and uploads. A successful upload copies the editable values into the snapshot,
 * and a failed one offers a retry or a revert to the snapshot.
 */
package com.dianping.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.android_jla_my_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.MerchantTimePickerView;
import com.dianping.widget.view.NewBasicSingleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 勿扰模式设置页面
 */
public class DoNotDisturbModeSettingActivity extends MerchantActivity {

    /**
     * Progress messages are shown just before each request, and requestHandler closes the dialog
     * when the request finishes or fails.
     */
    private final String DIALOG_MESSAGE_FOR_REQUESTING_SETTINGS = "正在获取设置...";
    private final String DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS = "正在保存设置...";
    private final String TOAST_MESSAGE_FOR_TIME_CAN_NOT_SAME = "开始时间和结束时间不能相同哦！";

    private final String EARLY_MORNING_DESCRIPTION_STRING = "凌晨";
    private final String MORNING_DESCRIPTION_STRING = "早上";
    private final String NOON_DESCRIPTION_STRING = "中午";
    private final String AFTERNOON_DESCRIPTION_STRING = "下午";
    private final String NIGHT_DESCRIPTION_STRING = "晚上";

    /**
     * The default window is 23:00 to 07:00. It is used whenever the mode is on but no time has
     * been chosen or received.
     */
    private final int DEFAULT_START_TIME_HOUR = 23;
    private final int DEFAULT_TIME_MINUTE = 0;
    private final int DEFAULT_END_TIME_HOUR = 7;

    /**
     * Hour limits used by getDescriptionFromTime: 0–5 is early morning, 6–11 morning, 12 noon,
     * 13–17 afternoon and 18–23 night.
     */
    private final int EARLY_MORNING_LAST_TIME_HOUR_VALUE = 5;
    private final int MORNING_LAST_TIME_HOUR_VALUE = 11;
    private final int NOON_TIME_HOUR_VALUE = 12;
    private final int AFTERNOON_LAST_TIME_HOUR_VALUE = 17;

    /**
     * twelveTimeFormat uses a 12-hour clock, so 23:00 prints as 11:00 next to the night label.
     * mapiTimeFormat is the 24-hour four-digit form that is both sent and parsed, for example
     * 07:00 becomes "0700".
     */
    private final SimpleDateFormat twelveTimeFormat = new SimpleDateFormat("hh:mm");
    private final SimpleDateFormat mapiTimeFormat = new SimpleDateFormat("HHmm");
    private final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

    /**
     * Filled by initDefaultTime with today's date. Only the hour and minute matter, because
     * comparisons, labels and uploads read nothing else.
     */
    private Date DEFAULT_START_TIME = null;
    private Date DEFAULT_END_TIME = null;
    /**
     * 勿扰模式的开关
     */
    private boolean isDoNotDisturbOn = false;
    /**
     * Editable times. Null means the default applies while the mode is on.
     */
    private Date startTime = null;
    private Date endTime = null;

    private MerchantTimePickerView timePickerView;
    private Dialog timerPikerDialog;
    /**
     * Each request field is non-null only while its request is in flight. The handler matches
     * responses to it by identity and clears it when done.
     */
    private MApiRequest mapiGetPushConfig = null;
    private MApiRequest mapiSetupPushConfig = null;

    private NewBasicSingleItem statusSwitchView = null;
    private NewBasicSingleItem startTimeView = null;
    private NewBasicSingleItem endTimeView = null;
    private LoadingErrorView requestFailedView = null;

    /**
     * 从服务器获取到的勿扰模式的开关设置
     */
    private boolean modeStatueOnServer = false;
    /**
     * 从服务器获取到的勿扰模式的开始时间
     */
    private Date startTimeOnServer = null;
    /**
     * 从服务器获取到的勿扰模式的结束时间
     */
    private Date endTimeOnServer = null;
    private View settingTableView = null;

    /**
     * Defaults and views must exist before the request is sent, because the handler's callbacks
     * read both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDefaultTime();
        initFailedView();
        initSettingItems();
        initTimePickerViews();
        requestDoNotDisturbModeSettingAsynchronously();
        showProgressDialog(DIALOG_MESSAGE_FOR_REQUESTING_SETTINGS);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_do_not_disturb_mode_setting);
    }

    /**
     * In-flight requests are aborted so their callbacks cannot touch this screen after it is
     * destroyed. The picker dialog is dismissed so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (mapiGetPushConfig != null) {
            mapiService().abort(mapiGetPushConfig, requestHandler, true);
            mapiGetPushConfig = null;
        }
        if (mapiSetupPushConfig != null) {
            mapiService().abort(mapiSetupPushConfig, requestHandler, true);
            mapiSetupPushConfig = null;
        }
        if (timerPikerDialog != null && timerPikerDialog.isShowing()) {
            timerPikerDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * One Calendar is reused, so both defaults share today's date, and the end Date comes before
     * the start. Seconds are not reset, but nothing reads them.
     */
    private void initDefaultTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_START_TIME_HOUR);
        calendar.set(Calendar.MINUTE, DEFAULT_TIME_MINUTE);
        DEFAULT_START_TIME = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_END_TIME_HOUR);
        calendar.set(Calendar.MINUTE, DEFAULT_TIME_MINUTE);
        DEFAULT_END_TIME = calendar.getTime();
    }

    private void initFailedView() {
        requestFailedView = (LoadingErrorView) findViewById(R.id.error);
        // Retry sends the get request again with the same progress dialog as the first load.
        requestFailedView.setCallBack(new LoadingErrorView.LoadRetry() {
            @Override
            public void loadRetry(View v) {
                requestDoNotDisturbModeSettingAsynchronously();
                showProgressDialog(DIALOG_MESSAGE_FOR_REQUESTING_SETTINGS);
            }
        });
    }

    private void initSettingItems() {
        settingTableView = findViewById(R.id.setting_table);

        statusSwitchView = (NewBasicSingleItem) findViewById(R.id.disturb_mode_status_item);
        statusSwitchView.setIndicator(R.drawable.switch_bg);
        // Toggling changes only the local flag and uploads at once. The server snapshot is left as
        // it was, so a failed upload can revert to it.
        statusSwitchView.getIndicator().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoNotDisturbModeOn()) {
                    closeDoNotDisturbMode();
                } else {
                    openDoNotDisturbMode();
                }
                updateDoNotDisturbModeSettingView();
                uploadDoNotDisturbModeSettingAsynchronously();
                showProgressDialog(DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS);
            }
        });

        startTimeView = (NewBasicSingleItem) findViewById(R.id.start_time_item);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimeEditDialog();
            }
        });

        endTimeView = (NewBasicSingleItem) findViewById(R.id.end_time_item);
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndTimeEditDialog();
            }
        });
    }

    private void showDoNotDisturbModeSettingView() {
        settingTableView.setVisibility(View.VISIBLE);
        updateDoNotDisturbModeSettingView();
    }

    /**
     * Time rows are hidden while the mode is off. Their text is set only when it is on, because
     * the string helpers return an empty string when it is off.
     */
    private void updateDoNotDisturbModeSettingView() {
        statusSwitchView.setIndicatorSelected(isDoNotDisturbModeOn());
        startTimeView.setVisibility(isDoNotDisturbModeOn() ? View.VISIBLE : View.GONE);
        endTimeView.setVisibility(isDoNotDisturbModeOn() ? View.VISIBLE : View.GONE);
        if (isDoNotDisturbModeOn()) {
            startTimeView.setCount(startTimeStringForDoNotDisturb());
            endTimeView.setCount(endTimeStringForDoNotDisturb());
        }
    }

    private void dismissDoNotDisturbModeSettingView() {
        settingTableView.setVisibility(View.GONE);
    }

    private void showGetPushConfigFailedAndRetryView() {
        requestFailedView.setVisibility(View.VISIBLE);
    }

    private void dismissGetPushConfigFailedAndRetryView() {
        requestFailedView.setVisibility(View.GONE);
    }

    /**
     * A single dialog and picker serve both time rows. Each show method swaps in its own button
     * listener before showing, so the last row tapped decides which time is edited.
     */
    private void initTimePickerViews() {
        timerPikerDialog = new Dialog(this, R.style.TimeDialog);
        timerPikerDialog.setCanceledOnTouchOutside(true);
        timePickerView = (MerchantTimePickerView) LayoutInflater.from(
                this).inflate(R.layout.date_picker_dialog, null, false);
        timerPikerDialog.setContentView(timePickerView);
    }

    /**
     * The picker is preset with the effective start time, which is 23:00 when none has been
     * chosen.
     */
    private void showStartTimeEditDialog() {
        timePickerView.setTime(startTimeForDoNotDisturb());
        timePickerView.setOnButtonClickListener(startTimeEditAction);
        timerPikerDialog.show();
    }

    private void showEndTimeEditDialog() {
        timePickerView.setTime(endTimeForDoNotDisturb());
        timePickerView.setOnButtonClickListener(endTimeEditAction);
        timerPikerDialog.show();
    }

    /**
     * The server's title and content are used only when simpleMsg is non-null with a nonzero
     * statusCode. Otherwise, or when either is empty, fixed fallback text is shown.
     */
    private void showSetupPushConfigFailedAlertWithMessage(SimpleMsg simpleMsg) {
        String title = null;
        String message = null;
        if (simpleMsg != null && simpleMsg.statusCode() != 0) {
            title = simpleMsg.title();
            message = simpleMsg.content();
        }
        if (TextUtils.isEmpty(title)) {
            title = "提示";
        }
        if (TextUtils.isEmpty(message)) {
            message = "网络太慢，设置不成功，稍后再试！";
        }
        // Retry re-uploads the current local values. Cancel restores the last server snapshot and
        // redraws, so the screen again matches the server.
        showSimpleAlertDialog(title, message, "重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadDoNotDisturbModeSettingAsynchronously();
                showProgressDialog(DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS);
                dialog.dismiss();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetAllSettingsToLastUploadedValues();
                updateDoNotDisturbModeSettingView();
            }
        });
    }

    /**
     * Snapshot times may be null. After a reset they then fall back to the defaults when the mode
     * is on.
     */
    private void resetAllSettingsToLastUploadedValues() {
        isDoNotDisturbOn = modeStatueOnServer;
        startTime = startTimeOnServer;
        endTime = endTimeOnServer;
    }

    /**
     * Only the push token is sent. The reply is handled in parseGetPushConfigResult.
     */
    private void requestDoNotDisturbModeSettingAsynchronously() {
        StringBuilder urlStringBuilder = new StringBuilder("https://api.example/");
        urlStringBuilder.append("merchant/common/getpushconfignew.mp");
        mapiGetPushConfig = mapiPost(
                requestHandler, urlStringBuilder.toString(),
                "pushtoken", Push.getToken(this)
        );
        mapiService().exec(mapiGetPushConfig, requestHandler);
    }

    /**
     * The status is sent as "true" or "false" and the times as HHmm. While the mode is off both
     * time values are null, because the effective-time getters return null then.
     */
    private void uploadDoNotDisturbModeSettingAsynchronously() {
        StringBuilder urlStringBuilder = new StringBuilder("https://api.example/");
        urlStringBuilder.append("merchant/common/setpushconfignew.mp");
        mapiSetupPushConfig = mapiPost(
                requestHandler, urlStringBuilder.toString(),
                "status", String.valueOf(isDoNotDisturbModeOn()),
                "startTime", mapiValueOfStartTime(),
                "endTime", mapiValueOfEndTime(),
                "pushtoken", Push.getToken(this)
        );
        mapiService().exec(mapiSetupPushConfig, requestHandler);
    }

    /**
     * For example, an effective end of 07:00 is sent as "0700".
     */
    private String mapiValueOfEndTime() {
        Date endTime = endTimeForDoNotDisturb();
        return endTime == null ? null : mapiTimeFormat.format(endTime);
    }

    private String mapiValueOfStartTime() {
        Date startTime = startTimeForDoNotDisturb();
        return startTime == null ? null : mapiTimeFormat.format(startTime);
    }

    /**
     * Returns false if either time is null, so with the mode off these checks never block an edit.
     */
    private boolean isTheTimeEqualToStartTime(Date time) {
        Date startTime = startTimeForDoNotDisturb();
        return time != null && startTime != null ? isTwoTimeSame(time, startTime) : false;
    }

    private boolean isTheTimeEqualToEndTime(Date time) {
        Date endTime = endTimeForDoNotDisturb();
        return time != null && endTime != null ? isTwoTimeSame(time, endTime) : false;
    }

    /**
     * Only hour and minute are compared, so times on different dates still match. Examples are the
     * defaults, dated today, and parsed HHmm values, which SimpleDateFormat dates to the epoch
     * day.
     */
    private boolean isTwoTimeSame(Date firstTime, Date secondTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstTime);
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTime(secondTime);
        return calendar.get(Calendar.HOUR_OF_DAY) == startTimeCalendar.get(Calendar.HOUR_OF_DAY) &&
                calendar.get(Calendar.MINUTE) == startTimeCalendar.get(Calendar.MINUTE);
    }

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
     * Empty when the mode is off. Otherwise the effective time is turned into a label.
     */
    private String startTimeStringForDoNotDisturb() {
        return !isDoNotDisturbOn ? "" : getDescriptionFromTime(startTimeForDoNotDisturb());
    }

    private String endTimeStringForDoNotDisturb() {
        return !isDoNotDisturbModeOn() ? "" : getDescriptionFromTime(endTimeForDoNotDisturb());
    }

    /**
     * Examples: 23:00 gives the night label with "11:00", 07:30 gives the morning label with
     * "07:30", and 12:15 gives the noon label with "12:15".
     */
    private String getDescriptionFromTime(Date time) {
        String description;
        if (time == null) {
            description = "";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            StringBuilder timeStringBuilder = new StringBuilder();
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            if (hourOfDay <= EARLY_MORNING_LAST_TIME_HOUR_VALUE) {
                timeStringBuilder.append(EARLY_MORNING_DESCRIPTION_STRING);
            } else if (hourOfDay <= MORNING_LAST_TIME_HOUR_VALUE) {
                timeStringBuilder.append(MORNING_DESCRIPTION_STRING);
            } else if (hourOfDay == NOON_TIME_HOUR_VALUE) {
                timeStringBuilder.append(NOON_DESCRIPTION_STRING);
            } else if (hourOfDay <= AFTERNOON_LAST_TIME_HOUR_VALUE) {
                timeStringBuilder.append(AFTERNOON_DESCRIPTION_STRING);
            } else {
                timeStringBuilder.append(NIGHT_DESCRIPTION_STRING);
            }
            timeStringBuilder.append(" ");
            // The hh format prints hour 0 as 12, so midnight hours are built by hand. For example,
            // 00:20 becomes "00:20" rather than "12:20".
            if (hourOfDay == 0) {
                timeStringBuilder.append("00:").append(minuteFormat.format(time));
            } else {
                timeStringBuilder.append(twelveTimeFormat.format(time));
            }
            description = timeStringBuilder.toString();
        }
        return description;
    }

    /**
     * Null while the mode is off. Otherwise it is the chosen time, or the default when none is
     * set.
     */
    private Date startTimeForDoNotDisturb() {
        return !isDoNotDisturbModeOn() ? null : (startTime == null ? DEFAULT_START_TIME : startTime);
    }

    private Date endTimeForDoNotDisturb() {
        return !isDoNotDisturbOn ? null : (endTime == null ? DEFAULT_END_TIME : endTime);
    }

    /**
     * Confirming a start time closes the dialog first. A value equal to the end time only shows a
     * toast and is discarded, and a value equal to the current start does nothing, so no upload is
     * sent.
     */
    private final MerchantTimePickerView.OnButtonClickListener startTimeEditAction =
            new MerchantTimePickerView.OnButtonClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    timerPikerDialog.dismiss();
                    Date newStartTime = timePickerView.getSelectDate();
                    if (isTheTimeEqualToEndTime(newStartTime)) {
                        showShortToast(TOAST_MESSAGE_FOR_TIME_CAN_NOT_SAME);
                    } else {
                        if (!isTheTimeEqualToStartTime(newStartTime)) {
                            startTime = newStartTime;
                            updateDoNotDisturbModeSettingView();
                            uploadDoNotDisturbModeSettingAsynchronously();
                            showProgressDialog(DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS);
                        }
                    }
                }

                @Override
                public void onNegativeButtonClick() {
                    timerPikerDialog.dismiss();
                }
            };

    /**
     * Mirrors the start-time listener with the roles swapped: an end equal to the start is
     * rejected, and an unchanged end is ignored.
     */
    private final MerchantTimePickerView.OnButtonClickListener endTimeEditAction =
            new MerchantTimePickerView.OnButtonClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    timerPikerDialog.dismiss();
                    Date newEndTime = timePickerView.getSelectDate();
                    if (isTheTimeEqualToStartTime(newEndTime)) {
                        showShortToast(TOAST_MESSAGE_FOR_TIME_CAN_NOT_SAME);
                    } else {
                        if (!isTheTimeEqualToEndTime(newEndTime)) {
                            endTime = newEndTime;
                            updateDoNotDisturbModeSettingView();
                            uploadDoNotDisturbModeSettingAsynchronously();
                            showProgressDialog(DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS);
                        }
                    }
                }

                @Override
                public void onNegativeButtonClick() {
                    timerPikerDialog.dismiss();
                }
            };

    /**
     * Both finish and failure close the progress dialog first. Each branch then clears the
     * matching request field before handling its result.
     */
    private final FullRequestHandle<MApiRequest, MApiResponse> requestHandler =
            new FullRequestHandle<MApiRequest, MApiResponse>() {
                @Override
                public void onRequestStart(MApiRequest request) {

                }

                @Override
                public void onRequestProgress(MApiRequest request, int current, int total) {

                }

                @Override
                public void onRequestFinish(MApiRequest request, MApiResponse response) {
                    dismissDialog();
                    if (request == mapiGetPushConfig) {
                        mapiGetPushConfig = null;
                        parseGetPushConfigResult(response);
                    } else if (request == mapiSetupPushConfig) {
                        mapiSetupPushConfig = null;
                        // The snapshot stores effective values, so it holds null times when the
                        // mode is off and defaults in place of unset times. A later revert
                        // restores what was uploaded.
                        modeStatueOnServer = isDoNotDisturbModeOn();
                        startTimeOnServer = startTimeForDoNotDisturb();
                        endTimeOnServer = endTimeForDoNotDisturb();
                    }
                }

                @Override
                public void onRequestFailed(MApiRequest request, MApiResponse response) {
                    dismissDialog();
                    // A failed load hides the settings table and shows the retry view.
                    if (request == mapiGetPushConfig) {
                        mapiGetPushConfig = null;
                        showGetPushConfigFailedAndRetryView();
                        dismissDoNotDisturbModeSettingView();
                    } else if (request == mapiSetupPushConfig) {
                        mapiSetupPushConfig = null;
                        // The response message may be null. The alert method then falls back to
                        // its default text.
                        showSetupPushConfigFailedAlertWithMessage(response.message());
                    }
                }

                // The result must be a DPObject, or the retry view is shown. On success the server
                // values overwrite both the snapshot and the editable values.
                private void parseGetPushConfigResult(MApiResponse response) {
                    if (response.result() != null && response.result() instanceof DPObject) {
                        DPObject pushConfig = (DPObject)response.result();
                        modeStatueOnServer = pushConfig.getBoolean("Status");
                        startTimeOnServer = convertStringToTime(pushConfig.getString("StartTime"));
                        endTimeOnServer = convertStringToTime(pushConfig.getString("EndTime"));
                        isDoNotDisturbOn = modeStatueOnServer;
                        startTime = startTimeOnServer;
                        endTime = endTimeOnServer;
                        showDoNotDisturbModeSettingView();
                        dismissGetPushConfigFailedAndRetryView();
                    } else {
                        showGetPushConfigFailedAndRetryView();
                        dismissDoNotDisturbModeSettingView();
                    }
                }

                // An empty or unparsable string gives null, which then shows as the default time
                // while the mode is on.
                private Date convertStringToTime(String timeString) {
                    Date date = null;
                    if (!TextUtils.isEmpty(timeString)) {
                        try {
                            date = mapiTimeFormat.parse(timeString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    return date;
                }
            };
}
