/*
 * Tracks which inclusive position ranges of a source of known length are already cached, and
 * answers which range is present or missing from a given offset. append adds a range and rebuilds
 * the list through merge, so the queries can walk it in start order and stop early. append and the
 * query methods are synchronized on the instance. The index can travel in a Parcel, which holds
 * the length followed by the ranges in list order.
 */
package com.dianping.imagemanager.video.cache.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class FileCacheIndex implements Parcelable {

    private static final String TAG = "FileCacheIndex";

    /**
     * Valid positions run from 0 to sourceLength - 1.
     */
    private int sourceLength;

    /**
     * After each append this list is sorted by start, with no overlapping or touching ranges.
     */
    private LinkedList<Interval> intervals = new LinkedList<>();

    public static final Creator<FileCacheIndex> CREATOR = new Creator<FileCacheIndex>() {
        @Override
        public FileCacheIndex[] newArray(final int size) {
            return new FileCacheIndex[size];
        }

        @Override
        public FileCacheIndex createFromParcel(final Parcel in) {
            return new FileCacheIndex(in);
        }
    };

    public FileCacheIndex(int sourceLength) {
        this.sourceLength = sourceLength;
    }

    public FileCacheIndex(final Parcel in) {
        sourceLength = in.readInt();
        // Appends the ranges in the order they were written; no merge runs, so the order is only
        // as good as the writer's.
        in.readTypedList(intervals, Interval.CREATOR);
        Log.d(TAG, "Create from Parcel: sourceLength=" + sourceLength + " " + intervalsToString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(sourceLength);
        dest.writeTypedList(intervals);
        Log.d(TAG, "write To Parcel: sourceLength=" + sourceLength + " " + intervalsToString());
    }

    /**
     * The merged list replaces the field, and a kept Interval may have its end extended in place.
     */
    public synchronized void append(final Interval in) {
        intervals.add(in);
        intervals = merge();
    }

    private synchronized LinkedList<Interval> merge() {
        Interval previous = null;
        LinkedList<Interval> merged = new LinkedList<>();
        if (intervals == null || intervals.size() < 1) {
            return merged;
        }
        // Merging needs the ranges in start order; compareTo ignores the ends.
        Collections.sort(intervals);
        for (Interval i : intervals) {
            // A range joins the previous one when it overlaps or directly follows it: [0,9] and
            // [10,19] become [0,19], while [0,9] and [11,19] stay apart because 10 < 11.
            if (previous == null || previous.end + 1 < i.start) {
                merged.add(i);
                previous = i;
            } else {
                // A range lying wholly inside the previous one is simply dropped.
                if (previous.end < i.end) {
                    previous.end = i.end;
                }
            }
        }
        return merged;
    }

    /**
     * Returns the first range whose end is strictly past the position, whether it covers the
     * position or lies after it. With [0,9] and [20,29], position 5 gives [0,9], while 9 and 12
     * both give [20,29].
     */
    public synchronized Interval getNextAvailableInterval(int intervalBeginPosition) {
        if (intervals == null || intervals.size() < 1) {
            return null;
        }
        Interval next = null;
        for (Interval i : intervals) {
            if (i.end > intervalBeginPosition) {
                next = i;
                break;
            }
        }
        return next;
    }


    /**
     * Returns the first missing range from the offset up to the next cached range or the source
     * end. With [0,9] and [20,29] and length 50, offset 5 gives [10,19], offset 15 gives [15,19],
     * and offset 25 gives [30,49].
     */
    public synchronized Interval getNextAbcentInterval(final int intervalBeginPosition) {

        // Offsets at or beyond the end have nothing left to fetch.
        if (intervalBeginPosition >= sourceLength) {
            return null;
        }
        if (intervals == null || intervals.size() < 1) {
            Log.d(TAG, "intervals == null || intervals.size() < 1");
            return new Interval(intervalBeginPosition, sourceLength - 1);
        }
        Log.d(TAG, "offset=" + intervalBeginPosition);
        // -1 so that position 0 counts as absent when no interval covers it
        int lastEnd = -1;
        for (Interval i : intervals) {
            Log.d(TAG, "current " + i.toString());
            if (i.start > intervalBeginPosition) {
                // The max trims the gap so it starts at the offset when the offset is already
                // inside it.
                return new Interval(Math.max(intervalBeginPosition, lastEnd + 1), i.start - 1);
            } else {
                lastEnd = i.end;
            }
        }
        // A last range reaching the final position leaves no gap after it.
        if (lastEnd >= (sourceLength - 1)) {
            return null;
        } else {
            return new Interval(Math.max(intervalBeginPosition, lastEnd + 1), sourceLength - 1);
        }
    }

    /**
     * True only when one range covers every position from the offset through offset + length - 1.
     * With [0,9], offset 2 and length 8 needs end 9 and succeeds; length 9 needs end 10 and fails.
     */
    public synchronized boolean isIntervalAvailable(int intervalBeginPosition, int requestLength) {
        if (intervals == null || intervals.size() < 1) {
            return false;
        }
        for (Interval i : intervals) {
            if (i.start <= intervalBeginPosition) {
                if (i.end >= (intervalBeginPosition + requestLength - 1)) {
                    return true;
                }
            } else {
                // The list is sorted, so once a range starts past the offset no later range can
                // cover it.
                return false;
            }
        }
        return false;
    }

    /**
     * Complete means merging has left exactly one range spanning the whole source.
     */
    public synchronized boolean isCompleted() {
        return intervals.size() == 1 && intervals.get(0).start == 0 && intervals.get(0).end == sourceLength - 1;
    }

    private synchronized String intervalsToString() {
        String ret;
        if (intervals == null) {
            ret = "intervals == null";
        } else if (intervals.size() < 1) {
            ret = "intervals.size() < 1";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("intervals:");
            for (Interval i : intervals) {
                sb.append("[").append(i.start).append(",").append(i.end).append("] ");
            }
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * A range whose start and end are both inclusive positions.
     */
    public static class Interval implements Parcelable, Comparable<Interval> {

        public static final Creator<Interval> CREATOR = new Creator<Interval>() {
            @Override
            public Interval[] newArray(final int size) {
                return new Interval[size];
            }

            @Override
            public Interval createFromParcel(final Parcel in) {
                return new Interval(in);
            }
        };

        public int start;
        public int end;

        public Interval(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public Interval(final Parcel in) {
            start = in.readInt();
            end = in.readInt();
        }

        public int getLength() {
            // Both ends count, so [10,19] has length 10.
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
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(start);
            dest.writeInt(end);
        }

        @Override
        public int compareTo(final Interval another) {
            return (start - another.start);
        }

    }

}
