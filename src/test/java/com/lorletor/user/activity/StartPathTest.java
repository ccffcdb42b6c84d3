/*
 * Tests the new-user path through the real screens. The path runs from first launch via splash and
 * guide to login, then registration with a verification code read back from the server's store,
 * login to the main page, password recovery, adding an ID card, changing the password and logging
 * out. The static helpers launch, startFirstTime, register and login are shared with StartApp.
 * Each helper types into fields and clicks, then waits for the next activity or for the current
 * one to finish. setUp clears the cached user and tearDown closes all activities, so each test
 * starts logged out.
 */
package com.lorletor.user.activity;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.type;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lorletor.server.PlatformServer;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.login_reg.AddIdCardActivity;
import com.lorletor.user.activity.login_reg.ForgetPassActivity;
import com.lorletor.user.activity.login_reg.LoginActivity;
import com.lorletor.user.activity.login_reg.RegisterActivity;
import com.lorletor.user.activity.login_reg.ResetPassActivity;
import com.lorletor.user.common.config.PrefKeys;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.mine.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 新用户从启动页开始：引导、注册、登录、主页、找回密码、补充身份证、修改密码、退出登录
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * This is the shared password used at registration and then at login, both here and in
     * StartApp.
     */
    public static final String PASS = "abc123";
    private PlatformServer server;

    @Before
    public void setUp() {
        // The tests inspect accounts and verification codes through this server's store.
        server = Backend.get();
        // 应用的静态缓存不随 Robolectric 的每个测试重置
        UserInfoManager.setUserInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.requiredPermissions);
    }

    @After
    public void tearDown() {
        AppFlow.closeAll();
    }

    public static void launch() {
        // Permissions are granted again here because StartApp calls launch without going through
        // setUp.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.requiredPermissions);
        // ACTION_MAIN with CATEGORY_LAUNCHER reproduces the intent a home screen sends when the
        // app icon is tapped.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup drives the splash activity through create, start and resume, and the splash starts
        // the following screen itself.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** 首次启动：启动页 → 引导页 → 登录页 */
    public static LoginActivity startFirstTime() {
        launch();
        // The guide appears because setUp left no logged-in user, and its enter button leads to
        // login.
        click(next(GuidePage.class), R.id.guide_btn_enter);
        return next(LoginActivity.class);
    }

    /** 从登录页进入注册页，获取验证码并注册 */
    private void register(LoginActivity login, String mobile, String idCard) {
        click(login, R.id.tv_create_user);
        // The instance form passes its own server so that StartApp can reuse the static form with
        // its own.
        register(server, next(RegisterActivity.class), mobile, idCard);
    }

    public static void register(PlatformServer server, RegisterActivity reg, String mobile, String idCard) {
        type(reg, R.id.et_reg_phone_number, mobile);
        click(reg, R.id.cb_send_code);
        // The code is generated by the server after the send button is clicked, so the test polls
        // the store until it exists and types it in.
        waitFor(() -> server.store().confirmCode(mobile) != null);
        type(reg, R.id.et_check_mode, server.store().confirmCode(mobile));
        type(reg, R.id.et_idcard, idCard);
        type(reg, R.id.et_pass, PASS);
        type(reg, R.id.et_re_pass, PASS);
        click(reg, R.id.btn_reg);
        // Registration counts as done only when the register screen finishes, which returns
        // control to the login screen beneath it.
        waitFor(reg::isFinishing);
    }

    public static MainActivity login(LoginActivity login, String account, String pass) {
        type(login, R.id.et_username, account);
        type(login, R.id.et_password, pass);
        click(login, R.id.btn_login);
        // next waits for MainActivity to start, so a refused login fails the test here.
        return next(MainActivity.class);
    }

    @Test
    public void newUserRegistersLogsInAndNextStartGoesStraightToMain() {
        LoginActivity login = startFirstTime();
        register(login, "13800000001", "110101199003074514");
        assertNotNull(server.store().findAccount("mobile", "13800000001"));

        MainActivity main = login(login, "13800000001", PASS);
        assertTrue(main.findViewById(R.id.main_tabs).isShown());

        // The second launch has the login remembered and must skip guide and login to land on
        // MainActivity.
        launch();
        next(MainActivity.class);
    }

    @Test
    public void loginRefusesEmptyAccountAndWrongPassword() {
        LoginActivity login = startFirstTime();
        register(login, "13800000002", "110105198506150014");

        // 空账号的提示文字是隐藏的空串，ToastUtil 不弹出；登录请求不发出
        type(login, R.id.et_username, "");
        click(login, R.id.btn_login);
        waitFor(() -> true);
        // No activity was started, which shows the empty account never produced a login.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.et_username, "13800000002");
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.btn_login);
        // The server refuses the password, and the refusal surfaces as a toast with that text.
        waitFor(() -> ShadowToast.showedToast("密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // 被拒绝的密码不留在本机
        assertNull(PreferenceManager.getDefaultSharedPreferences(login).getString(PrefKeys.KEY_PASSWORD, null));
    }

    @Test
    public void samePhoneCannotRegisterTwice() {
        LoginActivity login = startFirstTime();
        register(login, "13800000003", "440304199201011238");
        // The first registration has finished, so the login screen is current again.
        click(login, R.id.tv_create_user);
        RegisterActivity again = next(RegisterActivity.class);
        type(again, R.id.et_reg_phone_number, "13800000003");
        click(again, R.id.cb_send_code);
        // Asking for a code for an already registered number is refused with the registered-phone
        // message instead of issuing a code.
        waitFor(() -> ShadowToast.showedToast(again.getString(R.string.reg_phone_reged)));
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() {
        LoginActivity login = startFirstTime();
        register(login, "13800000004", "110101198001010010");
        type(login, R.id.et_username, "13800000004");
        click(login, R.id.tv_forget_password);
        ForgetPassActivity forget = next(ForgetPassActivity.class);
        // The test waits until the phone view is present before using the screen.
        waitFor(() -> forget.findViewById(R.id.tv_phone) != null);
        click(forget, R.id.cb_send_code);
        waitFor(() -> server.store().confirmCode("13800000004") != null);
        type(forget, R.id.et_check_mode, server.store().confirmCode("13800000004"));
        type(forget, R.id.et_pass, "new456");
        type(forget, R.id.et_re_pass, "new456");
        click(forget, R.id.btn_reg);
        waitFor(forget::isFinishing);

        // Robolectric does not deliver results by itself, so the intent login started and the
        // result forget set are handed back by hand to login, which then logs in.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(forget).getResultIntent());
        // Reaching MainActivity shows that the reset password was accepted.
        next(MainActivity.class);
    }

    @Test
    public void idCardIsAddedPasswordChangedAndLogoutFromSettingsReturnsToLogin() {
        LoginActivity login = startFirstTime();
        register(login, "13800000005", "110105198506150022");
        MainActivity main = login(login, "13800000005", PASS);

        // The screen is built directly instead of being navigated to, while the login from the
        // previous step is still in place.
        AddIdCardActivity add = Robolectric.buildActivity(AddIdCardActivity.class).setup().get();
        type(add, R.id.et_idcard, "110101199001010015");
        click(add, R.id.btn_ok);
        waitFor(add::isFinishing);
        // The account is stored as JSON, and the path chain reads the user object's idCard field.
        assertEquals("110101199001010015",
                server.store().findAccount("mobile", "13800000005").path("user").path("idCard").asText());

        // 我的 → 设置 → 修改密码 → 退出登录 → 用新密码登录
        click(main, R.id.main_tab_mine);
        // The mine tab's content is filled after the click, so the test waits until the setting
        // entry exists.
        waitFor(() -> main.findViewById(R.id.tv_setting) != null);
        click(main, R.id.tv_setting);
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.ActivitySetting_tvChangePass);
        ResetPassActivity reset = next(ResetPassActivity.class);
        type(reset, R.id.et_pre_pass, PASS);
        type(reset, R.id.et_new_pass, "chg789");
        type(reset, R.id.et_re_pass, "chg789");
        click(reset, R.id.btn_ok);
        waitFor(reset::isFinishing);

        click(setting, R.id.ActivitySetting_tvLogout);
        // Logout must return to the login screen and also clear the cached user, which the next
        // line checks.
        LoginActivity again = next(LoginActivity.class);
        assertNull(UserInfoManager.getUserInfo());
        // Logging in with the new password confirms that the change reached the server.
        login(again, "13800000005", "chg789");
    }
}
