/*
 * Shows DebugMonitor's log entries in a RecyclerView, filtered by six check boxes. Each box stores
 * its state in a flag and calls updateLogList. When "all" is set, updateLogList takes the
 * monitor's list as is. Otherwise it builds a new list from the entries whose message starts with
 * each selected category prefix, sorts it by timestamp and refreshes the adapter. LogAdapter shows
 * each entry as the bracketed formatted time followed by the message.
 */
package com.dianping.prenetwork.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dianping.dppos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private LogAdapter mAdapter;

    /**
     * Either the monitor's own list (all mode) or a filtered copy built by updateLogList. The
     * adapter reads its size, so it must be set before the list is first laid out.
     */
    List<DebugMonitor.LogEntry> logList;
    CheckBox checkAll, checkDisk, checkModel, checkCal, checkProcess, misMatch;
    /**
     * These flags mirror the boxes, except isCheckAll, which is also set to true directly at the
     * end of onActivityCreated.
     */
    boolean isCheckAll, isCheckDisk, isCheckModel, isCheckCal, isCheckProcess, isMisMatch;

    static {
        com.meituan.android.paladin.b.a("5e12f13c12b5584ab4e56da11a24ab1b");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.prefetch_log_fragment), container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here and not in onCreateView, because getView only returns the
        // inflated layout after onCreateView has finished.
        checkAll = (CheckBox) getView().findViewById(R.id.all);
        checkDisk = (CheckBox) getView().findViewById(R.id.disk);
        checkModel = (CheckBox) getView().findViewById(R.id.model);
        checkCal = (CheckBox) getView().findViewById(R.id.calculate);
        checkProcess = (CheckBox) getView().findViewById(R.id.process);
        misMatch = (CheckBox) getView().findViewById(R.id.mismatch);
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each listener stores its box's state and then rebuilds the list, so the view
                // follows every change.
                isCheckAll = b;
                updateLogList();
            }
        });
        checkDisk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isCheckDisk = b;
                updateLogList();
            }
        });
        checkModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isCheckModel = b;
                updateLogList();
            }
        });
        checkCal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isCheckCal = b;
                updateLogList();
            }
        });
        checkProcess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isCheckProcess = b;
                updateLogList();
            }
        });
        misMatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isMisMatch = b;
                updateLogList();
            }
        });
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.log_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new LogAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The first display is unfiltered. The flag is set after the adapter exists, because
        // updateLogList calls notifyDataSetChanged on mAdapter.
        isCheckAll = true;
        updateLogList();
    }

    private void updateLogList() {
        List<DebugMonitor.LogEntry> list = DebugMonitor.getInstance().getLogEntries();
        // "All" overrides every other box: the category flags are ignored while it is set.
        if (isCheckAll) {
            logList = list;
        } else {
            // A new list is built on each call, so earlier filter results are not kept. The five
            // prefixes do not start with one another, so an entry can match at most one selected
            // category and is added only once.
            logList = new ArrayList<>();
            if (isCheckDisk) {
                logList.addAll(filterLogList(list, "Disk"));
            }
            if (isCheckModel) {
                logList.addAll(filterLogList(list, "Model"));
            }
            if (isCheckCal) {
                logList.addAll(filterLogList(list, "Calculate"));
            }
            if (isCheckProcess) {
                logList.addAll(filterLogList(list, "Process"));
            }
            if (isMisMatch) {
                logList.addAll(filterLogList(list, "Compare"));
            }
            // Sorting is needed because entries are appended group by group. Example: with Disk
            // and Compare checked, "Disk a" at t=5 and "Compare b" at t=3 are added as Disk then
            // Compare, and come out as Compare then Disk.
            Collections.sort(logList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTime((DebugMonitor.LogEntry) o1, (DebugMonitor.LogEntry) o2);
                }

                public int compareByTime(DebugMonitor.LogEntry t1, DebugMonitor.LogEntry t2) {
                    // Long.compare gives the ordering without the overflow that subtracting two
                    // long timestamps could cause.
                    return Long.compare(t1.timeMillis, t2.timeMillis);
                }
            });
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Matching is case-sensitive on the start of the message, and the entries keep their original
     * order.
     */
    private List<DebugMonitor.LogEntry> filterLogList(List<DebugMonitor.LogEntry> list, String s) {
        List<DebugMonitor.LogEntry> result = new ArrayList<>();
        for (DebugMonitor.LogEntry log : list) {
            if (log.message.startsWith(s)) {
                result.add(log);
            }
        }
        return result;
    }

    private String getLogStr(DebugMonitor.LogEntry entry) {
        // Joins the formatted timestamp in square brackets, a space, then the raw message.
        return "[" + PrefetchDebugFormatter.formatTime(entry.timeMillis) + "] " + entry.message;
    }

    class LogAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLogHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLogHolder((LogViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Reads whatever list updateLogList last assigned.
            return logList.size();
        }

        public LogViewHolder createLogHolder(ViewGroup parent, int viewType) {
            return new LogViewHolder(LayoutInflater.from(getContext())
                    .inflate(com.meituan.android.paladin.b.a(R.layout.prefetch_log_item), parent, false));
        }

        public void bindLogHolder(LogViewHolder holder, int position) {
            DebugMonitor.LogEntry entry = logList.get(position);
            holder.logText.setText(getLogStr(entry));
        }

        class LogViewHolder extends RecyclerView.ViewHolder {
            TextView logText;

            public LogViewHolder(View itemView) {
                super(itemView);
                logText = (TextView) itemView.findViewById(R.id.text_log);
            }
        }
    }

}
