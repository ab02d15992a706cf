package com.dianping.base.push.pushservice.recorder;

/**
 * What the push service records of its own work for diagnosis. An environment that answers none
 * (PushEnvironment's default) has nothing recorded.
 */
public class RecordConfig {
}
