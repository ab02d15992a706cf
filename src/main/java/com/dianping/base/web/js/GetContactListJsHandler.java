/*
 * Reads the device's contact phone numbers for a web page. exec requires an activity host and
 * contacts permission, and asks for the permission if it is missing. getContacts queries the phone
 * data table on a background thread and replies with a contactList array. callBackError sends a
 * fail status with ERR_NO_PERMISSION.
 */
package com.dianping.base.web.js;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.PermissionUtils2;
import com.meituan.android.paladin.Paladin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactListJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        // With no activity host, the page receives the same no-permission error as when the
        // permission is refused.
        if (jsHost().getActivity() != null){
            if (!PermissionUtils2.hasContactsPermission()) {
                PermissionUtils2.requestContactsPermission(new PermissionCallbacks.PermissionCallback() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            getContacts();
                        } else {
                            callBackError();
                        }
                    }
                });
            } else {
                getContacts();
            }
        }else{
            callBackError();
        }

    }

    static {
        Paladin.record("aca8affbca2cac45d425d9596d502dcb");
    }

    private void getContacts() {
        // The query and the row loop run on a new worker thread, and jsCallback is invoked from
        // that thread.
        new Thread() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                ContentResolver adapter = jsHost().getContext().getContentResolver();
                Cursor cursor = null;
                try {
                    // A query that throws is ignored and leaves cursor null.
                    cursor = adapter.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                } catch (Exception e) {
                }
                // With a null cursor the callback still fires, but with an empty object that has
                // no contactList key.
                if (cursor != null) {
                    JSONArray contactList = new JSONArray();
                    // The table has one row per phone number, so a contact with two numbers
                    // appears twice.
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        JSONObject contact = new JSONObject();
                        try {
                            contact.put("firstName", name);
                            // The whole display name goes into firstName, and lastName is always
                            // an empty string.
                            contact.put("lastName", "");
                            contact.put("phone", phone);
                            contactList.put(contact);
                        } catch (JSONException e) {
                        }
                    }
                    // The cursor is closed only after every row has been read.
                    cursor.close();
                    try {
                        result.put("contactList", contactList);
                    } catch (JSONException e) {
                    }
                }
                jsCallback(result);
            }
        }.start();
    }

    /**
     * Sends {"status":"fail","errMsg":"ERR_NO_PERMISSION"}.
     */
    private void callBackError() {
        JSONObject result = new JSONObject();
        try {
            result.put("status", "fail");
            result.put("errMsg", "ERR_NO_PERMISSION");
        } catch (JSONException e) {
        }
        jsCallback(result);
    }
}
