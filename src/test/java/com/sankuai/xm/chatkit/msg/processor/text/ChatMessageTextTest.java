/*
 * Calls CustomizingProvider.parse on one string that holds two colour tags. The valid tag is
 * replaced by a ForegroundColorSpan over its text, and the tag whose value is not valid hex stays
 * in the result as literal text.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The text a custom message's bubble shows, as ChatCustomMsgView gets it from CustomizingProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTextTest {

    @Test
    public void aColourTagWithAMistypedValueStaysAsTextAndTheRestOfTheMessageStillShows() {
        CharSequence shown = CustomizingProvider.getInstance().parse("[color=#FF6633]新品[/color] [color=#OOFF00]满100减20[/color]");

        assertEquals("新品 [color=#OOFF00]满100减20[/color]", shown.toString());
        ForegroundColorSpan[] colours = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        // The expected colour is the tag's FF6633 with a full alpha byte in front.
        assertEquals(0xFFFF6633, colours[0].getForegroundColor());
    }
}
