/*
 * Tracks which byte ranges of a data source of sourceLength bytes are cached, as a list of
 * inclusive [start,end] intervals, and can be passed through an Android Parcel. append adds a
 * range and re-merges the list so it stays sorted by start with no overlapping or touching
 * neighbours; the lookup methods walk that list in order and depend on that shape.
 * getNextAbcentInterval returns the next uncached gap at or after an offset, isIntervalAvailable
 * tests whether one interval covers a requested range, and isCompleted tests for a single interval
 * spanning the whole source. append and the lookup methods are synchronized on the instance.
 */
package com.dianping.videoview.cache.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.videoview.utils.Log;
import com.meituan.android.paladin.b;

import java.util.Collections;
import java.util.LinkedList;

/**
 * @description 类似HTTP的ranged，记录文件缓存的范围
 */
public class FileCacheIndex implements Parcelable {
    static {
        b.a("4bd0913d4739352f977df3a73582252b");
    }

    private static final String TAG = "FileCacheIndex";

    private int sourceLength;// 数据源长度
    /**
     * Inclusive [start,end] ranges; after each append they are sorted by start and disjoint, with
     * gaps of at least one byte between neighbours.
     */
    private LinkedList<Interval> intervals = new LinkedList<>();

    public FileCacheIndex(int sourceLength) {
        this.sourceLength = sourceLength;
    }

    public FileCacheIndex(Parcel in) {
        this.sourceLength = in.readInt();
        // Reads in the order writeToParcel writes, length first and then the interval list; the
        // list is taken as written, without merging.
        in.readTypedList(intervals, Interval.CREATOR);
        Log.d(TAG, "Create from Parcel: sourceLength=" + sourceLength + " " + intervalsToString());
    }

    public static final Creator<FileCacheIndex> CREATOR = new Creator<FileCacheIndex>() {
        @Override
        public FileCacheIndex createFromParcel(Parcel in) {
            return new FileCacheIndex(in);
        }

        @Override
        public FileCacheIndex[] newArray(int size) {
            return new FileCacheIndex[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(sourceLength);
        parcel.writeTypedList(intervals);
        Log.d(TAG, "write To Parcel: sourceLength=" + sourceLength + " " + intervalsToString());
    }

    /**
     * 添加一个新的区间，合并区间
     */
    public synchronized void append(Interval interval) {
        intervals.add(interval);
        // Replaces the list with a freshly merged one, so the just-added interval may be absorbed
        // into a neighbour or be extended itself.
        intervals = merge();
    }

    /**
     * 合并区间，有重叠或相邻的合并
     */
    private synchronized LinkedList<Interval> merge() {
        LinkedList<Interval> resIntervals = new LinkedList<>();
        if (intervals == null || intervals.size() < 1) {
            return resIntervals;
        }
        Collections.sort(intervals);// 按Interval.start升序排序
        Interval temp = null;
        for (Interval interval : intervals) {
            // Intervals that touch also merge: [0,9] then [10,19] gives 9+1 < 10 false, so the
            // result is [0,19]; [0,9] then [12,15] gives 10 < 12 and stays two intervals.
            if (temp == null || temp.end + 1 < interval.start) {
                // interval 与 temp无重叠，作为新区间
                resIntervals.add(interval);
                temp = interval;
            } else if (temp.end < interval.end) {
                // Extends the kept Interval object in place, so an Interval earlier passed to
                // append can have its end changed; an interval lying fully inside temp is dropped.
                temp.end = interval.end;
            }
        }
        return resIntervals;
    }

    /**
     * 获取从offset开始最近的可用区间，
     * 即第一个末尾在offset之后的区间
     */
    public synchronized Interval getNextAvailableInterval(int offset) {
        if (intervals == null || intervals.size() < 1) {
            return null;
        }

        Interval availableInterval = null;
        for (Interval interval : intervals) {
            // Relies on the sorted list: the first interval ending past offset is the nearest one;
            // null when every interval ends at or before offset.
            if (interval.end > offset) {
                availableInterval = interval;
                break;
            }
        }
        return availableInterval;
    }

    /**
     * 获取从offset开始最近的不可用区间，
     */
    public synchronized Interval getNextAbcentInterval(int offset) {
        // Offsets at or past the source end have nothing left to fetch.
        if (offset >= sourceLength) {
            return null;
        }
        if (intervals == null || intervals.size() < 1) {
            Log.d(TAG, "intervals == null || intervals.size() < 1");
            // With nothing cached, everything from offset to sourceLength - 1 is absent.
            return new Interval(Math.max(offset, 0), sourceLength - 1);
        }
        // 上一个已缓存区间的末尾，尚无时为-1
        int end = -1;
        Log.d(TAG, "offset=" + offset);
        for (Interval interval : intervals) {
            Log.d(TAG, "current " + interval.toString());
            // The first interval starting after offset bounds the gap, which begins at offset or
            // just past the previous interval's end: with sourceLength 100 and intervals
            // [0,19],[40,59], offset 10 gives [20,39].
            if (interval.start > offset) {
                return new Interval(Math.max(offset, end + 1), interval.start - 1);
            } else {
                end = interval.end;
            }
        }
        // Past the last interval the gap runs to the source end: offset 45 gives [60,99] and
        // offset 70 gives [70,99]; null when the last interval reaches sourceLength - 1.
        if (end < sourceLength - 1) {
            return new Interval(Math.max(offset, end + 1), sourceLength - 1);
        }
        return null;
    }

    /**
     * 判断offset到offset+length的相邻区间是否全部缓存有效
     */
    public synchronized boolean isIntervalAvailable(int offset, int length) {
        if (intervals == null || intervals.size() < 1) {
            return false;
        }
        for (Interval interval : intervals) {
            // The list is sorted, so once an interval starts after offset no later one can cover
            // offset.
            if (interval.start > offset) {
                return false;
            }
            // True when an interval starting at or before offset reaches the last requested byte:
            // with [0,49], offset 10 and length 20 need end >= 29.
            if (interval.end >= offset + length - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 该视频是否已经缓存完整
     */
    public synchronized boolean isCompleted() {
        // Merging turns a full cache into a single interval, so completeness is one interval from
        // 0 to sourceLength - 1.
        return intervals.size() == 1
                && intervals.get(0).start == 0
                && intervals.get(0).end == sourceLength - 1;
    }

    private synchronized String intervalsToString() {
        if (intervals == null) {
            return "intervals == null";
        }
        if (intervals.size() < 1) {
            return "intervals.size() < 1";
        }
        StringBuilder sb = new StringBuilder("intervals:");
        for (Interval interval : intervals) {
            sb.append("[")
                    .append(interval.start)
                    .append(",")
                    .append(interval.end)
                    .append("] ");
        }
        return sb.toString();
    }

    public static class Interval implements Parcelable, Comparable<Interval> {
        public int start;
        public int end;

        public Interval(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public Interval(Parcel in) {
            this.start = in.readInt();
            this.end = in.readInt();
        }

        public static final Creator<Interval> CREATOR = new Creator<Interval>() {
            @Override
            public Interval createFromParcel(Parcel in) {
                return new Interval(in);
            }

            @Override
            public Interval[] newArray(int size) {
                return new Interval[size];
            }
        };

        public int getLength() {
            // Both ends are inclusive, so [0,9] has length 10.
            return end - start + 1;
        }

        @Override
        public String toString() {
            return "Interval@" + hashCode() + "=[" + start + "," + end + "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(start);
            parcel.writeInt(end);
        }

        @Override
        public int compareTo(Interval interval) {
            // Orders by start ascending, the order merge sorts into.
            return this.start - interval.start;
        }
    }
}
