/*
 * Drives a private chat about a review against the local server's private-message answers, using
 * the SignedInMerchant rule for the signed-in demo shop. The test seeds one customer message under
 * the key of the shop's account and customer 88. It then opens the chat by its dpmer URL and waits
 * for the list to show that message on the customer's side. A typed reply is sent, and the test
 * checks that the server's list grew, the input emptied and the new row sits on the shop's side.
 */
package com.dianping.merchant.main.activity.messagecenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.NotificationItem;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.PrivateMessageAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A private conversation with a customer about a review: the customer's messages come from the
 * server on the customer's side, and a reply the shop sends reaches the server and shows on its side.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageDetailTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aCustomersMessageIsShownAndAnswered() throws Exception {
        // Conversations are keyed by PrivateMessageAnswers.key of the shop account and the
        // customer id. This is the same key the server looks up for the chat opened below.
        Map<String, List<PrivateMessageAnswers.Message>> talks = merchant.server.answers(PrivateMessageAnswers.class);
        // The server appends the shop's reply to this list while the test polls its size. A
        // copy-on-write list lets the reads and that write overlap.
        List<PrivateMessageAnswers.Message> talk = new CopyOnWriteArrayList<>();
        // A message from customer 88, timed one hour (3,600,000 ms) before now.
        talk.add(new PrivateMessageAnswers.Message(88, "小王", "菜有点咸", System.currentTimeMillis() - 3600 * 1000L));
        talks.put(PrivateMessageAnswers.key(merchant.demo.shopAccountId, 88), talk);

        // targetid=88 must match the key above, or the chat would load an empty conversation.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://privatemessagedetail?targetid=88&name=小王&shopid="
                + merchant.demo.shopId + "&reviewid=5"));
        PrivateMessageDetailActivity chat = Robolectric.buildActivity(PrivateMessageDetailActivity.class, intent).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.list);
        AppStart.idleUntil(() -> {
            // Robolectric does not lay out list rows by itself, so populateItems is called on
            // every poll to make the adapter's items count.
            shadowOf(list).populateItems();
            return list.getCount() > 0 && list.getItemAtPosition(0) instanceof DPObject;
        });
        NotificationItem first = (NotificationItem) list.getAdapter().getView(0, null, list);
        // getIsTo false puts the row on the customer's side.
        assertFalse(first.getIsTo());
        assertEquals("菜有点咸", ((TextView) first.findViewById(R.id.notification_content)).getText().toString());

        ((EditText) chat.findViewById(R.id.input_text)).setText("下次少放盐");
        chat.findViewById(R.id.send_btn).performClick();
        // Waits for both effects of sending: the server holding two messages and the input field
        // being cleared.
        AppStart.idleUntil(() -> talk.size() == 2 && ((EditText) chat.findViewById(R.id.input_text)).getText().length() == 0);
        // The stored reply is attributed to the shop's account id, not to the customer.
        assertEquals(merchant.demo.shopAccountId, talk.get(1).userId);
        View reply = list.getAdapter().getView(1, null, list);
        // The reply row is on the shop's side, the reverse of the first row.
        assertTrue(((NotificationItem) reply).getIsTo());
        assertEquals("下次少放盐", ((TextView) reply.findViewById(R.id.notification_content)).getText().toString());
    }
}
