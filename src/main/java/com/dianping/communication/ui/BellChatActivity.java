/*
 * Hosts a one-to-one chat screen: it reads shop and user fields from the launching Uri, builds
 * three presenters, and wires a MessageList, its MessageAdapter and a ChatInputView together. The
 * presenters report back through the many view-interface callbacks below, which add, update or
 * delete adapter messages, show hints, dialogs and popups, and refresh the suggested-question
 * robot panel. onCreate needs its steps in order, because each step reads fields the one before it
 * fills. Polling is driven by the presenter, reset on later resumes and stopped in onStop. The
 * MApi listener methods handle the item-detail request started by tapping certain message types.
 */
package com.dianping.communication.ui;

import com.dianping.utils.TitansIntentUtils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.communication.plugins.notification.SubscriptionNotificationMessage;
import com.dianping.communication.plugins.subscription.SubscriptionMessage;
import com.dianping.communication.presenter.ChatPresenter2;
import com.dianping.communication.presenter.RobotMessagePresenter;
import com.dianping.communication.receive.SendMessageReceive;
import com.dianping.communication.ui.fragment.ToastDialogFragment;
import com.dianping.communication.utils.DimenUtils;
import com.dianping.communication.utils.ScreenUtils;
import com.dianping.communication.utils.ToastUtils;
import com.dianping.communication.view.IBusinessChatView;
import com.dianping.communication.view.IBusinessPluginView;
import com.dianping.communication.view.IBusinessRobotMessageView;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.dppos.R;
import com.dianping.models.ImMessageTipDo;
import com.dianping.models.QuickReplyDo;
import com.dianping.models.QuickReplyListDo;
import com.dianping.parrot.kit.adapter.MessageAdapter;
import com.dianping.parrot.kit.album.collection.SelectedItemCollection;
import com.dianping.parrot.kit.album.entity.RobotMessageModel;
import com.dianping.parrot.kit.album.fragment.MediaSelectionFragment;
import com.dianping.parrot.kit.commons.BellKeyboard;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.MessageWrapper;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImageMessage;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.ChatPresenter;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.mvp.PollingService;
import com.dianping.parrot.kit.utils.MoonUtils;
import com.dianping.parrot.kit.widget.ChatInputView;
import com.dianping.parrot.kit.widget.MessageList;
import com.dianping.parrot.kit.widget.SuperSwipeRefreshLayout;
import com.dianping.parrot.kit.widget.fragment.AddQuickFragment;
import com.dianping.parrot.kit.widget.fragment.BaseDialogFragment;
import com.dianping.parrot.kit.widget.fragment.PreviewImageFragment;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.common.Sender;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.Paladin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for the chat, plugin and robot presenters, as the MApi request listener for
 * item-detail lookups, as the album selection provider, and as the host that the keyboard and
 * extension dialogs call back into.
 */
public class BellChatActivity extends FragmentActivity implements IBusinessChatView, IBusinessPluginView,
        IBusinessRobotMessageView,
        RequestListener2<MApiRequestSpec, MApiResponse>, MediaSelectionFragment.SelectionProvider, BellKeyboard.ILayoutUp, IView, AddQuickFragment.QuickAddListener, BaseDialogFragment.IExtensionDialogFragment {
    /**
     * Handles the shop-side calls: chat hint, transfer button, agreement and status change. Its
     * ids are set in createPresenter.
     */
    private ChatPresenter2 businessChatPresenter;
    /**
     * Main message presenter. It pulls, sends and resends messages, and its lifecycle methods are
     * forwarded from onStart, onStop, onPause and onDestroy.
     */
    ChatPresenter presenter;
    MessageList messageList;
    ChatInputView inputView;
    RelativeLayout rlContent;
    /**
     * Remembers that the soft keyboard was already seen as open, so ViewTreeTool scrolls the list
     * only once each time the keyboard opens.
     */
    boolean keyBoardShown = false;
    //商品详情需要弹出proDialog，商品详情错误需要弹出弹窗
    ProgressDialog waitDlg;

    /**
     * Entries of the long-press menu; onCreate fills it with the single copy entry, so a menu
     * click index can only refer to that entry.
     */
    List<String> popupListItems = new ArrayList<>();
    PopupList popupList;

    /**
     * Registered for the publish action in onCreate and unregistered in onDestroy, so the two
     * calls stay paired across the activity's lifetime.
     */
    private SendMessageReceive receive = new SendMessageReceive();
    /**
     * Makes onResume skip the polling reset on the first resume, since createPresenter already
     * starts a pull during onCreate.
     */
    private boolean isFirst = true;
    RelativeLayout hintLayout;
    TextView hintText;
    TextView tvHint;
    /**
     * Ensures loadAgreement is requested at most once per activity instance, however often
     * hasAccess(false) is reported.
     */
    private boolean hasSendData = false;

    /**
     * Throttle flag for the robot-suggestion reload triggered by pushed messages; cleared for
     * three seconds by the timer in addPushMessage.
     */
    private boolean canSendRobotRequest = true;
    MessageAdapter adapter;
    ImageView newMessageTip;
    /**
     * Loads the suggested-question list shown above the input; its results arrive in
     * freshRobotMessage.
     */
    private RobotMessagePresenter businessRobotListPresenter;

    /**
     * Album selection state, restored from savedInstanceState in initView and saved in
     * onSaveInstanceState so picked media survive recreation.
     */
    SelectedItemCollection selectedItemCollection;

    /**
     * The next three views belong to the pull-to-refresh header built in createHeaderView; the
     * refresh listener and onComplete update them.
     */
    ImageView imageView;
    ProgressBar progressBar;
    TextView textView;
    /**
     * The fields from here to chattype are read from the launching Uri's query parameters. Each
     * stays null when the Uri or that parameter is absent.
     */
    String pubId;
    String shopId;
    String userId;
    String userName;
    String userLogo;
    String shopLogo;
    String shopName;
    /**
     * Raw chatType parameter. "0", or a missing value, shows the input; any other present value
     * hides it in initView. createPresenter parses it as an int for the presenter.
     */
    String chattype;
    /**
     * Timer that re-enables robot reloads; onDestroy cancels it.
     */
    Timer mTimer;

    static {
        Paladin.record("3966e605da4e1d2670b9d60c5ae00aa9");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the later init steps.
        setContentView(Paladin.trace(R.layout.activity_chat_main));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dianping.mta.parrot.publish.key");
        registerReceiver(receive, filter);
        // Only menu item; onPopupListClick treats every click as copy.
        popupListItems.add("复制");
        // Must run first: initActionBar shows userName and shopName, and createPresenter passes
        // the ids on to the presenters.
        parseParameters();
        initActionBar();
        // Runs before initView because initView hands presenter to the input view and calls
        // businessRobotListPresenter from its listeners.
        createPresenter();
        initView(savedInstanceState);
        // Last, because the callbacks use adapter and newMessageTip, which initView creates.
        initCallBack();
    }

    private void initActionBar() {
        TextView tv = (TextView) findViewById(R.id.title_bar_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(userName);

        TextView tvSubTitle = (TextView) findViewById(R.id.title_bar_subtitle);
        tvSubTitle.setTextColor(Color.parseColor("#999999"));
        // With no shopName the subtitle reads the prefix followed by "null", since string
        // concatenation turns a null into that text.
        tvSubTitle.setText("来自:" + shopName);

        findViewById(R.id.left_title_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * The persistable-bundle overload is left empty; state is saved through the single-argument
     * onSaveInstanceState further down.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    private void initView(Bundle savedInstanceState) {
        popupList = new PopupList(this);
        newMessageTip = (ImageView) findViewById(R.id.newMessageTip);

        tvHint = (TextView) findViewById(R.id.tvHint);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);

        selectedItemCollection = new SelectedItemCollection(this);
        // Restores any selection saved before recreation; savedInstanceState may be null on a
        // fresh start.
        selectedItemCollection.onCreate(savedInstanceState);

        messageList = (MessageList) findViewById(R.id.message);
        inputView = (ChatInputView) findViewById(R.id.chat);
        hintText=(TextView)findViewById(R.id.hintText);
        hintLayout=(RelativeLayout) findViewById(R.id.hintLayout);
        findViewById(R.id.closeHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if(hintLayout!=null){
                hintLayout.setVisibility(View.GONE);
            }
            }
        });
        // 默认禁用输入框
        inputView.setEnabled(false);
        inputView.initEmotionKeyboard(this, rlContent);
        inputView.setPresenter(presenter);
        // Each text change asks the robot presenter for suggestions matching the current text.
        // When fewer than two characters are typed, the robot panel is also hidden.
        inputView.setInputTextChange(new ChatInputView.InputTextChange() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Editable oldQuery = inputView.getEditView().getText();
                // The text is read from the edit view instead of charSequence, so both branches
                // send its whole current contents as the query.
                if(oldQuery.length()>=2)
                    businessRobotListPresenter.loadRobotMessages(userId, shopId, oldQuery.toString(), true);
                else {
                    businessRobotListPresenter.loadRobotMessages(userId, shopId,oldQuery.toString(), true);
                    inputView.hideRobotView();
                }
            }
        });

        // 加载猜你想问
        if (inputView.isCanShowRobotView()) {
            businessRobotListPresenter.loadRobotMessages(userId, shopId, "", false);
        }

        inputView.setRobotChange(new ChatInputView.IRobotChange() {
            @Override
            public void onRobotChange() {
                // Position 0 is the position the new-message tip also scrolls to, so switching
                // suggestions keeps the latest part of the list in view.
                messageList.scrollToEndByPosition(0);
            }
        });

        adapter = new MessageAdapter<>(
                BellKit.getInstance().getImageLoader(), this, messageList.getStyle(), messageList.getRecyclerView());
        // Stable ids let RecyclerView keep item identity across the adapter's updates by message.
        adapter.setHasStableIds(true);

        // 初始化头部下拉刷新
        messageList.setHeaderView(createHeaderView());
        // All four animator durations are zero and change animations are off, so updated messages
        // redraw in place without flicker or delayed moves.
        messageList.getRecyclerView().getItemAnimator().setAddDuration(0);
        messageList.getRecyclerView().getItemAnimator().setChangeDuration(0);
        messageList.getRecyclerView().getItemAnimator().setMoveDuration(0);
        messageList.getRecyclerView().getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) messageList.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        messageList.setTargetScrollWithLayout(true);
        messageList.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks the presenter for older messages with PullType.PULL; onComplete
                // later stops the spinner.
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                presenter.pullMessage(0, false, false, ReceiveCallBackWithStatus.PullType.PULL);
            }

            @Override
            public void onPullEnable(boolean enable) {
                // Header text and arrow follow the release threshold: past it the arrow turns 180
                // degrees and the text invites release, below it the arrow resets to 0.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }

            @Override
            public void onPullDistance(int distance) {

            }
        });
        messageList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // When scrolling stops with item 0 fully visible, the user has reached the
                // position the tip points to, so the new-message tip is hidden. This assumes a
                // LinearLayoutManager.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                    if (newMessageTip.getVisibility() == View.VISIBLE) {
                        newMessageTip.setVisibility(View.GONE);
                    }
                }
            }
        });
        messageList.setAdapter(adapter);

        // A null chattype leaves the input view's visibility unchanged; "0" shows it and any other
        // value hides it.
        if (chattype != null) {
            if (!chattype.equals("0")) {
                inputView.setVisibility(View.GONE);
            } else {
                inputView.setVisibility(View.VISIBLE);
            }
        }
        // 商品详情需要弹出proDialog
        waitDlg = new ProgressDialog(BellChatActivity.this);
        waitDlg.setIndeterminate(false);
        waitDlg.setCancelable(false);
    }

    /**
     * Builds the pull-to-refresh header in its idle state: a down arrow with text, and the
     * progress bar hidden until onRefresh.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(
                Paladin.trace(R.layout.header_view), null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
        textView = (TextView) headerView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(Paladin.trace(R.drawable.parrot_down_arrow));
        progressBar.setVisibility(View.GONE);
        return headerView;
    }

    /**
     * Shows a tip above the input and disables the input. This is done only when the hint view,
     * the input and its edit layout all exist.
     */
    public void setHintShow(String tip) {
        if (tvHint != null && inputView != null&&inputView.getEditLayout()!=null) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(tip);
            inputView.setDisable();

        }
    }

    private void createPresenter() {
        businessChatPresenter = new ChatPresenter2(this);
        businessRobotListPresenter = new RobotMessagePresenter(this);
        presenter = new ChatPresenter(this);
        // Stays 0 when chattype is null or not numeric: parseInt throws and the exception is only
        // logged.
        int type = 0;
        try {
            type = Integer.parseInt(chattype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The chat presenter needs its ids before loadShopChatHint and loadTransferButton run at
        // the end of this method.
        businessChatPresenter.setIds(userId, shopId);
        presenter.onCreate(shopId, userId, shopName, shopLogo, userName, userLogo, type);
        // After each poll that finds messages, the default robot suggestions are reloaded with an
        // empty query.
        presenter.setPollMessage(new ChatPresenter.IPollMessage() {
            @Override
            public void hasPollMessage() {
                businessRobotListPresenter.loadRobotMessages(userId, shopId, "", false);
            }
        });
        // Chat functions, business card and quick replies are fetched only for type 0.
        if (type == 0) {
            presenter.doGetOnlineChatFunctions();
            presenter.getBusinessCard(null);
            // 获取快捷回复语列表
            presenter.queryQuickReply(true);
        }
        presenter.updateChatStatus();
        // Initial pull at creation; the refresh header's pull later uses the same call with both
        // flags false.
        presenter.pullMessage(0, true, true, ReceiveCallBackWithStatus.PullType.PULL);
        businessChatPresenter.loadShopChatHint();
        businessChatPresenter.loadTransferButton();
    }

    @Override
    protected void onResume() {
        if (!isFirst) {
            // The first resume is skipped because the initial pull already ran in onCreate. Later
            // resumes restart polling with interval 5, after onStop stopped it.
            resetPollingTime(5);
        }
        isFirst = false;
        super.onResume();
    }

    /**
     * 初始化事件回调
     */
    private void initCallBack() {
        final View decorView = getWindow().getDecorView();
        // One listener on the decor view sees every layout pass, including keyboard opening and
        // closing; ViewTreeTool handles both the popup and the scroll.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeTool().listener);
        messageList.getTarget().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll. On finger-up the keyboard and
                // emotion/function layout close, so tapping the list dismisses the input panels.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (inputView.getKeyBoard().isSoftInputShown()) {
                        inputView.getKeyBoard().hideSoftInput();
                    }
                    inputView.getKeyBoard().hideEFLayout();
                }
                return false;
            }
        });
        newMessageTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageList.getRecyclerView().getLayoutManager() != null) {
                    v.setVisibility(View.GONE);
                    // Jumps to item 0, the same position whose full visibility hides the tip in
                    // the scroll listener.
                    messageList.getRecyclerView().getLayoutManager().scrollToPosition(0);
                }
            }

        });
        adapter.setOnMsgResendListener(new MessageAdapter.OnMsgResendListener() {
            @Override
            public void onMessageResend(Sender sender, BaseMessage msg) {
                // Resend taps depend on send status: sensitive or illegal messages get a fixed
                // notice, failed ones get a resend confirmation, and black-blocked ones show their
                // own tip. Any other status does nothing.
                if (msg.getSendStatus() == BaseMessage.SendStatus.SEND_SENSITIVE || msg.getSendStatus() == BaseMessage.SendStatus.SEND_ILLEGAL) {
                    showAlertDialog("该消息包含敏感词,无法再次发送");
                } else if (msg.getSendStatus() == BaseMessage.SendStatus.SEND_FAILED) {
                    showDialog(msg);
                } else if (msg.getSendStatus() == BaseMessage.SendStatus.SEND_BLACKBLOCK) {
                    showAlertDialog(msg.getMessageTip());
                }
            }
        });
        // Image-message taps ("2") open a preview of every image in the adapter, positioned at the
        // tapped one.
        adapter.registerMsgTypeItemClickListener(new MessageAdapter.OnMsgTypeItemClickListener() {
            @Override
            public void onMsgTypeItemClickListener(BaseMessage msg) {
                List<MessageWrapper> messageWrapperList = adapter.getmItems();
                // Keyed by message id so repeated ids collapse to one entry. Insertion order
                // follows adapter order, and that order later maps the tapped id to an index.
                Map<String, String> messageIdUrl = new LinkedHashMap<>();
                for(int i = 0;i < messageWrapperList.size();i++){
                    BaseMessage message = messageWrapperList.get(i).message;
                    if(message instanceof ImageMessage){
                        ImageMessage imageMessage = (ImageMessage) message;
                        // Prefers the local path, then the large remote URL, then the small one,
                        // with the remote URLs trimmed by getRemoteImageUrlWithoutPIXEL.
                        String url = !TextUtils.isEmpty(imageMessage.getLocalPath()) ? imageMessage.getLocalPath() : (!TextUtils.isEmpty(imageMessage.getRemoteLargeURL()) ? getRemoteImageUrlWithoutPIXEL(imageMessage.getRemoteLargeURL()) : getRemoteImageUrlWithoutPIXEL(imageMessage.getRemoteSmallURL()));
                        messageIdUrl.put(imageMessage.getMessageId(),url);

                    }
                }

                List<String> imageList = new ArrayList<>();
                for(Map.Entry<String,String> data : messageIdUrl.entrySet()){
                    imageList.add(data.getValue());
                }
                // The preview lists images in reverse adapter order, so the key index found below
                // must be mirrored to match.
                Collections.reverse(imageList);

                int currentImageIndex = 0;
                if(msg instanceof ImageMessage){
                    ImageMessage imageMessage = (ImageMessage) msg;
                    Set<String> keys = messageIdUrl.keySet();
                    String[] keyArrays = keys.toArray(new String[keys.size()]);
                    for(int i = 0;i < keyArrays.length;i++){
                        if(imageMessage.getMessageId().equals(keyArrays[i])){
                            currentImageIndex = i;
                            break;
                        }
                    }
                }
                // Mirrors the key index into the reversed list. Example with keys A, B, C: the
                // list is C, B, A, so tapping B (index 1) gives 3-1-1 = 1, which is B, and tapping
                // C (index 2) gives 0. A tapped id that isn't found keeps 0 and maps to the last
                // entry.
                currentImageIndex = imageList.size()-1-currentImageIndex;
                // With no images at all, the mirrored value is -1, and it is clamped to 0 here.
                if(currentImageIndex >= imageList.size() || currentImageIndex < 0){
                    currentImageIndex = 0;
                }

                PreviewImageFragment fragment = new PreviewImageFragment();
                Bundle bundle = new Bundle();
                // The cast works because imageList was created as an ArrayList above.
                bundle.putStringArrayList("image_list",(ArrayList<String>)imageList);
                bundle.putInt("current_image_index",currentImageIndex);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager().beginTransaction(),"image_preview");
            }
        }, "2");
        // Types "3", "4", "6" and "7" all go through the item-detail request in toItemDetailInfo.
        adapter.registerMsgTypeItemClickListener(new MessageAdapter.OnMsgTypeItemClickListener() {
            @Override
            public void onMsgTypeItemClickListener(BaseMessage msg) {
                toItemDetailInfo(msg);
            }
        }, "3", "4", "6", "7");
        // Subscription messages ("17"): state 0 opens IMPicassoActivity with a script path and the
        // message id wrapped in JSON, and state 1 opens the message's jump URL. Other states and
        // non-subscription messages are ignored.
        adapter.registerMsgTypeItemClickListener(new MessageAdapter.OnMsgTypeItemClickListener() {
            @Override
            public void onMsgTypeItemClickListener(BaseMessage msg) {
                if(msg instanceof SubscriptionMessage){
                    SubscriptionMessage subscriptionMessage = (SubscriptionMessage) msg;
                    int state = subscriptionMessage.getState();
                    // State 1 is the state that updateMessageForSubscriptionNotificationMessage
                    // sets, together with the jump URL used in the branch below.
                    if(state == 0){
                        Bundle bundle = new Bundle();
                        bundle.putString("url","MTAParrotPicassoJS/src/extension/OrderToConfirmDetail-bundle.js");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("messageid",msg.getMessageId());
                            bundle.putString("messageid",jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(BellChatActivity.this,IMPicassoActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if(state == 1){
                        TitansIntentUtils.startActivity(BellChatActivity.this,msg.getJumpUrl());
                    }
                }
            }
        }, "17");
        // Only received text messages get the copy menu. It is anchored at the view's horizontal
        // centre, 6dp below the view's top edge on screen.
        adapter.setMsgLongClickListener(new MessageAdapter.OnMsgLongClickListener() {
            @Override
            public void onMessageLongClick(BaseMessage msg, View view) {
                if (MessageTypeGenerate.RECEIVE_TEXT.getType().equals(msg.getMessageType().getType())) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int x = location[0] + view.getWidth() / 2;
                    int y = location[1] + DimenUtils.dp2px(BellChatActivity.this, 6.0F);
                    popupList.show(view, 0, x, y, popupListItems, new PopupList.PopupListCallback() {
                        @Override
                        public void onPopupListClick(View anchorView, int index, int item) {
                            // Copies the pressed view's text when it is a TextView and non-empty;
                            // index is ignored because the menu holds a single entry.
                            if (view instanceof TextView) {
                                String text = ((TextView) view).getText().toString();
                                if (!TextUtils.isEmpty(text)) {
                                    putTextIntoClip(BellChatActivity.this, text);
                                }
                            }
                        }

                        @Override
                        public boolean shouldShowPopupList(View downView, View upView, int index) {
                            return true;
                        }
                    });
                }
            }
        });
    }

    /**
     * 解析参数
     */
    private void parseParameters() {
        // Without a data Uri every id field stays null, and later code passes those nulls on to
        // the presenters.
        Uri uri = getIntent().getData();
        if (uri != null) {
            shopId = uri.getQueryParameter("shopId");
            userId = uri.getQueryParameter("userId");
            shopName = uri.getQueryParameter("shopName");
            shopLogo = uri.getQueryParameter("shopLogo");
            userName = uri.getQueryParameter("userName");
            userLogo = uri.getQueryParameter("userLogo");
            pubId = uri.getQueryParameter("pubId");
            chattype = uri.getQueryParameter("chatType");
        }
    }

    /**
     * Cuts the URL at its last semicolon, for example "a.jpg;w=100" becomes "a.jpg" and "x;y;z"
     * becomes "x;y". Null or empty input gives "".
     */
    private String getRemoteImageUrlWithoutPIXEL(String file) {
        String image = "";
        if (!TextUtils.isEmpty(file)) {
            if (file.contains(";")) {
                image = file.substring(0, file.lastIndexOf(";"));
            } else {
                image = file;
            }
        }
        return image;
    }

    @Override
    public void layoutUp() {
        // Called when the keyboard layout moves up; scrolls to position 0 so the latest messages
        // stay visible.
        messageList.scrollToEndByPosition(0);
    }

    @Override
    public void dismissPop() {
        // Records in the "Parrot" preferences, per account, that the popup was dismissed, using a
        // separate key for pop types 17 and 36. Other types are dismissed without being recorded.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            String accountId = BellKit.getInstance().getAccountDeviceIdentify();
            SharedPreferences sp = getSharedPreferences("Parrot", Context.MODE_PRIVATE);
            if (showPopType == 17) {
                sp.edit().putBoolean("isShowPop_" + accountId, false).apply();
            } else if (showPopType == 36) {
                sp.edit().putBoolean("isShowPop_36_" + accountId, false).apply();
            }
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard first gets a chance to close its own panels; only if it doesn't consume the
        // press does the activity go back.
        if (inputView.getKeyBoard().interceptBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public IChatPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void addMessage(BaseMessage msg) {
        adapter.addToStart(msg, true);
    }

    @Override
    public void addMessages(List<BaseMessage> msgs, boolean isEnd) {
        // isEnd appends at the end and shows the new-message tip when the list isn't at position
        // 0. Otherwise the messages go to the start without scrolling.
        if (isEnd) {
            if (!isLastPosition()) {
                if (newMessageTip != null && newMessageTip.getVisibility() == View.GONE) {
                    newMessageTip.setVisibility(View.VISIBLE);
                }
            }
            // isLastPosition is evaluated again after the tip check; at that point it decides
            // whether addToEnd scrolls.
            adapter.addToEnd(msgs, isLastPosition());
        } else {
            adapter.addToStart(msgs, false);
        }
    }

    @Override
    public void addPushMessage(List<BaseMessage> msgs, boolean isScrollToBottom) {
        // When the presenter won't scroll to the pushed messages, the tip tells the user that new
        // ones arrived.
        if (!isScrollToBottom) {
            if (newMessageTip.getVisibility() == View.GONE) newMessageTip.setVisibility(View.VISIBLE);
        }
        adapter.addToEnd(msgs, isScrollToBottom);
        // Pushed messages reload the robot suggestions at most once every three seconds, and only
        // while the input allows the robot view.
        if (canSendRobotRequest && inputView.isCanShowRobotView()){
            businessRobotListPresenter.loadRobotMessages(userId, shopId, "", false);
            canSendRobotRequest = false;

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread and only resets the flag; no views are
                    // touched here.
                    canSendRobotRequest = true;
                }
            }, 3 * 1000);
        }

    }

    @Override
    public boolean isLastPosition() {
        if (adapter.getItemCount() > 0) {
            int position = ((LinearLayoutManager) ((RecyclerView) messageList.getTarget()).getLayoutManager()).findFirstVisibleItemPosition();
            Log.e("BellChatActivity", "Position = " + position);
            return position == 0;
        } else {
            return true;
        }
    }

    @Override
    public void updateMessageForSubscriptionNotificationMessage(BaseMessage message) {
        if (message instanceof SubscriptionNotificationMessage) {
            SubscriptionNotificationMessage notificationMessage = (SubscriptionNotificationMessage) message;
            String subMessageId = notificationMessage.getUpdateMessageId();
            if (!TextUtils.isEmpty(subMessageId)) {
                BaseMessage subscriptionMessage = adapter.getMessageById(subMessageId);
                if (subscriptionMessage instanceof SubscriptionMessage) {
                    ((SubscriptionMessage) subscriptionMessage).state(1).jumpUrl(message.getJumpUrl());
                    adapter.updateMessage(subMessageId, subscriptionMessage);
                }
            }
        }
    }

    @Override
    public void updateMessageCommon(BaseMessage message) {
        adapter.updateMessageCommon(message.getMessageId(), message);
    }

    @Override
    public void updateMessageFromPush(BaseMessage msg) {
        adapter.updateMessage(msg.getMessageId(), msg);
    }

    @Override
    public void resetPollingTime(int time) {
        // Passes the presenter through a WeakReference so that polling doesn't hold the presenter
        // strongly.
        PollingService.setPullMessagePollingTime(BellChatActivity.this, new WeakReference<IChatPresenter>(presenter), time);
    }

    @Override
    public void onComplete() {
        messageList.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 消息重发
     */
    @Override
    public void reSendMessage(BaseMessage msg) {
        adapter.reSendMessage(msg);
    }

    @Override
    public SelectedItemCollection provideSelectedItemCollection() {
        return selectedItemCollection;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the album selection next to the framework state so initView can restore it.
        selectedItemCollection.onSaveInstanceState(outState);
    }

    /**
     * Compares the decor height with the visible frame's bottom minus the navigation-bar height.
     * For example, 2000 - 1200 - 0 = 800 is not zero, so the keyboard counts as showing.
     */
    private boolean isSoftShowing() {
        //获取当屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        //DecorView即为activity的顶级view
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //考虑到虚拟导航栏的情况（虚拟导航栏情况下：screenHeight = rect.bottom + 虚拟导航栏高度）
        return screenHeight - rect.bottom - getSoftButtonsBarHeight() != 0;
    }

    @TargetApi(17)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    private void showDialog(final BaseMessage msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否重新发送消息");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A confirmed resend goes through the presenter, which later calls reSendMessage
                // on this view to update the adapter.
                presenter.reSendMessage(msg);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        presenter.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // 停止轮询
        presenter.onStop();
        // Polling is stopped whenever the activity leaves the foreground; onResume restarts it on
        // every resume after the first.
        PollingService.stopPullMessagePolling(BellChatActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receive);
        presenter.onDestroy();
        // The popup is dismissed and cleared so that no window is left attached to the destroyed
        // activity.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        if(mTimer != null){
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String getFirstMessageId() {
        if (adapter != null && adapter.getMessageList() != null && adapter.getMessageList().size() > 0) {
            // Scans from the tail of the adapter's list and returns the first id that parses as an
            // int, normalised by the parse, so "007" becomes "7". With no numeric id, or an empty
            // adapter, it returns "0".
            for (int i = adapter.getMessageList().size() - 1; i >= 0; i--) {
                BaseMessage baseMessage = (BaseMessage) adapter.getMessageList().get(i);
                try {
                    return "" + Integer.parseInt(baseMessage.getMessageId());
                } catch (Exception e) {
                }
            }
        }
        return "0";
    }

    @Override
    public String getLastMessageId() {
        if (adapter != null && adapter.getMessageList() != null && adapter.getMessageList().size() > 0) {
            // Same as getFirstMessageId, but scans from the head of the list.
            for (int i = 0; i < adapter.getMessageList().size(); i++) {
                BaseMessage baseMessage = (BaseMessage) adapter.getMessageList().get(i);
                try {
                    return "" + Integer.parseInt(baseMessage.getMessageId());
                } catch (Exception e) {
                }
            }
        }
        return "0";
    }

    @Override
    public boolean checkSubscriptionNotificationMessage(BaseMessage message) {
        // Reports whether the message this notification points to is already in the adapter.
        // Messages that aren't notifications, or have an empty target id, give false.
        if (message instanceof SubscriptionNotificationMessage) {
            SubscriptionNotificationMessage notificationMessage = (SubscriptionNotificationMessage) message;
            String subMessageId = notificationMessage.getUpdateMessageId();
            if (!TextUtils.isEmpty(subMessageId)) {
                return hasMessageId(subMessageId);
            }
        }
        return false;
    }

    @Override
    public boolean hasMessageById(BaseMessage msg) {
        return hasMessageId(msg.getMessageId());
    }

    @Override
    public void releasePlusBtn() {
        if (inputView != null) {
            inputView.releaseBtn();
        }
    }


    @Override
    public void deleteMessage(BaseMessage message) {
        if (adapter != null && message != null) {
            adapter.delete(message);
        }
    }

    @Override
    public boolean hasMessageId(String messageId) {
        // An empty id or a missing adapter is treated as absent instead of being passed to the
        // adapter.
        if (adapter != null && !TextUtils.isEmpty(messageId)) {
            return adapter.hasMessageId(messageId);
        }
        return false;
    }

    @Override
    public void fillQuickLayout(QuickReplyListDo quickReplyListDoArray) {
        // Null entries are dropped. A null or empty list leaves the input's existing quick replies
        // untouched.
        if (quickReplyListDoArray != null && quickReplyListDoArray.quickReplyDoList != null && quickReplyListDoArray.quickReplyDoList.length > 0) {
            List<QuickReplyDo> quickReplyDos = new ArrayList<>();
            for (QuickReplyDo child : quickReplyListDoArray.quickReplyDoList) {
                if (child != null) {
                    quickReplyDos.add(child);
                }
            }
            inputView.setQuickDatas(quickReplyDos);
        }
    }

    @Override
    public WeakReference<Context> getWeakReferenceContext() {
        // Each call returns a new weak reference, so callers don't keep the activity alive.
        return new WeakReference<>((Context) this);
    }

    @Override
    public void showPopView(int popType) {
        // Stored before posting because createPopWindow, the offsets and dismissPop all read it.
        showPopType = popType;
        // Posting waits until the input has been laid out, so its edit layout can serve as an
        // anchor. The finishing check avoids showing a window for an activity that is going away.
        inputView.post(new Runnable() {
            @Override
            public void run() {
                createPopWindow();
                if (!BellChatActivity.this.isFinishing()) {
                    // Right-aligns the popup to the screen width and lifts it above the edit
                    // layout by 130dp for type 17, or 160dp otherwise.
                    mPopupWindow.showAsDropDown(inputView.getEditLayout(), ScreenUtils.getScreenWidth(BellChatActivity.this) - mPopupWindow.getWidth(), -DimenUtils.dp2px(BellChatActivity.this, showPopType == 17 ? 130 : 160));
                }
            }
        });
    }

    @Override
    public void sendIllegality(BaseMessage msg, ImMessageTipDo tip) {
        if (tip != null && !TextUtils.isEmpty(tip.tipTitle)) {
            final BaseMessage baseMessage = BaseMessage.build();
            // The tip gets the original id plus "_2" and order 2, and is attached to the message
            // and also added to the list on the next message-list frame.
            baseMessage.messageId(msg.getMessageId() + "_2").messageType(MessageTypeGenerate.RECEIVE_TEXTTIP).messageBody(tip.tipTitle).order(2);
            msg.addTip(baseMessage);
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    addMessage(baseMessage);
                }
            });
        }
    }

    @Override
    public void updateReadStatusByIds(String[] messageIds) {
        adapter.updateMessageReadStatusByIds(messageIds);
    }

    @Override
    public void showTimeout(String tip, boolean isShowDialog) {
        // The dialog is optional, but the hint and input lockout always follow, and both input
        // panels are closed.
        if (isShowDialog) {
            showAlertDialog(tip);
        }
        setHintShow(tip);
        inputView.getKeyBoard().hideEFLayout();
        inputView.getKeyBoard().hideSoftInput();
    }

    @Override
    public void hasAccess(boolean hasAccess) {
        // Only a denied access triggers the agreement load, and only once.
        if (!hasAccess&&!hasSendData) {
            businessChatPresenter.loadAgreement();
            hasSendData = true;
        }
    }

    @Override
    public void hidePlus() {
        if (inputView != null) {
            inputView.showPlus(false);
        }
    }

    @Override
    public void showBlackDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BellChatActivity.this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void showDoubleDialog(String msg, int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BellChatActivity.this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm asks the chat presenter to switch to status 1; success then comes back
                // through showChangeStatusSuccess. Cancel only closes the dialog.
                businessChatPresenter.changeStatus(1);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void showChangeStatusSuccess() {
        ToastDialogFragment dialogFragment = new ToastDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", "切换成功");
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "ToastDialogFragment");
    }

    private PopupWindow mPopupWindow;
    private View mPopView;

    /**
     * Inflates only once: the layout is chosen from showPopType at first creation, and later calls
     * reuse the same window. Tapping the content dismisses it through dismissPop.
     */
    private void createPopWindow() {
        if (mPopupWindow == null) {
            mPopView = getLayoutInflater().inflate(Paladin.trace(showPopType == 17 ? R.layout.parrot_common_function_pop : R.layout.parrot_common_function_pop_black), null);
            mPopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPop();
                }
            });
            mPopupWindow = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Outside touches don't dismiss the popup; it closes only by tapping its content, or
            // in onDestroy.
            mPopupWindow.setOutsideTouchable(false);
        }
    }

    /**
     * 复制内容到剪切板
     */
    public void putTextIntoClip(Context context, String copyStr) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
        ClipData mClipData = ClipData.newPlainText("text", copyStr);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * 商品详情网络请求
     */
    private void toItemDetailInfo(BaseMessage msg) {
        // The wait dialog stays up until one of the request listener methods dismisses it.
        if (waitDlg != null) {
            waitDlg.show();
        }
        MApiRequestSpec requestSpec = SecureMApiRequest.get2(msg.getJumpUrl(), CacheType.DISABLED);
        // Aborting a matching earlier request before exec keeps repeated taps from stacking
        // duplicate detail lookups for this listener.
        com.dianping.parrot.parrotlib.ParrotManager.getInstance().getMApiService().abort(requestSpec, this, true);
        com.dianping.parrot.parrotlib.ParrotManager.getInstance().getMApiService().exec(requestSpec, this);
    }

    /**
     * Height taken from rlContent while an extension dialog is open; it is added back on close.
     */
    int offsetH = 0;
    /**
     * Set while an extension dialog is open, so a second open report doesn't shrink rlContent
     * twice.
     */
    boolean isJump = false;

    @Override
    public void doClickAdd(String content) {
        presenter.insertQuickReplay(content);
    }

    @Override
    public void doClickEdit(String content) {

    }

    @Override
    public void extensionDialogFragmentOpen(int dialogHeight) {
        if (null != inputView && !isJump) {
            // Shrinks the content by how much taller the dialog is than the input. For example, a
            // 600px dialog and a 150px input give an offset of 450, so a 1200px content area
            // becomes 750px.
            offsetH = dialogHeight - inputView.getHeight();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlContent.getLayoutParams();
            layoutParams.height = rlContent.getHeight() - offsetH;
            // Weight 0 makes the fixed height take effect in the LinearLayout instead of the
            // weighted fill.
            layoutParams.weight = 0;
            adapter.getLayoutManager().scrollToPosition(0);
            isJump = true;
        }
    }

    @Override
    public void extensionDialogFragmentClose(int dialogHeight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlContent.getLayoutParams();
        // Adds the saved offset back and restores weight 1, so the weighted layout controls the
        // height again. Scrolling to 0 keeps the latest messages in view.
        layoutParams.height = rlContent.getHeight() + offsetH;
        layoutParams.weight = 1;
        adapter.getLayoutManager().scrollToPosition(0);
        isJump = false;
    }

    @Override
    public void showAgreementDialog(String url, int type) {
        WebViewDialog fragment = new WebViewDialog();
        Bundle bn = new Bundle();
        // The agreement page URL and its type code go to the WebViewDialog as arguments.
        bn.putString("url", url);
        bn.putInt("agreementCode", type);
        fragment.setArguments(bn);
        fragment.show(getSupportFragmentManager().beginTransaction(), "webview");
    }

    @Override
    public void showShopChatHint(String title, final String jumpUrl,final String bizId) {
        if (!TextUtils.isEmpty(title)) {
            // The hint's exposure is reported through writeModelView before the hint is shown; a
            // tap later reports a click through pv.
            pv(bizId,"b_cbg_79w4v3v3_mv",false);
            // A four-character suffix is appended, and the span below covers exactly those four
            // characters. For "abc" the text becomes 7 characters long and the span runs from 3 to
            // 7.
            title= title+"马上去>";
            SpannableStringBuilder spanString = new SpannableStringBuilder(title);
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#1890FF"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    pv(bizId,"b_cbg_79w4v3v3_mc",true);
                    TitansIntentUtils.startActivity(BellChatActivity.this, jumpUrl);
                   // Following the link also hides the hint bar, like the close button does.
                   hintLayout.setVisibility(View.GONE);

                }
            }, title.length()-4, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hintLayout.setVisibility(View.VISIBLE);
            hintText.setText(spanString);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // An empty title hides the bar, so an earlier hint doesn't stay visible.
            hintLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void showTransfer(final String jumpUrl) {
        findViewById(R.id.rightBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transfer button opens the URL and closes this chat.
                TitansIntentUtils.startActivity(BellChatActivity.this, jumpUrl);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Chat status is updated on each pause as well as at creation.
        presenter.updateChatStatus();
    }

    @Override
    public void showBlackToast(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public void addBlackListName() {
        if (presenter != null) {
            // Both blacklist changes reload the chat functions; removal also shows a toast dialog
            // without arguments.
            presenter.doGetOnlineChatFunctions();
        }
    }

    @Override
    public void removeBlackListName() {
        if (presenter != null) {
            presenter.doGetOnlineChatFunctions();
        }
        ToastDialogFragment dialogFragment = new ToastDialogFragment();
        dialogFragment.show(getSupportFragmentManager().beginTransaction(), "dialog");
    }

    public void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestFinish(MApiRequestSpec mapiRequest, MApiResponse mApiResponse) {
        if (waitDlg != null) {
            waitDlg.dismiss();
        }

        // Opens the URL that the response returns in its "Title" field. A null result or an empty
        // value shows a retry toast instead.
        DPObject result = (DPObject) mApiResponse.result();
        if (result != null) {
            String url = result.getString("Title");
            if (url != null && url.length() > 0) {
                TitansIntentUtils.startActivity(this, url);
            } else {
                ToastUtils.showLongToast(this, "系统异常，请重试");
            }
        } else {
            ToastUtils.showLongToast(this, "系统异常，请重试");
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec mapiRequest, MApiResponse mApiResponse) {
        waitDlg.dismiss();
        ToastUtils.showLongToast(this, "网络不给力");
    }

    /**
     * 上报点击数据
     *
     * @param bizId     单ID
     * @param type      上报点
     * @param needClick 是否点击
     */
    public void pv(String bizId,String type,boolean needClick){
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("account_id", BellKit.getInstance().getAccountId());
            map.put("shop_id",shopId);
            map.put("biz_id",bizId);
            String page = AppUtil.generatePageInfoKey(this);
            if(needClick) {
                Statistics.getChannel("cbg").writeModelClick(page, type,map, "c_klntexcw");
            }
            else
                Statistics.getChannel("cbg").writeModelView(page, type,map, "c_klntexcw");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void freshRobotMessage(List<RobotMessageModel> result, String title, String img, boolean isPush) {

        // A non-empty result shows the robot panel, reports its view with a push or default event
        // key, and fills the list and title. An empty or null result hides the panel.
        if (result != null && result.size() > 0) {
            inputView.visibleRobotView(isPush);
            Map<String, Object> map = new HashMap<>();
            map.put("shop_id",shopId);
            String page = AppUtil.generatePageInfoKey(this);
            if(isPush)
                Statistics.getChannel("cbg").writeModelView(page, "b_cbg_jrjiyqep_mv",map, "c_klntexcw");
            else
                Statistics.getChannel("cbg").writeModelView(page, "b_cbg_85ex0qic_mv",map, "c_klntexcw");
            inputView.freshRobotMessage(result);
            inputView.setRobotTitle(title, img);
            // The change-batch control appears only for more than three suggestions, and then its
            // view is reported too.
            if(result.size()<=3)
                inputView.hideRobotChange();
            else {
                map = new HashMap<>();
                map.put("shop_id",shopId);
                Statistics.getChannel("cbg").writeModelView(page, "b_cbg_4ydni3j4_mv",map, "c_klntexcw");

                inputView.visibleRobotChange();
            }
        } else {
            inputView.hideRobotView();
        }
        // Always scrolls to position 0 afterwards, since the panel's height change can cover the
        // latest messages.
        messageList.scrollToEndByPosition(0);
    }

    /**
     * Holds the global layout listener that initCallBack registers on the decor view.
     */
    class ViewTreeTool {
        private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //界面有改变,pop需要修改位置
                View decorView = BellChatActivity.this.getWindow().getDecorView();
                // Repositioning is posted so it runs after the current layout pass has finished,
                // using the same offsets as showPopView.
                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BellChatActivity.this.isFinishing()) {
                            return;
                        }
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.update(inputView.getEditLayout(), ScreenUtils.getScreenWidth(BellChatActivity.this) - mPopupWindow.getWidth(), -DimenUtils.dp2px(BellChatActivity.this, showPopType == 17 ? 130 : 160), mPopupWindow.getWidth(), mPopupWindow.getHeight());
                        }
                    }
                }, 0);
                // Scrolls to the latest messages only on the first layout pass after the keyboard
                // opens. Once it closes, the flag resets for the next opening.
                if (inputView.getKeyBoard().isSoftInputShown()) {
                    if (keyBoardShown) {
                        return;
                    }
                    messageList.scrollToEndByPosition(0);
                    keyBoardShown = true;
                } else {
                    keyBoardShown = false;
                }
            }
        };
    }

    /**
     * Popup variant set by showPopView. 17 and 36 have their own preference keys in dismissPop,
     * and 17 selects the first layout and the 130dp offset.
     */
    int showPopType = 0;

}
