package com.heytap.mcssdk.mode;

/**
 * Stands in for the OPPO (HeyTap) push SDK: a notification message the SDK shows itself.
 */
public class e {
}
