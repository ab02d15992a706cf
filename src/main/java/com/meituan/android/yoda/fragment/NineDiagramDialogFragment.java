/*
 * Runs a touch-drawn picture challenge inside a fixed-size dialog. When the view is built, it
 * requests the challenge, decodes two Base64 images, puts the scrambled main image back together
 * strip by strip in the TouchView, and fills in the caption texts. Touch callbacks from the
 * TouchView arm a check while the finger moves, enforce a 3-second gesture limit and call verify
 * on lift. verify packs the recorded points and the screen geometry into a trajectory string,
 * encrypts it with the request code as key, and sends it through NineDiagramCallback with this
 * fragment as listener. mVerifyRunning blocks touch handling while that request is out, and
 * delayed Handler posts reset the drawing and re-enable touch after each outcome.
 */
package com.meituan.android.yoda.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.action.FragmentActions;
import com.meituan.android.yoda.bean.NineDiagramResult;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.NineDiagramCallback;
import com.meituan.android.yoda.config.ErrorCodeConfig;
import com.meituan.android.yoda.config.launch.LaunchConfigHolder;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TouchView;
import com.meituan.android.yoda.xxtea.XxteaCipher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements FragmentSwitchListener so verify can hand this fragment to NineDiagramCallback as its
 * listener.
 */
public final class NineDiagramDialogFragment extends BaseDialogFragment implements FragmentSwitchListener {

    static {
        PaladinResources.register("b69a30232d92e1b3575cec676c3b11b3");
    }

    private
    @Nullable
    View mRootView;
    private ImageTextView mVerifySuccessImageTextView;
    private TouchView mTouchView;
    private
    @Nullable
    View mDivider;
    private
    @Nullable
    View mTitleView;

    private TextView mTextView;
    private TextView mTextView1;
    private ImageView mColor;
    private View mCloseButton;

    /**
     * Wall-clock time the view was set up; it is also given to the TouchView and sent as the first
     * of the two trajectory timestamps.
     */
    private long mInitTime;

    /**
     * Down time of the current gesture, read from the TouchView on ACTION_DOWN; ACTION_UP measures
     * the gesture length against it.
     */
    private long mFirstSlipTime;

    /**
     * Longest allowed gesture in milliseconds; an ACTION_UP more than 3000 ms after the gesture's
     * down time is rejected.
     */
    private final int overtime = 3000;
    private final int overcount = 90;
    /**
     * Fewest recorded points verify accepts; a shorter trail shows a tip and is reset without
     * sending a request.
     */
    private final int mincount = 10;
    /**
     * Incremented on every ACTION_UP that gets past the running-verify guard and never reset here,
     * so it counts all lifts in this dialog; it is sent as the trajectory count.
     */
    private int mCountForVerify = 0;

    private NineDiagramResult nineDiagramResult;
    /**
     * Reused buffer that receives the TouchView's on-screen x and y in verify.
     */
    int[] mdim = new int[2];
    private Handler mHandler = new Handler();

    /**
     * Stays -1 until the first ACTION_DOWN, then keeps that time for the life of the fragment; it
     * is sent as the second trajectory timestamp.
     */
    private long mFirstTapTimestamp = -1;
    /**
     * Raw list from the challenge response: element 0 is the scrambled main image and element 1 is
     * the image shown in mColor, both as Base64 strings.
     */
    private List mImgArrayList = null;

    // 校验请求是否正在执行
    private boolean mVerifyRunning = false;

    /**
     * Set by ACTION_MOVE and cleared on a timeout or a 200-point trail; ACTION_UP calls verify
     * only while it is true.
     */
    private boolean mTriggerVerify = false;

    public NineDiagramDialogFragment() {
    }

    /**
     * The listener and watcher go straight into fields, while the request code travels in the
     * argument bundle under "request_code".
     */
    public static NineDiagramDialogFragment instance(@NonNull String requestCode, @Nullable
    FragmentSwitchListener fragmentSwitchListener, StatusWatcher<Integer> statusWatcher) {
        NineDiagramDialogFragment ninediagramFragment = new NineDiagramDialogFragment();

        ninediagramFragment.mFragmentSwitchListener = fragmentSwitchListener;
        ninediagramFragment.mStatusWatcher = statusWatcher;

        Bundle args = new Bundle();
        args.putString("request_code", requestCode);
        ninediagramFragment.setArguments(args);

        return ninediagramFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    /**
     * Sizes the dialog window from the screen density; at density 3.0 it becomes 900 by 1200
     * pixels. The decor background is made transparent so only the layout's own drawing shows.
     */
    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Dialog size 300dp x 400dp
            params.width = (int) (dm.density * 300);
            params.height = (int) (dm.density * 400);
            dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialog.getWindow().setAttributes(params);
        }
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_ninediagram), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Binds the views and styles them from UiConfigManager; refreshImage is called here so the
     * challenge request starts as soon as the touch view is bound.
     */
    private void initView(View view) {
        mRootView = view;
        mTouchView = view.findViewById(R.id.yoda_ninediagram_image);
        mDivider = view.findViewById(R.id.divider);
        mTitleView = view.findViewById(R.id.yoda_ninediagram_title);
        refreshImage();
        mVerifySuccessImageTextView = view.findViewById(R.id.verify_success_image_tv);
        BitmapDrawable drawable = null;
        if (getContext() != null) {
            drawable = ((BitmapDrawable) getContext().getResources().getDrawable(PaladinResources.resolve(R.drawable.ninediagram_verify_success)));
        }
        // Drawable.setTint exists only from API 21, so older devices show the success icon
        // untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable != null) {
            drawable.setTint(DisplayUtils.getColor(R.color.yoda_img_tint_color));
        }
        Drawable drawable1 = UiConfigManager.getConfig().getDividerDrawable();
        if (drawable1 != null) {
            mDivider.setBackground(drawable1);
        }
        if (getContext() != null && drawable != null) {
            mVerifySuccessImageTextView.setContent(DisplayUtils.getString(R.string.yoda_ninediagram_verify_success), drawable.getBitmap(), 0, 14);
        }
        // Every touch action reported by the TouchView is routed to onTouchAction.
        mTouchView.setListener(this::onTouchAction);
        mTextView = view.findViewById(R.id.yoda_ninediagram_caption_prefix);

        mTextView1 = view.findViewById(R.id.yoda_ninediagram_caption_postfix);
        mColor = view.findViewById(R.id.yoda_ninediagram_tip_text);

        mCloseButton = view.findViewById(R.id.yoda_ninediagram_close);

        Drawable drawable2 = UiConfigManager.getConfig().getCloseDrawable();
        if (drawable2 != null) {
            mCloseButton.setBackground(drawable2);
        }

        mCloseButton.setOnClickListener(this::onCancelClick);

        // Starts the clock for the trajectory's init timestamp; the same value is handed to the
        // TouchView.
        mInitTime = System.currentTimeMillis();
        mTouchView.setInitTime(mInitTime);
        int textColor = UiConfigManager.getConfig().getTextColor();
        // A configured text color of -1 is taken as unset and replaced by black.
        if (textColor == -1) {
            textColor = DisplayUtils.getColor(android.R.color.black);
        }
        mTextView.setTextColor(textColor);
        mTextView1.setTextColor(textColor);
        mVerifySuccessImageTextView.setTextColor(textColor);
    }

    /**
     * Receives MotionEvent action codes from the TouchView. All actions are dropped while a verify
     * request runs, so nothing done during the request reaches the counters or flags.
     */
    void onTouchAction(int action) {

        // 如果当前正在进行校验，阻止其他事件
        if (mVerifyRunning) {
            return;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture refreshes the down time used by the 3-second check on
                // ACTION_UP.
                mFirstSlipTime = mTouchView.getmFirstDownTime();
                // 记录
                if (mFirstTapTimestamp == -1) {
                    mFirstTapTimestamp = System.currentTimeMillis();
                }

                break;
            case MotionEvent.ACTION_UP:
                mCountForVerify++;
                // Example: down at 10000 ms and up at 13500 ms gives 3500 > 3000, so the overtime
                // tip shows and the trail turns to its error state, then resets 1.5 s later.
                // Clearing mTriggerVerify first keeps verify from running for this lift.
                if (System.currentTimeMillis() - mFirstSlipTime > overtime) {
                    DisplayUtils.showTip(mTextView, R.string.yoda_ninediagram_verify_overtime);
                    mTriggerVerify = false;
                    mTouchView.showError();
                    mHandler.postDelayed(this::resetTouchView, 1500);
                }
                if (this.mTriggerVerify) {
                    verify();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                List<TouchView.MotionPoint> motionList = mTouchView.getMotionList();
                // A trail of exactly 200 recorded points shows the move-faster tip and disarms
                // verification.
                if (motionList.size() == 200) {
                    DisplayUtils.showTip(mTextView, R.string.yoda_ninediagram_please_movefast);
                    mTriggerVerify = false;
                } else {
                    // Any other count arms verification for the next ACTION_UP; get on an empty
                    // list would throw, so a move must follow at least one recorded point.
                    TouchView.MotionPoint point = motionList.get(motionList.size() - 1);
                    this.mTriggerVerify = checkpoint(point);
                    this.mTriggerVerify = true;
                }
                break;
            default:
                break;
        }
    }

    void resetTouchView() {
        mTouchView.reset();
    }

    void onCancelClick(View v) {
        dismissOnCancel();
    }

    /**
     * True when the point lies outside the view; the edges count as inside, so with a
     * 600-pixel-wide view x = 600 is inside and x = 601 is outside.
     */
    private boolean checkpoint(TouchView.MotionPoint point) {
        return point.getX() < 0 || point.getX() > mTouchView.getWidth() || point.getY() < 0 || point.getY() > mTouchView.getHeight();
    }

    /**
     * Touch is disabled before any check, so no new strokes arrive while verifying.
     */
    private void verify() {
        mTouchView.setTouchable(false);

        // 如果当前正在进行校验，阻止其他事件
        if (mVerifyRunning) {
            return;
        }

        List<TouchView.MotionPoint> motionList = mTouchView.getMotionList();
        // Example: a lift after 7 recorded points is under 10, so the tip and error state show,
        // and 1.5 s later the trail is cleared and touch re-enabled; mVerifyRunning stays false
        // and no request is sent.
        if (motionList.size() < mincount) {
            DisplayUtils.showTip(mTextView, R.string.yoda_ninediagram_pease_moveslow);
            mTouchView.showError();
            mHandler.postDelayed(this::resetTouchViewAfterVerify, 1500);
            mHandler.postDelayed(this::enableTouchAfterVerify, 1500);
            return;
        }
        // Set only once a request will really go out; it gates onTouchAction and the guard above.
        mVerifyRunning = true;

        // 轨迹数组：每个触点一行，第 1~4 列依次填入该触点的数据
        float[][] points = new float[motionList.size()][5];
        for (int i = 0; i < motionList.size(); ++i) {
            TouchView.MotionPoint point = motionList.get(i);
            points[i][1] = point.getX();
            points[i][2] = point.getY();
            points[i][3] = point.getStartTime();
            points[i][4] = point.getEndTime();
        }

        NineDiagramCallback.TrajectoryBuilder trajectoryBuilder = new NineDiagramCallback.TrajectoryBuilder()
                .count(mCountForVerify).point(points);
        // Screen positions and sizes of both the TouchView and the whole dialog view go into the
        // trajectory alongside the two timestamps.
        int[] dialogClient = new int[2];
        mTouchView.getLocationOnScreen(mdim);
        mRootView.getLocationOnScreen(dialogClient);
        trajectoryBuilder.client(mdim[0], mdim[1])
                .dialogClient(dialogClient[0], dialogClient[1])
                .zone(mTouchView.getWidth(), mTouchView.getHeight())
                .dialogZone(mRootView.getWidth(), mRootView.getHeight())
                .timestamp(mInitTime, mFirstTapTimestamp);

        String stepBodyJson = trajectoryBuilder.build();
        // The JSON is encrypted with XXTEA keyed by mRequestCode, so the request code must already
        // be set when verify runs.
        stepBodyJson = XxteaCipher.encrypt(stepBodyJson, mRequestCode);
        // This fragment is passed as the listener for the verify call.
        new NineDiagramCallback(getActivity(), this, stepBodyJson, getAction()).verify(mRequestCode);
    }

    void resetTouchViewAfterVerify() {
        mTouchView.reset();
    }

    void enableTouchAfterVerify() {
        mTouchView.setTouchable(true);
    }

    /**
     * 按 splitInfo 重新拼接图片：splitInfo[0] 为切分方式（1 横向切条，2 纵向切条），
     * splitInfo[1] 为条数，其后依次为各条的目标位置（从 1 开始）。
     */
    private void reDrawBitmap(Bitmap bitmap, int[] splitInfo) {
        int splitType = splitInfo[0];
        int splitCount = splitInfo[1];
        // splitSeq[i] is the 1-based target slot for source strip i. Example: type 1, 3 strips,
        // height 300, sequence {3, 1, 2}: rows 0 to 99 are drawn at y 200, rows 100 to 199 at y 0,
        // and rows 200 to 299 at y 100.
        int[] splitSeq = Arrays.copyOfRange(splitInfo, 2, splitInfo.length);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // A blank bitmap of the same size and config receives the reordered strips.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        // Split types other than 1 and 2 draw no strips.
        switch (splitType) {
            case 1: {
                for (int i = 0; i < splitCount; i++) {
                    Bitmap trans = Bitmap.createBitmap(bitmap, 0, i * bitmapHeight / splitCount, bitmapWidth, bitmapHeight / splitCount);
                    canvas.drawBitmap(trans, 0, (splitSeq[i] - 1) * bitmapHeight / splitCount, paint);
                    // Each strip's pixels are already copied onto the canvas, so the temporary
                    // bitmap is freed at once.
                    trans.recycle();

                }
                break;
            }
            case 2: {
                for (int i = 0; i < splitCount; i++) {
                    Bitmap trans = Bitmap.createBitmap(bitmap, i * bitmapWidth / splitCount, 0, bitmapWidth / splitCount, bitmapHeight);
                    canvas.drawBitmap(trans, (splitSeq[i] - 1) * bitmapWidth / splitCount, 0, paint);
                    trans.recycle();
                }
                break;
            }
        }
        // The result is shown only while the fragment is attached.
        if (getContext() != null) {
            mTouchView.setImageDrawable(new BitmapDrawable(getContext().getResources(), resultBitmap));
        }
    }

    /**
     * Success path: the title gives way to the success banner and the dialog is dismissed after 1
     * s. The status and data reach the outer listener only from the dismiss listener, which is set
     * before that delayed dismiss fires. Touch is re-enabled 1.5 s after the response.
     */
    @Override
    public void onYodaResponse(String status, String data) {
        resetTitle();
        Handler handler = new Handler(this::onResponseMessage);
        handler.sendEmptyMessageDelayed(0, 1000);
        DialogInterface.OnDismissListener dismissListener = dialog -> onResponseDismiss(status, data, dialog);
        if (getDialog() != null) {
            getDialog().setOnDismissListener(dismissListener);
        }
        mHandler.postDelayed(this::enableTouchAfterResponse, 1500);
    }

    /**
     * Returning false lets the Handler's own handleMessage run too, which does nothing for a plain
     * Handler.
     */
    boolean onResponseMessage(Message msg) {
        mTouchView.reset();
        dismissOnFinish();
        return false;
    }

    /**
     * Forwards the response once, then removes itself so a later dismissal does not forward it
     * again.
     */
    void onResponseDismiss(String status, String data, DialogInterface dialog) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onYodaResponse(status, data);
        }
        if (getDialog() != null) {
            getDialog().setOnDismissListener(null);
        }
    }

    void enableTouchAfterResponse() {
        mTouchView.setTouchable(true);
    }

    /**
     * Hides the title but keeps its space (INVISIBLE) while the success banner appears.
     */
    public void resetTitle() {
        if (mTitleView != null && mVerifySuccessImageTextView != null) {
            mTitleView.setVisibility(View.INVISIBLE);
            mVerifySuccessImageTextView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The trail is reset 1.5 s later through processError, and touch is re-enabled after the same
     * delay here.
     */
    @Override
    public void onError(String status, Error data) {
        processError(status, data);
        mHandler.postDelayed(this::enableTouchAfterError, 1500);
    }

    void enableTouchAfterError() {
        mTouchView.setTouchable(true);
    }

    /**
     * Flag 0 is Base64.DEFAULT; decodeByteArray returns null when the bytes are not a decodable
     * image.
     */
    private Bitmap base64ToBitmap(String base64Data) {
        byte[] decodedBytes = Base64.decode(base64Data, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    void resetTouchViewAfterError() {
        mTouchView.reset();
    }

    void clearVerifyRunning() {
        mVerifyRunning = false;
    }

    /**
     * Shared by verify errors and challenge-load errors, and takes the first matching branch. An
     * error that carries its own requestCode hands off to a new verification step after 300 ms. A
     * code ErrorCodeConfig knows closes the dialog after 200 ms and forwards the error. Otherwise
     * a tip shows on the touch view, and mVerifyRunning is cleared after 1 s so touches are
     * handled again. The trail is reset after 1.5 s in every case.
     */
    private void processError(String yodaFlag, Error error) {
        mHandler.postDelayed(this::resetTouchViewAfterError, 1500);
        if (error.requestCode != null) {
            Handler handler = new Handler(msg -> onErrorMessageWithRecord(error, msg));
            handler.sendEmptyMessageDelayed(0, 300);
        } else if (ErrorCodeConfig.isKnownCode(error.code)) {
            mHandler.postDelayed(() -> onErrorDismiss(error, yodaFlag), 200);
        } else if (error.requestCode != null) {
            Handler handler = new Handler(msg -> onErrorMessage(error, msg));
            handler.sendEmptyMessageDelayed(0, 300);
        } else {
            // Special errors show the generic network tip without the error state; others show
            // error.message on an error-styled trail that resets after 1 s.
            if (ErrorCodeConfig.isSpecialError(error)) {
                DisplayUtils.showTip(mTouchView, R.string.yoda_error_net);
            } else {
                mTouchView.showError();
                mHandler.postDelayed(this::resetTouchViewAfterError, 1000);
                DisplayUtils.showTip(mTouchView, error.message);
            }
            mHandler.postDelayed(this::clearVerifyRunning, 1000);
        }
    }

    /**
     * Hands off to the next verification. It drops the registry entry for the current request code
     * and registers a package under the error's requestCode whose result carries status 1 and the
     * current action. It then starts the action created for 1 with both codes. The start is
     * skipped when the activity is finishing, but the dialog is dismissed either way.
     */
    boolean onErrorMessageWithRecord(Error error, Message msg) {
        if (!isActivityFinishing()) {
            CallerRegistry.remove(mRequestCode);

            // Pass some key values to next DialogFragment
            YodaResult yodaResult = new YodaResult();
            yodaResult.status = 1;
            yodaResult.data = new HashMap<>();
            yodaResult.data.put("action", mAction);

            CallerPackage callerPackage = new CallerPackage();
            callerPackage.yodaResult = yodaResult;

            CallerRegistry.put(error.requestCode, callerPackage);

            FragmentActions.createAction(1).start(LaunchConfigHolder.getConfig().getLaunchMode(),
                    mRequestCode, error.requestCode, getActivity(), -1, mFragmentSwitchListener, mStatusWatcher);
        }
        dismissOnFinish();
        return false;
    }

    /**
     * Closes the dialog first, then shows the error message as a tip on the activity and forwards
     * the error to the outer listener.
     */
    void onErrorDismiss(Error error, String yodaFlag) {
        dismissOnFinish();
        DisplayUtils.showTip(getActivity(), error.message);
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onError(yodaFlag, error);
        }
    }

    /**
     * Same hand-off as onErrorMessageWithRecord, except the registry entry for the current request
     * code is kept.
     */
    boolean onErrorMessage(Error error, Message msg) {
        if (!isActivityFinishing()) {
            // Pass some key values to next DialogFragment
            YodaResult yodaResult = new YodaResult();
            yodaResult.status = 1;
            yodaResult.data = new HashMap<>();
            yodaResult.data.put("action", mAction);

            CallerPackage callerPackage = new CallerPackage();
            callerPackage.yodaResult = yodaResult;

            CallerRegistry.put(error.requestCode, callerPackage);

            FragmentActions.createAction(1).start(LaunchConfigHolder.getConfig().getLaunchMode(),
                    mRequestCode, error.requestCode, getActivity(), -1, mFragmentSwitchListener, mStatusWatcher);
        }
        dismissOnFinish();
        return false;
    }

    @Override
    void recycle() {
        if (mTouchView != null) {
            mTouchView.release();
        }
    }

    /**
     * Type code sent with the challenge request in refreshImage.
     */
    @Override
    int getType() {
        return 103;
    }

    @Override
    String getCid() {
        return "c_o5uz5nfk";
    }

    /**
     * Loads a new challenge for this type, action and request code. On success the parsed texts
     * fill the caption prefix and postfix, element 0 of the image list is rebuilt into the
     * TouchView, and element 1 is shown in mColor; both image strings must be non-empty or neither
     * image is shown. A failed load goes through processError like a failed verify.
     */
    void refreshImage() {
        YodaNetworkBase.getInstance().request(TAG,
                getType(),
                mAction,
                mRequestCode,
                null,
                null,
                new RequestCallback<YodaResult>() {

                    @Override
                    public void onSuccess(String yodaFlag, @NonNull YodaResult yodaResult) {
                        NineDiagramResult result = NineDiagramResult.parse(yodaResult, mRequestCode);
                        if (result != null) {
                            mImgArrayList = result.imgList;
                            mTextView.setText(result.texts[0]);
                            mTextView1.setText(result.texts[1]);
                        }
                        if (mImgArrayList != null) {
                            String diagramImg = (String) mImgArrayList.get(0);
                            String flagImg = (String) mImgArrayList.get(1);

                            if (!TextUtils.isEmpty(diagramImg) && !TextUtils.isEmpty(flagImg)) {
                                Bitmap diagramBitmap = base64ToBitmap(diagramImg);
                                // The main image is drawn only when parsing succeeded, since
                                // splitInfo comes from the parsed result.
                                if (result != null && diagramBitmap != null) {
                                    reDrawBitmap(diagramBitmap, result.splitInfo);
                                }
                                mColor.setImageBitmap(base64ToBitmap(flagImg));
                            }
                        }

                    }

                    @Override
                    public void onError(String yodaFlag, @NonNull Error error) {
                        processError(yodaFlag, error);
                    }
                });
    }
}
