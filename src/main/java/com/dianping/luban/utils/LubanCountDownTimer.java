/*
 * Batches items of type T and hands them to a subclass in groups. addWaiting and addWaitings fill
 * waitingList under lock, and the batch goes to onFinish(List) either when the MainTimer countdown
 * ends or at once when the list reaches maxItem. MainTimer delivers its callbacks through a
 * Handler on the main looper, so timed batches run on the main thread, while size-triggered
 * batches run on the thread that added the item. isRunning mirrors whether a countdown is pending,
 * and with loop set each batch restarts the countdown.
 */
package com.dianping.luban.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 一个定时器，可以统计多实例中需要在固定时间批量上报的数据
 */
public abstract class LubanCountDownTimer<T> {

    private MainTimer timer;
    private long millisInFuture; //定时间隔
    private AtomicBoolean isRunning = new AtomicBoolean(); //用于标志定时器是否在运行
    private ArrayList<T> waitingList = new ArrayList<>(); //等待数据列表
    /**
     * Guards waitingList; every read and write of the list happens while it is held.
     */
    private ReentrantLock lock = new ReentrantLock();
    private int maxItem = Integer.MAX_VALUE; //最大并发量
    private boolean loop; //是否循环


    /**
     * LubanCountDownTimer
     * @param millisInFuture 倒计时时间
     * @param loop 是否循环执行
     * @param maxNum 等待数据达到该数量时立即执行
     */
    public LubanCountDownTimer(long millisInFuture,boolean loop,int maxNum){
        //此处interval时间和定时器总时间一致，onTick不会回调，只在结束时回调onFinish
        this.millisInFuture = millisInFuture;
        this.timer = new MainTimer(millisInFuture,millisInFuture) {
            @Override
            public void onTick(long millisUntilFinished) {
                LubanCountDownTimer.this.onTick(millisUntilFinished);
            }
            @Override
            public void onFinish() {
                LubanCountDownTimer.this.onFinish();
            }
        };
        this.loop = loop;
        this.maxItem = maxNum;
    }

    /**
     * With no size limit, only the countdown triggers a batch.
     */
    public LubanCountDownTimer(long millisInFuture,boolean loop){
        this(millisInFuture,loop,Integer.MAX_VALUE);
    }


    public void updateTimer(long millisInFuture,int maxNum){
        Log.d("lubanconfig"," mills "+millisInFuture+" , max "+maxNum);
        // Nothing happens when both values are unchanged. Otherwise the old countdown is dropped
        // and a new one is built, which starts at once even if the timer was stopped; items
        // already waiting are kept.
        if (millisInFuture != this.millisInFuture || maxNum != this.maxItem){
            if (timer != null){
                this.cancel();
            }
            this.timer = new MainTimer(millisInFuture,millisInFuture) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LubanCountDownTimer.this.onTick(millisUntilFinished);
                }
                @Override
                public void onFinish() {
                    LubanCountDownTimer.this.onFinish();
                }
            };
            this.millisInFuture = millisInFuture;
            this.maxItem = maxNum;
            this.start(true);
        }
    }


    /**
     * 每个时间段倒计时走完的回调方法
     */
    private void onFinish(){
        //当执行时再重新添加到正在等待的数据根据不同业务来确定
        ArrayList<T> items = new ArrayList<>();
        // Cancelling first stops a pending countdown, so a size-triggered batch is not followed by
        // a second timed batch for the same period.
        this.cancel();
        lock.lock();
        items.addAll(this.waitingList);
        // The subclass callback runs with the lock held, so other threads adding items wait until
        // it returns; the list is cleared only after the callback has seen the copy.
        onFinish(items);
        this.waitingList.clear();
        lock.unlock();

        isRunning.set(false);

        // Without loop the timer stays stopped after a batch. Later adds still collect items, but
        // only the size limit or a new start call hands them over.
        if (loop){
            //如果为循环便启动新的定时器
            start(false);
        }
    }


    /**
     * 添加等待数据
     * @param item 待添加数据
     * @param addable 是否可重复添加
     */
    public void addWaiting(T item,boolean addable){
        if (item == null){return;}
        lock.lock();
        // Duplicates are detected with equals through contains, so two distinct but equal objects
        // count as the same item.
        if (!addable && this.waitingList.contains(item)){
            lock.unlock();
            return;
        }
        this.waitingList.add(item);
        // Example: with maxNum 3, the third stored item makes full true and the batch of three is
        // delivered on this calling thread.
        boolean full = this.waitingList.size() >= this.maxItem;
        lock.unlock();
        if (full){
            this.onFinish();
        }
    }

    /**
     * 批量添加等待数据
     * @param item 待添加数据列表
     * @param addable 是否可重复添加
     */
    public void addWaitings(List<T> item,boolean addable){
        if (item == null){return;}
        lock.lock();
        if (addable){
            this.waitingList.addAll(item);
        } else {
            // Each item is checked against the list as it grows, so an item repeated inside the
            // same call is added only once.
            for (T t : item){
                if (!this.waitingList.contains(t)){
                    this.waitingList.add(t);
                }
            }
        }
        boolean full = this.waitingList.size() >= this.maxItem;
        lock.unlock();
        if (full){
            this.onFinish();
        }
    }

    /**
     * 开始倒计时
     * @param restart 是否重置定时器
     */
    public void start(boolean restart){
        // restart true discards a running countdown and begins a full new interval; restart false
        // leaves a running countdown untouched.
        if (this.isRunning() && restart){
            this.cancel();
        }
        if (!this.isRunning()){
            isRunning.set(true);
            this.timer.start();
        }
    }

    /**
     * 查询定时器是否正在运行
     */
    public boolean isRunning(){
        return isRunning.get();
    }

    /**
     * 结束定时器
     */
    public void cancel(){
        // Only the countdown stops; waiting items remain and go out with the next batch.
        this.timer.cancel();
        isRunning.set(false);
    }


    /**
     * 回调每一次倒计时所需进行的操作
     * @param millisUntilFinished 距离结束的剩余时间
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 一个倒计时完成所要执行的操作
     * @param items 当前倒计时的等待队列
     */
    public abstract void onFinish(List<T> items);

}
