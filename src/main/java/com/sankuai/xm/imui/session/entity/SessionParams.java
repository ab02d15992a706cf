/*
 * Holds per-session UI settings and carries them between Android components as a Parcelable. These
 * cover read status, opposite-status display, the query window, cancel time limits, recording
 * length, supported message types, save-menu types and an extra Bundle. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so a new field must go into both at
 * the same position. supportMsgTypes builds the sorted array that isSupportMsgType
 * binary-searches. getSavePath picks a directory from the message type and an optional override
 * stored in extraParam.
 */
package com.sankuai.xm.imui.session.entity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.base.util.TextHelper;
import com.sankuai.xm.imui.common.util.MsgTypeUtils;
import com.sankuai.xm.imui.session.SessionHelper;

import java.io.File;
import java.util.Arrays;

/**
 * 会话配置参数
 */
public class SessionParams implements Parcelable {

    static {
        PaladinResources.register("b92ecd6dcec006ca3b0529a44c7cd944");
    }

    /**
     * Android uses this to rebuild instances through the protected Parcel constructor and to size
     * arrays of them.
     */
    public static final Creator<SessionParams> CREATOR = new Creator<SessionParams>() {
        @Override
        public SessionParams createFromParcel(Parcel source) {
            return new SessionParams(source);
        }

        @Override
        public SessionParams[] newArray(int size) {
            return new SessionParams[size];
        }
    };

    /**
     * 消息已读未读功能
     */
    private boolean enableMsgReadStatus = true;
    /**
     * 是否显示对端已读未读状态
     */
    private boolean showOppositeStatus = true;
    /**
     * 消息查询类型
     */
    private int msgQueryType = 1;
    /**
     * 开始时间
     */
    private long msgStartStamp;
    /**
     * 结束时间
     */
    private long msgEndStamp;
    /**
     * 消息可撤回时间
     */
    private long cancelTimeSlot = 600000L;
    /**
     * 是否开启管理员撤回
     */
    private boolean enableMsgAdminCancel = false;
    /**
     * 消息管理员自己可撤回时间
     */
    private long adminCancelTimeSlot = 604800000L;
    /**
     * 最大录音时长
     */
    private int maxRecordDuration = 0;
    /**
     * UI支持的消息类型
     */
    private int[] supportMsgTypeArr = {};
    /**
     * UI未读控件选择
     */
    private int unreadWidgetOp = 7;
    /**
     * UI自动查询消息功能
     */
    private boolean autoQueryRemoteHistoryMsg = true;
    /**
     * UI注解标识
     */
    private int uiAnnotationIdentify = -1;

    /**
     * 支持保存到本地的消息
     */
    private int[] saveMenuSupportMsgTypeArr = {};

    /**
     * 扩展参数
     */
    private Bundle extraParam = new Bundle();

    public SessionParams() {
    }

    /**
     * Booleans travel as single bytes, and any nonzero byte reads as true. The read order must
     * mirror writeToParcel field for field, or every later value is read from the wrong offset.
     */
    protected SessionParams(Parcel in) {
        enableMsgReadStatus = in.readByte() != 0;
        showOppositeStatus = in.readByte() != 0;
        msgQueryType = in.readInt();
        msgStartStamp = in.readLong();
        msgEndStamp = in.readLong();
        cancelTimeSlot = in.readLong();
        enableMsgAdminCancel = in.readByte() != 0;
        adminCancelTimeSlot = in.readLong();
        maxRecordDuration = in.readInt();
        // Parcel turns a null array written by writeIntArray back into null. isSupportMsgType
        // treats null the same as empty, meaning all types are supported.
        supportMsgTypeArr = in.createIntArray();
        unreadWidgetOp = in.readInt();
        autoQueryRemoteHistoryMsg = in.readByte() != 0;
        uiAnnotationIdentify = in.readInt();
        saveMenuSupportMsgTypeArr = in.createIntArray();
        // Uses this class's loader so that Parcelable values inside the bundle can be rebuilt.
        extraParam = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Falls back to a fresh instance with default values when no SessionHelper exists for the
     * context.
     */
    public static SessionParams getSessionParams(Context context) {
        SessionHelper sessionHelper = SessionHelper.getInstance(context);
        return sessionHelper != null ? sessionHelper.getSessionParams() : new SessionParams();
    }

    /**
     * 配置UI支持的消息类型
     *
     * @param replace      true:在默认类型上追加 false:在基础类型上追加
     * @param supportTypes
     */
    public void supportMsgTypes(boolean replace, int... supportTypes) {
        // Only a null array is ignored. An empty varargs call still rebuilds the array from the
        // base types alone.
        if (supportTypes == null) {
            return;
        }
        // 合并基础类型与其中未包含的新增类型
        if (replace) {
            // When replace is true the merge starts from the default types, otherwise from the
            // basic types; after that both branches are identical.
            int[] baseTypes = MsgTypeUtils.getDefaultSupportTypes();
            int[] m = MsgTypeUtils.difference(baseTypes, supportTypes);
            // The result holds the difference entries first and the base types after them. For
            // example, 2 extra and 5 base types give length 7. The later sort is what
            // isSupportMsgType's binary search depends on.
            supportMsgTypeArr = new int[m.length + baseTypes.length];
            System.arraycopy(m, 0, supportMsgTypeArr, 0, m.length);
            System.arraycopy(baseTypes, 0, supportMsgTypeArr, m.length, baseTypes.length);
        } else {
            int[] baseTypes = MsgTypeUtils.getBasicSupportTypes();
            int[] m = MsgTypeUtils.difference(baseTypes, supportTypes);
            supportMsgTypeArr = new int[m.length + baseTypes.length];
            System.arraycopy(m, 0, supportMsgTypeArr, 0, m.length);
            System.arraycopy(baseTypes, 0, supportMsgTypeArr, m.length, baseTypes.length);
        }
        // 排序
        Arrays.sort(supportMsgTypeArr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format and must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enableMsgReadStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showOppositeStatus ? (byte) 1 : (byte) 0);
        dest.writeInt(this.msgQueryType);
        dest.writeLong(this.msgStartStamp);
        dest.writeLong(this.msgEndStamp);
        dest.writeLong(this.cancelTimeSlot);
        dest.writeByte(this.enableMsgAdminCancel ? (byte) 1 : (byte) 0);
        dest.writeLong(this.adminCancelTimeSlot);
        dest.writeInt(this.maxRecordDuration);
        dest.writeIntArray(this.supportMsgTypeArr);
        dest.writeInt(this.unreadWidgetOp);
        dest.writeByte(this.autoQueryRemoteHistoryMsg ? (byte) 1 : (byte) 0);
        dest.writeInt(this.uiAnnotationIdentify);
        dest.writeIntArray(this.saveMenuSupportMsgTypeArr);
        dest.writeBundle(this.extraParam);
    }

    public int getMsgQueryType() {
        return msgQueryType;
    }

    public long getMsgStartStamp() {
        return msgStartStamp;
    }

    public long getMsgEndStamp() {
        return msgEndStamp;
    }

    public long getCancelTimeSlot() {
        return cancelTimeSlot;
    }

    public boolean getEnableMsgAdminCancel() {
        return enableMsgAdminCancel;
    }

    public void setEnableMsgAdminCancel(boolean enableMsgAdminCancel) {
        this.enableMsgAdminCancel = enableMsgAdminCancel;
    }

    public long getAdminCancelTimeSlot() {
        return adminCancelTimeSlot;
    }

    public int getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public Bundle getExtraParam() {
        return extraParam;
    }

    /**
     * A null or empty list means no restriction, so every message type counts as supported.
     */
    public boolean isSupportMsgType(int msgType) {
        if (supportMsgTypeArr == null || supportMsgTypeArr.length <= 0) {
            return true;
        }
        // binarySearch is reliable only on an ascending array. supportMsgTypes sorts it, and the
        // Parcel constructor keeps the order it was written in.
        return Arrays.binarySearch(supportMsgTypeArr, msgType) >= 0;
    }

    public boolean getShowOppositeStatus() {
        return showOppositeStatus;
    }

    public int getUnreadWidgetOp() {
        return unreadWidgetOp;
    }

    @Override
    public String toString() {
        return "SessionParams{" +
                "mEnableMsgReadStatus=" + enableMsgReadStatus +
                ", mShowOppositeStatus=" + showOppositeStatus +
                ", mMsgQueryType=" + msgQueryType +
                ", mMsgStartStamp=" + msgStartStamp +
                ", mMsgEndStamp=" + msgEndStamp +
                ", mCancelTimeSlot=" + cancelTimeSlot +
                ", mEnableMsgAdminCancel=" + enableMsgAdminCancel +
                ", mAdminCancelTimeSlot=" + adminCancelTimeSlot +
                ", mMaxRecordDuration=" + maxRecordDuration +
                ", mSupportMsgTypeArr=" + Arrays.toString(supportMsgTypeArr) +
                ", mUnreadWidgetOp=" + unreadWidgetOp +
                ", mAutoQueryRemoteHistoryMsg=" + autoQueryRemoteHistoryMsg +
                ", mUIAnnotationIdentify=" + uiAnnotationIdentify +
                ", mSaveMenuSupportMsgTypeArr=" + Arrays.toString(saveMenuSupportMsgTypeArr) +
                ", mExtraParam=" + extraParam +
                '}';
    }

    public boolean getAutoQueryRemoteHistoryMsg() {
        return autoQueryRemoteHistoryMsg;
    }

    public int getUiAnnotationIdentify() {
        return uiAnnotationIdentify;
    }

    /**
     * Unlike isSupportMsgType, an empty or null list means no type can be saved.
     */
    public boolean isSaveMenuSupportMsgType(int msgType) {
        if (saveMenuSupportMsgTypeArr == null || saveMenuSupportMsgTypeArr.length == 0) {
            return false;
        }
        // As above, the array must be in ascending order for binarySearch to give a correct
        // answer.
        return Arrays.binarySearch(saveMenuSupportMsgTypeArr, msgType) >= 0;
    }

    /**
     * Case 4 maps to images/ and case 3 to videos/, both under the public Pictures directory.
     * Every other type maps to files/ with no base directory. For example, type 4 with no override
     * resolves to the Pictures directory plus xmsdk/images.
     */
    @NonNull
    public String getSavePath(int msgType) {
        String childDir = "";
        String baseDir = null;
        switch (msgType) {
            case 4:
                baseDir = Environment.DIRECTORY_PICTURES;
                childDir = "images/";
                break;
            case 3:
                baseDir = Environment.DIRECTORY_PICTURES;
                childDir = "videos/";
                break;
            default:
                childDir = "files/";
                break;
        }

        // A save directory stored in extraParam under this key takes precedence over every other
        // choice, with the type's child directory appended.
        String savePath = getExtraParam().getString("__xm_sdk_path_save_dir");
        File file;
        if (!TextHelper.isEmpty(savePath)) {
            file = new File(savePath, childDir);
        } else if (!TextHelper.isEmpty(baseDir)) {
            File dir = Environment.getExternalStoragePublicDirectory(baseDir);
            file = new File(dir, "xmsdk/" + childDir);
        } else {
            // baseDir is only set for types 3 and 4, so every other type ends up here when there
            // is no override.
            file = FileUtils2.getStorageDir(null, childDir);
        }

        return file.getAbsolutePath();
    }
}
