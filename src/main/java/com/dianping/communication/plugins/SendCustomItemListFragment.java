/*
 * A dialog fragment that lists sendable units for the current shop, page by page from the
 * Shop_queryunit_bytypeBin request, and sends the tapped unit as a chat message. The fragment tag
 * picks the unit kind ("tuan", "taocan", "case" or "physician"). That kind becomes a numeric unit
 * type for the request and for filtering replies, and it also selects the message class built on a
 * click. Each page is appended to sendUnitsArray, the same list the adapter shows and that click
 * positions index into. The host activity must implement IView, whose presenter supplies the shop
 * and user ids and sends the message.
 */
package com.dianping.communication.plugins;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.apimodel.Shop_queryunit_bytypeBin;
import com.dianping.communication.plugins.cases.CaseIMMessage;
import com.dianping.communication.plugins.physician.PhysicianMessage;
import com.dianping.communication.plugins.taocan.TaoCanIMMessage;
import com.dianping.communication.plugins.tuan.TuanIMMessage;
import com.dianping.communication.ui.SimpleListView;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dppos.R;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImSendGroupDo;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.widget.fragment.BaseDialogFragment;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SendCustomItemListFragment extends BaseDialogFragment {
    private SimpleListView mTuanlistview;
    private TextView emptyTextView;
    private ImSendUnitAdapter mAdapter;
    /**
     * Set from the fragment tag in createLayout. Any value other than the four known kinds gives
     * unit type -1 and makes a click send nothing.
     */
    private String itemType;
    View root;
    /**
     * Grows with every loaded page and is never cleared. Row positions in the list view index
     * straight into it, so its order must match the adapter's rows.
     */
    private ArrayList<ImSendUnitDo> sendUnitsArray = new ArrayList<>();
    private int height = 0;
    private String title = "";

    static {
        PaladinResources.record("8f4889f4325b3f751396c22e2700b1f5");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics d = getResources().getDisplayMetrics();
        // The division happens before the multiplication, so the result is rounded down first:
        // 1918 px gives 1918/5 = 383, then 383*3 = 1149, not 1150.
        height = d.heightPixels / 5 * 3;
    }

    @Override
    public int getLayoutHeight() {
        return height;
    }

    @Nullable
    @Override
    public View createLayout(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The fragment must be shown with a non-null tag, because itemType is later compared with
        // equals.
        itemType = getTag();
        if (getArguments() != null) {
            // Without arguments the title stays "".
            title = getArguments().getString("title");
        }

        // With attachToRoot set to true, inflate returns the container itself. root therefore
        // refers to the container now holding the layout, and the findViewById calls below search
        // it.
        root = inflater.inflate(PaladinResources.trace(R.layout.fragment_tuanlistinchat), container, true);

        mTuanlistview = (SimpleListView) root.findViewById(R.id.tuanlist);
        emptyTextView = (TextView) root.findViewById(R.id.empty_tv);
        // Starts the first request with index 0 before the adapter exists. The response handler
        // calls mAdapter.setUnits, so it relies on mAdapter having been set on the next lines by
        // the time a reply is handled.
        getDatas(index);
        mAdapter = new ImSendUnitAdapter(getActivity(), sendUnitsArray);
        mTuanlistview.setAdapter(mAdapter);
        mTuanlistview.setOnLoadListener(new SimpleListView.OnLoadListener() {

            @Override
            public void onLoad(boolean isAll) {
                // Only when the list reports it is not finished does the page counter advance (0,
                // 1, 2, ...). That counter is sent as start as it is, not multiplied by the page
                // size of 15.
                if (!isAll) {
                    index++;
                    getDatas(index);
                }
            }
        });
        mTuanlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken before the analytics block, so the unit is sent even if logging fails.
                ImSendUnitDo isud = sendUnitsArray.get(position);
                // Any exception while collecting the analytics fields (such as a cast of the
                // activity to IView) is printed and swallowed, so the send below still runs.
                try {
                    if (getActivity() != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("account_id", BellKit.getInstance().getAccountId());
                        map.put("shop_id", ((IView) getActivity()).getPresenter().getShopId());
                        map.put("userid", ((IView) getActivity()).getPresenter().getUserId());
                        map.put("messagetype",isud.imSendUnitType);
                        map.put("biz_id", isud.bizId);
                        String pageKey = AppUtil.generatePageInfoKey(getActivity());
                        Statistics.getChannel("cbg").writeModelClick(pageKey, "b_9skowr2k", map, "c_klntexcw");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sendSelcetedItemMessage(isud);
            }
        });
        ImageView left_title_button = (ImageView) root.findViewById(R.id.left_title_button);
        left_title_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendCustomItemListFragment.this.dismiss();
            }
        });
        TextView tv = (TextView) root.findViewById(R.id.chattuantitle);
        tv.setText(title);
        return root;
    }

    /**
     * Branches on itemType. Each branch builds its own message type, gives it a random UUID id,
     * uses bizId both as the body and as the item id, builds a jump URL and a fixed title, then
     * hands the message to the presenter. That last step happens only if the activity is an IView.
     * An unknown itemType falls through and sends nothing.
     */
    public void sendSelcetedItemMessage(ImSendUnitDo isud) {
        if (itemType.equals("tuan")) {
            // salePrice goes into maketPrice and marketPrice into oringinPrice.
            TuanIMMessage message = TuanIMMessage.build().coverImageUrl(isud.imageUrl).tuanName(isud.title)
                    .maketPrice(isud.salePrice).oringinPrice(isud.marketPrice);
            message.messageType(MessageTypeGenerate.SEND_TUAN);
            message.messageId(UUID.randomUUID().toString());
            message.messageBody(isud.bizId);
            message.dealID(isud.bizId);
            // The base already ends in "?" and each parameter starts with "&", so the query reads
            // "...shop_queryuniturl.bin?&shoptype=...&unittype=...&shopid=...&bizid=...". Here
            // unittype is the message type's getType() value, not the number from
            // getUnitTypeByString.
            String request_url = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin?";
            message.jumpUrl(request_url + "&shoptype=" + isud.shopType + "&unittype=" + message.getMessageType().getType() + "&shopid=" + ((IView) getActivity()).getPresenter().getShopId() + "&bizid=" + isud.bizId);
            message.tuanTitle("团购信息");
            if (getActivity() instanceof IView) {
                IView sendableActivity = (IView) getActivity();
                sendableActivity.getPresenter().sendMessage(message);
            }
        } else if (itemType.equals("taocan")) {
            // Same steps as the tuan branch, with the description added and the package fields and
            // title in place of the deal ones.
            TaoCanIMMessage message = TaoCanIMMessage.build().coverImageUrl(isud.imageUrl).taocanName(isud.title)
                    .taocanDes(isud.desc).maketPrice(isud.salePrice).oringinPrice(isud.marketPrice);
            message.messageType(MessageTypeGenerate.SEND_TAOCAN);
            message.messageId(UUID.randomUUID().toString());
            message.messageBody(isud.bizId);
            message.taocanID(isud.bizId);
            String request_url = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin?";
            message.jumpUrl(request_url + "&shoptype=" + isud.shopType + "&unittype=" + message.getMessageType().getType() + "&shopid=" + ((IView) getActivity()).getPresenter().getShopId() + "&bizid=" + isud.bizId);
            message.taocanTitle("套餐信息");
            if (getActivity() instanceof IView) {
                IView sendableActivity = (IView) getActivity();
                sendableActivity.getPresenter().sendMessage(message);
            }
        } else if (itemType.equals("case")) {
            // Case messages carry no prices: only the cover image, description and name.
            CaseIMMessage message = CaseIMMessage.build().coverImageUrl(isud.imageUrl).caseDes(isud.desc)
                    .caseName(isud.title);
            message.messageType(MessageTypeGenerate.SEND_CASE);
            message.messageId(UUID.randomUUID().toString());
            message.messageBody(isud.bizId);
            message.caseID(isud.bizId);
            String request_url = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin?";
            message.jumpUrl(request_url + "&shoptype=" + isud.shopType + "&unittype=" + message.getMessageType().getType() + "&shopid=" + ((IView) getActivity()).getPresenter().getShopId() + "&bizid=" + isud.bizId);
            message.caseTitle("案例信息");
            if (getActivity() instanceof IView) {
                IView sendableActivity = (IView) getActivity();
                sendableActivity.getPresenter().sendMessage(message);
            }
        } else if (itemType.equals("physician")) {
            // Note that the image setter here is coverImgUrl, not coverImageUrl.
            PhysicianMessage message = PhysicianMessage.build().coverImgUrl(isud.imageUrl).physicianDes(isud.desc)
                    .physicianName(isud.title);
            message.messageType(MessageTypeGenerate.SEND_PHYSICIAN);
            message.messageId(UUID.randomUUID().toString());
            message.messageBody(isud.bizId);
            message.physicianID(isud.bizId);
            String request_url = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin?";
            message.jumpUrl(request_url + "&shoptype=" + isud.shopType + "&unittype=" + message.getMessageType().getType() + "&shopid=" + ((IView) getActivity()).getPresenter().getShopId() + "&bizid=" + isud.bizId);
            message.physicianTitle("医师信息");
            if (getActivity() instanceof IView) {
                IView sendableActivity = (IView) getActivity();
                sendableActivity.getPresenter().sendMessage(message);
            }
        }
    }

    /**
     * Page counter shared by createLayout and the load listener. It is only ever incremented,
     * starting from 0.
     */
    private int index = 0;

    /**
     * Sends the request without waiting and returns sendUnitsArray at once, before any reply
     * arrives; callers ignore the return value. The results reach the list only through the
     * callbacks below, which append to that same list.
     */
    private ArrayList<ImSendUnitDo> getDatas(int index) {
        Shop_queryunit_bytypeBin shop_queryunit_bytypeBin = new Shop_queryunit_bytypeBin();
        // Caching is turned off, so every page is fetched from the server again.
        shop_queryunit_bytypeBin.cacheType = CacheType.DISABLED;

        shop_queryunit_bytypeBin.start = index;
        // Each page asks for at most 15 units.
        shop_queryunit_bytypeBin.limit = 15;
        shop_queryunit_bytypeBin.unittype = getUnitTypeByString();
        shop_queryunit_bytypeBin.shopid = ((IView) getActivity()).getPresenter().getShopId();
        shop_queryunit_bytypeBin.userid = ((IView) getActivity()).getPresenter().getUserId();
        ParrotManager.getInstance().getMApiService().

                exec((MApiRequest) shop_queryunit_bytypeBin.getRequest(), new ModelRequestHandler<ImSendGroupDo>() {
                    @Override
                    public void onRequestFinish(MApiRequest<ImSendGroupDo> mApiRequestSpec, ImSendGroupDo result) {
                        handleGroupResult(mApiRequestSpec, result);
                    }

                    @Override
                    public void onRequestFailed(MApiRequest<ImSendGroupDo> mApiRequestSpec, SimpleMsg simpleMsg) {
                        // On failure the empty text is shown only if nothing has been loaded yet.
                        // Either way the list is told loading is finished with true, the same flag
                        // used when a reply has no units.
                        if (sendUnitsArray.size() == 0) {
                            addEmptyView();
                        }
                        mTuanlistview.finishLoad(true);
                    }

                    public void handleGroupResult(MApiRequestSpec<ImSendGroupDo> mApiRequestSpec, ImSendGroupDo paramImSendGroupDo) {
                        // Only a reply that has a non-empty unit array counts as a page with data.
                        if (paramImSendGroupDo != null && paramImSendGroupDo.imSendUnits != null && paramImSendGroupDo.imSendUnits.length > 0) {
                            ImSendUnitDo[] allTuans = paramImSendGroupDo.imSendUnits;
                            for (int i = 0; i < allTuans.length; i++) {
                                ImSendUnitDo tmp = allTuans[i];
                                int typeInt = getUnitTypeByString();
                                // Keeps only units of the requested type. For "case" typeInt is 4,
                                // so a unit whose imSendUnitType is 6 is dropped. A page whose
                                // units are all dropped still ends with finishLoad(false), so
                                // further loads stay allowed.
                                if (tmp.imSendUnitType == typeInt) {
                                    sendUnitsArray.add(tmp);
                                }
                            }
                            // Passes the same accumulated list, so the adapter holds every page
                            // loaded so far.
                            mAdapter.setUnits(sendUnitsArray);
                            mTuanlistview.finishLoad(false);
                        } else {
                            // A null or empty reply ends loading. The empty text appears only if
                            // no unit was ever added.
                            if (sendUnitsArray.size() == 0) {
                                mTuanlistview.finishLoad(true);
                                addEmptyView();
                            } else {
                                mTuanlistview.finishLoad(true);
                            }

                        }
                    }
                });
        return sendUnitsArray;
    }

    /**
     * Only makes the text visible; nothing in this class hides it again.
     */
    private void addEmptyView() {
        emptyTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the tag to the unit type used in the request and in the reply filter: tuan 6, taocan 3,
     * case 4, physician 7. Any other tag gives -1.
     */
    private int getUnitTypeByString() {
        if (itemType.equals("tuan")) {
            return 6;
        } else if (itemType.equals("taocan")) {
            return 3;
        } else if (itemType.equals("case")) {
            return 4;
        } else if (itemType.equals("physician")) {
            return 7;
        }
        return -1;
    }


}
