/*
 * Shows a dialog that hosts a Picasso view-controller script. onCreate sizes the dialog from the
 * screen. createLayout reads the type, title and script name from the fragment arguments, then
 * builds a PicassoVCInput. That input carries a dp size and a JSON payload with the chat's self
 * and peer ids, and it is loaded asynchronously and painted into the PicassoView. The dialog
 * registers itself as the controller's message listener, and onReceiveMsg turns "Send" actions
 * from the script into chat messages through PicassoMessageSender. createLayout needs arguments to
 * be set and onCreate to have run first.
 */
package com.dianping.communication.plugins.picasso;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.communication.utils.DimenUtils;
import com.dianping.communication.utils.PicassoMessageSender;
import com.dianping.dppos.R;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.parrot.kit.widget.fragment.BaseDialogFragment;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class VCPicassoSelectorDialog extends BaseDialogFragment implements PicassoViewController.OnReceiveMsgListener {

    /**
     * Pixel sizes filled in by onCreate. They stay 0 until then, so getLayoutHeight and
     * createLayout depend on onCreate running first.
     */
    private int height = 0;
    private int width = 0;
    PicassoView picassoView;
    RelativeLayout titleBar;

    int type;
    String title;

    TextView chattuantitle;
    String jsVcName;

    static {
        PaladinResources.record("63c06b7af25ae5b5e07b4a1645b341ba");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Integer division happens before the multiply, so the remainder is dropped: 1920 gives
        // 384 * 3 = 1152, and 1923 gives the same 1152.
        height = displayMetrics.heightPixels / 5 * 3;
        width = displayMetrics.widthPixels;
    }

    @Override
    public int getLayoutHeight() {
        return height;
    }

    @Override
    public View createLayout(LayoutInflater inflater, @Nullable ViewGroup container) {
        // With attachToRoot true, inflate returns the container itself when one is given, so the
        // lookups below search the whole container.
        View v = inflater.inflate(PaladinResources.resource(R.layout.vc_picasso_dialog), container, true);
        picassoView = v.findViewById(R.id.pvContent);
        chattuantitle = v.findViewById(R.id.chattuantitle);

        // A missing key reads as 0 for type and null for the strings. getArguments() itself must
        // not be null.
        type = getArguments().getInt("type");
        title = getArguments().getString("title");
        jsVcName = getArguments().getString("jsVcName");

        chattuantitle.setText(title);
        v.findViewById(R.id.left_title_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleBar = v.findViewById(R.id.titleBar);
        final PicassoVCInput input = new PicassoVCInput();
        input.width = DimenUtils.pxToDp(getActivity(), width);
        // The script's height is the dialog height in dp minus 50 dp. The width is the full screen
        // width in dp.
        input.height = DimenUtils.pxToDp(getActivity(), height) - 50;
        input.jsContent = PicassoJsHelper.getJsFile(jsVcName);

        JSONObject obj = new JSONObject();

        // The payload is filled only when the host activity is an IView. Otherwise dataJson is the
        // empty object "{}".
        if (getActivity() instanceof IView) {
            JSONObject baseObj = null;
            try {
                baseObj = new JSONObject();
                baseObj.put("selfId", ((IView)getActivity()).getPresenter().getShopId());
                baseObj.put("peerId", ((IView)getActivity()).getPresenter().getUserId());
                obj.put("imBaseInfo", baseObj);
                // The type is sent as a string, so 3 becomes "3".
                obj.put("imSendUnitType", "" + type);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        input.dataJson = obj.toString();
        // Painting happens only in onNext. Completion and errors do nothing, so a failed load
        // leaves the view empty.
        input.load(getActivity()).subscribe(new PicassoSubscriber<PicassoVCInput>() {
            @Override
            public void onNext(PicassoVCInput picassoVCInput) {
                picassoView.paintPicassoInput(picassoVCInput);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
        // Registers this dialog so that messages from the script arrive in onReceiveMsg.
        input.setLoadListener(this);
        return v;
    }

    @Override
    public void onReceiveMsg(JSONObject dataMap) {
        // Acts only when action is exactly "Send" and "data" is a JSON object. Any other message
        // is dropped silently.
        String action = dataMap.optString("action");
        JSONObject data = dataMap.optJSONObject("data");
        if (action != null && action.equals("Send") && data != null) {
            int messageType;
            try {
                // messageType arrives as a string. A missing value ("" from optString) or a
                // non-numeric one throws, and -99 is used instead, so "5" becomes 5 and "abc"
                // becomes -99.
                messageType = Integer.parseInt(data.optString("messageType"));
            } catch (Exception e) {
                messageType = -99;
            }
            // -99 works as the "unparseable" marker and suppresses the send. A script that sends
            // -99 itself is suppressed too.
            if (getActivity() instanceof IView && messageType != -99) {
                PicassoMessageSender.sendPicassoMessage(data, (IView)getActivity(), title, messageType, getActivity());
            }
        }
    }
}
