/*
 * Hosts one PicassoView module on the home page, named by a JS bundle path. The constructor builds
 * the view and a PicassoVCInput sized to the screen width, then asks FetchJsHelper for the bundle,
 * which answers through fetch or error. fetch stores the script in vcInput, loads it and paints
 * the view once the load reports loaded. Resume and stop are passed on to vcInput.host, and
 * onDestroy tears down the host, the fetch registration and any receiver.
 */
package com.dianping.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dianping.jsfilecache.FetchJsHelper;
import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.util.Log;
import com.dianping.util.TextUtils;
import com.dianping.utils.HomeModuleUpdateBySharkHelper;
import com.dianping.utils.ScreenUtils;
import com.meituan.android.paladin.b;

//集成 PicassView
public class PicassoViewModule extends LinearLayout implements FetchCallBack, HomeViewInterface {
    private PicassoView mPicassoView;
    private Context context;
    private String mPicassoJsName;
    private PicassoVCInput vcInput;
    /**
     * Created only for the important-message bundle and null for every other module, which is why
     * onDestroy checks it.
     */
    private HomeModuleUpdateBySharkHelper mHomeModuleUpdateBySharkHelper;

    static {
        b.a("b790c1c181cdf1757cf26cd584feedf0");
    }

    public PicassoViewModule(Context context, String picassoJsName) {
        super(context);
        this.context = context;
        this.mPicassoJsName = picassoJsName;
        this.initView();
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onDestroy() {
        // The controller is destroyed only when it has a host.
        if (vcInput != null && vcInput.host != null) {
            vcInput.destroy();
        }
        // Exceptions from aborting the fetch or unregistering the receiver are swallowed, so
        // destroy always completes.
        try {
            FetchJsHelper.getInstance().clientAbort(this);

            if (mHomeModuleUpdateBySharkHelper != null) {
                mHomeModuleUpdateBySharkHelper.unregisterSharkReceiver();
            }
            
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // onResume and onStop become the host's appear and disappear events.
        if (vcInput != null && vcInput.host != null) {
            vcInput.host.onAppear();
        }
    }

    @Override
    public void onStop() {
        if (vcInput != null && vcInput.host != null) {
            vcInput.host.onDisappear();
        }
    }

    @Override
    public void update() {
        if (vcInput == null)
            return;

        // A refresh fetches the bundle again, and a new script replaces the old one in fetch.
        this.fetchModuleJs();
    }

    @Override
    public String getModuleIdentify() {
        // The identity is the prefix plus the bundle path; initView compares it with one fixed
        // path.
        return "Picasso_" + mPicassoJsName;
    }


    private void initView() {

        // Only the important-message bundle registers a receiver, through a helper that is given
        // this module.
        if (getModuleIdentify().equals("Picasso_MTAPicassoJS/src/merchantHomeImportantMessage-bundle.js")) {
            mHomeModuleUpdateBySharkHelper = new HomeModuleUpdateBySharkHelper(getContext(), this);
            mHomeModuleUpdateBySharkHelper.registerSharkReceiver();
        }


        this.mPicassoView = new PicassoView(this.context);
        addView(mPicassoView);
        this.vcInput = new PicassoVCInput();
        // The screen width in pixels is converted with PicassoUtils.px2dip before it is given to
        // the controller.
        vcInput.width = PicassoUtils.px2dip(context, ScreenUtils.getScreenWidth(getContext()));
        vcInput.pageUrl = mPicassoJsName;
        FetchJsHelper jsHelper = FetchJsHelper.getInstance();
        jsHelper.setContext(getContext());
        // The fetch comes last so vcInput already exists when the callback fills it.
        fetchModuleJs();
    }

    private void fetchModuleJs() {
        // Any earlier fetch registered for this module is aborted first, so only the latest
        // request calls back.
        FetchJsHelper.getInstance().clientAbort(this);
        FetchJsHelper.getInstance().fetchJsAsync(Uri.parse("key://" + mPicassoJsName), this);
    }

    @Override
    public void fetch(String js) {
        // An empty script only logs and leaves the current view unchanged.
        if (TextUtils.isEmpty(js)) {
            Log.d("devlog", "JS拉取失败");
            return;
        }

        vcInput.jsContent = js;

        vcInput.load(context)
                .subscribe(new PicassoSubscriber<PicassoVCInput>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(PicassoVCInput viewComputedInput) {
                        // Paints only after a successful load; completion and errors are ignored,
                        // so a failed load keeps the old content.
                        if (viewComputedInput.loaded) {
                            mPicassoView.paintPicassoInput(vcInput);
                        }
                    }
                });
    }

    @Override
    public void error(String s) {
        // On a failed fetch an existing host is told to load and lay out; without a host only the
        // log line runs.
        if (vcInput != null && vcInput.host != null) {
            vcInput.host.onLoad();
            vcInput.host.layout();
        }
        Log.e("devlog", "JS拉取失败");
    }

    @Override
    public void accountChange() {

    }

    @Override
    public void moduleRedUpdate() {

    }
}
