/*
 * Holds one process-wide instance with a slot for each kind of UI action listener, such as avatar,
 * message, link, picture, video and at-input listeners. Code that wants to react to an action
 * calls getInstance() and then the matching setter. Code that raises the action calls
 * getInstance() and the matching getter. Each slot starts null and holds one listener at a time,
 * so a later set replaces the earlier one, and a getter returns null until something has been set.
 */
package com.sankuai.xm.ui.action;

import com.sankuai.xm.ui.action.actionInterface.AtInputListener;
import com.sankuai.xm.ui.action.actionInterface.AvatarClickListener;
import com.sankuai.xm.ui.action.actionInterface.MessageClickListener;
import com.sankuai.xm.ui.action.actionInterface.OnFragmentScrollEventListener;
import com.sankuai.xm.ui.action.actionInterface.OnHeadItemClickListener;
import com.sankuai.xm.ui.action.actionInterface.OnMsgLongClickItemListener;
import com.sankuai.xm.ui.action.actionInterface.OnMsgLongClickListener;
import com.sankuai.xm.ui.action.actionInterface.OnTextLinkClickListener;
import com.sankuai.xm.ui.action.actionInterface.OnVideoLongClickListener;
import com.sankuai.xm.ui.action.actionInterface.PictureLongClickListener;
import com.sankuai.xm.ui.action.actionInterface.PluginMsgTypeClickListener;
import com.sankuai.xm.ui.action.actionInterface.RightImgClickListener;

/**
 * The listeners live on the single instance from getInstance(), so a listener set from any caller
 * is seen by every other caller.
 */
public class ActionManager {

    /**
     * Each field stays null until its setter runs, so a getter's caller has to handle the case
     * where no listener is registered.
     */
    private OnMsgLongClickItemListener onMsgLongClickItemListener;
    private RightImgClickListener rightImgClickListener;
    private AvatarClickListener avatarClickListener;
    private MessageClickListener messageClickListener;
    private OnHeadItemClickListener onHeadItemClickListener;
    private PluginMsgTypeClickListener pluginMsgTypeClickListener;
    private PictureLongClickListener pictureLongClickListener;
    private OnVideoLongClickListener onVideoLongClickListener;
    private OnFragmentScrollEventListener onFragmentScrollEventListener;
    private OnTextLinkClickListener onTextLinkClickListener;
    private OnMsgLongClickListener onMsgLongClickListener;
    private AtInputListener atInputListener;

    public OnMsgLongClickItemListener getOnMsgLongClickItemListener() {
        return onMsgLongClickItemListener;
    }

    /**
     * Overwrites any earlier listener instead of adding to it; passing null empties the slot
     * again.
     */
    public void setOnMsgLongClickItemListener(OnMsgLongClickItemListener onMsgLongClickItemListener) {
        this.onMsgLongClickItemListener = onMsgLongClickItemListener;
    }

    public RightImgClickListener getRightImgClickListener() {
        return rightImgClickListener;
    }

    public void setRightImgClickListener(RightImgClickListener rightImgClickListener) {
        this.rightImgClickListener = rightImgClickListener;
    }

    public AvatarClickListener getAvatarClickListener() {
        return avatarClickListener;
    }

    public void setAvatarClickListener(AvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public MessageClickListener getMessageClickListener() {
        return messageClickListener;
    }

    public void setMessageClickListener(MessageClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }

    public OnHeadItemClickListener getOnHeadItemClickListener() {
        return onHeadItemClickListener;
    }

    public void setOnHeadItemClickListener(OnHeadItemClickListener onHeadItemClickListener) {
        this.onHeadItemClickListener = onHeadItemClickListener;
    }

    public PluginMsgTypeClickListener getPluginMsgTypeClickListener() {
        return pluginMsgTypeClickListener;
    }

    public void setPluginMsgTypeClickListener(PluginMsgTypeClickListener pluginMsgTypeClickListener) {
        this.pluginMsgTypeClickListener = pluginMsgTypeClickListener;
    }

    public PictureLongClickListener getPictureLongClickListener() {
        return pictureLongClickListener;
    }

    public void setPictureLongClickListener(PictureLongClickListener pictureLongClickListener) {
        this.pictureLongClickListener = pictureLongClickListener;
    }

    public void setOnVideoLongClickListener(OnVideoLongClickListener onVideoLongClickListener) {
        this.onVideoLongClickListener = onVideoLongClickListener;
    }

    public OnVideoLongClickListener getOnVideoLongClickListener() {
        return onVideoLongClickListener;
    }

    public OnFragmentScrollEventListener getOnFragmentScrollEventListener() {
        return onFragmentScrollEventListener;
    }

    public void setOnFragmentScrollEventListener(OnFragmentScrollEventListener onFragmentScrollEventListener) {
        this.onFragmentScrollEventListener = onFragmentScrollEventListener;
    }

    public OnTextLinkClickListener getOnTextLinkClickListener() {
        return onTextLinkClickListener;
    }

    public void setOnTextLinkClickListener(OnTextLinkClickListener onTextLinkClickListener) {
        this.onTextLinkClickListener = onTextLinkClickListener;
    }

    public OnMsgLongClickListener getOnMsgLongClickListener() {
        return onMsgLongClickListener;
    }

    public void setOnMsgLongClickListener(OnMsgLongClickListener onMsgLongClickListener) {
        this.onMsgLongClickListener = onMsgLongClickListener;
    }

    public AtInputListener getAtInputListener() {
        return atInputListener;
    }

    /**
     * Same replace-on-set rule as the other setters, even though the parameter is named
     * differently.
     */
    public void setAtInputListener(AtInputListener listener) {
        this.atInputListener = listener;
    }

    /**
     * Created lazily by getInstance(), and stays null until the first call.
     */
    private static ActionManager actionManager = null;

    /**
     * The constructor is private, so getInstance() is the only way to obtain an instance and the
     * listener slots are shared.
     */
    private ActionManager() {
    }

    /**
     * The first call creates the instance and every later call returns that same object. Its
     * listener slots therefore last as long as the static field, not tied to any one screen.
     */
    public static ActionManager getInstance() {
        if (actionManager == null) {
            actionManager = new ActionManager();
        }
        return actionManager;
    }
}
