/*
 * Lets the web page pick one contact through the system picker and returns that contact's display
 * name and phone numbers as JSON. exec launches the picker under a fixed request code, and the
 * host later passes the result to onActivityResult. That method reads the picked contact row for
 * its id and name, then queries the phone rows for that id and joins their numbers with commas.
 * For each matching OK result, the callback fires once from the finally block, whether the read
 * succeeded, failed or had null data.
 */
package com.dianping.zeus.js.jshandler;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.json.JSONException;
import org.json.JSONObject;

public class PickContactJsHandler extends BaseJsHandler {
    /**
     * onActivityResult uses this code to recognise its own picker result; any other request code,
     * or a result other than RESULT_OK, produces no callback.
     */
    private static final int REQUST_CODE_PICK_CONTACTS = 100;


    @Override
    public void exec() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        jsHost().startActivityForResult(intent, REQUST_CODE_PICK_CONTACTS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            Cursor phoneCur = null;

            JSONObject ret = new JSONObject();
            try {
                if (data == null) {
                    ret.put("status", "fail");
                    ret.put("errMsg", "ERR_DATA_NULL");
                    // Returning here still runs the finally block, so this fail object is
                    // delivered.
                    return;
                }
                Uri uri = data.getData();
                cursor = jsHost().getContext().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    // Only the first row of the picked contact's cursor supplies the id and name.
                    cursor.moveToFirst();
                    // This id links the contact row to its rows in the phone table queried below.
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    ret.put("name", name);
                    // bind the id as an argument so the picked contact's id can't alter the query
                    phoneCur = jsHost().getContext().getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{String.valueOf(contactId)},
                                    null);
                    // With no phone rows, phoneNumber is left out and the result holds only name.
                    if (phoneCur.moveToFirst()) {
                        StringBuffer number = new StringBuffer();
                        do {
                            number.append(phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))).append(",");
                        } while (phoneCur.moveToNext());
                        // Every number is followed by a comma and the final one is removed:
                        // numbers 123 and 456 build "123,456," and send "123,456".
                        ret.put("phoneNumber", number.deleteCharAt(number.length() - 1).toString());
                    }
                } else {
                    ret.put("status", "fail");
                    ret.put("errMsg", "ERR_DATA_NULL");
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ret.put("status", "fail");
                    // errMsg carries the exception's text instead of the fixed code used for null
                    // data.
                    ret.put("errMsg", e.toString());
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            } finally {
                // Both cursors are closed before the callback, whether the block finished,
                // returned early or threw.
                if (cursor != null) {
                    cursor.close();
                }
                if (phoneCur != null) {
                    phoneCur.close();
                }
                // status is set only on failure, so a success result is recognised by its missing
                // status and present name.
                jsCallback(ret);
            }
        }
    }
}
