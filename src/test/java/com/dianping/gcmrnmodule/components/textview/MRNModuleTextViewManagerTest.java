package com.dianping.gcmrnmodule.components.textview;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;

/**
 * The module pages' text (JS tag MRNModuleTextView): JS props are the text model's fields; each
 * batch is converted from the raw values JS gave and shown in the text view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MRNModuleTextViewManagerTest {
    private MRNModuleTextViewManager manager;
    private MRNModuleTextView view;

    @Before
    public void setUp() {
        // the view as the page's UI manager makes it (createViewInstance), on a screen's context
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new MRNModuleTextViewManager();
        view = new MRNModuleTextView(activity);
    }

    @Test
    public void richTextJsonShowsItsStyledPiecesCentredOnTwoLines() {
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                "text", "{\"richtextlist\":[{\"text\":\"满100\",\"textcolor\":\"#FF0000\"},{\"text\":\"减20\"}]}",
                "numberOfLines", 2,
                "textAlignment", 1)));

        assertEquals("满100减20", view.textView.getText().toString());
        Spanned shown = (Spanned) view.textView.getText();
        ForegroundColorSpan[] colours = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        assertEquals(Color.RED, colours[0].getForegroundColor());
        assertEquals(0, shown.getSpanStart(colours[0]));
        assertEquals(2, view.textView.getMaxLines());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, view.textView.getGravity());
    }

    @Test
    public void aLaterBatchConvertsTheRawValuesAgainNotTheConvertedOnes() {
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("text", "营业中", "lineSpacing", 4, "textColor", "#00FF00")));
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("numberOfLines", 3)));

        // the text and colour of the first batch stay; the spacing is 4 dp once, not converted twice
        assertEquals("营业中", view.textView.getText().toString());
        assertEquals(Color.GREEN, view.textView.getCurrentTextColor());
        assertEquals(MRNModuleTextViewUtils.dip2px(view.getContext(), 4), view.textView.getLineSpacingExtra(), 0.5f);
        assertEquals(3, view.textView.getMaxLines());
    }
}
