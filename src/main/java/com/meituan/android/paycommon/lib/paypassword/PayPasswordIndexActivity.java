/*
 * Entry screen for pay-password management with two buttons: one opens the screen for retrieving a
 * forgotten password and the other opens the screen for changing it.
 */
package com.meituan.android.paycommon.lib.paypassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.paypassword.modifypassword.ModifyPasswordActivity;
import com.meituan.android.paycommon.lib.paypassword.retrievepassword.RetrievePasswordActivity;

public class PayPasswordIndexActivity extends PayBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycommon__password_index);
        getSupportActionBar().setTitle(R.string.paycommon__password_index_title);

        // The activity itself is the listener for both buttons, so onClick tells them apart by
        // view id.
        findViewById(R.id.retrieve_password).setOnClickListener(this);
        findViewById(R.id.modify_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other view id falls through both branches and does nothing.
        if (view.getId() == R.id.retrieve_password) {
            Intent intent = new Intent(this, RetrievePasswordActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.modify_password) {
            startActivity(new Intent(this, ModifyPasswordActivity.class));
        }
    }
}
