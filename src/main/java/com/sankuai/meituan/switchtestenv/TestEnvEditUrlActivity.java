/*
 * Shows one text field filled from the "url" extra. On back, it returns the field's text as
 * "newurl" with result code 0.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dianping.dppos.R;

public class TestEnvEditUrlActivity extends Activity {

    static {
        com.meituan.android.paladin.b.a("bda74d920dc3a4d00c2f29d7f7848dcc");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String url = extras.getString("url");
        // Without a url, no layout is set, so back finds no field and returns no newurl.
        if (url == null) {
            return;
        }
        setContentView(com.meituan.android.paladin.b.a(R.layout.dev_onekeyswitch_edit_url_layout));
        EditText editUrl = (EditText) findViewById(R.id.editurl);
        editUrl.setText(url);
        editUrl.setSelection(url.length());
    }

    @Override
    public void onBackPressed() {
        EditText editUrl = (EditText) findViewById(R.id.editurl);
        Intent data = new Intent();
        if (editUrl != null) {
            data.putExtra("newurl", editUrl.getText().toString());
        }
        // 0 is RESULT_CANCELED, the code the URL list fragment checks for.
        setResult(0, data);
        super.onBackPressed();
    }
}
