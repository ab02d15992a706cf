/*
 * Lets the user compose a calendar event in CalendarActivity and sends it into the current chat as
 * a calendar message. onPluginClick starts the activity with the index from setFragmentIndex as
 * its request code. onActivityResult acts only on a result with that same code and RESULT_OK. It
 * then builds the message through FileMessageFactory and hands it to the SessionFragment hosted in
 * R.id.list.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.CalendarActivity;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.FileMessageFactory;

import java.util.HashMap;
import java.util.Map;

public class CalendarPluginInteractFragment extends AbstractPluginFragment {

    /**
     * Request code shared by onPluginClick and onActivityResult; it stays 0 until setFragmentIndex
     * is called.
     */
    private int index;

    @Override
    public void onPluginClick() {
        startActivityForResult(new Intent(getActivity(), CalendarActivity.class), index);
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_calendar);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_calendar_selector);
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == index && resultCode == Activity.RESULT_OK) {
            Map<String, String> map = new HashMap<>();
            Bundle b = data.getExtras();
            // Bundle.getLong yields 0 for a missing key, so an absent start or end time becomes 0
            // rather than failing.
            long begin = b.getLong("dtstart");
            long end = b.getLong("dtend");
            String title = b.getString("title");
            String location = b.getString("location");
            String remind = b.getString("remind");
            // Both title and location must be non-empty; with title "Lunch" and location ""
            // nothing is sent and the location toast below is shown.
            if (title.length() > 0 && location.length() > 0) {
                CalendarMessage calendarMessage = FileMessageFactory.createCalendarMessage(begin, end, title, location, remind);
                // If the host activity has no SessionFragment in R.id.list, the message is built
                // but dropped.
                SessionFragment sessionFragment = (SessionFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.list));
                if (sessionFragment != null) {
                    sessionFragment.sendMessage(calendarMessage, false);
                }
            } else {
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(getActivity(), "标题不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(location)) {
                    Toast.makeText(getActivity(), "地点不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
