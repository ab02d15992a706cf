/*
 * Shows a full-screen loading page while a route handler decides where a request should go, then
 * hands control to that handler. onCreate finds the route source, either from a string extra or
 * from the intent's data URI, and looks up a RouteHandler for it. It reports an error and closes
 * if none is found. Otherwise it applies the handler's theme and view, falling back to a centred
 * spinner, and passes the original intent on. Lifecycle and result callbacks are forwarded to the
 * same handler. Because startActivity is overridden to finish, any launch from this page closes
 * it.
 */
package com.sankuai.meituan.router;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sankuai.meituan.arbiter.hook.ArbiterHook;

public class ArbiterLoadingActivity extends Activity {

    static {
        com.meituan.android.paladin.b.a("6eb5441be4e7120dcf6ffde1ed437856");
    }

    /**
     * The intent the handler works with; never null once onCreate reaches the handler.
     */
    private Intent originalIntent;
    /**
     * Stays null when no handler matched, which onDestroy and onActivityResult check.
     */
    private RouteHandler pagerRouter;

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        // Finishing right after any launch keeps this page from staying on the back stack once the
        // handler has navigated.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // Window features must be requested before setContentView, which is called later in this
        // method.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Intent intent = getIntent();
        boolean componentChanged = intent.getBooleanExtra("componentChanged", false);
        if (componentChanged) {
            // Relaunches the stored intent and closes, since startActivity above calls finish; no
            // handler is looked up on this path.
            this.startActivity((Intent) intent.getParcelableExtra("originIntent"));
            return;
        }
        String src = intent.getStringExtra(":k:i:r:");
        Uri srcUri = null;
        // An empty extra means this activity was opened directly, so the source is rebuilt from
        // the data URI and the incoming intent itself is kept.
        if (TextUtils.isEmpty(src)) {
            srcUri = intent.getData();
            if (srcUri != null) {
                src = srcUri.getScheme() + "://" + srcUri.getAuthority() + srcUri.getPath();
            }

            // Handlers are loaded only on this branch; the other branch assumes they were loaded
            // by whoever filled the extras.
            RouteInstrumentation.loadHandlers();

            originalIntent = new Intent(intent);
        } else {
            originalIntent = intent.getParcelableExtra(":k:i:e:o:i:");
        }

        pagerRouter = RouteInstrumentation.findHandler(src);
        if (pagerRouter == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("err_info_intent", intent);
            final RuntimeException e = new RuntimeException("No page router found: " + intent.toString());
            // The error tag uses the source, or "default" when it is empty; the failing intent
            // goes in the bundle.
            ArbiterHook.reportError("NORMAL-" + (TextUtils.isEmpty(src) ? "default" : src), e, bundle);
            finish();
            return;
        }

        final int loadingThemeId = pagerRouter.getLoadingThemeId();
        // -1 means the handler asks for no theme change.
        if(loadingThemeId != -1){
            getTheme().applyStyle(loadingThemeId, true);
        }

        View contentView = pagerRouter.getLoadingContentView(this);
        if (contentView == null) {
            final LinearLayout linearLayout = new LinearLayout(this);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setVerticalGravity(Gravity.CENTER);
            linearLayout.setHorizontalGravity(Gravity.CENTER);
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            //默认加一个居中的progressbar.
            final ProgressBar pr = new ProgressBar(this);
            // The spinner is 26dp square, converted to pixels for the current screen.
            linearLayout.addView(pr, dp2Px(26), dp2Px(26));
            contentView = linearLayout;
        }
        setContentView(contentView);
        if (originalIntent == null) {
            // An empty intent stands in when the stored one was absent, so the handler never gets
            // null here.
            originalIntent = new Intent();
        }
        pagerRouter.onLoadingActivityCreate(this, originalIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerRouter != null) {
            pagerRouter.onLoadingActivityDestroy(this, originalIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pagerRouter != null) {
            pagerRouter.onLoadingActivityResult(this, originalIntent, requestCode, resultCode, data);
        } else {
            // With no handler, the result is passed straight back to this activity's caller.
            setResult(resultCode, data);
        }
        // The page closes after every result, whether or not a handler took it.
        finish();
    }

    private int dp2Px(float dpValue) {
        // The result is truncated to int; 26dp gives 52px at density 2.0 and 39px at density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, this.getResources().getDisplayMetrics());
    }
}
