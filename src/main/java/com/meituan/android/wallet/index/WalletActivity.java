/*
 * Shows the wallet home screen, with the user header, balance and bank card summary, banner,
 * service grid and password row, all filled from one WalletInfo by refreshDataAndView. On first
 * creation it draws the last WalletInfo cached for the current user id, or six placeholder service
 * items when nothing is cached. After recreation it restores only the password, mobile and
 * card-count flags from the bundle. Every onStart sends WalletHomePageRequest, and a successful
 * reply is written into the per-user cache and redrawn. The flags kept as fields decide where taps
 * on the balance, bank card and password rows lead, and the bank card row may fire a
 * CardNumRequest whose reply opens card verification.
 */
package com.meituan.android.wallet.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.cashier.base.ImageUtil;
import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.cashier.base.view.BannerView;
import com.meituan.android.library.R;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.config.MTPayProvider;
import com.meituan.android.paycommon.lib.paypassword.verifysms.VerifySMSActivity;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.CommonApi;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.ImageTypeUtils;
import com.meituan.android.paycommon.lib.utils.ViewUtils;
import com.meituan.android.wallet.PayManagerActivity;
import com.meituan.android.wallet.balancelist.BalanceDetailActivity;
import com.meituan.android.wallet.bankcard.append.CardNumRequest;
import com.meituan.android.wallet.bankcard.append.CardStartBind;
import com.meituan.android.wallet.bankcard.append.CardVerifyActivity;
import com.meituan.android.wallet.bankcard.bankcardlist.BankCardListActivity;
import com.meituan.android.wallet.index.View.WalletHomeItemView;
import com.meituan.android.wallet.index.bean.AssetInfo;
import com.meituan.android.wallet.index.bean.CheckInfo;
import com.meituan.android.wallet.index.bean.ServiceItem;
import com.meituan.android.wallet.index.bean.SettingInfo;
import com.meituan.android.wallet.index.bean.UserInfo;
import com.meituan.android.wallet.index.bean.WalletBannerItem;
import com.meituan.android.wallet.index.bean.WalletInfo;
import com.meituan.android.wallet.index.bean.WalletInfoStorage;
import com.meituan.android.wallet.index.request.WalletHomePageRequest;
import com.meituan.android.wallet.utils.AnnotationUtils;
import com.meituan.android.wallet.utils.WalletBannerUtils;
import com.meituan.android.wallet.utils.WalletCommonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the header rows and as the callback for both of its requests,
 * which are told apart by the tag passed to exe: TAG_INFO for home data and REQ_FOR_ADD_CARD for
 * starting a card bind.
 */
public class WalletActivity extends PayBaseActivity implements View.OnClickListener, IRequestCallback {
    private GridView gridView;
    private WalletIndexServiceAdapter serviceAdapter;
    private TextView walletHomeBalance;
    private TextView walletHomeBankcardNumber;
    private TextView walletBankCard;
    private TextView walletBalanceTitle;
    private RelativeLayout walletHomePressBack;
    private TextView walletHomepageCheck;
    private TextView headerNickName;
    private TextView headerAuthDesc;
    private LinearLayout walletBalanceContainer;
    private LinearLayout walletHomeBankcardContainer;
    private WalletHomeItemView walletPasswordContainer;
    private ImageView balanceIcon;
    private ImageView bankcardIcon;
    private ImageView headerIcon;
    private BannerView bannerView;
    /**
     * bannerView的高度
     */
    private int bannerHeight = 94;
    /**
     * Drawable shown in the header until the avatar bitmap arrives. It is the provider's resource
     * when checkProviderResource returns a non-negative id, and the bundled user icon otherwise.
     */
    private int avatarLoadingId;
    private Picasso picasso;
    /**
     * The app cache directory with PATH appended; WalletInfoStorage keeps its per-user WalletInfo
     * list under this root.
     */
    private String cacheDir;
    private static final String PATH = "/Wallet_Info";
    /**
     * Passed to startActivityForResult when opening VerifySMSActivity from the password row.
     */
    public static final int PASSWORD_REQUEST_CODE = 100;
    /**
     * Request tags; onRequestSucc and onRequestException compare against these to tell the two
     * replies apart.
     */
    private static final int TAG_INFO = 199;
    private static final int REQ_FOR_ADD_CARD = 200;
    private WalletInfoStorage walletInfoStorage;
    /**
     * Decoded URL behind the check text. It keeps its previous value when a WalletInfo carries no
     * CheckInfo, and a tap opens it only when it is non-empty.
     */
    private String checkUrl;
    /**
     * True when the last AssetInfo reported zero or fewer cards. A tap on the card row then starts
     * the add-card request instead of opening the card list. It is saved across recreation.
     */
    private boolean isBankCardNumberZero;
    private static final String IS_HAS_PASSWORD = "is_has_password";
    private static final String IS_BIND_MOBILE = "is_bind_mobile";
    /**
     * Both states start as LOADING and switch to TRUE or FALSE only when a WalletInfo with
     * UserInfo is drawn. While they are LOADING, a tap on the password row does nothing.
     */
    private STATE isHasPassword = STATE.LOADING;
    private STATE isBindMobile = STATE.LOADING;
    private String mobile;
    /**
     * Set back to true in onStart and when REQ_FOR_ADD_CARD fails, so a successful request keeps
     * the row locked until the screen starts again.
     */
    private boolean canReqForAddingCard = true; // 为false时不再发起添加银行卡请求，避免重复请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet__index_activity);
        // The screen draws its own header with a back row, so any action bar is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        cacheDir = getCacheDir() + PATH;
        // The storage is obtained with this directory and also given it explicitly, so a shared
        // instance points at this cache path even if it was created earlier with another.
        walletInfoStorage = WalletInfoStorage.getInstance(cacheDir);
        walletInfoStorage.setCacheDir(cacheDir);
        headerNickName = (TextView) findViewById(R.id.wallet__header_name);
        headerAuthDesc = (TextView) findViewById(R.id.wallet__header_auth_desc);
        headerIcon = (ImageView) findViewById(R.id.wallet__header_icon);
        // checkProviderResource returns a negative id when the provider supplies nothing. For
        // example, -1 selects mtpaysdk__wallet_homepage_user_icon.
        int resId = -1;

        if ((resId = ViewUtils.checkProviderResource(MTPayProvider.ResourceId.WALLET__AVATAR_LOADING)) < 0) {
            resId = R.drawable.mtpaysdk__wallet_homepage_user_icon;
        }

        avatarLoadingId = resId;
        headerIcon.setImageResource(avatarLoadingId);
        balanceIcon = (ImageView) findViewById(R.id.wallet_home_balance_icon);
        bankcardIcon = (ImageView) findViewById(R.id.wallet_home_bankcard_icon);
        walletHomePressBack = (RelativeLayout) findViewById(R.id.wallet_home_press_back);
        walletHomepageCheck = (TextView) findViewById(R.id.wallet_homepage_check);
        walletBalanceTitle = (TextView) findViewById(R.id.balance_title);
        walletHomeBalance = (TextView) findViewById(R.id.wallet_home_balance);
        walletHomeBankcardNumber = (TextView) findViewById(R.id.wallet__home_bankcard_number);
        walletBankCard = (TextView) findViewById(R.id.wallet__home_bankcard);
        walletBalanceContainer = (LinearLayout) findViewById(R.id.wallet_balance_container);
        walletHomeBankcardContainer = (LinearLayout) findViewById(R.id.wallet_home_bankcard_container);
        bannerView = (BannerView) findViewById(R.id.wallet_banner);
        walletPasswordContainer = (WalletHomeItemView) findViewById(R.id.wallet_password_container);
        gridView = (GridView) findViewById(R.id.wallet_service_gridview);
        walletHomePressBack.setOnClickListener(this);
        walletHomepageCheck.setOnClickListener(this);
        walletPasswordContainer.setOnClickListener(this);
        walletBalanceContainer.setOnClickListener(this);
        walletHomeBankcardContainer.setOnClickListener(this);
        picasso = Picasso.with(this);
        serviceAdapter = new WalletIndexServiceAdapter(this);
        WalletInfo initWalletInfo = null;
        // The cache is keyed by this user id, so a cached WalletInfo from another account is never
        // shown.
        String userId = MTPayConfig.getProvider().getUserId();

        // A null bundle means a fresh start, and only then is the cache consulted. After
        // recreation an empty WalletInfo is drawn, and the restored flags plus the request in
        // onStart supply the data.
        if (savedInstanceState == null) {
            int index = walletInfoStorage.lastCachedPosition(userId);

            // 本地缓存中有数据，需要进行缓存中数据的显示及数据有效性处理
            if (index >= 0) {
                initWalletInfo = walletInfoStorage.getWalletInfoList().get(index);
            } else {
                // 本地缓存中没有数据，需要显示默认的服务项
                List<ServiceItem> serviceItemList = new ArrayList<ServiceItem>();
                // Six default items fill the grid so it has its shape before the first reply
                // arrives. The adapter is expected to render isDefaultItem entries as
                // placeholders.
                for (int i = 0; i < 6; i++) {
                    ServiceItem serviceItem = new ServiceItem();
                    serviceItem.setIsDefaultItem(true);
                    serviceItemList.add(serviceItem);
                }

                initWalletInfo = new WalletInfo();
                initWalletInfo.setServiceItemList(serviceItemList);
            }
        } else {
            initWalletInfo = new WalletInfo();
            isBankCardNumberZero = savedInstanceState.getBoolean("wallet_home_bankcard_number_zero");
            isBindMobile = (STATE) savedInstanceState.getSerializable(IS_BIND_MOBILE);
            isHasPassword = (STATE) savedInstanceState.getSerializable(IS_HAS_PASSWORD);
            mobile = savedInstanceState.getString("phone");
        }

        // Only paints the current data. The network request is sent from onStart, which runs after
        // onCreate.
        refreshDataAndView(initWalletInfo);
    }

    /**
     * Each section is updated only when its part of walletInfo is present, so a partial WalletInfo
     * leaves the other sections as they were. The exceptions are the check text, banner and
     * auth-description visibility, which are hidden whenever their content is empty.
     */
    private void refreshDataAndView(WalletInfo walletInfo) {
        if (walletInfo != null) {
            CheckInfo checkInfo = walletInfo.getCheckInfo();

            // 1，设置文字 2，设置可见性 3，设置url
            if (checkInfo != null) {
                String checkDesc = checkInfo.getCheckDesc();
                walletHomepageCheck.setText(checkDesc);
                if (!TextUtils.isEmpty(checkDesc)) {
                    walletHomepageCheck.setVisibility(View.VISIBLE);
                } else {
                    walletHomepageCheck.setVisibility(View.GONE);
                }

                // The check URL is stored in decoded form so that onClick can pass it straight to
                // CommonApi.open.
                checkUrl = WalletCommonUtils.getDecodeUrl(checkInfo.getCheckUrl());
            }

            // 1，设置文字 2，设置图片
            final UserInfo userInfo = walletInfo.getUserInfo();
            // These locals stay false when userInfo is null. The settings section below then
            // treats the user as having no password, while the fields keep their earlier state.
            boolean ifHasPassword = false;
            boolean ifBindMobile = false;
            if (userInfo != null) {
                mobile = userInfo.getMobile();
                ifHasPassword = userInfo.getIfHasPassword();
                ifBindMobile = userInfo.getIfBindMobile();
                isHasPassword = ifHasPassword ? STATE.TRUE : STATE.FALSE;
                isBindMobile = ifBindMobile ? STATE.TRUE : STATE.FALSE;
                headerNickName.setText(userInfo.getNickName());
                if (!TextUtils.isEmpty(userInfo.getAuthDesc())) {
                    headerAuthDesc.setText(userInfo.getAuthDesc());
                    findViewById(R.id.wallet__header_auth_desc_container).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.wallet__header_auth_desc_container).setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(userInfo.getImageUrl())) {

                    // Loads into the target field, which crops the result to a centered square.
                    // The view keeps showing avatarLoadingId until that completes.
                    Picasso.with(this).load(ImageTypeUtils.getWebpUrl(userInfo.getImageUrl())).into(target);
                }

                // The header icon and name open the real-name page only when a URL is given.
                // Earlier listeners are not removed when a later WalletInfo omits it.
                if (!TextUtils.isEmpty(userInfo.getRealnameurl())) {
                    findViewById(R.id.wallet__header_icon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = WalletCommonUtils.getDecodeUrl(userInfo.getRealnameurl());
                            CommonApi.open(WalletActivity.this, url);
                        }
                    });
                    findViewById(R.id.wallet__user_name_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = WalletCommonUtils.getDecodeUrl(userInfo.getRealnameurl());
                            CommonApi.open(WalletActivity.this, url);
                        }
                    });
                }
            }

            // 1，设置文字 2，设置图片
            AssetInfo assetInfo = walletInfo.getAssetInfo();
            if (assetInfo != null) {
                // 设置的资产金额字符串是int+两位小数点
                walletHomeBalance.setText(getString(R.string.wallet__text_money, Strings.getFormattedDoubleValueWithZero(assetInfo.getBalance())));
                if (!TextUtils.isEmpty(assetInfo.getBankcardDesc())) {
                    walletBankCard.setText(assetInfo.getBankcardDesc());
                }

                if (!TextUtils.isEmpty(assetInfo.getBalanceDesc())) {
                    walletBalanceTitle.setText(assetInfo.getBalanceDesc());
                }

                // The flag set here drives the card-row tap. With 3 cards the row shows the count
                // text and leads to the card list; with 0 it shows the bind-now text and leads to
                // the add-card request.
                if (assetInfo.getBankcardNum() > 0) {
                    isBankCardNumberZero = false;
                    walletHomeBankcardNumber.setText(getString(R.string.wallet__text_bankcard_number, assetInfo.getBankcardNum()));
                } else {
                    isBankCardNumberZero = true;
                    walletHomeBankcardNumber.setText(getResources().getString(R.string.wallet__bankcard_bind_right_now));
                }

                if (!TextUtils.isEmpty(assetInfo.getBalanceIcon())) {
                    // The bundled balance icon acts as both placeholder and error image, so the
                    // row always shows an icon.
                    Picasso.with(this).load(ImageTypeUtils.getWebpUrl(assetInfo.getBalanceIcon())).error(R.drawable.wallet__home_balance).placeholder(R.drawable.wallet__home_balance).into(balanceIcon);
                }

                if (!TextUtils.isEmpty(assetInfo.getBankcardIcon())) {
                    Picasso.with(this).load(ImageTypeUtils.getWebpUrl(assetInfo.getBankcardIcon())).error(R.drawable.wallet__home_bankcard).placeholder(R.drawable.wallet__home_bankcard).into(bankcardIcon);
                }
            }

            // 1，banner可见性 2，设置图片
            List<WalletBannerItem> bannerItemList = walletInfo.getBannerItems();
            // The banner is shown only for a non-empty item list, with a white background and
            // bannerHeight set before WalletBannerUtils fills it.
            if (!CollectionUtils.isEmpty(bannerItemList)) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.setBackgroundResourceId(R.color.white);
                bannerView.setHeight(bannerHeight);
                WalletBannerUtils.initWalletBannerView(bannerItemList, bannerView, picasso, this);
            } else {
                bannerView.setVisibility(View.GONE);
            }

            // 1，gridview图片 2，文字
            List<ServiceItem> serviceItemList = walletInfo.getServiceItemList();
            // The adapter is replaced only for a non-empty list, so an empty reply keeps the
            // placeholder or cached items on screen.
            if (!CollectionUtils.isEmpty(serviceItemList)) {
                serviceAdapter.setData(serviceItemList);
                gridView.setAdapter(serviceAdapter);
            }

            // 1，设置文字 2，设置tips 3，设置红点
            SettingInfo settingInfo = walletInfo.getSettingInfo();
            if (settingInfo != null) {
                walletPasswordContainer.setTitleText(settingInfo.getSettingTitle());
                // 不需要设置手机未开通支付tips
                if (ifHasPassword || TextUtils.isEmpty(settingInfo.getSettingDesc())) {
                    // Reached when the password is already set or the description is empty, so the
                    // tip is cleared rather than left over from an earlier draw.
                    walletPasswordContainer.getTipsTextView().setText("");
                } else {
                    walletPasswordContainer.getTipsTextView().setText(settingInfo.getSettingDesc());
                }

                // The red dot follows the server flag directly on each draw in which SettingInfo
                // is present.
                if (settingInfo.getIsSettingRed()) {
                    walletPasswordContainer.getTipsRedDotView().setVisibility(View.VISIBLE);
                } else {
                    walletPasswordContainer.getTipsRedDotView().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRequestSucc(int tag, Object object) {
        // Home data reply. It is cached first and then drawn, so the next cold start shows it at
        // once.
        if (tag == TAG_INFO) {
            WalletInfo walletInfo = (WalletInfo) object;
            // 只有请求成功才进行userId的设置和数据本地缓存处理
            walletInfo.setUserId(MTPayConfig.getProvider().getUserId());
            int cachePosition = walletInfoStorage.lastCachedPosition(MTPayConfig.getProvider().getUserId());

            // 本地已缓存
            if (cachePosition >= 0) {
                // An existing entry for the same user is overwritten in place, so each user has at
                // most one cached WalletInfo here.
                walletInfoStorage.setWalletInfoListAtPosition(cachePosition, walletInfo);
            } else {
                // 本地未缓存
                walletInfoStorage.appendWalletInfo(walletInfo);
            }

            refreshDataAndView((WalletInfo) object);
        }

        // Card-bind reply, requested from the card row when no card is bound.
        if (tag == REQ_FOR_ADD_CARD) {
            CardStartBind cardInfo = (CardStartBind) object;
            BankInfo bankInfo = null;
            try {
                // The reply is mapped onto BankInfo by field annotations. A mapping failure is
                // reported as a data error through onRequestException, which also re-enables the
                // card row because the tag matches.
                bankInfo = (BankInfo) AnnotationUtils.transformEntity(cardInfo, BankInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                onRequestException(tag, ExceptionUtils.getDataErrorException(this));
                return;
            }
            Intent cardVerifyIntent = new Intent(this, CardVerifyActivity.class);
            cardVerifyIntent.putExtra("bankInfo", bankInfo);
            // The verify screen opens in non-payment mode with a next-step button text and the
            // card-number input enabled.
            if (bankInfo != null) {
                bankInfo.setIsPayed(false);
                bankInfo.setButtonText(getString(R.string.wallet__next_step));
            }
            cardVerifyIntent.putExtra("IfInputCardNum", true);
            startActivity(cardVerifyIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return from a child screen, so balances, card counts
        // and password state are re-fetched after the user acts elsewhere.
        refresh();
        // Returning from CardVerifyActivity passes through here, which unlocks the add-card
        // request again.
        canReqForAddingCard = true;
    }

    @Override
    public void onRequestException(int tag, Exception exception) {
        // Every failure is shown through ExceptionUtils, and the cached or previous data stays on
        // screen.
        ExceptionUtils.handleException(this, exception, WalletActivity.class);

        if (tag == REQ_FOR_ADD_CARD) {
            canReqForAddingCard = true;
        }
    }

    @Override
    public void onRequestStart(int tag) {

    }

    @Override
    public void onRequestFinal(int tag) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys match those read in onCreate. The Boolean and the enum values are stored as
        // Serializable and read back with getBoolean and getSerializable.
        outState.putSerializable("wallet_home_bankcard_number_zero", isBankCardNumberZero);
        outState.putSerializable(IS_HAS_PASSWORD, isHasPassword);
        outState.putSerializable(IS_BIND_MOBILE, isBindMobile);
        outState.putString("phone", mobile);
        super.onSaveInstanceState(outState);
    }

    /**
     * Picasso holds targets weakly, so keeping this one in a field stops it from being collected
     * before the avatar arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            //加载图片成功，做图片的圆角处理
            if (bitmap != null && headerIcon != null) {
                // Crops a centered square using the shorter side. A 100x140 bitmap gives side 100
                // with a vertical offset of (140-100)/2 = 20, and a 140x100 one gives side 100
                // with a horizontal offset of 20.
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    headerIcon.setImageBitmap(ImageUtil.getRoundCornerBitmap(bitmap, bitmap.getWidth(), 0, (bitmap.getHeight() - bitmap.getWidth()) / 2));
                } else {
                    headerIcon.setImageBitmap(ImageUtil.getRoundCornerBitmap(bitmap, bitmap.getHeight(), (bitmap.getWidth() - bitmap.getHeight()) / 2, 0));
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Sends the home request tagged TAG_INFO. The reply comes back through onRequestSucc or
     * onRequestException.
     */
    protected void refresh() {

        new WalletHomePageRequest().exe(this, TAG_INFO);
    }

    @Override
    public void onClick(View v) {
        // The balance screen receives the mobile number and both flags. A state of LOADING or
        // FAILED is passed as false.
        if (v.getId() == R.id.wallet_balance_container) {
            Intent balanceDetailIntent = new Intent(this, BalanceDetailActivity.class);
            balanceDetailIntent.putExtra("phone", mobile); // mobile
            balanceDetailIntent.putExtra("if_bind_mobile", isBindMobile == STATE.TRUE ? true : false); // isBindMobile STATE
            balanceDetailIntent.putExtra("if_has_password", isHasPassword == STATE.TRUE ? true : false); // isHasPassword STATE
            startActivity(balanceDetailIntent);
        } else if (v.getId() == R.id.wallet_password_container) {
            actForPasswordContainer();
        } else if (v.getId() == R.id.wallet_home_bankcard_container) {
            // 1.如果没有+号，进入银行卡列表页面，否则进入添加银行卡界面
            if (isBankCardNumberZero) {
                // 请求CardBin接口并跳转
                if (canReqForAddingCard) {
                    // The flag is cleared right after sending, so repeated taps while the request
                    // is pending send nothing more.
                    new CardNumRequest().exe(this, REQ_FOR_ADD_CARD);
                    canReqForAddingCard = false;
                }
            } else {
                // 1，跳转到银行卡列表
                Intent intentBankCardListIntent = new Intent(WalletActivity.this, BankCardListActivity.class);
                startActivity(intentBankCardListIntent);
            }
        } else if (v.getId() == R.id.wallet_home_press_back) {
            // The back row closes the screen.
            finish();
        } else if (v.getId() == R.id.wallet_homepage_check) {
            if (!TextUtils.isEmpty(checkUrl)) {
                CommonApi.open(this, checkUrl);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // ExceptionUtils decides from the incoming intent whether this screen should close,
        // letting another screen shut it by relaunching it.
        if (ExceptionUtils.needFinish(intent)) {
            finish();
        }
    }

    /**
     * LOADING means no UserInfo has been drawn yet. The type is Serializable so it can be saved in
     * the bundle with putSerializable.
     */
    private enum STATE implements Serializable {
        LOADING, TRUE, FALSE, FAILED
    }

    /**
     * 设置密码部分点击时进行的操作：(未知状态的点击不用处理，只用刷新即可)
     * 1，已设置密码-> 跳转PayManagerActivity
     * 2，未设置密码，设置绑定了手机号->跳转VerifySMSActivity
     * 3，未设置密码，未绑定手机号->弹出对话框
     */
    private void actForPasswordContainer() {

        // Nothing happens while the state is LOADING. When no password is set, nothing happens
        // either if the mobile state is still LOADING, or if it is TRUE but the number is empty.
        if (isHasPassword == STATE.TRUE) {
            // 已设置密码
            Intent managerIntent = new Intent(this, PayManagerActivity.class);
            startActivity(managerIntent);
        } else if (isHasPassword == STATE.FALSE) {
            // 未设置密码
            if (isBindMobile == STATE.TRUE && !TextUtils.isEmpty(mobile)) {
                // 已绑定手机号
                Intent verifyMobileIntent = new Intent(this, VerifySMSActivity.class);
                // The bound number is passed so that VerifySMSActivity can send the code to it.
                verifyMobileIntent.putExtra("phone", mobile);
                startActivityForResult(verifyMobileIntent, PASSWORD_REQUEST_CODE);
            } else if (isBindMobile == STATE.FALSE) {
                // 未绑定手机号
                DialogUtils.showDialogWithButton(this, null, getString(R.string.wallet__text_no_mobile_password), 0, null);
            }
        } else if (isHasPassword == STATE.FAILED) {
            // 未知状态
            refresh();
        }
    }
}
