package com.sankuai.xm.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The workers' handler: each task it runs takes one off the worker's pending count.
 */
public class BaseHandler extends Handler {
    private final TaskCounter counter;

    public BaseHandler(TaskCounter counter, Looper looper) {
        super(looper);
        this.counter = counter;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } finally {
            if (counter != null) {
                counter.sub();
            }
        }
    }
}
