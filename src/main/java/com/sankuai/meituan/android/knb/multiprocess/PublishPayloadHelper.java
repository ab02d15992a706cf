/*
 * Static switches and helpers for passing JSON payloads between the app's processes. publish sends
 * a payload as a package-scoped broadcast tagged with the sender's pid, and PublishReceiver picks
 * it up in the other processes. enabled gates isMultiProcess and, through PublishReceiverRegistry,
 * receiver registration; an optional StringTransformer rewrites a payload's JSON text in
 * transformPayload.
 */
package com.sankuai.meituan.android.knb.multiprocess;

import android.text.TextUtils;

import org.json.JSONObject;

public class PublishPayloadHelper {

    public interface StringTransformer {
        String transform(String translate);
    }

    private static boolean enabled = false;
    private static StringTransformer transformer;

    static {
        com.meituan.android.paladin.b.a("135a7948faabf0c744f3f399ad087fa6");
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean hasTransformer() {
        return transformer != null;
    }

    /** Whether pages run in a process of their own (a ":name" process) with hand-over enabled. */
    public static boolean isMultiProcess() {
        // Application.getProcessName exists only from API 28 (P), so older versions report false.
        // A name containing ':' marks a secondary process, such as "pkg:web".
        if (!enabled || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            return false;
        }
        String process = android.app.Application.getProcessName();
        return process != null && process.contains(":");
    }

    /** Hands a payload to the app's other processes, whose PublishReceiver gives it to their pages. */
    public static void publish(JSONObject payload) {
        android.content.Context context = com.meituan.android.singleton.ContextHolder.getContext();
        if (context == null || payload == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent("knb.multiprocess");
        // setPackage limits delivery to this app, and the pid extra lets each receiver skip
        // broadcasts from its own process.
        intent.setPackage(context.getPackageName());
        intent.putExtra("pid", android.os.Process.myPid());
        intent.putExtra("publish", payload.toString());
        context.sendBroadcast(intent);
    }

    public static String transformPayload(JSONObject jsonObject) {
        // Returns an empty string, not null, when there is no transformer or no object.
        if (transformer == null || jsonObject == null || TextUtils.isEmpty(jsonObject.toString()))
            return "";

        return transformer.transform(jsonObject.toString());
    }
}
