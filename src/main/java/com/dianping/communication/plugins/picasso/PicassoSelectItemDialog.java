/*
 * Shows a dialog that lists rendered Picasso cards for one unit type of the current shop and user,
 * and sends the tapped card as a chat message. onCreateView reads the "type" and "title"
 * arguments, sets up the list and calls initData. initData requests the units with their card
 * data, builds one list input per unit, computes them and fills viewInputs for the adapter. A tap
 * uses the row position to pick the unit and its data, renders the card again with the show
 * script, and passes the message to the host's presenter before dismissing. The host activity has
 * to implement IView, because its presenter supplies the shop and user ids.
 */
package com.dianping.communication.plugins.picasso;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.apimodel.Shop_queryunit_bytypeBin;
import com.dianping.communication.R;
import com.dianping.communication.utils.JsNameFixUtil;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.jsfilecache.MTAJSFileCacheManager;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImSendGroupDo;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 选择 Picasso 卡片并作为消息发送的对话框
 */
public class PicassoSelectItemDialog extends DialogFragment {

    /**
     * Unit type from the arguments; it goes into the request, the jump URL and the message's multi
     * type.
     */
    int type;
    String title;
    /**
     * Computed inputs that the adapter renders; the list is empty until computing finishes.
     */
    List<PicassoInput> viewInputs = new ArrayList<>();
    PicassoViewAdapter adapter = new PicassoViewAdapter();
    /**
     * Script for the card that is sent, which is separate from the list script
     * response.jsListName.
     */
    String showJsName;
    /**
     * Per-unit JSON card data, indexed in step with unitsArray and with the list rows.
     */
    String[] unitsData;
    private ImSendUnitDo[] unitsArray;
    /**
     * The screen width passed through px2dip, used as the width of each list card.
     */
    int width;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.tuandlgAnim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picasso_list_dialog, container);
        // getArguments() must not be null here. A missing "type" reads as 0 and a missing "title"
        // reads as null.
        type = getArguments().getInt("type");
        title = getArguments().getString("title");
        ((TextView) view.findViewById(R.id.chattuantitle)).setText(title);

        view.findViewById(R.id.left_title_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 16);
        recyclerView.setAdapter(adapter);
        width = ViewUtils.px2dip(getActivity(), ViewUtils.getScreenWidthPixels(getActivity()));
        // The request is asynchronous, so the view returns with an empty list and rows appear once
        // data arrives.
        initData(type);
        return view;
    }

    private void initData(final int type) {
        Shop_queryunit_bytypeBin shopQueryunitBytypeBin = new Shop_queryunit_bytypeBin();
        // Caching is disabled, so each time the dialog opens it fetches the units fresh.
        shopQueryunitBytypeBin.cacheType = CacheType.DISABLED;
        shopQueryunitBytypeBin.unittype = type;
        // These casts throw ClassCastException if the host activity does not implement IView.
        shopQueryunitBytypeBin.shopid = ((IView) getActivity()).getPresenter().getShopId();
        shopQueryunitBytypeBin.userid = ((IView) getActivity()).getPresenter().getUserId();
        ParrotLib.getInstance().service().exec(shopQueryunitBytypeBin.getRequest(), new ModelRequestHandler<ImSendGroupDo>() {
            @Override
            public void onRequestFinish(MApiRequest<ImSendGroupDo> request, ImSendGroupDo response) {
                // Row i uses imSendUnits[i] and picassoDatas[i], so both arrays must be non-empty
                // and of equal length, and both script names must be set. With 3 units and 2 data
                // entries, for example, nothing happens and the list stays empty.
                if (response != null && response.imSendUnits != null && response.imSendUnits.length > 0
                        && response.picassoDatas != null && response.picassoDatas.length > 0
                        && response.imSendUnits.length == response.picassoDatas.length
                        && !TextUtils.isEmpty(response.jsListName) && !TextUtils.isEmpty(response.jsName)) {
                    unitsArray = response.imSendUnits;
                    showJsName = response.jsName;
                    unitsData = response.picassoDatas;

                    PicassoInput[] inputArr = new PicassoInput[unitsArray.length];
                    for (int i = 0; i < unitsArray.length; i++) {
                        PicassoInput input = new PicassoInput();
                        // Every row uses the same list script and the same width; only jsonData
                        // differs between units.
                        input.name = JsNameFixUtil.fixJsName(response.jsListName);
                        input.jsonData = (unitsData[i]);
                        input.width = width;
                        // Loads the layout script text from the JS file cache by name, passing
                        // null as the last argument.
                        input.layoutString = MTAJSFileCacheManager.getInstance().getJSStringByName(BellKit.IM_PICASSO_GROUP, response.jsListName, null);
                        inputArr[i] = input;
                    }
                    // Computes all inputs in one pass. Errors are ignored, which leaves the list
                    // empty.
                    PicassoInput.computePicassoInputList(getActivity(), inputArr)
                            .subscribe(new PicassoSubscriber<List<PicassoInput>>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(List<PicassoInput> inputs) {
                                    // Appends to viewInputs. The click handler indexes unitsArray
                                    // and unitsData by row position, so rows match units only
                                    // while this list keeps the order of inputArr.
                                    viewInputs.addAll(inputs);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                }
            }

            // A failed request is ignored and the dialog stays open with an empty list.
            @Override
            public void onRequestFailed(MApiRequest<ImSendGroupDo> request, SimpleMsg simpleMsg) {

            }
        });

    }

    /**
     * Holds the row's view, which is always a PicassoView, so the adapter can reach it on bind.
     * init is an empty hook that the constructor calls.
     */
    class BasicHolder extends RecyclerView.ViewHolder {

        public View view;

        public BasicHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            init(itemView);
        }

        public void init(View view) {

        }

    }

    /**
     * Each new holder gets a fresh PicassoView, and rows come from viewInputs.
     */
    class PicassoViewAdapter extends RecyclerView.Adapter<BasicHolder> {

        @Override
        public BasicHolder onCreateViewHolder(ViewGroup container, int viewType) {
            PicassoView picassoView = new PicassoView(getActivity());
            return new BasicHolder(picassoView);
        }

        @Override
        public void onBindViewHolder(BasicHolder viewHolder, final int position) {
            // This cast holds because onCreateViewHolder only creates PicassoView rows.
            PicassoView picassoView = (PicassoView) viewHolder.view;
            PicassoInput input = (PicassoInput) getItem(position);
            picassoView.setPicassoInput(input);
            // The listener is replaced on every bind and captures the position of that bind.
            picassoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ImSendUnitDo unit = unitsArray[position];
                    // The jump URL carries the unit's shop type, the dialog's unit type, the
                    // presenter's shop id and the unit's biz id.
                    String url = "https://mapi.dianping.com/general/platform/dzim/shell/shop_queryuniturl.bin?" +
                            "&shoptype=" + unit.shopType + "&unittype=" + type + "&shopid=" +
                            ((IView) getActivity()).getPresenter().getShopId() + "&bizid=" + unit.bizId;
                    final PicassoMessage picassoMessage = PicassoMessage.build();
                    picassoMessage.jumpUrl(url);
                    // Each sent message gets a fresh random UUID as its id.
                    picassoMessage.messageId(UUID.randomUUID().toString());
                    picassoMessage.messageType(MessageTypeGenerate.SEND_PICASSO);
                    // The multi type reports the dialog title as its name and the unit type as
                    // text, so type 3 gives "3".
                    picassoMessage.setMultiType(new IMsgType() {
                        @Override
                        public String getName() {
                            return title;
                        }

                        @Override
                        public String getType() {
                            return type + "";
                        }
                    });
                    // The message body is the unit's biz id, the same value that is in the jump
                    // URL.
                    picassoMessage.messageBody(unit.bizId);
                    // A second input renders the sent card with the show script at a fixed width
                    // of 250, not the screen width used in the list.
                    PicassoInput input = new PicassoInput();
                    input.width = 250;
                    input.name = JsNameFixUtil.fixJsName(showJsName);
                    input.jsonData = unitsData[position];
                    input.layoutString = MTAJSFileCacheManager.getInstance().getJSStringByName(BellKit.IM_PICASSO_GROUP, showJsName, null);
                    // The message is sent only after this render succeeds. On error nothing is
                    // sent and the dialog stays open.
                    input.computePicassoInput(getActivity()).subscribe(new PicassoSubscriber<PicassoInput>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(PicassoInput input) {
                            picassoMessage.picassoInput(input);
                            // The presenter is reached only when the host implements IView, but
                            // the dialog is dismissed either way.
                            if (getActivity() instanceof IView) {
                                ((IView) getActivity()).getPresenter().sendMessage(picassoMessage);
                            }
                            dismiss();
                        }
                    });
                }
            });
        }

        /**
         * Returns Object, so onBindViewHolder casts the result back to PicassoInput.
         */
        public Object getItem(int position) {
            return viewInputs.get(position);
        }

        @Override
        public int getItemCount() {
            return viewInputs.size();
        }

    }

}
