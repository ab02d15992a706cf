/*
 * Shows a web page in a pull-to-refresh web view inside a MerchantActivity, adding action bar
 * title and progress, an error view, a debug URL label and photo upload progress. The order is
 * onAttach storing the activity, then onCreate reading the decoded title argument, then
 * onViewCreated injecting views, setting up the action bar and wiring listeners. The inner web
 * view and chrome clients feed page start, title, progress and errors back into the fragment's
 * shared fields. Intercepting a setTopRightProgress js URL stores a handler, which
 * onActivityResult hands to UploadCenter with a listener that shows upload counts on the action
 * bar.
 */
package com.dianping.web.efte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dpannotation.InjectUtils;
import com.dianping.dpannotation.InjectView;
import com.dianping.dpannotation.OnClick;
import com.dianping.dppos.R;
import com.dianping.dputils.DSLog;
import com.dianping.efte.EfteCore;
import com.dianping.efte.js.EfteJsHandler;
import com.dianping.efte.js.EfteJsHandlerFactory;
import com.dianping.efte.web.EfteWebChromeClient;
import com.dianping.efte.web.EfteWebFragment;
import com.dianping.efte.web.EfteWebViewClient;
import com.dianping.util.Log;
import com.dianping.utils.Environment;
import com.dianping.utils.StringUtils;
import com.dianping.utils.upload.UploadCenter;
import com.dianping.widget.LoadingErrorView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.net.URLDecoder;

public class DPEfteFragment extends EfteWebFragment implements View.OnClickListener{

    /**
     * Navigations to this URL are consumed in shouldOverrideUrlLoading and never reach the base
     * client.
     */
    private static final String ABOUT_BLANK = "about:blank";

    /**
     * Set in getWebView; its refreshable view is the web view the base class drives, and its
     * visibility is swapped with the error view.
     */
    protected PullToRefreshWebView pullToRefreshWebView;
        
        /**
         * Filled by the InjectUtils call in onViewCreated and shown only after a host lookup
         * error.
         */
        @InjectView(R.id.error)
        LoadingErrorView loadingErrorView;

        /**
         * Only a RESULT_OK result with non-null data under this code queues the picked photos for
         * upload.
         */
        public static final int  REQ_UPLOAD_IMAGE = 101;
        /**
         * Stays null until getHandler sees a setTopRightProgress js URL, and keeps the latest such
         * handler after that; it is passed to UploadCenter as it stands.
         */
        public EfteJsHandler handler;
        /**
         * A single instance serves every upload, so its cached views carry over from one upload to
         * the next.
         */
        private ReviewUploadListener listener = new ReviewUploadListener();
        /**
         * Set in onAttach; initActionBar and the handler factory both use it, so they must run
         * after attach.
         */
        private MerchantActivity merchantActivity;
        private DSActionBar actionBar;
        protected String customTitle;
        /**
         * Saved in onCreate so uploadBegin can get a layout inflater later; it is null on a fresh
         * start.
         */
        private Bundle mSavedInstanceState;

      //返回 RESULT_OK 时刷新页面的请求码
        public static final int REQ_REFRESH = 1086;

        /**
         * Shows the URL of each started page and is hidden outside debug builds; tapping it opens
         * the copy dialog.
         */
        @InjectView(R.id.url)
	TextView urlTextView;
        /**
         * Wanted visibility of the action bar; initActionBar seeds it and applies it through
         * setHasActionBar.
         */
        private boolean hasActionBar;
        /**
         * Mirrors upload progress on the action bar's right buttons: uploadBegin finds or creates
         * the views and sets the count, uploadOneFinish updates or hides it, and uploadALLFinish
         * hides it.
         */
        private class ReviewUploadListener implements UploadCenter.UploadListener{
             
                    /**
                     * Cached by uploadBegin; null before the first begin, which is why the other
                     * callbacks check it.
                     */
                    private View upload;
                    private TextView count;
                    
                    @Override
                    public void uploadALLFinish(boolean isLogined, DPObject uploadInfo) {
                    // Guards against a finish callback arriving before any uploadBegin.
                    if(upload!=null){
                        upload.setVisibility(View.INVISIBLE);
                    }
                    }
                    
                    @Override
                    public void uploadBegin(boolean isLogined, DPObject uploadInfo) {
                        // right_buttons only exists after the upload title layout has been added
                        // as the "progress" action; when missing it is inflated, added and looked
                        // up again.
                        View mActionBarRight = actionBar.findViewById(R.id.right_buttons);

                        if (mActionBarRight == null) {
                            View title = getLayoutInflater(mSavedInstanceState).inflate(R.layout.gallery_album_title_upload, null, false);
                            actionBar.addAction(title, "progress", null);
                            title.findViewById(R.id.upload).setVisibility(View.VISIBLE);
                             mActionBarRight = actionBar.findViewById(R.id.right_buttons);
                        }
                        
                        upload = mActionBarRight.findViewById(R.id.upload);
                        // A count of zero or less hides the indicator; a count of 3, for example,
                        // shows it with the text "3".
                        if(uploadInfo.getInt("count")<=0&&upload!=null)
                            upload.setVisibility(View.INVISIBLE);
                        else
                        {
                            if(upload!=null)
                            upload.setVisibility(View.VISIBLE);
                            count = (TextView)mActionBarRight.findViewById(R.id.uploading_count);
                            mActionBarRight.findViewById(R.id.upload_progress).
                                setOnClickListener(new  View.OnClickListener(){
                           
                            @Override
                            public void onClick(View v) {
                               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://photouploadtask"));
                               startActivity(intent);
                            }
                        });
                        count.setText(String.valueOf(uploadInfo.getInt("count")));
                    }
                }
                    
                    @Override
                    public void uploadOneFinish(boolean isLogined, DPObject uploadInfo) {
                    // count is only set on the visible branch of uploadBegin, so before that this
                    // callback does nothing.
                    if(count!=null) {
                        if(uploadInfo.getInt("count")<=0&&upload!=null)
                            upload.setVisibility(View.INVISIBLE);
                        else
                            count.setText(String.valueOf(uploadInfo.getInt("count")));
                    }
                    }
            }

        /**
         * Views are injected by the explicit InjectUtils call in onViewCreated.
         */
        public boolean isInjectSelf() {
            return false;
        }
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The check is on MerchantActivity, so merchantActivity is non-null for the rest of
            // the lifecycle.
            if (!(activity instanceof MerchantActivity)) {
                throw new IllegalArgumentException("DSFragment must attach to DSActivity!");
            }
            merchantActivity = (MerchantActivity) activity;
        }
        

        @Override
    public int getLayoutId() {
        return R.layout.dp_efte_fragment;

    }

        @Override
        public WebView getWebView(View view) {
            // The layout must hold a PullToRefreshWebView with id webview, or the cast fails.
            pullToRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.webview);
            return pullToRefreshWebView.getRefreshableView();
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the inflater that uploadBegin needs later.
        mSavedInstanceState = savedInstanceState;
        if(getArguments() != null) {
            // A missing arguments bundle leaves customTitle null, so page titles are used.
            customTitle = getArguments().getString("title");
            try {
                // Decodes URL escapes as UTF-8, for example "a%20b" to "a b"; if decoding throws,
                // including on a null title, the value already read is kept.
                customTitle = URLDecoder.decode(customTitle, "utf-8");
            } catch (Exception exception) {
            }
        }
    }

    @Override
    protected DPEfteWebViewClient createWebViewClient() {
        return new DPEfteWebViewClient(this);
    }

    @Override
    protected DPEfteWebChromeClient createWebChromeClient() {
        return new DPEfteWebChromeClient(this);
    }

        @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initActionBar and setupView, which use urlTextView and
        // loadingErrorView.
        InjectUtils.inject(this, view);
        initActionBar(view);
        // Clears any actions and lets onCreateActionBar refill the bar chosen by initActionBar.
        invalidateActionBar();
        if(!TextUtils.isEmpty(url)){
            //有url时，ActionBar 以水平进度条显示加载进度
            setActionBarProgressType(DSActionBar.ProgressBarType.HORIZONTAL);
        }
        setupView();
        
    }
    
        void setupView() {
	
                // Downloads are passed to any app that can view the URL; when none can, the
                // download is dropped without notice.
                webView.setDownloadListener(new DownloadListener() {
                    public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app can handle this download
                        }
                    }
                });
                pullToRefreshWebView.setScrollingWhileRefreshingEnabled(true);
                pullToRefreshWebView.setPullToRefreshOverScrollEnabled(true);
                // DISABLED turns off the pull gesture, while the refresh listener set next stays
                // attached.
                pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
                pullToRefreshWebView.setOnRefreshListener(refreshListener);
                
                if (!Environment.isDebug()) {
                    urlTextView.setVisibility(View.GONE);
                }
                // Retrying reloads the page and then shows the web view again while it loads.
                loadingErrorView.setType(2);
                loadingErrorView.setCallBack(new LoadingErrorView.LoadRetry() {
                    
                    @Override
                    public void loadRetry(View view) {
                       refresh();
                       hideErrorView();
                    }
                });
    }
        
    

        
        final PullToRefreshBase.OnRefreshListener<WebView> refreshListener = new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // Labels the refresh with the current date and time in abbreviated form, then
                // reloads through loadPage.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshWebView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadPage();
            }

        };

    public class DPEfteWebChromeClient extends EfteWebChromeClient {

        public DPEfteWebChromeClient(EfteWebFragment webFragment) {
            super(webFragment);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            // Progress of 100 or more ends any pull refresh and resets the bar; lower values, for
            // example 40, set the bar to that value.
            if (newProgress >= 100) {
                pullToRefreshWebView.onRefreshComplete();
                resetActionBarProgress();
            }
            else
            {
                setActionBarProgressValue(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A custom title takes priority; page titles reach the base handler only when none is
            // set.
            if (TextUtils.isEmpty(customTitle)) {
                super.onReceivedTitle(view, title);
            }
        }
    }

    public class DPEfteWebViewClient extends EfteWebViewClient {

        /**
         * Kept so getHandler can build js handlers for this fragment.
         */
        private EfteWebFragment mWebFragment;
        public DPEfteWebViewClient(EfteWebFragment webFragment) {
            super(webFragment);
            mWebFragment = webFragment;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Applies the custom title again at each page start, so page navigation cannot replace
            // it.
            if (!TextUtils.isEmpty(customTitle)) {
                setTitle(customTitle);
            }
            if(urlTextView != null) {
                urlTextView.setText(url);
            }
        }
        

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Every error is logged, but only a failed host lookup shows the error view; any other
            // error code hides it.
            DSLog.e("errorcode=" + errorCode + "; description=" + description +"; failingUrl="+failingUrl);
            if(errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                showErrorView();
            } else {
                hideErrorView();
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load the URL itself.
            boolean result = true;
            if(ABOUT_BLANK.equalsIgnoreCase(url)){
                return result;
            }
            // An external marker in the query string tries to open the URL outside the app; if
            // openExternalUrl returns false, normal handling continues.
            if(url.contains("&tag=external") || url.contains("?tag=external") || url.contains("?external=true") || url.contains("&external=true")){ 
                if(openExternalUrl(url)){
                    return result;
                } 
            }
            // Runs for each URL that is not blank and not opened externally, before the base
            // handling.
            getHandler(mWebFragment, url);//更新调起js handler 
            result = super.shouldOverrideUrlLoading(view, url);
            return result;
        }
        /**
         * 为 setTopRightProgress 调用创建 js handler
         * @param webFragment
         * @param url
         */
        public void getHandler(EfteWebFragment webFragment,String url){
            // Only URLs starting with the efte js schema prefix are checked; a method other than
            // setTopRightProgress leaves the previous handler in place.
            if (url != null && url.startsWith(EfteCore.getInstance().efteJsSchemaPrefix())) {
                String method = Uri.parse(url).getQueryParameter("method");

                if ("setTopRightProgress".equals(method)) {
                    handler = EfteJsHandlerFactory.createEfteJsHandler(merchantActivity, webFragment, url);
                } 
                
            }
        }


  }

    void showErrorView() {
        // Loads an empty page under the same base URL before swapping in the error view.
        webView.loadDataWithBaseURL(url, "", "text/html", "utf-8", null);
        pullToRefreshWebView.setVisibility(View.GONE);
        loadingErrorView.setVisibility(View.VISIBLE);
    }

  void hideErrorView() {
      loadingErrorView.setVisibility(View.GONE);
      pullToRefreshWebView.setVisibility(View.VISIBLE);
  }
  
  @OnClick(R.id.url)
  @Override
  public void onClick(View v) {
      if (v.getId() == R.id.url) {
          final String text = ((TextView) v).getText().toString();
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage(text);
          // The positive button copies the full URL text and confirms with a toast.
          builder.setPositiveButton("复制到剪贴板", new DialogInterface.OnClickListener() {
              
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  StringUtils.copy2ClipBoard(getActivity(), text);
                  Toast.makeText(getActivity(), "已经复制到剪贴板", Toast.LENGTH_SHORT).show();
              }
          });
          builder.setCancelable(true);
          builder.show();
      }
  }

    public void setTitle(String title) {
        // Storing the title makes later page starts apply it again and makes onReceivedTitle skip
        // page titles.
        this.customTitle = title;
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setHasActionBar(boolean hasActionBar) {
        // Only a change is applied; with a DSACTIONBAR the activity shows or hides its bar,
        // otherwise the fragment's own bar view is toggled. The field updates even when actionBar
        // is null.
        if (this.hasActionBar != hasActionBar) {
            this.hasActionBar = hasActionBar;
            if (actionBar != null) {
                if (merchantActivity.actionBarType() == MerchantActivity.ActionBarType.DSACTIONBAR) {
                    if (hasActionBar) {
                        merchantActivity.showActionBar();
                    } else {
                        merchantActivity.hideActionBar();
                    }
                } else {
                    actionBar.setVisibility(hasActionBar ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
    
    public boolean hasActionBar() {
        return hasActionBar;
    }

    public final DSActionBar actionBar() {
        return actionBar;
    }
    
    public void setActionBarProgressType(DSActionBar.ProgressBarType progressBarType) {
        if (actionBar != null) {
            actionBar.setProgressBarType(progressBarType);
        }
    }
    
        private void setActionBarProgressValue(int progress) {
        if (actionBar != null) {
            actionBar.setProgressValue(progress);
        }
    }
    
    private void resetActionBarProgress() {
        if (actionBar != null) {
            actionBar.resetProgressBar();
        }
    }


    /**
     * 清空 actionBar 上的所有 action，再调用 onCreateActionBar 重新填充
     */
    public final void invalidateActionBar() {
        // Removes every action before calling the onCreateActionBar hook, so that hook is the
        // single source of the bar's actions.
        if (actionBar != null){
            actionBar.removeAllAction();
            onCreateActionBar(actionBar);
        }
    }

    /**
     * Empty hook for subclasses to add actions; it is called from invalidateActionBar.
     */
    public void onCreateActionBar(DSActionBar actionBar) {
    }


    private void initActionBar(View headerView) {
        // With a DSACTIONBAR the activity's bar and its showing state are used; otherwise the bar
        // comes from the layout's action_bar_stub.
        if (merchantActivity.actionBarType() == MerchantActivity.ActionBarType.DSACTIONBAR) {
            actionBar = merchantActivity.actionBar();
            hasActionBar = merchantActivity.isActionBarShowing();
        } else {
            // Activity 没有提供 actionbar, 从页面自己的 layout 中初始化
            ViewStub stub = (ViewStub) headerView.findViewById(R.id.action_bar_stub);
            if (stub != null) {
                stub.inflate();
                actionBar = (DSActionBar) headerView.findViewById(R.id.ds_action_bar);
                if (actionBar != null) {
                    actionBar.setBackgroundColor(getResources().getColor(R.color.actionbarBackground));
                    actionBar.setHomeAsUpResource(R.drawable.backandriod);
                    actionBar.setHomeAsUpListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The back arrow either goes to the activity's back handling or pops
                            // the fragment back stack, chosen by isActivated().
                            if (isActivated()) {
                                merchantActivity.onBackPressed();
                            } else {
                                getFragmentManager().popBackStack();
                            }
                        }
                    });
                }
            }
        }

        if (actionBar == null) {
            // actionBar 不存在时初始化一个空的 actionBar, 避免npe问题
            // 否则就要到处 actionBar != null
            actionBar = (DSActionBar) LayoutInflater.from(merchantActivity)
                    .inflate(R.layout.ds_action_bar, null, false);
            // The placeholder is inflated without a parent, so it is never on screen, but calls on
            // it still work.
            Log.w("DSFragment", "actionbar not in ui");
        }
        // 先取反，使 setHasActionBar 一定会应用原来的显示状态
        hasActionBar = !hasActionBar;
        // Example: a showing bar gives true, the line above flips it to false, and this call
        // passes true, which differs and so is applied.
        setHasActionBar(!hasActionBar);
    }
    
    @Override
    public String toString() {
        // Adds the url, unit and path fields so log lines identify the page.
        return super.toString() + ": url=" + url + " unit=" + unit + " path=" + path;
    }


        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Photo results are queued with the handler from the last setTopRightProgress call and the
        // shared upload listener.
        if (requestCode == REQ_UPLOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            UploadCenter.instance().addWebViewPhotoQueue(data, handler,listener);
        }
        // Checked on its own, so a page that started an activity with REQ_REFRESH reloads when
        // that activity returns RESULT_OK.
        if (requestCode == REQ_REFRESH && resultCode == Activity.RESULT_OK) {
            refresh();
        }

    }
}
