/*
 * Builds a horizontally scrolling strip of day cells plus a more-dates button that opens a dialog
 * holding a CalendarView over the same span of days. Both pickers funnel into dateChange, which
 * mutates the shared selectedDate Calendar, scrolls the strip so the chosen cell is in view, and
 * reports the date to the host. The host is the Context if it implements DateSelectImpl, otherwise
 * the listener set through setDateSelectImpl. Construction must size the cells before building
 * them, build the cells before the calendar dialog, and defer the first scroll until after layout;
 * the view stays transparent until that scroll runs.
 */
package com.dianping.merchant.t.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.t.impl.DateSelectImpl;
import com.dianping.util.DateUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 验证记录日期和日历选择界面
 */

public class VerifyRecordCalendarLayout extends LinearLayout {
    private static final int DAYIN = 1;// 可预约时间段 距离当前的天数情况
    /**
     * Together with DAYIN this bounds every day loop here: offsets run from -150 inclusive up to 1
     * exclusive, giving 151 days from 150 days ago through today, with today as the last cell.
     */
    private static final int DAYAFTER = -150;
    private static final int DAYNUM = 2;
    private static final int COLOR_ORANGE_RED = 0xFFFF6633;
    private static final int COLOR_GREY = 0xFF8C8C8C;

    private static final String UNBOOKABLE = "不可选";
    /**
     * Width in dp reserved for the more-dates button; getDateInfoItemWidth converts it to pixels
     * using the screen density.
     */
    private static final int MORE_DATE_LAYOUT_WIDTH = 71;
    /**
     * Number of day cells that share the remaining screen width; it is also how many trailing
     * cells stay in view when the last cell is selected.
     */
    private static final int VISIBLE_NUM = 2;
    /**
     * Single Calendar that dateChange mutates in place and that the calendar view and listeners
     * receive; it starts at construction time, so today's cell is selected at first.
     */
    private Calendar selectedDate;// 当前选中日期
    private int dateInfoItemWidth;
    private Dialog calendarDialog;
    private CalendarView calendarView;
    private HorizontalScrollView dateInfoItemHSV;
    private LinearLayout dateInfoItemLayout;
    private LinearLayout moreDateLayout;
    /**
     * One holder per day, in the same order as the strip's children, so an index here is also a
     * scroll position.
     */
    private List<DateItemViewHolder> dateItems = new ArrayList<>();
    /**
     * Used only when the host Context does not itself implement DateSelectImpl; while it is null,
     * date changes are not reported.
     */
    DateSelectImpl dateSelectImpl;//切换日期后的交给自己处理的方法

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the constructing
     * thread; message 0 carries the target cell index in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int index = msg.arg1;
                scrollToDateItem(index);
            }
        }
    };

    static {
        b.a("5c819ceec19e88a577dbf30c22a0c6d9");
    }

    public VerifyRecordCalendarLayout(Context context) {
        super(context);
        setView(context);
    }


    public VerifyRecordCalendarLayout(Context context, AttributeSet s) {
        super(context, s);
        setView(context);
    }

    private void setView(Context context) {
        // Kept fully transparent until scrollToDateItem first runs and sets alpha back to 1.
        setAlpha(0);

        View view = LayoutInflater.from(context).inflate(b.a(R.layout.verify_recond_calendar_layout), null);
        selectedDate = Calendar.getInstance();
        dateInfoItemHSV = (HorizontalScrollView) view.findViewById(R.id.date_info_item_hsv);
        dateInfoItemHSV.setSmoothScrollingEnabled(true);

        // Must be computed before setupDateItem, which sizes every cell with this width.
        dateInfoItemWidth = getDateInfoItemWidth();
        moreDateLayout = (LinearLayout) view.findViewById(R.id.more_date_layout);
        dateInfoItemLayout = (LinearLayout) view.findViewById(R.id.date_info_item_layout);
        moreDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calendarDialog is assigned by setupCalendarView during construction, so it is
                // already set before any click can arrive.
                calendarDialog.show();
            }
        });
        // Day cells are built first; setupCalendarView then starts the calendar from the same
        // selectedDate.
        setupDateItem();
        setupCalendarView();
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    /**
     * Example: a 1080 px wide screen at density 3 reserves 213 px for the button, leaving (1080 -
     * 213) / 2 = 433.5, truncated to 433 px per cell.
     */
    private int getDateInfoItemWidth() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float moreDateLayoutWidth = displayMetrics.density * MORE_DATE_LAYOUT_WIDTH;
        int dateInfoItemWidth = (int) ((displayMetrics.widthPixels - moreDateLayoutWidth) / VISIBLE_NUM);
        return dateInfoItemWidth;
    }



    private View createDateInfoItemView() {
        return LayoutInflater.from(getContext()).inflate(b.a(R.layout.verifyrecond_time_picker_date_info_item), null, false);
    }

    private void setupDateItem() {
        // 初始化日期
        List<Calendar> dateList = getSelectableDate(DAYAFTER, DAYIN);
        List<Calendar> allDateList = new ArrayList<>();
        for (int i = DAYAFTER; i < DAYIN; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i);
            allDateList.add(calendar);
        }
        initDateItem(allDateList, dateList, selectedDate);
    }



    /**
     * Creates one holder per entry of items and appends it to the strip at the shared width,
     * labelling it from dateList. The cell on the same day as selectedDate is selected and becomes
     * the scroll target; if no cell matches, the target stays at index 0.
     */
    private void initDateItem(List<Calendar> items, List<Calendar> dateList, final Calendar selectedDate) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dateInfoItemWidth, LayoutParams.MATCH_PARENT);
        int size = items.size();
        int scrollToPosition = 0;
        for (int i = 0; i < size; i++) {
            Calendar calendar = items.get(i);
            DateItemViewHolder dateItemViewHolder = new DateItemViewHolder(createDateInfoItemView());
            dateItemViewHolder.setOnClickListener(new DateItemViewHolder.OnClickListener() {
                @Override
                public void onClick(DateItemViewHolder holder) {
                    // Only the tapped cell stays selected; dateChange then updates selectedDate,
                    // scrolls and notifies, and the calendar view is refreshed afterwards.
                    for (DateItemViewHolder dateItem : dateItems) {
                        dateItem.setSelected(dateItem == holder);
                    }
                    dateChange(holder.year, holder.month, holder.date);
                    updateCalendarView();
                }
            });
            dateItems.add(dateItemViewHolder);
            dateInfoItemLayout.addView(dateItemViewHolder.parent, layoutParams);
            dateItemViewHolder.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            dateItemViewHolder.setDateInfo(getDateInfo(dateList, calendar));
            if (DateUtils.isSameDay(calendar, selectedDate)) {
                dateItemViewHolder.setSelected(true);
                scrollToPosition = i;
            } else {
                dateItemViewHolder.setSelected(false);
            }
        }
        // The scroll is handed to mHandler from a post on this view, so it runs after the view's
        // first layout pass; before it the strip has no width and the scroll would stay at 0.
        final Message message = Message.obtain();
        message.what = 0;
        message.arg1 = scrollToPosition;
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Passes the current moment together with selectedDate to the calendar view, so it reflects a
     * choice made in the strip.
     */
    private void updateCalendarView() {
        Calendar maxDate = Calendar.getInstance();
        calendarView.setDate(maxDate, selectedDate);
    }

    /**
     * Builds one Calendar per day offset, from dayAfter inclusive up to dayin exclusive, each
     * based on the current time; the list is empty when dayAfter is not below dayin.
     */
    public static List<Calendar> getSelectableDate(int dayAfter, int dayin) {
        List<Calendar> dateList = new ArrayList<>();
        for (int i = dayAfter; i < dayin; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, i);
            dateList.add(calendar);
        }
        return dateList;
    }

    /**
     * Linear scan comparing by day with DateUtils.isSameDay; it runs once per cell, so building
     * 151 cells makes up to 151 comparisons for each one.
     */
    private boolean isDateSelectable(List<Calendar> dateList, Calendar calendar) {
        for (Calendar selectableDate : dateList) {
            if (DateUtils.isSameDay(calendar, selectableDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a label in this priority: the unselectable label, then the label for today, then the
     * one for yesterday, otherwise the abbreviated weekday name from pattern E in the device
     * locale.
     */
    private String getDateInfo(List<Calendar> dateList, Calendar calendar) {
        if (!isDateSelectable(dateList, calendar)) {
            return UNBOOKABLE;
        }
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (DateUtils.isSameDay(calendar, today)) {
            return "今天";
        } else if (DateUtils.isSameDay(calendar, yesterday)) {
            return "昨天";
        } else {
            CharSequence dateInfoFormat = DateFormat.format("E", calendar);
            return dateInfoFormat.toString();
        }
    }


    /**
     * Splits a Calendar into year, 0-based month as in Calendar.MONTH, and day of month, then
     * delegates.
     */
    private void dateChange(Calendar calendar) {
        dateChange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

    }


    public void setDateSelectImpl(DateSelectImpl dateSelectImpl) {
        this.dateSelectImpl = dateSelectImpl;
    }

    /**
     * Only year, month and day are set on the shared selectedDate, so its time of day stays the
     * one taken at construction.
     */
    private void dateChange(int year, int month, int date) {
        selectedDate.set(year, month, date);
        int findPosition = 0;
        // The last matching holder wins; with no match findPosition stays 0 and the strip scrolls
        // to its start.
        for (int i = 0; i < dateItems.size(); i++) {
            DateItemViewHolder dateItemViewHolder = dateItems.get(i);
            if (dateItemViewHolder.date == date && dateItemViewHolder.month == month && dateItemViewHolder.year == year) {
                findPosition = i;
            }
        }
        scrollToDateItem(findPosition);
        // A host Context implementing DateSelectImpl takes priority over the listener from
        // setDateSelectImpl; either one receives the shared selectedDate instance itself, which
        // later selections keep mutating.
        if (getContext() instanceof DateSelectImpl) {
            ((DateSelectImpl) getContext()).dateChange(selectedDate);
        } else {
            if (dateSelectImpl != null) {
                dateSelectImpl.dateChange(selectedDate);
            }
        }
    }

    private void setupCalendarView() {
        calendarDialog = new Dialog(getContext(), R.style.TimeDialog);
        calendarDialog.setCanceledOnTouchOutside(true);
        calendarView = new CalendarView(getContext());
        calendarDialog.setContentView(calendarView);
        // The calendar range matches the strip: from 150 days before now up to now.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DATE, DAYAFTER);
        Calendar maxDate = Calendar.getInstance();
        calendarView.setDate(minDate, maxDate, selectedDate, null);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onDateChange(Calendar calendar) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int date = calendar.get(Calendar.DATE);
                // Cells are recolored here because dateChange itself only stores the date, scrolls
                // and notifies; the calendar is not refreshed back, since the pick came from it.
                for (DateItemViewHolder dateItem : dateItems) {
                    dateItem.setSelected(dateItem.date == date && dateItem.month == month && dateItem.year == year);
                }
                dateChange(calendar);
                // The guard means dismiss is called only while the dialog is open.
                if (calendarDialog.isShowing()) {
                    calendarDialog.dismiss();
                }
            }
        });
    }

    /**
     * Turns a cell index into a scroll offset that keeps the chosen cell visible with VISIBLE_NUM
     * cells on screen. The last cell scrolls to size - 2 so it sits on the right, index 0 stays at
     * 0, and any other index scrolls one cell earlier so its predecessor shows on the left.
     * Example: with 151 cells, index 150 scrolls to 149 * width and index 10 to 9 * width.
     */
    private void scrollToDateItem(int position) {
        int size = dateItems.size();
        if (position == size - 1) {
            position = size - VISIBLE_NUM;
        } else if (position == 0) {
            position = 0;
        } else {
            position = position - 1;
        }
        dateInfoItemHSV.scrollTo(position * dateInfoItemWidth, 0);
        // The first scroll reveals the layout that setView made transparent.
        if (getAlpha() == 0) {
            setAlpha(1);
        }
    }

    /**
     * Wraps one inflated cell; year, month (0-based) and date record the day it shows, so
     * selection code can match cells against a Calendar.
     */
    private static class DateItemViewHolder {
        private View parent;
        private TextView dateInfo;
        private TextView dateText;
        private OnClickListener listener;
        private int year;
        private int month;
        private int date;


        interface OnClickListener {
            void onClick(DateItemViewHolder dateItemViewHolder);
        }

        DateItemViewHolder(View parent) {
            this.parent = parent;
            this.dateInfo = (TextView) parent.findViewById(R.id.date_info);
            this.dateText = (TextView) parent.findViewById(R.id.date);
        }

        /**
         * Sets the view's selected state, which state-based drawables can react to, and switches
         * both texts between orange-red and grey.
         */
        public void setSelected(boolean isSelected) {
            parent.setSelected(isSelected);
            if (isSelected) {
                dateInfo.setTextColor(COLOR_ORANGE_RED);
                dateText.setTextColor(COLOR_ORANGE_RED);
            } else {
                dateInfo.setTextColor(COLOR_GREY);
                dateText.setTextColor(COLOR_GREY);
            }
        }

        public void setDateInfo(String dateInfoText) {
            dateInfo.setText(dateInfoText);
        }

        /**
         * dateChange and the calendar listener match cells by these fields; initDateItem calls
         * this right after adding the cell, before any click can arrive.
         */
        public void setDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
            dateText.setText(DateUtils.formatDate(month, date));
        }

        /**
         * Replaces any earlier listener; the View click handler forwards this holder, so the
         * callback knows which cell was tapped.
         */
        public void setOnClickListener(OnClickListener listener) {
            this.listener = listener;
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateItemViewHolder.this.listener.onClick(DateItemViewHolder.this);
                }
            });
        }
    }
}
