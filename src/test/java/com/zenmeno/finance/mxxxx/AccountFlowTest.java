/*
 * Tests the account screens against StubServers, which keep the accounts between requests.
 * register fills MXXXXRegisterA, reads the SMS code back from the stub server's route and submits
 * it. login submits MXXXXLoginA and reports whether the screen closed. The tests go through a full
 * register, login, rename, password change, logout and login again, then check what the login
 * stores in "tlogin_config". Others check validation errors, the code countdown after a pause,
 * password recovery and the old-password check.
 */
package com.zenmeno.finance.mxxxx;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.mxxxx.model.UserPreferences;
import com.zenmeno.finance.mxxxx.ui.MXXXXChangeName;
import com.zenmeno.finance.mxxxx.ui.MXXXXChangePswd;
import com.zenmeno.finance.mxxxx.ui.MXXXXFindPswdA;
import com.zenmeno.finance.mxxxx.ui.MXXXXLoginA;
import com.zenmeno.finance.mxxxx.ui.MXXXXRegisterA;
import com.zenmeno.finance.mxxxx.ui.MXXXXUserA;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens against the stand-in server, which keeps the accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // The preferences file the login screens write; read again before each test.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tlogin_config", Context.MODE_PRIVATE);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity activity, int id) {
        // Null when the field shows no error; str turns that into a comparable String or null.
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /** The SMS code the stand-in server last sent to the phone (its route lives outside Robolectric's sandbox). */
    static String sms(String phone) throws Exception {
        // Loaded through the system class loader so it is the same class the running stub server
        // uses, not a fresh copy inside Robolectric's loader; null until a code was sent to that
        // phone.
        return (String) Class.forName("com.zenmeno.stub.routes.AccountRoutes", true, ClassLoader.getSystemClassLoader())
                .getMethod("lastSms", String.class).invoke(null, phone);
    }

    static String newPhone() {
        // "137" and eight zero-padded random digits make an 11-digit phone, so 421000 gives
        // "13700421000"; a random phone keeps register from meeting an account the server kept
        // from an earlier run.
        return "137" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    static void register(String phone, String password) throws Exception {
        ActivityController<MXXXXRegisterA> controller = Robolectric.buildActivity(MXXXXRegisterA.class).setup();
        final MXXXXRegisterA screen = controller.get();
        // On this screen the phone goes into edit_name and the password into edit_phone.
        type(screen, R.id.edit_name, phone);
        type(screen, R.id.edit_phone, password);
        screen.findViewById(R.id.btn_verify).performClick();
        // The code request is only done once the server recorded the SMS and the screen showed its
        // sent toast.
        StubServers.waitFor(() -> sms(phone) != null && "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.et_verify, sms(phone));
        screen.findViewById(R.id.edit_submit).performClick();
        StubServers.waitFor(screen::isFinishing);
        assertEquals("注册成功，请用注册的手机号和密码登录", ShadowToast.getTextOfLatestToast());
        // Takes the finished register screen through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    /** Logs in through the screen; true when the screen closed (logged in). */
    static boolean login(String phone, String password) throws Exception {
        final MXXXXLoginA screen = Robolectric.buildActivity(MXXXXLoginA.class).setup().get();
        type(screen, R.id.edit_phone, phone);
        type(screen, R.id.edit_pwd, password);
        // Reset first, so a toast counted below can only come from this attempt; a failed login
        // shows one instead of closing.
        ShadowToast.reset();
        screen.findViewById(R.id.edit_submit).performClick();
        StubServers.waitFor(() -> screen.isFinishing() || ShadowToast.shownToastCount() > 0);
        return screen.isFinishing();
    }

    @Test
    public void registerLogInChangeNameAndPasswordLogOutAndLogInWithTheNewOne() throws Exception {
        String phone = newPhone();
        register(phone, "first1");
        assertTrue(login(phone, "first1"));
        assertEquals(phone, prefs.getString("username", ""));
        // The default name is the fixed prefix plus the phone's last four digits: substring(7) of
        // "13700421000" gives "1000".
        assertEquals("用户" + phone.substring(7), prefs.getString("name", ""));
        // A regular user gets type "2"; the adviser login below gets "1".
        assertEquals("2", prefs.getString("type", ""));

        final MXXXXChangeName name = Robolectric.buildActivity(MXXXXChangeName.class).setup().get();
        type(name, R.id.et_newname, "小王");
        shadowOf(name).clickMenuItem(R.id.menu_ok);
        StubServers.waitFor(name::isFinishing);
        assertEquals("小王", prefs.getString("name", ""));

        final MXXXXChangePswd password = Robolectric.buildActivity(MXXXXChangePswd.class).setup().get();
        type(password, R.id.et_oldpswd, "first1");
        type(password, R.id.et_newpswd, "second2");
        shadowOf(password).clickMenuItem(R.id.menu_ok);
        StubServers.waitFor(password::isFinishing);
        // After the change the file holds the digest of phone and new password, not the password
        // itself.
        assertEquals(UserPreferences.passwordDigest(phone, "second2"), prefs.getString("password", ""));

        MXXXXUserA profile = Robolectric.buildActivity(MXXXXUserA.class).setup().get();
        assertEquals("小王", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        profile.findViewById(R.id.btn_logout).performClick();
        assertTrue(profile.isFinishing());
        // Logging out empties the stored password.
        assertEquals("", prefs.getString("password", ""));
        assertFalse(login(phone, "first1"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login(phone, "second2"));
        assertEquals("小王", prefs.getString("name", ""));
    }

    @Test
    public void loginKeepsTheAccountButNotItsPasswordInTheFile() throws Exception {
        assertTrue(login("13800000001", "abc123"));
        assertTrue(UserPreferences.isLoggedIn(RuntimeEnvironment.getApplication()));
        assertFalse(prefs.getAll().containsValue("abc123"));
    }

    @Test
    public void adviserLoginKeepsAdviserAndChatIdentity() throws Exception {
        assertTrue(login("13900000002", "adv456"));
        assertEquals("1", prefs.getString("type", ""));
        assertEquals("A02", prefs.getString("adviser_id", ""));
        assertEquals("wang_adviser", prefs.getString("chat_user_id", ""));
    }

    @Test
    public void loginChecksPhoneAndPasswordBeforeAsking() {
        MXXXXLoginA screen = Robolectric.buildActivity(MXXXXLoginA.class).setup().get();
        // Columns are phone, password, expected phone error and expected password error; null
        // means that field is not checked in that case.
        String[][] cases = {{"", "", "手机号不能为空！", null}, {"1380000", "", "位数错误", null},
                {"12800000001", "", "非手机号", null}, {"13800000001", "", null, "密码不能为空！"},
                {"13800000001", "12345", null, "最低6位密码"}};
        for (String[] c : cases) {
            type(screen, R.id.edit_phone, c[0]);
            type(screen, R.id.edit_pwd, c[1]);
            screen.findViewById(R.id.edit_submit).performClick();
            // Each case's error goes to its own field; the screen clears none it set before.
            if (c[2] != null) assertEquals(c[2], str(error(screen, R.id.tl_phone)));
            if (c[3] != null) assertEquals(c[3], str(error(screen, R.id.tl_pwd)));
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registerRefusesShortOrWrongCodes() throws Exception {
        MXXXXRegisterA screen = Robolectric.buildActivity(MXXXXRegisterA.class).setup().get();
        type(screen, R.id.edit_name, newPhone());
        type(screen, R.id.edit_phone, "abcdef");
        screen.findViewById(R.id.edit_submit).performClick();
        // With no code typed, the empty-code error is shown before anything is sent.
        assertEquals("验证码不能为空！", str(error(screen, R.id.tl_verify)));
        type(screen, R.id.et_verify, "12");
        screen.findViewById(R.id.edit_submit).performClick();
        // Two digits fail the four-digit length check.
        assertEquals("4位验证码", str(error(screen, R.id.tl_verify)));
        // "1234" is well-formed, so only the server can refuse it, which it reports by toast.
        type(screen, R.id.et_verify, "1234");
        ShadowToast.reset();
        screen.findViewById(R.id.edit_submit).performClick();
        StubServers.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registerOffersTheCodeAgainWhenItsCountdownRanOutWhilePaused() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // A 60-second countdown that began 30 seconds ago, so the new screen has to show the
        // remaining time.
        prefs.edit().putInt("timeback", 60).putLong("timeback_start", now - 30).commit();
        ActivityController<MXXXXRegisterA> controller = Robolectric.buildActivity(MXXXXRegisterA.class).setup();
        final Button verify = controller.get().findViewById(R.id.btn_verify);
        StubServers.waitFor(() -> String.valueOf(verify.getText()).endsWith("秒后可重新获取"));
        controller.pause();
        // While paused, the start is moved back 100 seconds, so on resume the countdown has run
        // out and the button has to be offered again.
        prefs.edit().putLong("timeback_start", now - 100).commit();
        controller.resume();
        assertEquals("获取验证码", verify.getText().toString());
        assertTrue(verify.isClickable());
    }

    @Test
    public void findPasswordShowsTheAccountsPassword() throws Exception {
        final MXXXXFindPswdA screen = Robolectric.buildActivity(MXXXXFindPswdA.class).setup().get();
        type(screen, R.id.edit_name, "13800000001");
        screen.findViewById(R.id.btn_verify).performClick();
        // Both the recorded SMS and the countdown label are awaited before the code is typed.
        StubServers.waitFor(() -> sms("13800000001") != null
                && String.valueOf(((android.widget.Button) screen.findViewById(R.id.btn_verify)).getText()).endsWith("秒后可重新获取"));
        type(screen, R.id.et_verify, sms("13800000001"));
        screen.findViewById(R.id.edit_submit).performClick();
        // The recovered password is written into the edit_phone field.
        StubServers.waitFor(() -> "abc123".equals(((EditText) screen.findViewById(R.id.edit_phone)).getText().toString()));
        assertEquals("密码找回成功，已显示", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        // The stored password is what the typed old password is compared with; "other1" differs,
        // so the field error shows and the screen stays open.
        prefs.edit().putString("password", "keep12").commit();
        MXXXXChangePswd screen = Robolectric.buildActivity(MXXXXChangePswd.class).setup().get();
        type(screen, R.id.et_oldpswd, "other1");
        type(screen, R.id.et_newpswd, "new123");
        shadowOf(screen).clickMenuItem(R.id.menu_ok);
        assertEquals("与原密码不符", str(error(screen, R.id.tl_oldpswd)));
        assertFalse(screen.isFinishing());
    }

    static String str(CharSequence s) {
        return s == null ? null : s.toString();
    }
}
