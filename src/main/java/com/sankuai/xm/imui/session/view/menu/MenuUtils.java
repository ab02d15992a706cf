/*
 * Builds and shows the long-press menu for a chat message. buildMenuItems produces an ordered map
 * from menu code to label. showMsgMenu filters that map, shows the labels in a list dialog and, on
 * a click, looks the message up again by UUID before running the chosen action. A
 * MenuClickListener can intercept an action before the built-in handling runs. The admin-revoke
 * code 12 skips the listener on the first click and opens a confirmation dialog through
 * showCancelAdminDialog, which offers the listener code 12 only after the user confirms.
 */
package com.sankuai.xm.imui.session.view.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.MainThreadResultCallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.SafeDialog;
import com.sankuai.xm.integration.ProxyManager;
import com.sankuai.xm.integration.speech.SpeechProxy;
import com.sankuai.xm.monitor.statistics.ErrorReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MenuUtils {

    static {
        b.a("6ae136974be146a6a342400aa249c148");
    }

    /**
     * A LinkedHashMap keeps insertion order, so the dialog lists labels in the order they are put
     * here. Only message type 1 gets an entry, code 2 with the copy label, and only when context
     * is non-null. Every other case returns an empty map, and showMsgMenu then shows nothing. item
     * and its message must be non-null because getMsgType is called without a check.
     */
    public static Map<Integer, String> buildMenuItems(Context context, MessageItem item) {
        Map<Integer, String> map = new LinkedHashMap<>();
        switch (item.getMessage().getMsgType()) {
            case 1:
                //文本消息：复制
                if (context != null) {
                    map.put(2, context.getString(R.string.xm_sdk_msg_menu_copy));
                }
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * No menu is shown for a null view, a null message, a message in status 3, or a null or empty
     * item map.
     */
    public static void showMsgMenu(final View view, final IMMessage message, Map<Integer, String> item, final MenuClickListener listener) {
        if (view == null || message == null || message.getMsgStatus() == 3) {
            return;
        }
        // types and labels are parallel lists. Dialog position i maps back to types.get(i), so
        // both lists must always be appended together.
        final List<Integer> types = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        if (item == null || item.size() <= 0) {
            return;
        }
        // Example: the map {2: copy, 7: revoke} for a message whose sender uid differs from the
        // current uid gives types [2] and labels [copy], so the dialog shows one row.
        for (Integer type : item.keySet()) {
            // 只能撤回自己发送的消息，部分会话类型不支持撤回
            if (type == 7 && (
                    message.getFromUid() != IMUIClient.getInstance().getCurrentUid() || message.getCategory() == 4
                            || message.getCategory() == 5 || message.getCategory() == 3
            )) {
                continue;
            }
            types.add(type);
            labels.add(item.get(type));
        }
        // Any exception from building or showing the dialog is reported and logged, not thrown to
        // the caller.
        try {
            new SafeDialog.Builder(view.getContext()).setItems((CharSequence[]) labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface di, final int i) {
                    // The fresh lookup by category and UUID skips the action if the message is
                    // gone or has reached status 3 since the menu opened. The action itself still
                    // works on the captured message, and the fetched copy only gates it.
                    IMClient.getInstance().queryMessageByUuid(message.getCategory(), message.getMsgUuid(), new MainThreadResultCallback<IMMessage>() {
                        @Override
                        public void deliverResult(IMMessage imMessage) {
                            if (imMessage == null || imMessage.getMsgStatus() == 3) {
                                return;
                            }
                            int type = types.get(i);
                            //群管理员撤回消息需要成员确认
                            if (type != 12) {
                                // A listener returning true consumes the click. With no listener,
                                // or on false, the built-in handling below runs.
                                if (listener != null) {
                                    if (listener.onMenuAction(di, type, message)) {
                                        return;
                                    }
                                }
                            }

                            switch (type) {
                                // Copy only acts on TextMessage; for other message classes the
                                // click does nothing.
                                case 2:
                                    if (message instanceof TextMessage) {
                                        ClipboardUtils.copyText(view.getContext(), ((TextMessage) message).getText());
                                    }
                                    break;
                                case 12:
                                    //群管理员撤回消息前弹框确认
                                    message.setAdminUid(IMUIClient.getInstance().getCurrentUid());
                                    // The menu dialog is dismissed before the confirmation dialog
                                    // opens, so the two are not stacked.
                                    DialogUtils.dismissIfAlive((Dialog) di);
                                    showCancelAdminDialog(view, message, listener);
                                    break;
                                case 4:
                                    // Deletion runs at once, with no confirmation step.
                                    IMUIClient.getInstance().deleteMessage(message);
                                    break;
                                case 10:
                                    if (message instanceof TextMessage) {
                                        // Speech needs a proxy registered as "Proxy_Speech" and a
                                        // TextMessage; otherwise the click has no effect.
                                        SpeechProxy speechProxy = (SpeechProxy) ProxyManager.getProxy("Proxy_Speech");
                                        if (speechProxy != null) {
                                            speechProxy.speak(((TextMessage) message).getText());
                                        }
                                    }
                                    break;
                                case 7:
                                    // Any non-zero result from cancelMessage counts as failure and
                                    // shows the failure toast.
                                    if (IMUIClient.getInstance().cancelMessage(message) != 0) {
                                        ToastUtils.showToast(view.getContext(), R.string.xm_sdk_session_msg_cancel_fail);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }).setCancelable(true).show();
        } catch (Exception e) {
            ErrorReporter.reportException("imui", "MenuUtils::showMsgLongClickMenu", e);
            ImLog.logThrowable(e);
        }
    }

    /**
     * The positive button first offers code 12 to the listener. If the listener does not consume
     * it, the button sets the admin uid and cancels the message, toasting on a non-zero result.
     * The negative button has no listener and only closes the dialog.
     */
    private static void showCancelAdminDialog(final View view, final IMMessage message, final MenuClickListener listener) {
        new SafeDialog.Builder(view.getContext()).setMessage(R.string.xm_sdk_session_msg_admin_cancel_alert_info)
                .setPositiveButton(R.string.xm_sdk_msg_menu_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        if (listener != null) {
                            if (listener.onMenuAction(di, 12, message)) {
                                return;
                            }
                        }
                        //群管理员撤回消息
                        message.setAdminUid(IMUIClient.getInstance().getCurrentUid());
                        if (IMUIClient.getInstance().cancelMessage(message) != 0) {
                            ToastUtils.showToast(view.getContext(), R.string.xm_sdk_session_msg_cancel_fail);
                        }
                    }
                })
                .setNegativeButton(R.string.xm_sdk_btn_cancel, null)
                .setCancelable(true).show();
    }

    /**
     * showMsgMenu calls this for every chosen code except 12. Code 12 reaches it only from the
     * confirmation button in showCancelAdminDialog.
     */
    public interface MenuClickListener {

        /**
         * 点击菜单项触发
         * @param di  AlertDialog
         * @param menuType  菜单类型
         * @param message 当前点击的消息
         * @return true -- 拦截,当前事件不再继续传递; false -- 不拦截,当前事件继续传递
         */
        boolean onMenuAction(DialogInterface di, int menuType, IMMessage message);
    }

}
