/*
 * Builds chat message rows directly on a plain Robolectric activity, binds ChatKitMessage objects
 * to them through setMessage, and inspects their child views. Several tests bind two messages to
 * one row in turn, as a list does when it recycles rows, and check that nothing from the first
 * binding (buttons, avatar drawable) shows with the second. The card and message helpers give
 * every message the same sender, chat type and send status, so each test changes only the
 * attachment, the ext and the field under test.
 */
package com.sankuai.xm.chatkit.msg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sankuai.xm.chatkit.ChatKit;
import com.sankuai.xm.chatkit.msg.entity.ChatKitCustomInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The chat's message rows as the message fragments build, bind and recycle them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMsgViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A new activity for each test gives every row a fresh context; a row is attached to the
        // window only where a test sets it as the content view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aCardWhoseCustomPartCameWithoutItsBodyShowsWithoutButtons() {
        ChatCustomMsgView row = new ChatCustomMsgView(activity, 0);
        ChatKitCustomInfo card = card("账单提醒");
        card.extension = new ChatKitCustomInfo.Extention();
        // The extension exists but its custom part is null, and ext carries an empty custom
        // object: the row must still show the title and keep the button container hidden.
        row.setMessage(message(card, "{\"custom\":{}}"));
        assertEquals("账单提醒", row.titleText.getText().toString());
        assertEquals(View.GONE, row.buttonContainer.getVisibility());
    }

    @Test
    public void aRecycledCardRowDropsTheButtonsOfTheCardBefore() {
        ChatCustomMsgView row = new ChatCustomMsgView(activity, 0);
        ChatKitCustomInfo withButtons = card("活动报名");
        withButtons.extension = new ChatKitCustomInfo.Extention();
        withButtons.extension.custom = new ChatKitCustomInfo.Extention.CustomEntity();
        withButtons.extension.custom.buttons = new ArrayList<>();
        ChatKitCustomInfo.Extention.CustomEntity.ButtonsEntity join = new ChatKitCustomInfo.Extention.CustomEntity.ButtonsEntity();
        join.button = "报名";
        join.action = "join";
        withButtons.extension.custom.buttons.add(join);
        // One button entry makes the container visible; the second binding below must hide the
        // container and also remove the button views.
        row.setMessage(message(withButtons, "{\"custom\":{}}"));
        assertEquals(View.VISIBLE, row.buttonContainer.getVisibility());

        // the list hands the same row to the next card, which has no buttons
        ChatKitCustomInfo noButtons = card("对账完成");
        noButtons.extension = new ChatKitCustomInfo.Extention();
        noButtons.extension.custom = new ChatKitCustomInfo.Extention.CustomEntity();
        row.setMessage(message(noButtons, "{\"custom\":{}}"));
        assertEquals(View.GONE, row.buttonContainer.getVisibility());
        // Hiding the container alone would leave the old card's button views in it; a child count
        // of zero shows they were removed.
        assertEquals(0, row.buttonContainer.getChildCount());
    }

    @Test
    public void aRecycledRowOfASenderWithoutAvatarShowsThePlaceholderNotTheSenderBefore() {
        ChatFileMsgView row = new ChatFileMsgView(activity, 0);
        ChatKitMessage first = message(null, "");
        first.avatarUrl = "/sdcard/avatars/6002.png";
        row.setMessage(first);
        // the first sender's picture has come in
        Drawable firstSender = new ColorDrawable(Color.RED);
        // The image for the first sender is set by hand, so the next binding has a real drawable
        // that it must replace.
        row.avatarView.setImageDrawable(firstSender);

        ChatKitMessage next = message(null, "");
        next.senderUid = 6003L;
        row.setMessage(next);
        assertNotSame(firstSender, row.avatarView.getDrawable());
        // The placeholder is identified by the resource id Robolectric records for the drawable,
        // which must be the left avatar resource from ChatKit's config.
        assertEquals(ChatKit.getInstance().getConfig().getLeftAvatarResId(),
                shadowOf(row.avatarView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLongPressOnAPictureOpensOnlyItsMenuAndNotThePicture() {
        ChatPictureMsgView row = new ChatPictureMsgView(activity, 0);
        // Attaching the row to the window lets the touch events and the long-press timer run as
        // they would on screen.
        activity.setContentView(row);
        int[] clicks = new int[2];
        row.setOnMsgClickListener(v -> clicks[0]++);
        row.setOnMsgLongClickListener(v -> clicks[1]++);

        long down = SystemClock.uptimeMillis();
        row.contentView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling the main looper for 200 ms more than the long-press timeout fires the pending
        // long-press before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        long up = SystemClock.uptimeMillis();
        row.contentView.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 1, 1, 0));
        // Once the long press has fired, the up event must not also count as a click, so clicks[0]
        // stays 0 while clicks[1] is 1.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicks[1]);
        assertEquals(0, clicks[0]);
    }

    @Test
    public void aVideoOfAMinuteAndMoreShowsItsMinutes() {
        ChatVideoMsgView row = new ChatVideoMsgView(activity, 0);
        ChatKitVideoInfo video = new ChatKitVideoInfo();
        video.videoPath = "/sdcard/video/none.mp4";
        video.screenshotPath = "/sdcard/video/none.jpg";
        // 65000 ms is 65 seconds, which is 1 minute and 5 seconds, shown as 1'05''.
        video.duration = 65000;
        video.size = 4096;
        row.setMessage(message(video, ""));
        assertEquals("1'05''", row.durationView.getText().toString());
    }

    private static ChatKitCustomInfo card(String title) {
        ChatKitCustomInfo card = new ChatKitCustomInfo();
        card.title = title;
        card.content = "请查看";
        card.summary = "查看详情";
        return card;
    }

    /**
     * Every message built here comes from uid 6002 in a one-to-one chat with send status 3; ext is
     * passed through and is empty where the row does not read it.
     */
    private static ChatKitMessage message(Object attachment, String ext) {
        ChatKitMessage message = new ChatKitMessage();
        message.senderUid = 6002L;
        message.chatType = ChatKitMessage.ChatType.Chat;
        message.sendStatus = 3;
        message.attachment = attachment;
        message.ext = ext;
        return message;
    }
}
