package com.dianping.richtext;

import com.dianping.richtext.model.ButterflyImageInfo;
import com.dianping.richtext.model.ButterflyStyleInfo;
import com.dianping.richtext.model.ButterflyTextInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rich text given as JSON, under the short keys or the long names: each entry of its list is read
 * as a picture (type 1) or a piece of text (any other type, or none).
 */
public class RichTextModelUtilsTest {

    @Test
    public void entriesAreReadAsTextOrPictureByTheirType() {
        ButterflyStyleInfo style = RichTextModelUtils.fromJson("{\"al\":1,\"richtextlist\":["
                + "{\"text\":\"满减\",\"textcolor\":\"#FF6633\",\"ts\":14,\"ul\":true},"
                + "{\"tp\":1,\"u\":\"https://img.example/tag.png\",\"w\":24,\"h\":12},"
                + "{\"tp\":0,\"te\":\"每满100减20\",\"lk\":\"dpmer://web\"}]}", ButterflyStyleInfo.class);

        assertEquals(Integer.valueOf(1), style.alignment);
        assertEquals(3, style.richtextlist.length);
        ButterflyTextInfo first = (ButterflyTextInfo) style.richtextlist[0];
        assertEquals("满减", first.text);
        assertEquals("#FF6633", first.textcolor);
        assertEquals(14.0, first.textsize, 0);
        assertTrue(first.underline);
        ButterflyImageInfo picture = (ButterflyImageInfo) style.richtextlist[1];
        assertEquals("https://img.example/tag.png", picture.url);
        assertEquals(24f, picture.width, 0);
        ButterflyTextInfo last = (ButterflyTextInfo) style.richtextlist[2];
        assertEquals("每满100减20", last.text);
        assertEquals("dpmer://web", last.link);
        assertTrue(style.toRichTextString().contains("\"te\":\"每满100减20\""));
    }
}
