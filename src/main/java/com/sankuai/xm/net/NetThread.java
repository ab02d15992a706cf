/*
 * Runs one network loop thread that waits in NetMgr.select, takes the queued NetMsg requests and
 * carries out each one through the matching NetMgr direct call. This means link creation, sends,
 * connects, closes and timer changes all happen on this thread. stopThread or a release message
 * ends the loop.
 */
package com.sankuai.xm.net;

import java.util.LinkedList;
import java.util.List;

public class NetThread extends Thread
{
    private NetMgr mNetMgr;
    private Thread mThread;
    /**
     * Set by stopThread from another thread and read by the loop, hence volatile; reset to false
     * whenever run exits.
     */
    private volatile Boolean mStopping;

    public NetThread(NetMgr mgr)
    {
        super();
        mNetMgr = null;
        mNetMgr = mgr;

        mThread = null;
        mStopping = false;
    }

    public void startThread()
    {
        start();
    }

    public void stopThread()
    {
        // mThread is only set once run starts, so a stop requested before then does nothing; the
        // loop checks both the flag and the interrupt status.
        if (null != mThread)
        {
            mStopping = true;
            mThread.interrupt();
        }
    }

    public void run()
    {
        // Negative Android priority values raise the thread's priority.
        android.os.Process.setThreadPriority(-19);

        mThread = Thread.currentThread();

        List<NetMsg> msgs = new LinkedList<>();
        // Checked once per batch, so a stop takes effect only after select returns and the current
        // batch is handled.
        while (!mStopping && !Thread.interrupted())
        {
            mNetMgr.select();
            mNetMgr.getMsgs(msgs);

            for (int i = 0; i < msgs.size(); i++)
            {
                NetMsg msg = msgs.get(i);
                // Types 4 to 10 map to the NetMgr direct calls below; any other type is skipped.
                switch (msg.type)
                {
                    case 4:
                    {
                        onCreate(msg.linkid, msg.istcp, msg.handler);
                    }
                    break;

                    case 5:
                    {
                        onSend(msg.linkid, msg.buf, msg.offset, msg.len);
                    }
                    break;

                    case 6:
                    {
                        onConnect(msg.linkid, msg.ip, msg.port);
                    }
                    break;

                    case 7:
                    {
                        onClose(msg.linkid);
                    }
                    break;

                    case 8:
                    {
                        onAddTimer(msg.linkid, msg.id, msg.interval);
                    }
                    break;

                    case 9:
                    {
                        onDelTimer(msg.linkid, msg.id);
                    }
                    break;

                    case 10:
                    {
                        // release request ends the thread loop
                        onRelease();
                        // Any messages left in this batch are dropped and the thread ends without
                        // another select.
                        msgs.clear();
                        mStopping = false;
                        return;
                    }

                    default:
                    {
                    }
                    break;
                }
            }

            // Emptied after each batch so the next getMsgs call starts from an empty list.
            msgs.clear();
        }
        mStopping = false;
    }

    private void onConnect(int linkid, String ip, int port)
    {
        mNetMgr.connectDirect(linkid, ip, port);
    }

    private void onCreate(int linkid, boolean istcp, INetLinkHandler handler)
    {
        mNetMgr.createDirect(linkid, istcp, handler);
    }

    private void onSend(int id, byte[] buf, int offset, int len)
    {
        mNetMgr.sendDirect(id, buf, offset, len);
    }

    private void onClose(int linkid)
    {
        mNetMgr.closeDirect(linkid);
    }

    private void onAddTimer(int linkid, int id, int interval)
    {
        mNetMgr.addTimerDirect(linkid, id, interval);
    }

    private void onDelTimer(int linkid, int id)
    {
        mNetMgr.removeTimerDirect(linkid, id);
    }

    private void onRelease()
    {
        mNetMgr.releaseDirect();
    }
}
