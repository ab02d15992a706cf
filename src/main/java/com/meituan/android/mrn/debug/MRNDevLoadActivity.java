/*
 * Opens MRNBaseActivity on the debug load page by default. Before the base onCreate runs, an
 * intent URI lacking mrn_biz, mrn_entry or mrn_component gets those set to mrn, mrn-debug and
 * mrndebug_load.
 */
package com.meituan.android.mrn.debug;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.paladin.PaladinResources;

public class MRNDevLoadActivity extends MRNBaseActivity {
    static {
        PaladinResources.register("43976d9eb1cfaaa542220d65bdd3edfb");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before super.onCreate so the base activity sees the rewritten data.
        transformUr();
        super.onCreate(savedInstanceState);
    }

    // Points the intent at the debug load page unless it already names a full MRN page
    private void transformUr(){
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if(!(uri!=null && uri.getQueryParameter("mrn_biz")!=null && uri.getQueryParameter("mrn_entry")!=null && uri.getQueryParameter("mrn_component")!=null)){
            if(uri==null) {
                uri = Uri.parse("mrn_internal://mrn/mrn");
            }
            // Parameters are appended to the existing URI, so its other query values are kept.
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("mrn_biz", "mrn");
            builder.appendQueryParameter("mrn_entry", "mrn-debug");
            builder.appendQueryParameter("mrn_component", "mrndebug_load");
            getIntent().setData(builder.build());
        }

    }
}
