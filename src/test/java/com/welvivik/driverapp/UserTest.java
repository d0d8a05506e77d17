/*
 * Robolectric tests of account flows and start routing, each driving real activities against the
 * ApiServer from TestSupport. setUp grants permissions and clears the stored user, so every test
 * starts logged out. Tests seed accounts with addUser and read captchas and SMS codes back from
 * the server through UserEndpoints to fill the forms. Opened screens are found by draining the
 * application's started-activity list in waitForStart, and messages are read as toasts in
 * clickForToast. Both poll the main looper within a 10 s limit.
 */
package com.welvivik.driverapp;

import static com.welvivik.driverapp.TestSupport.server;
import static com.welvivik.driverapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.common.ServiceClauseActivity;
import com.welvivik.driverapp.modules.common.SplashActivity;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.event.DefalutHttpExceptionAlert;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.common.logic.UserInfoWebRequest;
import com.welvivik.driverapp.modules.home.MainActivity;
import com.welvivik.driverapp.modules.user.AccountModifyNameActivity;
import com.welvivik.driverapp.modules.user.BindPhoneActivity1;
import com.welvivik.driverapp.modules.user.ForgetPWDActivity;
import com.welvivik.driverapp.modules.user.ForgetPWDNewPWDActivity;
import com.welvivik.driverapp.modules.user.LoginActivity;
import com.welvivik.driverapp.modules.user.RegistActivity;
import com.welvivik.driverapp.modules.user.WanShanInfoActivity;
import com.welvivik.driverapp.modules.user.beans.QuickLoginEvent;
import com.welvivik.driverapp.modules.welcomePage.WelcomePageActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.utils.LocalStorage;
import com.welvivik.stub.UserEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

/** Accounts and the start's login and routing, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * The Random is unseeded, so phones differ from run to run; newPhone avoids clashes with users
     * already on the server.
     */
    private static final Random RANDOM = new Random();
    private Application app;

    @Before
    public void setUp() {
        server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // After clearing, isUserAuthenticated re-reads the now empty store, so UserInfoManager's
        // cached user is dropped as well.
        UserInfoManager.clearCurrentUser();
        UserInfoManager.isUserAuthenticated();
    }

    // ---- jobs

    /** Phone + password log in stores the user and its info and opens the main screen. */
    @Test
    public void passwordLoginOpensMainScreen() {
        LoginActivity login = startLogin();
        EditText account = login.findViewById(R.id.account_et_account);
        assertEquals("", account.getText().toString()); // TestUtil fills nothing off develop
        account.setText(TestSupport.DRIVER_PHONE);
        ((EditText) login.findViewById(R.id.account_et_pwd)).setText(TestSupport.DRIVER_PASSWORD);
        login.findViewById(R.id.account_bt_login).performClick();
        waitForStart(MainActivity.class);
        assertEquals("u1", UserInfoManager.getCurrentUserBaseInfo().getUserId());
        assertEquals(TestSupport.DRIVER_PHONE, UserInfoManager.getCurrentUserDetailInfo().getPhone());
    }

    /** Quick login of a new phone (captcha, SMS code) creates the user, who goes on to complete the info. */
    @Test
    public void quickLoginOfNewPhoneCreatesUserAndAsksToCompleteInfo() {
        LoginActivity login = startLogin();
        String phone = newPhone();
        // Tapping the clause link must open ServiceClauseActivity. waitForStart consumes that
        // start, so the later wait sees only what the log-in tap opens.
        login.findViewById(R.id.phone_ll_law).performClick();
        waitForStart(ServiceClauseActivity.class);
        fillQuickLogin(login, phone);
        login.findViewById(R.id.phone_bt_login).performClick();
        waitForStart(WanShanInfoActivity.class);
        // The new phone's server record must carry accredState "1", matching the route to
        // WanShanInfoActivity.
        assertEquals("1", server().users.get(phone).get("accredState").getAsString());
        assertNotNull(UserInfoManager.getCurrentUserBaseInfo().getToken());
    }

    /** Register from the login screen: the new user is logged in and can later log in with the password. */
    @Test
    public void registerLogsNewUserInWithPassword() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.login_tv_regist).performClick();
        // The activity is built from the very intent the click started, so it receives the same
        // extras the app put in.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, waitForStart(RegistActivity.class)).setup().get();
        String phone = newPhone();
        ((EditText) regist.findViewById(R.id.et_account)).setText(phone);
        regist.findViewById(R.id.tv_yzm).performClick();
        // The SMS code exists on the server only after the app's request is handled, so the test
        // waits for it before typing it.
        waitFor(() -> UserEndpoints.smsCode(server(), "regist", phone) != null);
        ((EditText) regist.findViewById(R.id.et_yzm)).setText(UserEndpoints.smsCode(server(), "regist", phone));
        ((EditText) regist.findViewById(R.id.et_pwd)).setText("reg12345");
        regist.findViewById(R.id.btn_regist).performClick();
        waitForStart(WanShanInfoActivity.class);
        assertEquals(phone, UserInfoManager.getCurrentUserDetailInfo().getPhone());
        // Logging out must bring back LoginActivity. TestSupport.login then throws unless the
        // password set at registration works.
        UserInfoManager.logout(app);
        waitForStart(LoginActivity.class);
        TestSupport.login(phone, "reg12345");
    }

    /** Forgotten password reset with the SMS code; then the old password fails and the new one logs in. */
    @Test
    public void forgottenPasswordIsReset() {
        String phone = addUser("old12345", "0");
        LoginActivity login = startLogin();
        login.findViewById(R.id.account_tv_forget).performClick();
        // As with registration, the screen is built from the started intent.
        ForgetPWDActivity forget = Robolectric.buildActivity(ForgetPWDActivity.class, waitForStart(ForgetPWDActivity.class)).setup().get();
        ((EditText) forget.findViewById(R.id.et_account)).setText(phone);
        forget.findViewById(R.id.tv_yzm).performClick();
        waitFor(() -> UserEndpoints.smsCode(server(), "forgetPwd", phone) != null);
        ((EditText) forget.findViewById(R.id.et_yzm)).setText(UserEndpoints.smsCode(server(), "forgetPwd", phone));
        forget.findViewById(R.id.btn_next).performClick();
        ForgetPWDNewPWDActivity newPwd = Robolectric.buildActivity(ForgetPWDNewPWDActivity.class, waitForStart(ForgetPWDNewPWDActivity.class)).setup().get();
        ((EditText) newPwd.findViewById(R.id.et_pwd)).setText("new12345");
        // clickForToast gives null when a screen opens instead of a toast, so this equals also
        // fails if a screen opened.
        assertEquals("恭喜您设置密码成功！", clickForToast(newPwd.findViewById(R.id.btn_login)));
        // Saving the new password also finishes the ForgetPWDActivity that led here.
        assertTrue(forget.isFinishing());

        // The same login screen object is reused after the reset, and the old password is now
        // refused.
        assertEquals("账号或密码错误", passwordLogin(login, phone, "old12345"));
        // The result is not checked, because a successful log in opens a screen, which
        // clickForToast reports as null. waitForStart checks that screen.
        passwordLogin(login, phone, "new12345");
        waitForStart(MainActivity.class);
    }

    /** Complete info posts through Retrofit, opens the main screen, and the user info no longer asks for it. */
    @Test
    public void completeInfoClearsAccredState() {
        String phone = addUser("abc12345", "1");
        TestSupport.login(phone, "abc12345");
        // Built without an intent, after TestSupport.login has stored the user.
        WanShanInfoActivity info = Robolectric.buildActivity(WanShanInfoActivity.class).setup().get();
        ((EditText) info.findViewById(R.id.et_name)).setText("王师傅");
        info.findViewById(R.id.btn_submit).performClick();
        waitForStart(MainActivity.class);
        assertEquals("王师傅", UserInfoManager.getCurrentUserBaseInfo().getUserName());
        // fetchUserInfo asks the server again, so this checks the server's state, not the local
        // copy.
        assertEquals("0", fetchUserInfo().getAccredState());
    }

    /** Change the name (14-byte limit), saved locally and on the server. */
    @Test
    public void nameIsChangedWithinFourteenBytes() {
        String phone = addUser("abc12345", "0");
        TestSupport.login(phone, "abc12345");
        AccountModifyNameActivity modify = Robolectric.buildActivity(AccountModifyNameActivity.class,
                new Intent(app, AccountModifyNameActivity.class).putExtra("username", "")).setup().get();
        EditText name = modify.findViewById(R.id.et_name);
        // Eight characters are refused and seven accepted, which fits each of these characters
        // counting as 2 of the 14 bytes: 8 × 2 = 16 is over the limit, and 7 × 2 = 14 is within
        // it.
        name.setText("一二三四五六七八");
        assertEquals("姓名最长7个汉字或14个字节", clickForToast(modify.findViewById(R.id.btn_save)));
        name.setText("一二三四五六七");
        assertEquals("姓名保存成功", clickForToast(modify.findViewById(R.id.btn_save)));
        assertEquals("一二三四五六七", UserInfoManager.getCurrentUserBaseInfo().getUserName());
        // The name is checked in the local copy above and, through a fresh request, on the server.
        assertEquals("一二三四五六七", fetchUserInfo().getName());
    }

    /** Change the bound phone with the SMS codes of both numbers. */
    @Test
    public void boundPhoneIsChanged() {
        String phone = addUser("abc12345", "0");
        TestSupport.login(phone, "abc12345");
        BindPhoneActivity1 bind = Robolectric.buildActivity(BindPhoneActivity1.class).setup().get();
        // With every field empty, the first message is about the missing phone.
        assertEquals("请输入手机号", clickForToast(bind.findViewById(R.id.btn_bind)));
        String newPhone = newPhone();
        ((EditText) bind.findViewById(R.id.et_account)).setText(phone);
        // Codes for the old number (purpose changeBind) and the new one (purpose bind) are both
        // requested before a single wait that needs both.
        bind.findViewById(R.id.tv_yzm).performClick();
        ((EditText) bind.findViewById(R.id.et_account_new)).setText(newPhone);
        bind.findViewById(R.id.tv_yzm_new).performClick();
        waitFor(() -> UserEndpoints.smsCode(server(), "changeBind", phone) != null && UserEndpoints.smsCode(server(), "bind", newPhone) != null);
        ((EditText) bind.findViewById(R.id.et_yzm)).setText(UserEndpoints.smsCode(server(), "changeBind", phone));
        ((EditText) bind.findViewById(R.id.et_yzm_new)).setText(UserEndpoints.smsCode(server(), "bind", newPhone));
        assertEquals("绑定新手机成功", clickForToast(bind.findViewById(R.id.btn_bind)));
        assertEquals(newPhone, fetchUserInfo().getPhone());
    }

    /** Logging out forgets the token on the server and the user here, and shows the login screen. */
    @Test
    public void logoutForgetsTokenAndShowsLogin() {
        String phone = addUser("abc12345", "0");
        TestSupport.login(phone, "abc12345");
        String token = UserInfoManager.getCurrentUserBaseInfo().getToken();
        UserInfoManager.logout(app);
        waitForStart(LoginActivity.class);
        // The local user must be gone at once. The token's removal on the server comes later and
        // is awaited.
        assertNull(UserInfoManager.getCurrentUserBaseInfo());
        waitFor(() -> !server().tokens.containsKey(token));
    }

    /** A forced logout (account used elsewhere) is announced on the main screen. */
    @Test
    public void forcedLogoutAlertShowsOnMainScreen() {
        TestSupport.login();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The toasts are reset so the assert reads the toast from this event, not one left from
        // log in or the main screen's start.
        ShadowToast.reset();
        // No looper is idled before the assert, so the toast must be shown while post runs.
        EventBusManager.post(new DefalutHttpExceptionAlert("您的账号已在其它设备登录，如非本人操作，请修改密码！"));
        assertEquals("您的账号已在其它设备登录，如非本人操作，请修改密码！", ShadowToast.getTextOfLatestToast());
    }

    /** The first start shows the intro; then without a user the login screen, with one the main screen. */
    @Test
    public void startIsRoutedToIntroLoginOrMain() {
        // Without the intro flags the splash must open WelcomePageActivity. finishIntro then
        // stores them, so the next splash goes on to log in.
        startSplash(new Intent(app, SplashActivity.class));
        waitForStart(WelcomePageActivity.class);

        finishIntro();
        startSplash(new Intent(app, SplashActivity.class));
        // The LoginActivity intent must carry IS_FROM_SPLASH_LOGIN as true; a missing extra reads
        // as false and fails.
        assertTrue(waitForStart(LoginActivity.class).getBooleanExtra("IS_FROM_SPLASH_LOGIN", false));

        TestSupport.login();
        startSplash(new Intent(app, SplashActivity.class));
        waitForStart(MainActivity.class);
    }

    /** Started by another app with a login name and no stored user, the splash logs in by itself. */
    @Test
    public void splashLogsInFreeWithLoginName() {
        finishIntro();
        // Only a loginName extra is given, with no password and no stored user, since setUp
        // cleared it.
        startSplash(new Intent(app, SplashActivity.class).putExtra("loginName", TestSupport.DRIVER_PHONE));
        waitForStart(MainActivity.class);
        assertEquals("u1", UserInfoManager.getCurrentUserBaseInfo().getUserId());
    }

    /** The splash's own login without the phone-state permission, for a user whose info has no accreditation state: the main screen opens. */
    @Test
    public void splashLogsInFreeWithoutPhoneStateOrAccredState() {
        // addProperty with a null String stores JsonNull, so this user's info carries no
        // accreditation state.
        String phone = addUser("abc12345", null);
        // The permission is refused before the splash is built, so any check made at start-up sees
        // the refusal.
        denyPhoneState();
        finishIntro();
        startSplash(new Intent(app, SplashActivity.class).putExtra("loginName", phone));
        waitForStart(MainActivity.class);
        // Users made by addUser get the id "t" + phone, which tells them apart from the seeded
        // driver.
        assertEquals("t" + phone, UserInfoManager.getCurrentUserBaseInfo().getUserId());
    }

    // ---- rules

    /** Password login over another cached user, without the phone-state permission and with no accreditation state. */
    @Test
    public void passwordLoginWithoutPhoneStateOrAccredStateReplacesCachedUser() {
        TestSupport.login();
        // A user is cached first, so the password log in below has to replace it.
        assertEquals("u1", UserInfoManager.getCurrentUserBaseInfo().getUserId());
        String phone = addUser("abc12345", null);
        denyPhoneState();
        passwordLogin(startLogin(), phone, "abc12345");
        waitForStart(MainActivity.class);
        assertEquals("t" + phone, UserInfoManager.getCurrentUserBaseInfo().getUserId());
    }

    /** A login answer without data leaves log in tappable; user info coming after the login screen closed opens nothing. */
    @Test
    public void passwordLoginAnswerWithoutDataAndLateUserInfo() {
        String phone = addUser("abc12345", "0");
        // The screen is kept as a controller so it can be destroyed part-way through the test.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        waitFor(() -> login.findViewById(R.id.account_et_account) != null);
        // The static flag makes the server's login answer come without data. It is reset in
        // finally so a failed assert does not leave later logins without data.
        UserEndpoints.loginWithoutData = true;
        try {
            assertEquals("登录失败,success", passwordLogin(login, phone, "abc12345"));
        } finally {
            UserEndpoints.loginWithoutData = false;
        }
        // After the refused answer, log in must be tappable again.
        assertTrue(login.findViewById(R.id.account_bt_login).isClickable());

        login.findViewById(R.id.account_bt_login).performClick();
        // Main-looper tasks are run one at a time only until a current user appears, which means
        // the login answer has been handled. The user-info answer that follows has not run yet.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (UserInfoManager.getCurrentUserBaseInfo() == null && System.currentTimeMillis() < end) { // up to the login answer
            if (main.isIdle()) {
                // The test sleeps only while the looper is idle, giving the HTTP answer time to
                // arrive. Otherwise it runs exactly one task, so nothing past the login answer
                // runs early.
                sleep();
            } else {
                main.runOneTask();
            }
        }
        // The screen is destroyed before the user-info answer, and earlier starts are cleared. The
        // final assert therefore sees only a start made after destruction.
        controller.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        waitFor(() -> UserInfoManager.getCurrentUserDetailInfo() != null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A quick-login event after the login screen was recreated fills the phone into the page shown. */
    @Test
    public void quickLoginEventAfterRecreationFillsShownPage() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // recreate destroys and rebuilds the activity, and controller.get() then returns the new
        // instance, which the event has to reach.
        controller.recreate();
        waitFor(() -> controller.get().findViewById(R.id.phone_et_account) != null);
        EventBusManager.post(new QuickLoginEvent(TestSupport.DRIVER_PHONE));
        assertEquals(TestSupport.DRIVER_PHONE, ((EditText) controller.get().findViewById(R.id.phone_et_account)).getText().toString());
    }

    /** Password login: each validation message, the server's message, and the captcha after three wrong passwords (508). */
    @Test
    public void passwordLoginRulesAndCaptchaAfterWrongPasswords() {
        String phone = addUser("abc12345", "0");
        LoginActivity login = startLogin();
        assertEquals("请输入手机", passwordLogin(login, "", "abc12345"));
        assertEquals("请输入6-20位半角字符，建议数字、字母、符号组合字", passwordLogin(login, phone, "abc"));
        assertEquals("请输入6-20位半角字符，建议数字、字母、符号组合", passwordLogin(login, phone, "abc 12345"));
        assertEquals("手机格式不正确", passwordLogin(login, "12345678901", "abc12345"));
        View captchaRow = login.findViewById(R.id.rl_yzm);
        // The captcha row is hidden until wrong passwords are entered.
        assertEquals(View.GONE, captchaRow.getVisibility());

        // Two wrong passwords give the plain message, and the third switches to the too-many-tries
        // message.
        assertEquals("账号或密码错误", passwordLogin(login, phone, "wrong123"));
        assertEquals("账号或密码错误", passwordLogin(login, phone, "wrong123"));
        assertEquals("密码错误次数过多，请输入图形验证码", passwordLogin(login, phone, "wrong123"));
        waitFor(() -> captchaRow.getVisibility() == View.VISIBLE);
        // The captcha image must be shown before the captcha is read from the server and typed.
        waitForImage(login.findViewById(R.id.iv_yzm));
        // Once the row shows, the right password without a captcha is refused.
        assertEquals("请输入图形验证码", passwordLogin(login, phone, "abc12345"));

        ((EditText) login.findViewById(R.id.et_yzm)).setText(UserEndpoints.captcha(server(), "login", phone));
        passwordLogin(login, phone, "abc12345");
        waitForStart(MainActivity.class);
    }

    /** Quick login: each validation message on empty or bad fields, and a wrong captcha's message. */
    @Test
    public void quickLoginValidationMessages() {
        LoginActivity login = startLogin();
        showQuickLogin(login);
        EditText account = login.findViewById(R.id.phone_et_account);
        View loginButton = login.findViewById(R.id.phone_bt_login);
        assertEquals("请输入手机号", clickForToast(loginButton));
        // Ten digits fail the phone format check.
        account.setText("1380000000");
        assertEquals("手机格式不正确", clickForToast(loginButton));
        String phone = newPhone();
        account.setText(phone);
        assertEquals("请输入图形验证码", clickForToast(loginButton));
        ((EditText) login.findViewById(R.id.et_img_yzm)).setText("0000x");
        assertEquals("请输入短信验证码", clickForToast(loginButton));
        // Asking for the SMS code with a captcha the server did not issue gives the wrong-captcha
        // message.
        assertEquals("图片验证码错误，请重新输入", clickForToast(login.findViewById(R.id.phone_tv_yzm)));
    }

    /** Phone check routing: 1006 (known user) goes straight to the main screen; 1007 (disabled) stops with the message. */
    @Test
    public void quickLoginRoutesKnownAndDisabledPhones() {
        LoginActivity login = startLogin();
        fillQuickLogin(login, "13800000009");
        assertEquals("该账号已停用", clickForToast(login.findViewById(R.id.phone_bt_login)));
        // No screen may open, and no server token may map to this phone, so no session was
        // created.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(server().tokens.containsValue("13800000009"));

        // A fresh login screen is used, because the first was left filled with the disabled phone.
        LoginActivity known = startLogin();
        fillQuickLogin(known, TestSupport.DRIVER_PHONE);
        known.findViewById(R.id.phone_bt_login).performClick();
        waitForStart(MainActivity.class);
        assertEquals("u1", UserInfoManager.getCurrentUserBaseInfo().getUserId());
    }

    /** Registering a known phone sends the user to quick login with the phone filled in. */
    @Test
    public void registeringKnownPhoneSwitchesToQuickLogin() {
        LoginActivity login = startLogin();
        // LoginActivity stays alive behind the register screen, which must switch it to quick
        // login and fill in the phone.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.et_account)).setText(TestSupport.DRIVER_PHONE);
        assertEquals("该手机号已注册，请直接登录", clickForToast(regist.findViewById(R.id.tv_yzm)));
        assertTrue(regist.isFinishing());
        // Page 1 of the ViewPager is the quick-login page, the same index showQuickLogin uses.
        assertEquals(1, ((ViewPager) login.findViewById(R.id.login_vp)).getCurrentItem());
        assertEquals(TestSupport.DRIVER_PHONE, ((EditText) login.findViewById(R.id.phone_et_account)).getText().toString());
    }

    // ---- helpers

    private LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits until both the password page's and the quick-login page's fields are found, so
        // either page can be used right away.
        waitFor(() -> login.findViewById(R.id.account_et_account) != null && login.findViewById(R.id.phone_et_account) != null);
        return login;
    }

    private void showQuickLogin(LoginActivity login) {
        ((ViewPager) login.findViewById(R.id.login_vp)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Quick login form filled with the server's captcha and SMS code for the phone. */
    private void fillQuickLogin(LoginActivity login, String phone) {
        showQuickLogin(login);
        ((EditText) login.findViewById(R.id.phone_et_account)).setText(phone);
        // The captcha image must load before its captcha is read from the server.
        waitForImage(login.findViewById(R.id.iv_img_yzm));
        ((EditText) login.findViewById(R.id.et_img_yzm)).setText(UserEndpoints.captcha(server(), "quickLogin", phone));
        // The SMS code is requested only after the captcha is typed, then read from the server
        // once it exists.
        login.findViewById(R.id.phone_tv_yzm).performClick();
        waitFor(() -> UserEndpoints.smsCode(server(), "quickLogin", phone) != null);
        ((EditText) login.findViewById(R.id.phone_et_pwd)).setText(UserEndpoints.smsCode(server(), "quickLogin", phone));
    }

    /** Fills the password login form and taps log in; returns the message shown, if any. */
    private String passwordLogin(LoginActivity login, String phone, String password) {
        ((ViewPager) login.findViewById(R.id.login_vp)).setCurrentItem(0);
        ((EditText) login.findViewById(R.id.account_et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.account_et_pwd)).setText(password);
        return clickForToast(login.findViewById(R.id.account_bt_login));
    }

    /** Clicks and returns the message shown (null when a screen opens instead, or nothing comes within 10 s). */
    private String clickForToast(View view) {
        // Both are reset so only a toast or a start caused by this click counts.
        ShadowToast.reset();
        shadowOf(app).clearNextStartedActivities();
        view.performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // peek, not get, leaves the start in the list, so a later waitForStart can still find
            // it.
            if (shadowOf(app).peekNextStartedActivity() != null) {
                return null;
            }
            sleep();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picasso delivers its images in batches 200 ms apart (on the clock Robolectric keeps): let that time pass. */
    private void waitForImage(ImageView image) {
        waitFor(() -> {
            // Each poll moves Robolectric's clock by 50 ms, so four polls cover one 200 ms batch,
            // while waitFor's wall clock still caps the wait at 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return image.getDrawable() != null;
        });
    }

    private Intent waitForStart(Class<? extends Activity> activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Starts are taken in order and discarded until one matches, so screens opened on the
            // way do not block the match. Discarded starts are gone for later waits.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The user refused the phone-state permission (Robolectric's telephony manager keeps its own flag for it). */
    private void denyPhoneState() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
    }

    private void startSplash(Intent intent) {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Moves the clock by 1 s so tasks the splash posted with a delay up to that long have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The flags the intro's "go to main page" stores. */
    private void finishIntro() {
        new LocalStorage(app).putBoolean("isFirstInstallation", true);
        // The stored version code is the running application's own, read at run time.
        new LocalStorage(app).putInt("local_versionCode", MyAppliation.getApplication().getSysVersionCode());
    }

    private UserBean fetchUserInfo() {
        UserBean[] bean = new UserBean[1];
        UserInfoWebRequest.getUserInfoFromWeb(app, new UserInfoWebRequest.OnGetUserInfoCallback() {
            @Override
            public void onSuccess(UserBean userBean) {
                bean[0] = userBean;
            }

            @Override
            public void onFailure(String err) {
                // A failure throws from the callback instead of filling the slot.
                throw new AssertionError(err);
            }
        });
        waitFor(() -> bean[0] != null);
        return bean[0];
    }

    /** A new account on the stub server. */
    private static String addUser(String password, String accredState) {
        String phone = newPhone();
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        // The id "t" + phone is what tests compare against after logging such a user in.
        user.addProperty("userId", "t" + phone);
        user.addProperty("name", "测试司机");
        user.addProperty("accredState", accredState);
        // The user goes straight into the server's users map, keyed by phone.
        server().users.put(phone, user);
        return phone;
    }

    private static String newPhone() {
        String phone;
        do {
            // "139" plus RANDOM.nextInt(100000000) padded to 8 digits: 5 gives 13900000005, always
            // 11 digits. The loop repeats until the phone is not yet on the server.
            phone = "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
        } while (server().users.containsKey(phone));
        return phone;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
