/*
 * Single-method interface for a unit of work run through execute().
 */
package com.dianping.mvp;

/**
 * 任务接口.
 */
public interface Task {
    void execute();
}
