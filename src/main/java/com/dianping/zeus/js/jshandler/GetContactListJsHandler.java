/*
 * Reads every phone row from the device contacts provider on a background thread and hands the JS
 * side one JSON object with an authorized flag and a contact list. If the query throws, the object
 * holds only authorized false; if it returns a null cursor, the object stays empty. Otherwise each
 * phone row becomes one entry, so a contact with several numbers appears once per number.
 */
package com.dianping.zeus.js.jshandler;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactListJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        // The provider query and row loop run on this worker thread, and jsCallback is also
        // invoked from it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                JSONObject rootJson = new JSONObject();
                ContentResolver cr = jsHost().getContext().getContentResolver();
                Cursor cur = null;
                try {
                    // A null projection returns all columns, and no selection means every phone
                    // row of every contact.
                    cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        rootJson.put("authorized", false);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
                if (cur != null) {
                    JSONArray jsonArray = new JSONArray();

                    while (cur.moveToNext()) {
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        JSONObject contactJson = new JSONObject();
                        try {
                            contactJson.put("firstName", name);
                            // The provider's single display name goes whole into firstName, so
                            // lastName is always empty.
                            contactJson.put("lastName", "");
                            contactJson.put("phone", number);
                            jsonArray.put(contactJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    cur.close();
                    try {
                        // Three rows read gives true, while zero rows gives false even though the
                        // query itself succeeded.
                        rootJson.put("authorized", jsonArray.length() != 0);
                        rootJson.put("contactList", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                jsCallback(rootJson);
            }
        };

        thread.start();
    }
}
