package com.meituan.android.common.locate.log;

/**
 * The location log's (Alog's) limits, where the config center gives none.
 */
public class ALogStrategy {
    /** How many log files one upload sends at most. */
    public static int defaultMaxUploadNumber = 20;
    /** The fewest days between two records of the same slowly changing information (client, config). */
    public static int cInfoMinStoInterval = 7;
    /** The shortest gathered log text worth a record (a forced record needs only some text). */
    public static int minLengthAlogInfo = 500;
}
