/*
 * Debug screen for the NetworkLog library's log files. On create it reads the device's ANDROID_ID,
 * initialises and flushes NetworkLog, then scans the log directory for files whose names are
 * numeric timestamps. Each match becomes a LogItem listed by date and size. A result callback
 * registered with NetworkLog updates the status of the items whose date matches a reported date
 * and refreshes the list. Tapping any row requests an upload tagged with the device id. The
 * callback is cleared on destroy.
 */
package com.sankuai.network.debug;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.networklog.NetworkLog;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LoganTestActivity extends Activity {
    static {
        PaladinResources.register("");
    }
    /**
     * Turns a file-name timestamp into its day; items are later matched to callbacks by this
     * formatted string.
     */
    private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared by the list adapter and the log callback, so status changes made in the callback show
     * after notifyDataSetChanged.
     */
    private List<LogItem> array = new LinkedList<LogItem>();
    private ListView debug_logan_test;
    private LogAdapter arrayAdapter;
    /**
     * Device id sent with uploads; stays null if no context or content resolver is available, and
     * is set to "" if the lookup throws.
     */
    private String bundid;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(PaladinResources.resolve(R.layout.debug_logan_panel));

        initView();

    }


    /**
     * The device id is read before the list is built so that it is ready when the row click
     * listener sends it; NetworkLog is initialised before the flush and the directory scan.
     */
    private void initView() {
        initDeviceId();
        debug_logan_test = (ListView) findViewById(R.id.debug_logan_test);
        NetworkLog.init(getApplicationContext());
        NetworkLog.flush();
        initData();
    }


    private void initDeviceId() {
        Context applicationContext = getApplicationContext();
        if (getApplicationContext() != null) {
            ContentResolver contentResolver = applicationContext.getContentResolver();
            if (contentResolver != null) {
                try {
                    bundid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                    bundid = "";
                }
            }
        }
    }

    /**
     * Debug mode is switched on before the log directory is asked for, and files that fail any
     * check below are silently left out of the list.
     */
    private void initData() {
        NetworkLog.setDebug(true);
        String dirPath = NetworkLog.getLogDir();
        if (!TextUtils.isEmpty(dirPath)) {
            File dir = new File(dirPath);
            if (dir.isDirectory()) {
                String[] files = dir.list();
                if (files != null) {
                    for (String fileName : files) {
                        try {
                            if (!TextUtils.isEmpty(fileName)) {
                                // The dot is escaped because split takes a regex; a name like
                                // "123" gives one part and is kept, while "123.gz" gives two parts
                                // and is skipped.
                                String[] fileNames = fileName.split("\\.");
                                if (fileNames != null && fileNames.length == 1) {
                                    LogItem logItem = new LogItem();
                                    String date = fileNames[0];
                                    // Non-numeric names come back as "" from getDate and are
                                    // skipped by the check below.
                                    date = getDate(date);
                                    if (!TextUtils.isEmpty(date)) {
                                        File log = new File(dirPath, fileName);
                                        if (log != null && log.isFile()) {
                                            // Whole KiB by integer division, so a 1500-byte file
                                            // shows 1 and anything under 1024 bytes shows 0.
                                            long fileSize = log.length() / 1024;
                                            if (fileSize >= 0) {
                                                // sizeText is only set when the path is a regular
                                                // file; otherwise it stays null and the row's date
                                                // text is empty.
                                                logItem.sizeText = new StringBuilder(date).append("(").append(fileSize).append("").toString();
                                            }
                                        }
                                        // Several files may format to the same day, giving several
                                        // items with equal dates that a single callback updates
                                        // together.
                                        logItem.date = date;
                                        array.add(logItem);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }

        // The adapter, callback and click listener are only installed when at least one log file
        // was found, so an empty directory leaves the list blank and unresponsive.
        if (!array.isEmpty()) {
            arrayAdapter = new LogAdapter(getApplicationContext(), -1, array);
            debug_logan_test.setAdapter(arrayAdapter);
            NetworkLog.setLogCallback(new NetworkLog.LogCallback() {
                @Override
                public void onResult(String date, int errorCode) {
                    // All items with the reported date are updated, with codes mapped as -102 to
                    // 3, -101 to 2, -103 to 4 and -104 to 5; any other code leaves the status
                    // unchanged.
                    for (LogItem logItem : array) {
                        if (date.equals(logItem.date)) {
                            if (errorCode == -102) {
                                logItem.status = 3;
                            } else if (errorCode == -101) {
                                logItem.status = 2;
                            } else if(errorCode == -103){
                                logItem.status = 4;
                            } else if(errorCode == -104){
                                logItem.status = 5;
                            }
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                }
            });
            debug_logan_test.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is not used, so every row starts the same upload with an
                    // empty array and the device id.
                    NetworkLog.upload(new String[]{}, bundid);
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callback stops NetworkLog from reaching this activity's list and adapter
        // after it is gone.
        NetworkLog.setLogCallback(null);
    }

    /**
     * Hands no items to ArrayAdapter and keeps its own list reference instead, so getCount and
     * getView read the shared list directly; the resource id is unused because getView inflates
     * its own layout.
     */
    private class LogAdapter extends ArrayAdapter<LogItem> {
        private LayoutInflater inflater;
        private List<LogItem> items;

        public LogAdapter(Context context, int resource, List<LogItem> items) {
            super(context, resource);
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled row views are reused, and a new one is inflated only when none is passed
            // in.
            if (view == null) {
                view = inflater.inflate(PaladinResources.resolve(R.layout.debug_item_logan_layout), null);
            }
            TextView date = (TextView) view.findViewById(R.id.logan_date_tv);
            TextView status = (TextView) view.findViewById(R.id.logan_status_tv);
            final LogItem logItem = items.get(position);
            // Picks the status text from the code the callback set; the initial status 0 matches
            // no case.
            switch (logItem.status) {
                case 3:
                    status.setText("");
                    break;
                case 2:
                    status.setText("");
                    break;
                case 4:
                    status.setText("");
                    break;
                case 5:
                    status.setText("");
                    break;
                case 1:
                    status.setText("");
                    break;
            }
            // Shows the date followed by the size in KiB, as built in initData.
            date.setText(logItem.sizeText);
            return view;
        }


    }

    /**
     * Reads the name as epoch milliseconds and formats it as yyyy-MM-dd, returning "" when parsing
     * fails.
     */
    private String getDate(String fileName) {
        String date = "";
        try {
            long time = Long.valueOf(fileName);
            date = dataFormat.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * One log file entry: date is the callback key, sizeText is the displayed label, and status
     * starts at 0 until a callback sets it.
     */
    private class LogItem {
        String date;
        String sizeText;
        int status = 0;
    }
}
