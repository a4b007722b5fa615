/*
 * Checks the "me" tab MXXXXListA in a single test. The header and its right-hand button switch
 * from the logged-out state to the user once login preferences are written and the tab is paused
 * and resumed, and every line opens its own page. The helpers text and click read a TextView and
 * return the activity a click starts, taken from the tab's shadow.
 */
package com.zenmeno.finance.mxxxx;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1006.ui.MessageBoxA;
import com.zenmeno.finance.m1010.ui.ShouCangA;
import com.zenmeno.finance.m1011.ui.AboutA;
import com.zenmeno.finance.m1011.ui.HelpA;
import com.zenmeno.finance.m1011.ui.SuggestA;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.mxxxx.ui.MXXXXAnnouncementA;
import com.zenmeno.finance.mxxxx.ui.MXXXXListA;
import com.zenmeno.finance.mxxxx.ui.MXXXXLoginA;
import com.zenmeno.finance.mxxxx.ui.MXXXXSettingA;
import com.zenmeno.finance.mxxxx.ui.MXXXXUserA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab: its header follows the login, each line opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private static String text(MXXXXListA tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static Intent click(MXXXXListA tab, int id) {
        tab.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent it returns, so each click is checked only
        // against the intent it started.
        return shadowOf(tab).getNextStartedActivity();
    }

    @Test
    public void headerFollowsTheLoginAndEachLineOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MXXXXListA> controller = Robolectric.buildActivity(MXXXXListA.class).setup();
        MXXXXListA tab = controller.get();
        assertEquals("未登录", text(tab, R.id.title));
        assertEquals(MXXXXLoginA.class.getName(), click(tab, R.id.btn_ab_right).getComponent().getClassName());

        // Login is simulated by writing the username, password and display name straight into
        // tlogin_config, and the latest announcement title into htsetting.
        app.getSharedPreferences("tlogin_config", Context.MODE_PRIVATE).edit().putString("username", "13800000001")
                .putString("password", "abc123").putString("name", "老股民").commit();
        app.getSharedPreferences("htsetting", Context.MODE_PRIVATE).edit().putString("ann_title0", "夜间模式上线").commit();
        // The tab picks these preferences up only after the pause and resume; the header
        // assertions below depend on that.
        controller.pause().resume();
        assertEquals("老股民", text(tab, R.id.title));
        assertEquals("夜间模式上线", text(tab, R.id.text_last_announcement));
        assertEquals(MXXXXUserA.class.getName(), click(tab, R.id.btn_ab_right).getComponent().getClassName());

        // lines and pages are parallel arrays: the line at index i must open the page at the same
        // index.
        int[] lines = {R.id.layout_feedback, R.id.layout_pricealert, R.id.layout_setting, R.id.layout_shoucang,
                R.id.layout_help, R.id.layout_about, R.id.layout_announcement};
        Class<?>[] pages = {SuggestA.class, MessageBoxA.class, MXXXXSettingA.class, ShouCangA.class, HelpA.class,
                AboutA.class, MXXXXAnnouncementA.class};
        for (int i = 0; i < lines.length; i++) {
            assertEquals(pages[i].getName(), click(tab, lines[i]).getComponent().getClassName());
        }
        // The disclaimer page opens with its address passed in the web_url extra.
        assertEquals("http://htmdata.example/static/disclaimer/finance.html",
                click(tab, R.id.about_shengming).getStringExtra("web_url"));
        assertEquals(WebViewComm.class.getName(), click(tab, R.id.about_new).getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, click(tab, R.id.about_share).getAction());
        assertTrue(click(tab, R.id.about_giveMeStar).getDataString().startsWith("market://details"));

        // The about screen's version text must begin with the app name.
        AboutA about = Robolectric.buildActivity(AboutA.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString()
                .startsWith(about.getString(R.string.app_name)));
    }
}
