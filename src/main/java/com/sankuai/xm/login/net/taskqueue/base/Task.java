package com.sankuai.xm.login.net.taskqueue.base;

/**
 * A piece of work a TaskQueue runs on its worker thread.
 */
public interface Task extends Runnable {
}
