/*
 * Lets the page pick a device contact and returns its name and phone numbers. exec needs a host
 * activity and contacts permission, and then opens the system contact picker under
 * REQUEST_CODE_PICK_CONTACTS. onActivityResult matches that code, reads the chosen contact and its
 * phone rows through the content resolver, and sends a single callback. Failures come back as
 * "status": "fail", with an "errMsg" where one is set.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.PermissionUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class PickContactJsHandler extends BaseJsHandler {
    /**
     * Shared by both launch paths and checked in onActivityResult so results meant for other
     * requests are ignored.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 100;

    static {
        com.meituan.android.paladin.b.a("988722b13751250bb3f22c2e1268d783");
    }

    @Override
    public void exec() {
        // Without an activity the picker cannot be started, so the page gets a bare fail status
        // with no errMsg.
        if (jsHost().getActivity() != null) {
            if (PermissionUtils2.hasContactsPermission()) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                jsHost().startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
            } else {
                // The picker is launched from this callback only when the first grant result is
                // granted; otherwise the page gets ERR_NO_PERMISSION.
                PermissionUtils2.requestContactsPermission(new PermissionCallbacks.PermissionCallback() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            jsHost().startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
                        } else {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("status", "fail");
                                result.put("errMsg", "ERR_NO_PERMISSION");
                            } catch (JSONException ignored) {
                            }
                            jsCallback(result);
                        }
                    }
                });
            }
        } else {
            JSONObject result = new JSONObject();
            try {
                result.put("status", "fail");
            } catch (JSONException ignored) {
            }
            jsCallback(result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A non-OK result, such as a cancelled pick, produces no callback.
        if (requestCode == REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
            JSONObject result = new JSONObject();
            Cursor cursor = null;
            Cursor phone = null;
            try {
                if (intent == null) {
                    result.put("status", "fail");
                    result.put("errMsg", "ERR_DATA_NULL");
                } else {
                    Uri uri = intent.getData();
                    cursor = jsHost().getContext().getContentResolver().query(uri, null, null, null, null);
                    if (cursor == null) {
                        result.put("status", "fail");
                        result.put("errMsg", "ERR_DATA_NULL");
                    } else {
                        // The contact id and display name are read from the first row of the
                        // picked contact.
                        cursor.moveToFirst();
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        result.put("name", name);
                        // Selects the phone rows whose contact_id equals the picked contact's id.
                        phone = jsHost().getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + contactId, null, null);
                        // A contact with no numbers returns only "name", with "phoneNumber" left
                        // out.
                        if (phone.moveToFirst()) {
                            StringBuffer phoneNumber = new StringBuffer();
                            do {
                                String phoneNumberOne = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phoneNumber.append(phoneNumberOne);
                                phoneNumber.append(",");
                            } while (phone.moveToNext());
                            // Drops the trailing comma; e.g. numbers 123 and 456 give "123,456".
                            phoneNumber.deleteCharAt(phoneNumber.length()-1);
                            result.put("phoneNumber", phoneNumber.toString());
                        }
                    }
                }
            } catch (Exception e) {
                try {
                    // Values already put, such as "name", stay in the result next to the failure
                    // status and the exception text.
                    result.put("status", "fail");
                    result.put("errMsg", e.toString());
                } catch (JSONException ignored) {
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (phone != null) {
                    phone.close();
                }
                // Runs for every matching OK result, so the page gets exactly one reply whether
                // the lookup succeeded or failed.
                jsCallback(result);
            }
        }
    }
}
