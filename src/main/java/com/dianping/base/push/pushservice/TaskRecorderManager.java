/*
 * A static front for the task recorder in Push.environment. It passes task ids, step names and
 * activities through unchanged, and does nothing when no recorder is set. The constants name the
 * start stages of the service and its connection as steps, and group them under two task ids.
 * Related create, recordStep, report and remove calls must therefore use the same task id string
 * to reach the same record.
 */
package com.dianping.base.push.pushservice;

import android.app.Activity;

import com.meituan.android.paladin.b;

public class TaskRecorderManager {

    static {
        b.a("a15f8db8483c2c8063cd401e2e4fe21a");
    }

    public static final String STEP_NAME_SERVICE_ON_CREATE = "step_service_on_create";
    public static final String STEP_NAME_SERVICE_ON_CREATE_FINISH = "step_service_on_create_finish";
    public static final String STEP_NAME_SERVICE_ON_START_COMMAND = "step_service_on_start_command";
    public static final String STEP_NAME_SERVICE_ON_START_COMMAND_FINISH = "step_service_on_start_command_finish";
    public static final String STEP_NAME_CONNECTION_START = "step_connection_start";
    public static final String STEP_NAME_CONNECTION_FINISH = "step_connection_finish";
    public static final String STEP_NAME_LOAD_BALANCE_START = "step_load_balance_start";
    public static final String STEP_NAME_LOAD_BALANCE_FINISH = "step_load_balance_finish";
    public static final String STEP_NAME_REGISTER_START = "step_register_start";
    public static final String STEP_NAME_REGISTER_FINISH = "step_register_finish";
    public static final String STEP_NAME_LOGIN_START = "step_login_start";
    public static final String STEP_NAME_LOGIN_FINISH = "step_login_finish";

    /**
     * These are task ids for createTaskRecorder, report and removeTaskRecorder, not step names.
     */
    public static final String TASK_ID_START_SERVICE_COMPLETELY = "task_start_service_completely";
    public static final String TASK_ID_START_CONNECTION_COMPLETELY = "task_start_connection_completely";

    /**
     * Each method reads the recorder again on every call, so setting or clearing it in the
     * environment takes effect at once. With no recorder, the call is skipped without error.
     */
    public static void createTaskRecorder(String taskId) {
        if (Push.environment.getTaskRecorder() != null) {
            Push.environment.getTaskRecorder().createTaskRecorder(taskId);
        }
    }

    public static void removeTaskRecorder(String taskId) {
        if (Push.environment.getTaskRecorder() != null) {
            Push.environment.getTaskRecorder().removeTaskRecorder(taskId);
        }
    }

    public static void recordStep(String taskId, String stepName) {
        if (Push.environment.getTaskRecorder() != null) {
            Push.environment.getTaskRecorder().recordStep(taskId, stepName);
        }
    }

    public static void report(String taskId) {
        if (Push.environment.getTaskRecorder() != null) {
            Push.environment.getTaskRecorder().report(taskId);
        }
    }

    /**
     * Sampling is keyed to the given Activity, so stopSampling takes the same instance.
     */
    public static void startSampling(Activity activity) {
        if (Push.environment.getTaskRecorder() != null) {
            Push.environment.getTaskRecorder().startSampling(activity);
        }
    }

    public static void stopSampling(Activity activity) {
        if (Push.environment.getTaskRecorder() != null) {
            Push.environment.getTaskRecorder().stopSampling(activity);
        }
    }

}
