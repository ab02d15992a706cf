/*
 * Builds the sign-in activity with Robolectric, takes the last child of its container as the
 * agreement view, and checks its spanned text, its movement method and its single link span before
 * clicking that span and reading the intent the activity started. The EpassportInstalled rule and
 * AppStart.settle run before the activity is built, and tearDown walks any built activity through
 * pause, stop and destroy.
 */
package com.dianping.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Rich text as the sign-in screen shows its agreement: the JSON's pieces become one text with
 * their colours, and a tap on the policy piece opens its link (the web screen with the policy).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRichTextViewTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private ActivityController<UnifyLoginActivityV2> login;

    @After
    public void tearDown() {
        if (login != null) {
            // The controller is only set once the test has built the activity, so a test that
            // fails earlier leaves it null and this step is skipped.
            login.pause().stop().destroy();
        }
    }

    @Test
    public void theSignInAgreementShowsItsPiecesAndItsLinkOpensThePolicy() throws Exception {
        AppStart.settle();
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class).setup();
        ViewGroup container = login.get().findViewById(R.id.container);
        // This relies on the agreement being the container's last child; any view added after it
        // would make this cast fail.
        BaseRichTextView agreement = (BaseRichTextView) container.getChildAt(container.getChildCount() - 1);

        Spanned text = (Spanned) agreement.getText();
        assertTrue(text.toString().startsWith("欢迎使用店铺助手。在您使用前，请仔细阅读《店铺助手隐私政策》。"));
        // Without LinkMovementMethod the view would not route taps to clickable spans, so the link
        // could not be tapped on a device.
        assertTrue(agreement.getMovementMethod() instanceof LinkMovementMethod);
        LinkActionSpan[] links = text.getSpans(0, text.length(), LinkActionSpan.class);
        assertEquals(1, links.length);
        assertEquals("《店铺助手隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        links[0].onClick(agreement);
        Intent opened = shadowOf(login.get()).getNextStartedActivity();
        assertEquals("web", opened.getData().getHost());
        assertEquals("https://rules-center.example/m/detail/112?commonType=3", opened.getData().getQueryParameter("url"));
    }
}
