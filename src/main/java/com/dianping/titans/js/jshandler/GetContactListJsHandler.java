/*
 * Returns the device's phone contacts, each with a display name and a number, to JavaScript once
 * the READ_CONTACTS permission is held. If the permission is already granted, the query starts at
 * once. Otherwise the handler asks the host activity for it with request code 120, and
 * onRequestPermissionsResult either resumes the query or sends a failure payload. The query runs
 * on a background thread from IoThreadManager and can be paged with the "limit" and "index"
 * arguments. Its result carries "authorized", "contactList" and "_apiVersion".
 */
package com.dianping.titans.js.jshandler;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.IoThreadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactListJsHandler extends BaseJsHandler {

    static {
        PaladinResources.register("a01e7004dead2a26513732e60f357cc7");
    }

    /**
     * Lets onRequestPermissionsResult pick out the answer to this handler's own permission
     * request.
     */
    private final int REQUEST_PERMISSION_CODE;

    public GetContactListJsHandler() {
        REQUEST_PERMISSION_CODE = 120;
    }

    @Override
    public void exec() {
        if (isPermissionGranted(jsHost().getContext(), Manifest.permission.READ_CONTACTS)) {
            queryAndReturnContacts();
        } else {
            // Without an activity the permission dialog cannot be shown, so the caller gets the
            // failure payload instead.
            if (jsHost().getActivity() != null) {
                ActivityCompat.requestPermissions(jsHost().getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_CODE);
            } else {
                jsFailedCallback();
            }
        }
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying any other request code are ignored here.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only one permission was requested, so only the first entry is checked, and an empty
            // array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                queryAndReturnContacts();
            } else {
                jsFailedCallback();
            }
        }
    }

    private void queryAndReturnContacts() {
        IoThreadManager.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {

                int limit = 0;
                int offset = 0;
                boolean hasMore = false;
                // Paging applies only when "limit" is present; "index" then gives the offset, and
                // optInt yields 0 for a missing or non-numeric value.
                if (jsBean().argsJson.has("limit")) {
                    limit = jsBean().argsJson.optInt("limit");
                    offset = jsBean().argsJson.optInt("index");
                }

                // Run query
                Uri uri = null;
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                };
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = ContactsContract.CommonDataKinds.Phone._ID + " asc ";
                uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // A limit of 0 or less turns paging off and returns all rows; hasMore only records
                // whether paging is on, not whether more rows exist.
                hasMore = limit > 0;
                if (hasMore) {
                    // With limit 20 and index 40, the sort order becomes "_id asc LIMIT 20 OFFSET
                    // 40", which appends the paging clause to the ORDER BY.
                    sortOrder += String.format("LIMIT %d OFFSET %d", limit, offset);
                }

                JSONObject result = new JSONObject();
                ContentResolver cr = jsHost().getContext().getContentResolver();
                Cursor cursor = null;

                boolean authorized = false;
                try {
                    // authorized becomes true only if the query does not throw; a thrown exception
                    // leaves it false and the cursor null, which yields an empty list.
                    cursor = cr.query(uri, projection, selection, selectionArgs,
                            sortOrder);
                    authorized = true;
                } catch (Exception e) {
                }

                JSONArray contactArray = new JSONArray();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column indexes 0 and 1 follow the projection order: display name, then
                        // number.
                        String name = cursor.getString(0);
                        String number = cursor.getString(1);

                        JSONObject contactsJson = new JSONObject();
                        try {
                            // The whole display name goes into firstName, and lastName is always
                            // empty.
                            contactsJson.put("firstName", name);
                            contactsJson.put("lastName", "");
                            contactsJson.put("phone", number);
                            contactArray.put(contactsJson);
                        } catch (JSONException e) {
                        }

                    }
                    cursor.close();
                }
                try {
                    result.put("authorized", authorized);
                    result.put("contactList", contactArray);
                    result.put("_apiVersion", getApiVersion());
                } catch (Exception e) {
                }

                // The callback is made from the background thread, not the thread that called
                // exec.
                jsCallback(result);
            }
        });

    }

    private void jsFailedCallback() {
        JSONObject result = new JSONObject();
        try {
            result.put("authorized", false);
            result.put("errorCode", "-100");
            result.put("errorMsg", "no auth");
            result.put("_apiVersion", getApiVersion());
            result.put("status", "fail");
        } catch (JSONException e) {
        }
        jsCallback(result);
    }

    @Override
    protected String getApiVersion() {
        // This version string is reported in both the success payload and the failure payload.
        return "1.1.0";
    }
}
