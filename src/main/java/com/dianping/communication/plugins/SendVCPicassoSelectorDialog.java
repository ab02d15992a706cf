/*
 * A frameless dialog that loads a Picasso view controller from the JS file named by the "jsVcName"
 * argument and draws it into a PicassoView. The controller receives the chat's self and peer
 * details as JSON. The dialog registers itself as the controller's message listener. When the
 * controller posts a "Send" action with data, the dialog builds a SubscriptionMessage, sends it
 * through the host activity's presenter when parsing succeeded, and dismisses itself. Arguments
 * must be set before showing, since onCreateView reads them without a null check.
 */
package com.dianping.communication.plugins;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.communication.plugins.subscription.SubscriptionMessage;
import com.dianping.communication.utils.DimenUtils;
import com.dianping.dppos.R;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.meituan.android.paladin.PaladinResources;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVCPicassoSelectorDialog extends DialogFragment implements PicassoViewController.MsgListener {
    PicassoView picassoView;
    TextView titleView;
    TextView centerTitleView;
    int type;
    String title;
    String vcName;

    /**
     * Pixel sizes captured in onCreate; onCreateView converts them to dip for the controller.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;

    static {
        PaladinResources.record("0105988a03f76961701e38f05ab92f61");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics d = getResources().getDisplayMetrics();
        screenHeight = d.heightPixels;
        screenWidth = d.widthPixels;

        // The dialog has no frame and uses the given theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.bell_camera_jump);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View pvContent = inflater.inflate(PaladinResources.trace(R.layout.vc_picasso_dialog), container, true);
        picassoView = (PicassoView) pvContent.findViewById(R.id.pvContent);
        titleView = (TextView) pvContent.findViewById(R.id.chattuantitle);
        centerTitleView = (TextView) pvContent.findViewById(R.id.centerTitle);

        type = getArguments().getInt("type");
        title = getArguments().getString("title");
        vcName = getArguments().getString("jsVcName");
        // The side title and the left button are hidden, so only the centred title shows.
        titleView.setVisibility(View.GONE);
        pvContent.findViewById(R.id.left_title_button).setVisibility(View.GONE);
        centerTitleView.setText(title);

        PicassoVCInput picassoVC = new PicassoVCInput();
        picassoVC.width = DimenUtils.px2dip(getActivity(), screenWidth);
        // The controller gets the full screen width and the screen height minus 50, both after
        // px2dip conversion. For example, if the height converts to 640, the controller's height
        // is 590.
        picassoVC.height = DimenUtils.px2dip(getActivity(), screenHeight) - 50;
        picassoVC.jsContent = PicassoJsHelper.getJsFile(vcName);

        JSONObject params = new JSONObject();

        // The self and peer info is filled in only when the host is an IView. Otherwise params
        // stays empty and dataJson is "{}".
        JSONObject imBaseInfo = null;
        if (getActivity() instanceof IView) {
            try {
                imBaseInfo = new JSONObject();
                // "self" is the shop side and "peer" is the user side of the chat.
                imBaseInfo.put("selfId", ((IView) getActivity()).getPresenter().getShopId());
                imBaseInfo.put("peerId", ((IView) getActivity()).getPresenter().getUserId());
                imBaseInfo.put("selfAvatar", ((IView) getActivity()).getPresenter().getShopLogo());
                imBaseInfo.put("peerAvatar", ((IView) getActivity()).getPresenter().getUserLogo());
                imBaseInfo.put("selfName", ((IView) getActivity()).getPresenter().getShopName());
                imBaseInfo.put("peerName", ((IView) getActivity()).getPresenter().getUserName());
                params.put("imBaseInfo", imBaseInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        picassoVC.dataJson = params.toString();

        // Loads the controller without blocking. Each emitted value is painted into picassoView;
        // errors and completion are ignored.
        picassoVC.load(getActivity())
                 .subscribe(new PicassoSubscriber() {
                     @Override
                     public void onError(Throwable e) {

                     }

                     @Override
                     public void onNext(Object value) {
                         paintInput((PicassoVCInput) value);
                     }

                     public void paintInput(PicassoVCInput input) {
                         picassoView.paintPicassoInput(input);
                     }

                     @Override
                     public void onCompleted() {

                     }
                 });
        // Makes onReceiveMsg receive the messages the controller posts.
        picassoVC.setLoadListener(this);

        return pvContent;
    }

    @Override
    public void onReceiveMsg(JSONObject jsonObject) {
        // optString returns "" rather than null for a missing key, so a message without an action
        // simply fails the "Send" test.
        String action = jsonObject.optString("action");
        JSONObject data = jsonObject.optJSONObject("data");
        if (action != null && action.equals("Send") && data != null) {
            int messageType;
            String jumpUrl = "";
            int state = -1;
            String extraData = "";
            String messageBody = "";

            // picassoData and its extraData are JSON strings nested inside strings, so each is
            // parsed again. A non-numeric messageType or status, or bad JSON at any level, sets
            // messageType to -99. The fields already read keep their values and the rest keep
            // their defaults.
            try {
                // The parsed type serves only as a success flag; the message sent always uses
                // SEND_SUBSCRIPTION.
                messageType = Integer.parseInt(data.optString("messageType"));
                JSONObject PicassData = new JSONObject(data.optString("picassoData"));
                messageBody = data.optString("messageBody");
                JSONObject extraDataInfo = new JSONObject(PicassData.optString("extraData"));
                jumpUrl = extraDataInfo.optString("redirectUrl");
                state = Integer.parseInt(extraDataInfo.optString("status"));
                extraData = data.optString("messageExtra");
            } catch (Exception e) {
                messageType = -99;
            }

            // The message is built even when parsing failed, but the check below keeps it from
            // being sent.
            SubscriptionMessage message = SubscriptionMessage.build();
            message.extraData(extraData).state(state).jumpUrl(jumpUrl).messageBody(messageBody)
                    .messageId(UUID.randomUUID().toString()).messageType(MessageTypeGenerate.SEND_SUBSCRIPTION);

            // Sends only when the host is an IView, it has a presenter, and parsing did not fail.
            if (getActivity() instanceof IView && messageType != -99) {
                IView sender = (IView) getActivity();
                if (sender != null && sender.getPresenter() != null) {
                    sender.getPresenter().sendMessage(message);
                }
            }

            // Every "Send" action closes the dialog, whether or not a message was sent.
            dismiss();
        }
    }
}
