package com.dianping.web.zeus.jshandler;

import android.content.Intent;
import android.net.Uri;

import com.dianping.share.model.ShareHolder;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

public class ShareJsHandler extends BaseJsHandler {
    @Override
    public void exec() {

        ShareHolder shareHolder = new ShareHolder();
        // Missing fields become empty strings.
        shareHolder.setTitle(jsBean().argsJson.optString("title"));
        shareHolder.setDesc(jsBean().argsJson.optString("desc"));
        shareHolder.setImageUrl(jsBean().argsJson.optString("image"));
        shareHolder.setWebUrl(jsBean().argsJson.optString("url"));
        shareHolder.setExtra(jsBean().argsJson.optString("extra"));


        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shareto"));
        intent.putExtra("shareholder", shareHolder);
        // The callback fires as soon as the share page is launched, not after sharing completes.
        jsHost().startActivity(intent);

        jsCallback();

    }
}
