/*
 * Hosts the WeChat QR-code login screen: it applies the configured theme, inflates the layout,
 * builds a loading dialog, and then creates a ScanLoginPresenterImpl, whose constructor starts
 * fetching credentials at once. The presenter drives the screen through the ScanLoginView methods.
 * The activity is also the OAuth listener handed to the WeChat SDK, so the SDK's callbacks land
 * here to show the QR image, mark the code as scanned and finish. On finish, the auth code (or
 * null after a failure) goes to WXResultSender and the activity closes. Pause and destroy are
 * forwarded so the presenter can cancel its work.
 */
package com.meituan.epassport.libcore.modules.wxloginbyscan;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.wxapi.WXResultSender;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.LifecycleUtils;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

public class EPassportWXScanLoginActivity extends AppCompatActivity implements ScanLoginView {

    private ImageView scanImage;
    private ProgressDialog progressDialog;
    private ScanLoginPresenter loginPresenter;
    private ImageView scanStatusIcon;
    private TextView tipsView;

    static {
        PaladinResources.register("2f8da407c74dbfbc31238d4547848888");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A style resource of -1 means no theme is configured; setTheme must run before
        // setContentView so the inflated views pick up the style.
        if (ThemeHolder.theme.getStyleRes() != -1) {
            setTheme(ThemeHolder.theme.getStyleRes());
        }
        // Window features must be requested before setContentView, otherwise Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaladinResources.resolve(R.layout.epassport_wx_scan_login_layout));
        initView();
        initDialog();
        // Created last because its constructor calls startLogin immediately, which calls
        // showLoading and so needs the dialog from initDialog to exist.
        loginPresenter = new ScanLoginPresenterImpl(this);
    }

    private void initView() {
        scanImage = (ImageView) findViewById(R.id.wx_scan_image);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.scan_action_bar);
        actionBar.setLeftImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips finish when the activity is already finishing or gone, so repeated taps on
                // the back image do nothing.
                if (LifecycleUtils.isActivityFinish(EPassportWXScanLoginActivity.this)) {
                    return;
                }
                finish();
            }
        });
        scanStatusIcon = (ImageView) findViewById(R.id.scan_status_icon);
        tipsView = (TextView) findViewById(R.id.scan_tips);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loginPresenter != null) {
            loginPresenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginPresenter != null) {
            loginPresenter.onDestroy();
        }
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    /**
     * SDK callback once the QR image is ready; on success this is where the loading dialog shown
     * by startLogin is dismissed.
     */
    @Override
    public void onAuthGotQrcode(String qrcodeUrl, byte[] imgBuf) {
        hideLoading();
        // A non-null Options is always passed, so getPicFromBytes takes its first branch; a null
        // or undecodable buffer yields a null bitmap and the image view stays empty.
        Bitmap bmp = getPicFromBytes(imgBuf, new BitmapFactory.Options());
        scanImage.setVisibility(View.VISIBLE);
        scanImage.setImageBitmap(bmp);
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Fired when the code has been scanned on a phone; login is not complete until onAuthFinish.
     */
    @Override
    public void onQrcodeScanned() {
        Toast.makeText(this, "扫码成功", Toast.LENGTH_SHORT).show();
        tipsView.setText("微信扫描二维码成功");
        scanStatusIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Reached both from the SDK and from the presenter's handleError, which passes a null code;
     * errCode is not inspected, so authCode is forwarded exactly as given before the screen
     * closes.
     */
    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        if (loginPresenter != null) {
            // Stops the SDK and drops its listeners before finishing, so no further callbacks
            // reach this activity.
            loginPresenter.stopAuth();
        }
        WXResultSender.sendAuthCode(this, authCode);
        finish();
    }

    /**
     * 从字节数组获取Bitmap, 可指定解码可选项BitmapFactory.Options
     */
    private Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // Returns null for a null array; BitmapFactory also returns null when the bytes cannot be
        // decoded.
        if (bytes != null) {
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            }

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return null;
    }

    private void initDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // The back key may dismiss the dialog, but a touch outside it may not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.epassport_dialog_loading));
    }

    private void showProgress(boolean show) {
        // Avoids showing or dismissing a dialog window on an activity that is being torn down.
        if (isFinishing()) {
            return;
        }

        // Both branches check isShowing, so repeated show or hide calls are harmless.
        if (show && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if (!show && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void getWXCodeFail() {

    }

    /**
     * Lets the presenter reach this activity for lifecycle checks and the application context.
     */
    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }
}
