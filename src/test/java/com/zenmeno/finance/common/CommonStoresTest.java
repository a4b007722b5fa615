package com.zenmeno.finance.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.zenmeno.finance.a1004.bean.ZixuanItem;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CommonStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static ZixuanItem item(String ex, String code, int position) {
        ZixuanItem item = new ZixuanItem();
        item.setCateName(ex);
        item.setId(code);
        item.setName(code);
        item.setPosition(position);
        return item;
    }

    @Test
    public void customListKeepsOrderPerFlagAcrossLoaders() {
        CustomSelectionLoader hq = new CustomSelectionLoader(context, "hq");
        hq.addItem(item("WGJS", "XAU", 0));
        hq.addItem(item("WH", "USD", 5));   // past the end: appended
        hq.addItem(item("NYMEX", "CONC", 1));
        hq.save();
        hq.close();
        CustomSelectionLoader yb = new CustomSelectionLoader(context, "flag_yb");
        yb.addItem(item("NJSCAE", "NJS100001", 0));
        yb.save();
        yb.close();

        CustomSelectionLoader reread = new CustomSelectionLoader(context, "hq");
        assertEquals(3, reread.getCount());
        assertEquals("WGJS|XAU,NYMEX|CONC,WH|USD", reread.getSelection());
        assertEquals("XAU|CONC|USD", reread.getUdpSelection());
        reread.close();
        CustomSelectionLoader ybReread = new CustomSelectionLoader(context, "flag_yb");
        assertEquals("NJSCAE|NJS100001", ybReread.getSelection());
        ybReread.close();
    }

    @Test
    public void preferencesAreReadWhereTheScreensWriteThem() {
        assertFalse(UserPreferences.isLoggedIn(context));
        context.getSharedPreferences("tlogin_config", Context.MODE_PRIVATE).edit()
                .putString("username", "13800000000").putString("password", "secret")
                .putString("avatar", "http://img.example/a.png").commit();
        assertTrue(UserPreferences.isLoggedIn(context));
        assertEquals("http://img.example/a.png", UserPreferences.getAvatar(context));

        UserPreferences.setDarkMode(context, true);
        assertTrue(UserPreferences.isDarkModeSupported(context));
        UserPreferences.setAppWidgetStr(context, "[]");
        assertEquals(RequestSigner.getLastUpdateTime(context).length(), 10);
    }

    @Test
    public void trackedOpenStartsTheScreenFromAnyContext() {
        Navigator.openTrackedActivity(context, "M_HOME", Activity.class);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void signatureIsMd5HexAndNewsTimeIsRelative() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RequestSigner.sign("abc"));
        assertEquals("刚刚", RequestSigner.formatNewsTime("1000", "990"));
        assertEquals("5分钟前", RequestSigner.formatNewsTime("1300", "1000"));
        assertEquals("2小时前", RequestSigner.formatNewsTime("8200", "1000"));
        assertEquals("--", RequestSigner.formatNewsTime("1000", "--"));
    }
}
