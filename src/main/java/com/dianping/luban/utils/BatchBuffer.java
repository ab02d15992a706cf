/*
 * Collects items and hands them to onFlush in batches, either when the list reaches maxSize or
 * when the countdown runs out. addItems appends under the lock and flushes at once when the size
 * limit is hit. schedule starts the timer; its ticks are passed to the subclass's onTick, and its
 * onFinish calls flush. Each flush cancels the countdown and clears the scheduled flag. With
 * autoFlush set, a new countdown starts after each flush, so batches continue without further
 * schedule calls.
 */
package com.dianping.luban.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BatchBuffer<T> {

    /**
     * True while a countdown is running, so schedule(false) does not restart a timer that is
     * already counting.
     */
    private AtomicBoolean scheduled = new AtomicBoolean();
    private ArrayList<T> items = new ArrayList<T>();
    private long intervalMillis;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Integer.MAX_VALUE means size never triggers a flush, so only the timer does.
     */
    private int maxSize = Integer.MAX_VALUE;
    private CountdownTimer timer;
    private boolean autoFlush = false;

    public BatchBuffer(long millis, boolean autoFlush) {
        this(millis, autoFlush, Integer.MAX_VALUE);
    }

    public BatchBuffer(long millis,boolean autoFlush, int maxSize){

        intervalMillis = millis;
        // Countdown length and tick interval are equal, so the timer calls onTick once at start
        // with the full interval remaining, then calls onFinish one interval later. For example,
        // with 5000 ms, onTick(5000) runs right away and flush runs about 5000 ms later.
        this.timer = new CountdownTimer(intervalMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                BatchBuffer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                flush();
            }
        };
        this.autoFlush = autoFlush;
        this.maxSize = maxSize;
    }

    /**
     * Rebuilds the timer only when the interval or maxSize changes. The old timer is cancelled
     * first so it cannot flush later. The new countdown starts at once, and items already buffered
     * stay for the next flush.
     */
    public void setConfig(long millis,int maxSize){
        Log.d("lubanconfig"," mills "+millis+" , max "+maxSize);
        if (millis == intervalMillis&&maxSize==this.maxSize) {
            return;
        }
        if(this.timer!=null){
            cancel();
        }
        this.timer = new CountdownTimer(millis, millis) {
            @Override
            public void onTick(long millisUntilFinished) {
                BatchBuffer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                flush();
            }
        };
        intervalMillis = millis;
        this.maxSize = maxSize;
        schedule(true);

    }

    public abstract void onFlush(List<T> items);

    public abstract void onTick(long remainingMillis);

    /**
     * onFlush gets a copy of the buffer. The lock is held until the buffer is cleared, so addItems
     * on another thread waits and cannot add items that would then be cleared without being
     * flushed.
     */
    private void flush() {
        ArrayList<T> flushItems = new ArrayList<T>();
        cancel();
        lock.lock();
        flushItems.addAll(items);
        onFlush(flushItems);
        items.clear();
        lock.unlock();
        scheduled.set(false);
        if(autoFlush){
            schedule(false);
        }
    }

    /**
     * With checkDupliacte, each item is matched by equals through a linear contains scan against
     * the buffer. A null list is ignored. The size check is taken inside the lock, but flush runs
     * after the lock is released.
     */
    public void addItems(List<T> items,boolean checkDupliacte) {
        if (items == null) {
            return;
        }
        lock.lock();
        for (T item : items) {
            if (!checkDupliacte || !this.items.contains(item)) {
                this.items.add(item);
            }
        }
        boolean full = this.items.size()>=this.maxSize;
        lock.unlock();
        if(full){
            flush();
        }
    }
    /**
     * reschedule true cancels a running countdown and starts a fresh one. False leaves a running
     * countdown alone and only starts one if none is running.
     */
    public void schedule(boolean reschedule){
        if(isScheduled()&&reschedule){
            cancel();
        }
        if(!isScheduled()){
            scheduled.set(true);
            timer.start();
        }
    }

    public boolean isScheduled(){
        return scheduled.get();
    }

    public void cancel(){
        timer.cancel();
        scheduled.set(false);
    }


}
