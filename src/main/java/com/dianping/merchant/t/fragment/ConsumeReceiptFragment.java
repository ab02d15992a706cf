/*
 * Lets a merchant type a coupon serial number on an on-screen digit pad, or switch to QR scanning,
 * and submits it for verification against the currently selected shop. Key presses from the pad
 * are replayed as key events into an EditText whose soft keyboard is disabled. The TextWatcher
 * then groups digits with spaces, toggles the delete and verify buttons, and auto-submits once ten
 * digits are entered unless they start with 800. verify stores the posted request in verifyReq,
 * which onRequestFinish, onRequestFailed and onProgressDialogCancel all match against and clear.
 * Every input action except opening the shop picker first requires a shop id other than -1.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.AndroidUtils;
import com.dianping.utils.WifiInfoUploadUtils;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.view.GAHelper;

public class ConsumeReceiptFragment extends MerchantFragment implements View.OnClickListener, TextWatcher, View.OnLongClickListener {
    /**
     * In-flight verification request; it is non-null only between verify() and its finish, failure
     * or cancel, and it is how this fragment recognises its own responses.
     */
    private MApiRequest verifyReq;
    TextView shopNameTextView;
    View shopView;
    ImageView arrowImageView;
    CustomTitleTab customTitleTab;
    EditText digitEditText;
    Button verifyButton;
    ImageButton deleteButton;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consume_receipt_fragment, container, false);
        shopView = view.findViewById(R.id.shop_options_view);
        arrowImageView = (ImageView) view.findViewById(R.id.arrow_imageview);
        shopNameTextView = (TextView) view.findViewById(R.id.shop_name_textview);
        digitEditText = (EditText) view.findViewById(R.id.digit);
        verifyButton = (Button) view.findViewById(R.id.verify_btn);
        deleteButton = (ImageButton) view.findViewById(R.id.delete_btn);

        view.findViewById(R.id.verify_btn).setOnClickListener(this);
        view.findViewById(R.id.shop_options_view).setOnClickListener(this);
        view.findViewById(R.id.delete_btn).setOnClickListener(this);
        view.findViewById(R.id.one).setOnClickListener(this);
        view.findViewById(R.id.two).setOnClickListener(this);
        view.findViewById(R.id.three).setOnClickListener(this);
        view.findViewById(R.id.four).setOnClickListener(this);
        view.findViewById(R.id.five).setOnClickListener(this);
        view.findViewById(R.id.six).setOnClickListener(this);
        view.findViewById(R.id.seven).setOnClickListener(this);
        view.findViewById(R.id.eight).setOnClickListener(this);
        view.findViewById(R.id.nine).setOnClickListener(this);
        view.findViewById(R.id.zero).setOnClickListener(this);
        view.findViewById(R.id.delete_btn).setOnLongClickListener(this);
        // TYPE_NULL keeps the system keyboard from appearing, so text arrives only through
        // digitKeyPressed; the field stays focusable so the synthesized key events have a target.
        digitEditText.setInputType(InputType.TYPE_NULL);
        digitEditText.setFocusable(true);
        digitEditText.addTextChangedListener(this);
        // Starts disabled because the field is empty; afterTextChanged enables it once at least
        // one digit is present.
        verifyButton.setEnabled(false);
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasActionBar(true);
        showShopName();
    }

    @Override
    public void onCreateActionBar(DSActionBar actionBar) {
        // Opens the verification record screen, but only when a shop is selected.
        actionBar().addAction("验券记录", "verify_record", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(v, "tap");
                if(hasSelectedShop()) {
                    startActivity("dpmer://verifyrecord");
                }
            }
        });

        customTitleTab = (CustomTitleTab) actionBar().setCustomTitleView(R.layout.custom_title_tab);
        customTitleTab.setTextByIndex(0, "序列号");
        customTitleTab.setTextByIndex(1, "扫一扫");

        // Tab 0 is serial entry and tab 1 launches the scanner; without a shop the selection snaps
        // back to tab 0 after the toast from hasSelectedShop.
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View view, int tabIndex) {
                GAHelper.instance().statisticsEvent(view, "tap");
                if(!hasSelectedShop()) {
                    // 在无选择分店下若选择切换扫一扫，序列号默认选中
                    customTitleTab.setCurrentTabByIndex(0);
                }
                else if(tabIndex == 1) {
                    // The scanner needs a camera, so devices without the camera feature only get a
                    // toast.
                    if (AndroidUtils.hasFeature(getActivity(),"android.hardware.camera")) {
                        startActivity("dpmer://qrscan");
                    } else {
                        showShortToast("您的设备不支持扫描");
                    }
                }
            }
        });
    }

    public void resetInput() {
        // Clearing the editable fires afterTextChanged, which hides the delete button and disables
        // verify.
        digitEditText.getEditableText().clear();
    }

    /**
     * Shop id -1 means no shop is chosen; this returns false after a toast, so every caller shows
     * the prompt as a side effect.
     */
    boolean hasSelectedShop() {
        if(shopConfig().shopId() == -1) {
            showShortToast("请选择分店");
            return false;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forces the serial tab back on whenever the fragment resumes, so returning from the
        // scanner does not leave tab 1 highlighted.
        customTitleTab.setCurrentTabByIndex(0);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.shop_options_view) {
            // Request code 1 is not checked in onActivityResult, which simply rereads the shop
            // config.
            startActivityForResult("dpmer://selectshop", 1);
        }
        else if(hasSelectedShop()) {
            if (v == verifyButton) {
                verify();
            } else if (v == deleteButton) {
                // KEYCODE_DEL deletes the character before the cursor, the same way a hardware
                // backspace would.
                digitKeyPressed(KeyEvent.KEYCODE_DEL);
            } else if (v.getId() == R.id.one) {
                digitKeyPressed(KeyEvent.KEYCODE_1);
            } else if (v.getId() == R.id.two) {
                digitKeyPressed(KeyEvent.KEYCODE_2);
            } else if (v.getId() == R.id.three) {
                digitKeyPressed(KeyEvent.KEYCODE_3);
            } else if (v.getId() == R.id.four) {
                digitKeyPressed(KeyEvent.KEYCODE_4);
            } else if (v.getId() == R.id.five) {
                digitKeyPressed(KeyEvent.KEYCODE_5);
            } else if (v.getId() == R.id.six) {
                digitKeyPressed(KeyEvent.KEYCODE_6);
            } else if (v.getId() == R.id.seven) {
                digitKeyPressed(KeyEvent.KEYCODE_7);
            } else if (v.getId() == R.id.eight) {
                digitKeyPressed(KeyEvent.KEYCODE_8);
            } else if (v.getId() == R.id.nine) {
                digitKeyPressed(KeyEvent.KEYCODE_9);
            } else if (v.getId() == R.id.zero) {
                digitKeyPressed(KeyEvent.KEYCODE_0);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-pressing delete clears the whole entry; returning true consumes the press so no
        // click follows.
        if(v == deleteButton) {
            resetInput();
            return true;
        }
        return false;
    }

    private void showShopName() {
        if(shopConfig().shopId() != -1) {
            shopNameTextView.setText(shopConfig().shopFullName());
            // With only one shop there is nothing to choose, so the picker is disabled and its
            // arrow hidden; with several shops the view's clickability is left as it was.
            if(shopConfig().isUnique()) {
                shopView.setClickable(false);
                arrowImageView.setVisibility(View.GONE);
            }
        }
        else {
            shopNameTextView.setText("请选择分店");
            shopView.setClickable(true);
            arrowImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request or result code, including a cancelled picker, so the name always
        // reflects the current shop config.
        showShopName();
    }

    private void digitKeyPressed(int keyCode) {
        // Feeding a synthetic ACTION_DOWN through onKeyDown lets the EditText apply its own
        // insertion, deletion and input filters, as for a real key.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitEditText.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Spaces inserted by numberFormat are stripped, so the lengths below count digits only.
        String serialnumber = s.toString().trim().replaceAll(" ", "");
        if(serialnumber.length() >= 1){
            if (deleteButton.getVisibility() == View.INVISIBLE){
                deleteButton.setVisibility(View.VISIBLE);
            }
            if (!verifyButton.isEnabled()) {
                verifyButton.setEnabled(true);
            }
        }else {
            if (deleteButton.getVisibility() == View.VISIBLE){
                deleteButton.setVisibility(View.INVISIBLE);
            }
            if (verifyButton.isEnabled()) {
                verifyButton.setEnabled(false);
            }
        }
        // At exactly ten digits the maximum field length is fixed. Serials starting with 800 may
        // grow to 13 characters, which with the two group spaces is 11 digits, and wait for a
        // manual verify. Any other prefix is capped at 12 characters (10 digits) and submitted at
        // once: typing the tenth digit of 1234567890 gives 1234 5678 90 and calls verify().
        if (serialnumber.length() == 10) {
            InputFilter[] filters = new InputFilter[1];
            if (serialnumber.startsWith("800")) {
                filters[0] = new InputFilter.LengthFilter(13);
                digitEditText.setFilters(filters);
            }else {
                filters[0] = new InputFilter.LengthFilter(12);
                digitEditText.setFilters(filters);
                verify();
            }
        }
        // numberFormat edits s itself, which re-enters afterTextChanged; the nested call sees a
        // length other than 5 or 10, so the recursion stops there.
        numberFormat(s);
    }

    /**
     * Keeps digits in groups of four separated by single spaces. Typing a fifth digit gives 12345,
     * which becomes 1234 5; a ninth digit gives 1234 5678 9. Deleting the 5 from 1234 5 leaves a
     * trailing space, which is dropped to give 1234.
     */
    private void numberFormat(Editable input) {
        if(input.length() != 0){
            String last = String.valueOf(input.charAt(input.length() - 1));
            if(" ".equals(last)){
                input.delete(input.length() - 1, input.length());
            }
            if(input.length() == 5){
                input.insert(4," ");
            }
            if(input.length() == 10){
                input.insert(9," ");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    private void verify() {
        // Reads the field rather than the watcher's value, so the auto-submit path and the button
        // both send the same spaceless digits.
        String serialnumber = digitEditText.getText().toString().trim().replaceAll(" ", "");
        if(TextUtils.isEmpty(serialnumber)){
            showWrongToastContentView(getActivity(), 0, 0, "不能为空");
            return;
        }
        // Customer id, shop id and user type are sent as strings alongside the account's edper
        // value and the serial number.
        verifyReq = mapiPost("https://api.merchant.example/tuangou/app/checkserialnostatus.mp", this,
                "edper", accountService().edper(), "customerid", accountService().customerId() + "",
                "shopid", shopConfig().shopId() + "", "usertype", accountService().userType() + "", "serialnumber", serialnumber);
        mapiService().exec(verifyReq, this);
        // Cancelling this dialog routes to onProgressDialogCancel, which aborts the request.
        showProgressDialog("正在验证序列号...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == verifyReq) {
            dismissProgressDialog();
            verifyReq = null;

            // Captured here because resetInput below clears the field.
            String serialNo = digitEditText.getText().toString().trim().replaceAll(" ", "");
            DPObject obj = (DPObject) response.result();
            // Only an 11-digit entry (13 characters with spaces) that the server marks Verified is
            // finished here. Every other result opens the quick-verify receipt screen with the
            // DealReceiptInfo object, the serial number and verifytype 1.
            if(digitEditText.length() == 13 && obj.getBoolean("Verified")){
                showSuccessToastContentView(getActivity(), 0, 0, "验券成功\n"+ obj.getString("Message"));
                // 序列号验证成功后上传Wifi信息，传序列号
                WifiInfoUploadUtils.checkAndUploadWifiInfo((MerchantActivity) getActivity(), "{\"couponIDs\": [" + serialNo +
                        "]}");
            }
            else{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmerchant://quickverifyreceipt"));
                intent.putExtra("dealreceiptinfo", obj.getObject("DealReceiptInfo"));
                intent.putExtra("serialno", serialNo);
                intent.putExtra("verifytype","1");
                startActivity(intent);
            }
            // The entry is cleared after either outcome, ready for the next coupon.
            resetInput();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == verifyReq) {
            dismissProgressDialog();
            verifyReq = null;
        }
        // The alert is shown for any failed request, not only verifyReq.
        showAlert(response.message().content());
    }

    @Override
    public void onProgressDialogCancel() {
        if (verifyReq != null) {
            // Nulling verifyReq means a response that still arrives fails the request == verifyReq
            // check in onRequestFinish.
            mapiService().abort(verifyReq, this, true);
            verifyReq = null;
        }
    }
}
