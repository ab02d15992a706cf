/*
 * Fetches reply suggestions for the chat input box as the user types, and hands them to
 * IBusinessRobotMessageView. loadRobotMessages records the latest text in a field and, when asked,
 * skips the request for short input. Its callback checks that field again, so a reply is dropped
 * if the input has since become too short. Each suggestion becomes a RobotMessageModel that
 * carries its position in the reply.
 */
package com.dianping.communication.presenter;

import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.DataCallback;
import com.dianping.communication.data.ImShopDataApi;
import com.dianping.communication.data.ImShopDataService;
import com.dianping.communication.view.IBusinessRobotMessageView;
import com.dianping.parrot.kit.album.entity.RobotMessageModel;
import com.dianping.parrot.kit.mvp.IPresenter;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

public class RobotMessagePresenter implements IPresenter {

    IBusinessRobotMessageView view;
    ImShopDataApi dataModel;
    /**
     * Holds the latest text passed to loadRobotMessages and is shared with pending callbacks; it
     * starts empty rather than null.
     */
    private String text = "";

    static {
        PaladinResources.track("b3df619fe097a9c7af0a0d81370a379e");
    }

    public RobotMessagePresenter(IBusinessRobotMessageView view) {
        this.view = view;
        dataModel = new ImShopDataService();
    }

    public void loadRobotMessages(String shopId, String userId, String text, final boolean ignoreShort) {
        // Stored before the length check, so even a skipped call updates what later replies are
        // compared against. text must be non-null, since length() is called on it.
        this.text = text;
        // Input of fewer than two characters is skipped only when ignoreShort is true; for
        // example, "a" with ignoreShort false is still sent.
        if (text.length() < 2 && ignoreShort) {
            return;
        }
        dataModel.fetchInputRecommendation(shopId, userId, text, new DataCallback() {
            @Override
            public void onStringResult(String value) {

            }

            @Override
            public void onObjectResult(DPObject object) {
                // the input may have changed while the request was running
                if (RobotMessagePresenter.this.text.length() < 2 && ignoreShort) {
                    return;
                }
                DPObject[] recommendItemVOList = object.getArray("recommendItemVOList");
                List<RobotMessageModel> recommendItems = new ArrayList<>();
                // A null or empty array still reaches the view, as an empty list.
                if (recommendItemVOList != null && recommendItemVOList.length > 0) {
                    for (int i = 0; i < recommendItemVOList.length; i++) {
                        DPObject item = recommendItemVOList[i];
                        // The index i records each item's position in the server's order, and
                        // ignoreShort is passed through to every model.
                        recommendItems.add(new RobotMessageModel(item.getString("messageUnitContent"),
                                item.getString("recommendContent"), ignoreShort, i));

                    }
                }
                String recommendIcon = object.getString("recommendIcon");
                String recommendTitle = object.getString("recommendTitle");
                // Here text is the parameter this request was sent with, not the field, so the
                // flag says whether that request's input was non-empty. For example, a request for
                // "ab" answered after the input has become "abc" still passes true.
                view.freshRobotMessage(recommendItems, recommendIcon, recommendTitle,
                        !TextUtils.isEmpty(text));
            }

            @Override
            public void onObjectArrayResult(DPObject[] objects) {

            }
        });

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getShopId() {
        return null;
    }

    @Override
    public String getShopLogo() {
        return null;
    }

    @Override
    public String getShopName() {
        return null;
    }

    @Override
    public String getUserLogo() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }
}
