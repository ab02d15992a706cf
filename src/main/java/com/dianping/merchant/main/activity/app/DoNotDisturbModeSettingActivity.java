/*
 * Loads a do-not-disturb push setting (an on/off flag plus a start and end time of day) from the
 * server, lets the user toggle it and pick times in a dialog, and uploads every change right away.
 * onCreate builds the views and then posts a fetch. One shared request handler tells the fetch
 * from the upload by comparing the finished request with the two pending-request fields. The
 * working values (isDoNotDisturbOn, startTime, endTime) are edited locally and copied into the
 * *OnServer fields only after a successful upload, so a cancelled retry can roll back to them.
 * Times go to and from the server as 24-hour "HHmm" strings, and only their hour and minute are
 * ever compared or shown.
 */
package com.dianping.merchant.main.activity.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.main.widget.MerchantTimePickerView;
import com.dianping.model.SimpleMsg;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.LoadingErrorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DoNotDisturbModeSettingActivity extends MerchantActivity {

    private static final String DIALOG_MESSAGE_FOR_REQUESTING_SETTINGS = "正在获取设置...";

    private static final String DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS = "正在保存设置...";

    private static final String TOAST_MESSAGE_FOR_TIME_CAN_NOT_SAME = "开始时间和结束时间不能相同哦！";

    private static final String EARLY_MORNING_DESCRIPTION_STRING = "凌晨";

    private static final String MORNING_DESCRIPTION_STRING = "早上";

    private static final String NOON_DESCRIPTION_STRING = "中午";

    private static final String AFTERNOON_DESCRIPTION_STRING = "下午";

    private static final String NIGHT_DESCRIPTION_STRING = "晚上";

    /**
     * Default window of 23:00 to 07:00, used whenever the mode is on but no start or end time has
     * been set or received.
     */
    private static final int DEFAULT_START_TIME_HOUR = 23;

    private static final int DEFAULT_TIME_MINUTE = 0;

    private static final int DEFAULT_END_TIME_HOUR = 7;

    /**
     * Hour boundaries for the period label in getDescriptionFromTime: 0–5, 6–11, exactly 12,
     * 13–17, and 18–23 for the rest.
     */
    private static final int EARLY_MORNING_LAST_TIME_HOUR_VALUE = 5;

    private static final int MORNING_LAST_TIME_HOUR_VALUE = 11;

    private static final int NOON_TIME_HOUR_VALUE = 12;

    private static final int AFTERNOON_LAST_TIME_HOUR_VALUE = 17;

    /**
     * "hh" is a 12-hour clock with no AM/PM marker, so 14:30 prints as "02:30"; the period label
     * in front tells the two halves of the day apart.
     */
    private final SimpleDateFormat twelveTimeFormat = new SimpleDateFormat("hh:mm");

    /**
     * Parsing a string such as "0730" with this pattern gives a Date on 1 January 1970 in the
     * default time zone, which is harmless because only the hour and minute are read.
     */
    private final SimpleDateFormat mapiTimeFormat = new SimpleDateFormat("HHmm");

    private final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

    /**
     * Filled in by initDefaultTime on today's date; only its hour and minute matter.
     */
    private Date DEFAULT_START_TIME = null;

    private Date DEFAULT_END_TIME = null;

    /**
     * Working value that drives the views; it can differ from modeStatueOnServer while an upload
     * is pending or after one has failed.
     */
    private boolean isDoNotDisturbOn = false;

    private Date startTime = null;

    private Date endTime = null;

    /**
     * Non-null only while the fetch is in flight; it identifies the fetch's callbacks and is
     * aborted in onDestroy.
     */
    private MApiRequest mapiGetPushConfig = null;

    /**
     * Non-null only while an upload is in flight; each new upload overwrites it with the newest
     * request.
     */
    private MApiRequest mapiSetupPushConfig = null;

    private BasicSingleItem statusSwitchView = null;

    private BasicSingleItem startTimeView = null;

    private BasicSingleItem endTimeView = null;

    private LoadingErrorView requestFailedView = null;

    /**
     * Last values the server confirmed; resetAllSettingsToLastUploadedValues rolls back to these.
     */
    private boolean modeStatueOnServer = false;

    private Date startTimeOnServer = null;

    private Date endTimeOnServer = null;

    private View settingTableView = null;

    /**
     * One dialog and one picker view serve both the start and end edits; the button listener is
     * swapped each time the dialog opens.
     */
    private Dialog timerPikerDialog;

    private MerchantTimePickerView timePickerView;

    private final MerchantTimePickerView.OnButtonClickListener startTimeEditAction = new MerchantTimePickerView.OnButtonClickListener() {

        @Override
        public void onPositiveButtonClick() {
            timerPikerDialog.dismiss();
            Date newStartTime = timePickerView.getSelectDate();
            // Compares with the effective end time, which falls back to 07:00 when endTime is
            // null, so picking 07:00 in that state also shows the toast.
            if (isTheTimeEqualToEndTime(newStartTime)) {
                showShortToast(TOAST_MESSAGE_FOR_TIME_CAN_NOT_SAME);
            } else if (!isTheTimeEqualToStartTime(newStartTime)) {
                startTime = newStartTime;
                updateDoNotDisturbModeSettingView();
                uploadDoNotDisturbModeSettingAsynchronously();
                // The progress dialog opens after the request is queued and is closed by
                // requestHandler on finish or failure.
                showProgressDialog(DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS);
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
            Date newEndTime = timePickerView.getSelectDate();
            // Same check as for the start time, mirrored: the end may not equal the effective
            // start time, and an unchanged end is ignored.
            if (isTheTimeEqualToStartTime(newEndTime)) {
                showShortToast(TOAST_MESSAGE_FOR_TIME_CAN_NOT_SAME);
            } else if (!isTheTimeEqualToEndTime(newEndTime)) {
                endTime = newEndTime;
                updateDoNotDisturbModeSettingView();
                uploadDoNotDisturbModeSettingAsynchronously();
                showProgressDialog(DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS);
            }
        }

        @Override
        public void onNegativeButtonClick() {
            timerPikerDialog.dismiss();
        }
    };

    private final FullRequestHandle<MApiRequest, MApiResponse> requestHandler = new FullRequestHandle<MApiRequest, MApiResponse>() {

        @Override
        public void onRequestStart(MApiRequest mApiRequest) {

        }

        @Override
        public void onRequestProgress(MApiRequest mApiRequest, int current, int total) {

        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            dismissProgressDialog();
            // Requests are matched by identity. Nulling the field marks the request as done, so
            // onDestroy will not abort it.
            if (mApiRequest == mapiGetPushConfig) {
                mapiGetPushConfig = null;
                parseGetPushConfigResult(mApiResponse);
            } else if (mApiRequest == mapiSetupPushConfig) {
                mapiSetupPushConfig = null;
                // Stores the effective values, not the raw fields. When the mode is off, the
                // stored times are therefore null; when it is on with no time set, the defaults
                // are stored.
                modeStatueOnServer = isDoNotDisturbModeOn();
                startTimeOnServer = startTimeForDoNotDisturb();
                endTimeOnServer = endTimeForDoNotDisturb();
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            dismissProgressDialog();
            if (mApiRequest == mapiGetPushConfig) {
                mapiGetPushConfig = null;
                // A failed fetch hides the settings table and shows the retry view, whose callback
                // fetches again.
                showGetPushConfigFailedAndRetryView();
                dismissDoNotDisturbModeSettingView();
            } else if (mApiRequest == mapiSetupPushConfig) {
                mapiSetupPushConfig = null;
                showSetupPushConfigFailedAlertWithMessage(mApiResponse.message());
            }
        }

        private void parseGetPushConfigResult(MApiResponse mApiResponse) {
            // A null result or one that is not a DPObject is treated the same way as a failed
            // fetch.
            if (mApiResponse.result() != null && mApiResponse.result() instanceof DPObject) {
                DPObject pushConfig = (DPObject) mApiResponse.result();
                modeStatueOnServer = pushConfig.getBoolean("Status");
                // Missing, empty or unparseable times become null, and the accessors later replace
                // them with the default times.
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

        // Returns null for empty input or a parse failure; a parse error is only printed and never
        // reaches the caller.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be found before the fetch starts, because the response callbacks write to
        // them.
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

    @Override
    protected void onDestroy() {
        // Aborting pending requests keeps their callbacks from touching views after the activity
        // is gone.
        if (mapiGetPushConfig != null) {
            mapiService().abort(mapiGetPushConfig, requestHandler, true);
            mapiGetPushConfig = null;
        }

        if (mapiSetupPushConfig != null) {
            mapiService().abort(mapiSetupPushConfig, requestHandler, true);
            mapiSetupPushConfig = null;
        }

        super.onDestroy();
    }

    /**
     * Only hour and minute are set; seconds and milliseconds keep their current values, which no
     * comparison or display reads.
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

        statusSwitchView = (BasicSingleItem) findViewById(R.id.disturb_mode_status_item);
        statusSwitchView.setIndicator(R.drawable.switch_bg);
        // The listener sits on the switch indicator, not the whole row. Each tap flips the working
        // flag, refreshes the views and uploads at once.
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

        startTimeView = (BasicSingleItem) findViewById(R.id.start_time_item);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimeEditDialog();
            }
        });

        endTimeView = (BasicSingleItem) findViewById(R.id.end_time_item);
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
     * The time rows are hidden while the mode is off, and their text is only set while it is on.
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

    private void initTimePickerViews() {
        timerPikerDialog = new Dialog(this, R.style.TimeDialog);
        timerPikerDialog.setCanceledOnTouchOutside(true);

        timePickerView = (MerchantTimePickerView) LayoutInflater.from(this).inflate(
                R.layout.date_picker_dialog, null, false);

        timerPikerDialog.setContentView(timePickerView);
    }

    /**
     * The picker starts at the effective start time, so an unset start opens at 23:00.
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

    private void showSetupPushConfigFailedAlertWithMessage(SimpleMsg simpleMsg) {
        String title = null;
        String message = null;
        // The server's title and content are used only when a message exists and its status code
        // is non-zero; otherwise, or when either field is empty, the fixed fallback text is shown.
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

        showAlert(title, message, "重试", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry uploads the current working values again, which still hold the edit that
                // failed.
                uploadDoNotDisturbModeSettingAsynchronously();
                showProgressDialog(DIALOG_MESSAGE_FOR_UPLOADING_SETTINGS);
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel drops the failed edit by restoring the last confirmed values before
                // redrawing.
                resetAllSettingsToLastUploadedValues();
                updateDoNotDisturbModeSettingView();
            }
        });

    }

    private void resetAllSettingsToLastUploadedValues() {
        isDoNotDisturbOn = modeStatueOnServer;
        startTime = startTimeOnServer;
        endTime = endTimeOnServer;
    }

    /**
     * Sends only the push token; CacheType.DISABLED means every fetch goes to the network.
     */
    private void requestDoNotDisturbModeSettingAsynchronously() {
        StringBuilder urlStringBuilder = new StringBuilder();
        urlStringBuilder.append("https://api.merchant.example/");
        urlStringBuilder.append("merchant/common/getpushconfignew.mp");
        mapiGetPushConfig = mapiPost(urlStringBuilder.toString(), requestHandler, CacheType.DISABLED,
                "pushtoken", Push.getToken(this));
        mapiService().exec(mapiGetPushConfig, requestHandler);
    }

    private void uploadDoNotDisturbModeSettingAsynchronously() {
        StringBuilder urlStringBuilder = new StringBuilder();
        urlStringBuilder.append("https://api.merchant.example/");
        urlStringBuilder.append("merchant/common/setpushconfignew.mp");
        // status is sent as "true" or "false", and the times are sent as null while the mode is
        // off. Example: on, start 23:00 and end unset gives startTime "2300" and endTime "0700".
        mapiSetupPushConfig = mapiPost(urlStringBuilder.toString(), requestHandler, CacheType.DISABLED,
                "status", String.valueOf(isDoNotDisturbModeOn()),
                "startTime", mapiValueOfStartTime(),
                "endTime", mapiValueOfEndTime(),
                "pushtoken", Push.getToken(this));
        mapiService().exec(mapiSetupPushConfig, requestHandler);
    }


    /**
     * Formats the effective end time as "HHmm", giving null when the mode is off.
     */
    private String mapiValueOfEndTime() {
        Date endTime = endTimeForDoNotDisturb();
        return endTime == null ? null : mapiTimeFormat.format(endTime);
    }

    private String mapiValueOfStartTime() {
        Date startTime = startTimeForDoNotDisturb();
        return startTime == null ? null : mapiTimeFormat.format(startTime);
    }

    private boolean isTheTimeEqualToStartTime(Date time) {
        Date startTime = startTimeForDoNotDisturb();
        // A null on either side never counts as equal, so with the mode off every comparison
        // returns false.
        return !(time == null || startTime == null) && isTwoTimeSame(time, startTime);
    }

    private boolean isTheTimeEqualToEndTime(Date time) {
        Date endTime = endTimeForDoNotDisturb();
        return !(time == null || endTime == null) && isTwoTimeSame(time, endTime);
    }

    /**
     * Only hour of day and minute are compared, so today's 23:00 default matches a 23:00 parsed
     * from "2300" on its 1970 date.
     */
    private boolean isTwoTimeSame(Date firstTime, Date secondTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstTime);
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTime(secondTime);
        // Despite its name, startTimeCalendar holds whichever time is passed second.
        return (calendar.get(Calendar.HOUR_OF_DAY) == startTimeCalendar.get(Calendar.HOUR_OF_DAY)) &&
                (calendar.get(Calendar.MINUTE) == startTimeCalendar.get(Calendar.MINUTE));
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

    private String startTimeStringForDoNotDisturb() {
        // Empty while the mode is off; otherwise the effective start time is formatted with its
        // period label.
        return !isDoNotDisturbOn ? "" : getDescriptionFromTime(startTimeForDoNotDisturb());
    }

    private String endTimeStringForDoNotDisturb() {
        return !isDoNotDisturbModeOn() ? "" : getDescriptionFromTime(endTimeForDoNotDisturb());
    }

    /**
     * Builds "<period label> <clock>". 14:05 gets the 13–17 label and "02:05"; 12:30 gets the noon
     * label and "12:30"; 00:15 gets the 0–5 label and "00:15".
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

            // "hh" would print midnight as 12, so the hour is written as 00 here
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
     * Effective start time: null while the mode is off, 23:00 when it is on but unset. Comparison,
     * display and upload all read through this method.
     */
    private Date startTimeForDoNotDisturb() {
        return !isDoNotDisturbModeOn() ? null : (startTime == null ? DEFAULT_START_TIME : startTime);
    }

    /**
     * Effective end time, with the same rules as the start time but a 07:00 fallback.
     */
    private Date endTimeForDoNotDisturb() {
        return !isDoNotDisturbOn ? null : (endTime == null ? DEFAULT_END_TIME : endTime);
    }
}
