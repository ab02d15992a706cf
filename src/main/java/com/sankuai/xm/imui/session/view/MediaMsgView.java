/*
 * Base view for custom messages that carry a file, keeping the file's status and transfer progress
 * on the bound message item. onFileStatusChanged normalizes the progress for some status codes and
 * updates the bound item only when the ids match, then refreshes every side view.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.IntRange;
import android.util.AttributeSet;

import com.sankuai.xm.im.message.bean.CustomMessage;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.view.message.IMsgSideView;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

public abstract class MediaMsgView<M extends CustomMessage, CA extends IExtraAdapter<M>> extends BaseCommonView<M, CA>
{
    public MediaMsgView(Context context) {
        // Both shorter constructors chain to the three-argument one, so every instance gets the
        // same side margin.
        this(context, null);
    }

    public MediaMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A side margin of 5 dp, converted to pixels for the current screen density.
        this.mSideMargin = ClipboardUtils.dp2px(context, 5);
    }

    @CallSuper
    public void onFileStatusChanged(final String msgId, int fileStatus, @IntRange(from = 0, to = 100) int process)
    {
        // 完成的状态进度置为100，失败的状态进度置为0
        switch (fileStatus) {
            // Statuses 3 and 8 force progress to 100, and 4 and 7 force it to 0; for any other
            // status the caller's value is kept.
            case 3:
            case 8: {
                process = 100;
                break;
            }

            case 4:
            case 7: {
                process = 0;
                break;
            }

            default:
                break;
        }

        // An update for another message id changes nothing on the bound item, but the side views
        // are still refreshed below.
        if (msgId.equals(mMessageInfo.getMessage().getMessageId())) {
            if (fileStatus == 2) {
                setStatus(3);
            } else if (fileStatus == 4) {
                setStatus(4);
            }

            mMessageInfo.getMessage().setFileStatus(fileStatus);
            setProgress(process);
        }

        for (IMsgSideView sideView : mSideViews) {
            sideView.onMessageAttached(mMessageInfo);
        }
    }

    @CallSuper
    public void setProgress(@IntRange(from = 0, to = 100) int progress)
    {
        // Progress is stored on the message item; subclasses that override this must call super so
        // the stored value stays current.
        mMessageInfo.setProgress(progress);
    }


}
