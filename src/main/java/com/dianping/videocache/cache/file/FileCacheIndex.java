/*
 * Tracks which inclusive byte ranges of a source are cached, as a list of Interval objects plus
 * the total source length. addInterval re-merges the list after each insert so it stays sorted by
 * start with no overlapping or touching ranges, and getMissingInterval, findIntervalAfter and
 * isRangeCached walk that sorted list in order and rely on it staying merged. The index and its
 * intervals are Parcelable so FileCache can save and reload them, which requires writeToParcel and
 * the Parcel constructors to keep the same field order. Mutating and query methods are
 * synchronized on the index instance.
 */
package com.dianping.videocache.cache.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.videocache.tools.VideoCacheLogger;

import java.util.Collections;
import java.util.LinkedList;

public class FileCacheIndex implements Parcelable {
    static {
        com.meituan.android.paladin.b.a("efd1a4111b28fd9aa6cca821b9d8f5ac");
    }

    /**
     * Total source size; an interval ending at sourceLength - 1 reaches the last byte.
     */
    public int sourceLength;
    /**
     * Reassigned to a fresh merged list by each addInterval rather than edited in place.
     */
    public LinkedList<Interval> intervals;

    public FileCacheIndex(int sourceLength) {

        this.intervals = new LinkedList<>();

        this.sourceLength = sourceLength;
    }

    /**
     * Reads fields in the order writeToParcel writes them, sourceLength then the typed interval
     * list, and keeps the list as saved without merging.
     */
    public FileCacheIndex(Parcel in) {
        this.intervals = new LinkedList<>();

        this.sourceLength = in.readInt();
        in.readTypedList(this.intervals, Interval.CREATOR);

        VideoCacheLogger.debug("FileCacheIndex", "Create from Parcel: sourceLength=" + this.sourceLength + " " + intervalsToString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceLength);
        dest.writeTypedList(intervals);
        VideoCacheLogger.debug("FileCacheIndex", "write To Parcel: sourceLength=" + sourceLength + " " + intervalsToString());
    }

    /**
     * Adding then re-merging keeps the list sorted and coalesced; [0,99] plus [100,199] becomes
     * [0,199].
     */
    public synchronized void addInterval(Interval interval) {
        intervals.add(interval);

        intervals = mergeIntervals();
    }

    /**
     * Sorts by start, then extends the last kept interval whenever the next one starts no later
     * than one past its end, so [0,99] and [101,150] stay apart because byte 100 is missing. Kept
     * Interval objects are mutated in place.
     */
    private synchronized LinkedList<Interval> mergeIntervals() {
        LinkedList<Interval> result = new LinkedList<>();
        if (intervals == null || intervals.size() < 1) {
            return result;
        }

        Collections.sort(intervals);
        Interval prev = null;
        for (Interval current : intervals) {
            if (prev == null || prev.end + 1 < current.start) {
                result.add(current);
                prev = current;
            } else {
                if (prev.end < current.end) {
                    prev.end = current.end;
                }
            }
        }

        return result;
    }


    /**
     * Returns the first interval whose end lies beyond offset, which may contain offset or lie
     * wholly after it; with [0,99] and [200,299], offset 50 gives [0,99] and offset 99 gives
     * [200,299]. Returns null when none qualifies.
     */
    public synchronized Interval findIntervalAfter(int offset) {

        if (intervals == null || intervals.size() < 1) {
            return null;
        }

        Interval ret = null;

        for (Interval interval : intervals) {

            if (interval.end > offset) {
                ret = interval;
                break;
            }
        }

        return ret;

    }

    /**
     * Finds the first uncached gap at or after offset, starting no earlier than offset; returns
     * null when offset is past the source or everything from offset on is cached.
     */
    public synchronized Interval getMissingInterval(int offset) {
        if (offset >= sourceLength) {
            return null;
        }

        Interval ret = null;

        if (intervals != null && intervals.size() >= 1) {

            int prevEnd = -1;

            VideoCacheLogger.debug("FileCacheIndex", "offset=" + offset);

            for (Interval interval : intervals) {
                VideoCacheLogger.debug("FileCacheIndex", "current " + interval.toString());

                if (interval.start > offset) {
                    // The first interval starting past offset bounds the gap; with sourceLength
                    // 300, intervals [0,99] and [200,249] and offset 50, this yields [100,199].
                    return new Interval(Math.max(offset, prevEnd + 1), interval.start - 1);
                }

                prevEnd = interval.end;
            }

            // missing interval at tail
            if (prevEnd < sourceLength - 1) {
                // With the same intervals and offset 220, the loop ends with prevEnd 249 and this
                // yields [250,299].
                ret = new Interval(Math.max(offset, prevEnd + 1), sourceLength - 1);
            }
        } else {
            VideoCacheLogger.debug("FileCacheIndex", "intervals == null || intervals.size() < 1");

            // With nothing cached, the result is [offset, sourceLength - 1].
            ret = new Interval(offset, sourceLength - 1);
        }

        return ret;
    }

    /**
     * Returns true only when one interval starts at or before start and reaches start + length -
     * 1, since a range crossing two merged intervals always includes a gap; with [0,99] and
     * [200,299], start 50 length 40 is cached, while start 150 length 10 is not.
     */
    public synchronized boolean isRangeCached(int start, int length) {
        if (intervals == null || intervals.size() < 1) {
            return false;
        }

        boolean ret = false;

        for (Interval interval : intervals) {

            // The list is sorted, so once an interval starts past start, no later one can cover
            // it.
            if (interval.start > start) {
                ret = false;
                break;
            }

            if (interval.end >= start + length - 1) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Complete means exactly one merged interval spanning [0, sourceLength - 1].
     */
    public synchronized boolean isComplete() {
        return intervals.size() == 1 && intervals.get(0).start == 0 && intervals.get(0).end == sourceLength - 1;
    }

    private synchronized String intervalsToString() {
        if (intervals == null) {
            return "intervals == null";
        } else if (intervals.size() < 1) {
            return "intervals.size() < 1";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("intervals:");
            for (Interval i : intervals) {
                sb.append("[");
                sb.append(i.start);
                sb.append(",");
                sb.append(i.end);
                sb.append("] ");

            }

            return sb.toString();
        }

    }

    /**
     * Ordering compares start only, which is all mergeIntervals needs for its single pass.
     */
    public static class Interval implements Parcelable, Comparable {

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

        /**
         * Bounds are inclusive, so [100,149] has length 50.
         */
        public int length() {
            return end - start + 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "Interval@" + hashCode() + "=[" + start + "," + end + "]";
        }

        /**
         * Writes start then end, matching the Parcel constructor's read order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(start);
            dest.writeInt(end);
        }

        public static final Parcelable.Creator<Interval> CREATOR = new Creator<Interval>() {
            @Override
            public Interval createFromParcel(Parcel source) {
                return new Interval(source);
            }

            @Override
            public Interval[] newArray(int size) {
                return new Interval[size];
            }
        };


        public int compareStart(Interval that) {
            return this.start - that.start;
        }

        @Override
        public int compareTo(Object o) {
            return compareStart((Interval) o);
        }
    }


    /**
     * FileCache passes this to ParcelFileUtils to rebuild a saved index from the .idx file.
     */
    public static final Creator<FileCacheIndex> CREATOR = new Creator<FileCacheIndex>() {
        @Override
        public FileCacheIndex createFromParcel(Parcel source) {
            return new FileCacheIndex(source);
        }

        @Override
        public FileCacheIndex[] newArray(int size) {
            return new FileCacheIndex[size];
        }
    };
}
