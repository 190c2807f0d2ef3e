/*
 * Builds the privacy popup over a freshly set-up MainActivity, shows it through XPopup and takes
 * the latest dialog. It checks the page the popup's web view loads, that the allow and not-allow
 * buttons reach the handler, and that both read links start an OutLinkActivity on their pages. The
 * handler only records the two answers; its read callbacks do nothing, so the links open their
 * screens without help from it.
 */
package com.calbedor.zhoushannews;

import android.app.Activity;
import android.app.Dialog;

import com.calbedor.zhoushannews.customview.IOnPrivatePolicyHandler;
import com.calbedor.zhoushannews.customview.PrivatePolicyView;
import com.calbedor.zhoushannews.handler.OutLinkActivity;
import com.lxj.xpopup.XPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy popup, shown over the welcome screen: its page, its two answers and its two links. */
@RunWith(RobolectricTestRunner.class)
public class PrivatePolicyViewTest {

    /**
     * Keeps the answers in call order, so the list also shows that each click called one handler
     * method.
     */
    private final List<String> answers = new ArrayList<>();
    private Activity welcome;
    private Dialog popup;

    @Before
    public void showPopup() {
        welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivatePolicyView policy = new PrivatePolicyView(welcome);
        policy.setHandler(new IOnPrivatePolicyHandler() {
            public void onAllow() { answers.add("allow"); }
            public void onNotAllow() { answers.add("notAllow"); }
            public void onReadUserProtocol() { }
            public void onReadPrivatePolicy() { }
            public void onReadUserInfoGuid() { }
        });
        new XPopup.Builder(welcome).asCustom(policy).show();
        // The popup must be showing at once, with no idling of the looper.
        popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
    }

    @Test
    public void loadsThePolicyPage() {
        assertEquals(PrivatePolicyView.ZSZS_URL_USER_INFO_GUID, Host.pageOf(Host.webViewIn(popup.getWindow().getDecorView())));
    }

    @Test
    public void answersReachTheHandler() {
        popup.findViewById(R.id.user_info_guid_btn_allow).performClick();
        popup.findViewById(R.id.user_info_guid_btn_not_allow).performClick();
        assertEquals(Arrays.asList("allow", "notAllow"), answers);
    }

    @Test
    public void linksOpenTheirPagesInTheOutLinkScreen() throws Exception {
        // Each click starts one screen, and pageOfNextOutLink opens it before the next click, so
        // the second check sees the second link's screen.
        popup.findViewById(R.id.user_info_guid_read_detail_user_protocol).performClick();
        assertEquals(PrivatePolicyView.ZSZS_URL_USER_USER_PROTOCOL, pageOfNextOutLink());
        popup.findViewById(R.id.user_info_guid_read_detail_private_policy).performClick();
        assertEquals(PrivatePolicyView.ZSZS_URL_USER_PRIVATE_POLICY, pageOfNextOutLink());
    }

    private String pageOfNextOutLink() throws InterruptedException {
        Activity next = Host.openNext(welcome);
        assertEquals(OutLinkActivity.class, next.getClass());
        // The url that the out-link screen last loaded, compared with the link's constant.
        return Host.pageOf(Host.webViewIn(next));
    }
}
