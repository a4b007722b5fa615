/*
 * Drives the account screens under Robolectric: capturing an avatar with the camera, picking one
 * from the gallery, the settings switches, the announcement list and the feedback form. setUp
 * starts StubServers fresh for every test. Asynchronous results are awaited by handing
 * StubServers.waitFor a condition, not by idling the looper. Login comes from
 * AccountFlowTest.login, and the feedback the stub recorded is read back reflectively through
 * route(). Anything a screen stores is checked through UserPreferences or through the raw
 * SharedPreferences files the screens use.
 */
package com.zenmeno.finance.mxxxx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.umeng.message.PushAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.m1005.model.M1005LiveS;
import com.zenmeno.finance.m1011.ui.SuggestA;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.mxxxx.ui.MXXXXAnnouncementA;
import com.zenmeno.finance.mxxxx.ui.MXXXXSettingA;
import com.zenmeno.finance.mxxxx.ui.MXXXXUserA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static com.zenmeno.finance.mxxxx.AccountFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, settings, announcements and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Loads the stub route class by name through the system class loader and initialises it. The
     * static state read therefore comes from that loader's copy of the class, not from one loaded
     * by the test's own class loader. feedbackReachesTheServer calls its static feedback method.
     */
    private static Class<?> route() throws Exception {
        return Class.forName("com.zenmeno.stub.routes.AccountRoutes", true, ClassLoader.getSystemClassLoader());
    }

    @Test
    public void avatarFromTheCameraIsUploadedAndShown() throws Exception {
        // The upload at the end needs a logged-in account, so the test fails here at once if login
        // does not succeed.
        assertTrue(AccountFlowTest.login("13800000001", "abc123"));
        final MXXXXUserA screen = Robolectric.buildActivity(MXXXXUserA.class).setup().get();
        screen.findViewById(R.id.avatar).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing to take a photo must dismiss the popup before the camera intent is raised.
        popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
        assertFalse(popup.isShowing());
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a few bytes to the file UserPreferences names as the avatar, so that file exists
        // when the camera result arrives; the result itself carries no data.
        try (FileOutputStream photo = new FileOutputStream(UserPreferences.getUserAvatar(app))) {
            photo.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // A successful camera result goes straight into the crop step, and only the crop result
        // starts the upload.
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        StubServers.waitFor(() -> "头像修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The stored avatar is replaced by the address the upload returned; only the prefix is
        // checked, so the file part may vary.
        assertTrue(UserPreferences.getAvatar(app).startsWith("https://api.quotes.example/15/m/upload/files/"));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedWithoutWritingOverThePickedPicture() {
        MXXXXUserA screen = Robolectric.buildActivity(MXXXXUserA.class).setup().get();
        screen.findViewById(R.id.avatar).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // The crop reads the picked URI but writes to a different output URI, so the picture the
        // user picked is left as it was.
        assertEquals(picked, crop.getData());
        assertNotEquals(picked, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void settingsAreStoredAndStartOrStopTheLiveService() {
        MXXXXSettingA screen = Robolectric.buildActivity(MXXXXSettingA.class).setup().get();
        ((SwitchCompat) screen.findViewById(R.id.switch_night)).setChecked(true);
        // Night mode is stored as soon as the switch flips, with no separate save step.
        assertTrue(UserPreferences.isDarkMode(app));

        SwitchCompat refresh10 = screen.findViewById(R.id.switch_refresh_10s);
        // The two refresh-rate switches exclude each other. Turning on the 5 s switch unchecks the
        // 10 s one and leaves "5" as the stored rate.
        refresh10.setChecked(true);
        ((SwitchCompat) screen.findViewById(R.id.switch_refresh_5s)).setChecked(true);
        assertFalse(refresh10.isChecked());
        assertEquals("5", UserPreferences.getAppWidgetRefresh(app));

        SwitchCompat self = screen.findViewById(R.id.switch_live_selffresh);
        SwitchCompat mid = screen.findViewById(R.id.switch_live_statemid);
        // Turning on the mid live state also checks the self-refresh switch and starts M1005LiveS.
        // The high state reads as on too, although only mid was toggled here.
        mid.setChecked(true);
        assertTrue(self.isChecked());
        assertTrue(UserPreferences.isLiveStateHigh(app) && UserPreferences.isLiveStateMid(app));
        assertEquals(M1005LiveS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ((SwitchCompat) screen.findViewById(R.id.switch_live_statehigh)).setChecked(false);
        // With high already off, turning mid off clears self-refresh and stops the service. The
        // main looper is idled before the checks so any work the switch posts has run.
        mid.setChecked(false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(self.isChecked());
        assertFalse(UserPreferences.isLiveSelfFresh(app));
        assertEquals(M1005LiveS.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pushSwitchStoresTheRegistrationAndTurnsOff() {
        // The stored device token is reset before the screen is built, so the equality check below
        // tests what enabling push writes.
        UserPreferences.setXgDeviceToken(app, "");
        MXXXXSettingA screen = Robolectric.buildActivity(MXXXXSettingA.class).setup().get();
        SwitchCompat push = screen.findViewById(R.id.switch_news_notify);
        push.setChecked(true);
        assertTrue(push.isChecked() && UserPreferences.isNotifySwitch(app));
        // Enabling push copies the PushAgent registration id into the stored device token.
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), UserPreferences.getXgDeviceToken(app));
        assertEquals("已打开", ShadowToast.getTextOfLatestToast());
        push.setChecked(false);
        assertFalse(UserPreferences.isNotifySwitch(app));
        // Turning push off shows tv_notifyswitch. Each flip shows one toast, so two have been
        // shown in all.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_notifyswitch).getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void announcementsLoadAreCachedAndOpen() throws Exception {
        final MXXXXAnnouncementA screen = Robolectric.buildActivity(MXXXXAnnouncementA.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.rv_announcemnet);
        // The list starts empty; nothing is loaded until onRefresh is called.
        assertEquals(0, list.getAdapter().getItemCount());
        screen.onRefresh();
        // The refresh fills the list with 12 announcements and hides the footer.
        StubServers.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, screen.findViewById(R.id.ann_footder).getVisibility());

        // A second screen shows the same 12 without a refresh, read from the cache in the
        // htsetting preferences, where ann_title0 holds the first title.
        MXXXXAnnouncementA again = Robolectric.buildActivity(MXXXXAnnouncementA.class).setup().get();
        RecyclerView cached = again.findViewById(R.id.rv_announcemnet);
        assertEquals(12, cached.getAdapter().getItemCount());
        SharedPreferences settings = app.getSharedPreferences("htsetting", Context.MODE_PRIVATE);
        assertEquals("关于春节假期行情服务安排的公告", settings.getString("ann_title0", ""));

        // A RecyclerView creates its child views only after measure and layout; without these
        // calls getChildAt(0) would return null.
        cached.measure(0, 0);
        cached.layout(0, 0, 480, 800);
        cached.getChildAt(0).performClick();
        // The detail screen may start after a delay, so the test waits for it and reads it from
        // the application's shadow rather than the screen's.
        StubServers.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewComm.class.getName(), detail.getComponent().getClassName());
        // The detail page receives the announcement as an html extra, and its id 112 is added to
        // the stored read-news ids.
        assertTrue(detail.getStringExtra("html").contains("关于春节假期行情服务安排的公告"));
        assertTrue(app.getSharedPreferences("prefs_read_news", 0).getString("read_news_id", "").contains("112"));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        final SuggestA screen = Robolectric.buildActivity(SuggestA.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.menu_ok);
        // Submitting with empty content puts an error on the content field.
        assertEquals("请填写反馈内容", ((EditText) screen.findViewById(R.id.suggest_content)).getError().toString());
        type(screen, R.id.suggest_content, "希望增加原油行情");
        type(screen, R.id.suggest_contact, "13800000001");
        shadowOf(screen).clickMenuItem(R.id.menu_ok);
        // A successful send finishes the screen. The thanks toast and the feedback recorded by the
        // stub show that the content reached the server.
        StubServers.waitFor(screen::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(route().getMethod("feedback").invoke(null).toString().contains("希望增加原油行情"));
    }
}
