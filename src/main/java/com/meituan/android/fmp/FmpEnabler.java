/*
 * Decides whether FMP tracking runs for an activity and whether cold-start naming is on, using the
 * static switches that FmpHornConfig fills from remote config. isFmpEnabled passes at once in
 * detector test mode, when FmpLog is enabled or while a diagnoser page is set. Otherwise the SDK
 * switch must be on, the activity class name must match some whitelist regex, and it must match no
 * blacklist regex.
 */
package com.meituan.android.fmp;

import android.app.Activity;
import android.text.TextUtils;

import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.hotel.android.hplus.diagnoseTool.picasso.PicassoDiagnoser;
import com.meituan.hotel.android.hplus.fmplog.FmpLog;
import com.dianping.utils.CollectionUtils;

import java.util.List;
import java.util.regex.Pattern;

public final class FmpEnabler {

    static {
        PaladinResources.record("1f250c67713c11ce5cca35b24f84b7ce");
    }

    private FmpEnabler() {

    }

    /**
     * Any exception, such as one from a null activity, yields false. An empty or null whitelist
     * matches nothing, so sdkEnable alone never enables a page. Example: with whitelist
     * [".*Main.*"] and blacklist [".*Debug.*"], com.x.MainActivity is enabled and
     * com.x.MainDebugActivity is not.
     */
    public static boolean isFmpEnabled(Activity activity) {
        try {
            if (FmpDetector.testMode || FmpLog.isEnabled() || !TextUtils.isEmpty(PicassoDiagnoser.getCurrentPage())) {
                return true;
            }

            if (!FmpHornConfig.sdkEnable) {
                return false;
            }
            String className = activity.getClass().getName();
            List<String> pageWhitelist = FmpHornConfig.pageWhitelist;
            List<String> pageBlacklist = FmpHornConfig.pageBlacklist;
            boolean whiteMatch = false;
            if (!CollectionUtils.isEmpty(pageWhitelist)) {
                for (String s : pageWhitelist) {
                    if (whiteMatch || matchesPattern(s, className)) {
                        whiteMatch = true;
                    }
                }
            }
            if (!whiteMatch) {
                return false;
            }
            boolean blackMatch = false;
            if (!CollectionUtils.isEmpty(pageBlacklist)) {
                for (String s : pageBlacklist) {
                    if (blackMatch || matchesPattern(s, className)) {
                        blackMatch = true;
                    }
                }
            }
            return !blackMatch;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isColdStartEnabled() {
        return FmpHornConfig.sdkEnable && FmpHornConfig.coldStartEnable;
    }

    /**
     * Pattern.matches must match the whole class name, not just part of it. An empty pattern or an
     * invalid regex counts as no match instead of throwing.
     */
    private static boolean matchesPattern(String pattern, String target) {
        if (TextUtils.isEmpty(pattern)) {
            return false;
        }
        try {
            return Pattern.matches(pattern, target);
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

}
