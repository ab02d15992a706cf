/*
 * Runs posted tasks one after another on a single background HandlerThread that is owned by a
 * lazily created singleton. Each post increments a TaskCounter that is shared with the
 * BaseHandler, and cannel decrements it. If the handler refuses a task, the worker releases and
 * rebuilds its thread in place, then registers itself as the singleton again; the refused task is
 * not posted a second time. release quits the looper, waits at most 2 s for the thread to end, and
 * then clears the fields and the singleton.
 */
package com.sankuai.xm.protobase;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sankuai.xm.base.util.BaseHandler;
import com.sankuai.xm.base.util.TaskCounter;

public class ProtoWorker {
    // 任务的优先级
    public static final int TASK_PRIORITY_NORMAL = 0;
    public static final int TASK_PRIORITY_LOW    = 1;
    public static final int TASK_PRIORITY_HIGH   = 2;

    /**
     * Created in getInstance under the ProtoWorker.class lock; the rebuild blocks in post take the
     * same lock.
     */
    private static ProtoWorker sInstance = null;
    private HandlerThread  mThread  = null; 
    private Looper         mLooper  = null;
    private Handler        mHandler = null;
    /**
     * Passed to BaseHandler in init so the handler and this class count against the same tasks.
     */
    private TaskCounter    mCounter = new TaskCounter( "ProtoWorker" );
    
    private ProtoWorker() {
        init();
    }

    /**
     * static synchronized locks on ProtoWorker.class, so lazy creation cannot race with the
     * rebuild in post.
     */
    public static synchronized ProtoWorker getInstance() {
        if( sInstance == null ) {
            sInstance = new ProtoWorker();
        }

        return sInstance;
    }

    public void post( Runnable task ) {
        mCounter.add();

        // Handler.post returns false once the looper is quitting, which is the case that triggers
        // the rebuild below.
        if( !mHandler.post( task ) ) {
            ProtoLog.error( "ProtoWorker.post, failed!!!." );

            synchronized( ProtoWorker.class ) {
                // release sets sInstance to null, so the assignment after init puts this same
                // object back as the singleton.
                release();
                init();
                sInstance = this;
            }
        }
    }

    public void post( Runnable task, int millsec ) {
        mCounter.add();

        if( !mHandler.postDelayed( task, millsec ) ) {
            ProtoLog.error( "ProtoWorker.post, failed!!!, delay=" + millsec );

            synchronized( ProtoWorker.class ) {
                release();
                init();
                sInstance = this;
            }
        }
    }

    /**
     * removeCallbacks drops every pending copy of this task, but the counter is decremented only
     * once.
     */
    public void cannel( Runnable task ) {
        mHandler.removeCallbacks( task );

        mCounter.sub();
    }

    public void release() {
        ProtoLog.log( "ProtoWorker.release." );

        mCounter.reset();

        // If the worker was already released, only the counter reset takes effect.
        if( ( mLooper == null ) 
                || ( mThread == null ) 
                || ( mHandler == null ) ) {
            return;
        }

        // 发送通知后，让线程自己退出
        mLooper.quit();

        // 等待线程退出，最多等2s
        for( int i = 0; i < 100; i++ ) {
            // 100 checks at 20 ms each bound the wait to about 2 s; after that the fields are
            // cleared even if the thread is still alive.
            if( !mThread.isAlive() ) {
                ProtoLog.log( "ProtoWorker.release, stopped at i=" 
                              + i );
                break;
            } else {
                sleep( 20 );
            }
        }

        // With the singleton cleared, the next getInstance builds a fresh worker with a new
        // thread.
        sInstance = null;

        mThread = null;
        mLooper = null;
        mHandler = null;

        ProtoLog.log( "ProtoWorker.release, done." );
    }
    
    private void init() {
        mCounter.reset();

        // The thread must be started before getLooper, which waits until the new thread has
        // prepared its looper.
        mThread = new HandlerThread( "ProtoWorker" );
        mThread.start();

        mLooper = mThread.getLooper();

        // 使用自己的Handler，并关联任务计数
        mHandler = new BaseHandler( mCounter, mLooper ); 
    }
    
    /**
     * Any interruption is swallowed, so the wait loop in release simply continues.
     */
    private void sleep( int millsecs ) {
        try {
            Thread.sleep( millsecs );
        } catch( Exception e ) {
        }
    }
}
