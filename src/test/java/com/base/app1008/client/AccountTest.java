/*
 * Drives the account screens through Robolectric against the test server, checking both what the
 * screens show and what the server then holds. Each test makes a fresh mobile with newMobile, so
 * tests do not share accounts. Where a test needs an existing account, it registers one with
 * loggedInUser and clears the local user when the screen must start logged out. Screen changes are
 * followed with follow, which launches the started activity, or next, which only checks its class.
 * Both take the started intent off the list, so their order must match the order in which screens
 * start activities.
 */
package com.base.app1008.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.app1008.client.activity.ForgetPwdActivity;
import com.base.app1008.client.activity.HtmlContentActivity;
import com.base.app1008.client.activity.LoginActivity;
import com.base.app1008.client.activity.MainActivity;
import com.base.app1008.client.activity.RegisterActivity;
import com.base.app1008.client.activity.SplashActivity;
import com.base.app1008.client.util.AppConfig;
import com.base.app1008.client.util.UserInfo;
import com.base.app1008.client.util.UserInfoManager;
import com.devin.util.SharedPreUtils;
import com.lib.common.widget.TitleBarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through their screens: register, log in, forgotten password, privacy policy, log out / delete. */
public class AccountTest extends AppTest {

    @Test
    public void registerSendsCodeCountsDownAndCreatesTheAccount() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_reg).performClick();
        final RegisterActivity reg = (RegisterActivity) follow(login);
        assertEquals("注册", text(reg, R.id.tv_title_bar_title));
        final String mobile = newMobile();
        final TextView send = reg.findViewById(R.id.tv_send_code);
        View sure = reg.findViewById(R.id.btn_sure);

        // Both buttons check the mobile first, so with every field empty each shows the same
        // toast.
        clickForToast(send, "请输入手机号");
        clickForToast(sure, "请输入手机号");
        type(reg, R.id.et_phone, mobile);
        // The send-code countdown runs on RxJava's computation scheduler. A TestScheduler in its
        // place lets the test step through the 60 seconds at once, and the finally block restores
        // the default so later tests run in real time.
        final TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        try {
            send.performClick();
            // The code request returns asynchronously. The loop keeps triggering due actions until
            // the first tick has drawn the 60-second label.
            waitUntil(() -> {
                time.triggerActions();
                return "重新发送(60s)".equals(send.getText().toString());
            });
            assertFalse(send.isEnabled());
            // After 58 more simulated seconds the label reads 2s and the button is still disabled.
            // One more second ends the countdown, restoring the button's text and enabling it.
            time.advanceTimeBy(58, TimeUnit.SECONDS);
            waitText(reg.getWindow().getDecorView(), R.id.tv_send_code, "重新发送(2s)");
            assertFalse(send.isEnabled());
            time.advanceTimeBy(1, TimeUnit.SECONDS);
            waitText(reg.getWindow().getDecorView(), R.id.tv_send_code, "发送验证码");
            assertTrue(send.isEnabled());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }

        clickForToast(sure, "请输入验证码");
        // Picks a code that cannot be the one sent: if the server's last code for the mobile is
        // 000000 it types 111111, otherwise 000000.
        type(reg, R.id.et_code, "000000".equals(server.lastCode(mobile)) ? "111111" : "000000");
        clickForToast(sure, "请输入密码");
        type(reg, R.id.et_pwd, "abc12345");
        // The server refuses the wrong code, and the login check confirms no account was made.
        clickForToast(sure, "验证码错误");
        assertEquals("该手机号未注册", login(mobile, "abc12345").msg);

        // With the server's real code the screen finishes and starts LoginActivity.
        type(reg, R.id.et_code, server.lastCode(mobile));
        sure.performClick();
        waitUntil(reg::isFinishing);
        next(reg, LoginActivity.class);
        assertEquals(1, login(mobile, "abc12345").code);
    }

    @Test
    public void loginChecksInOrderAndKeepsTheUser() throws Exception {
        String mobile = newMobile();
        // Registers on the server, then clears the local user so the login screen starts logged
        // out.
        UserInfo user = loggedInUser(mobile);
        UserInfoManager.getInstance().cleanUserInfo();
        LoginActivity login = launch(LoginActivity.class);
        View sure = login.findViewById(R.id.btn_sure);

        // The screen checks mobile, then password, then the privacy checkbox, and only then asks
        // the server. The wrong password comes back as the server's refusal, leaving the user
        // logged out.
        clickForToast(sure, "请输入手机号");
        type(login, R.id.et_phone, mobile);
        clickForToast(sure, "请输入密码");
        type(login, R.id.et_pwd, "wrong999");
        clickForToast(sure, "请先同意隐私政策");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        clickForToast(sure, "密码错误");
        assertFalse(UserInfoManager.isLogin());

        type(login, R.id.et_pwd, "pw123456");
        sure.performClick();
        waitUntil(login::isFinishing);
        next(login, MainActivity.class);
        // The id kept locally is the one the server gave at registration.
        assertEquals(user.getId(), UserInfoManager.getUId());

        // Splash starts with privacy agreed and first-open recorded. After 2000 ms of looper time
        // it starts a screen which, once launched, starts MainActivity.
        SharedPreUtils.putParam("AGREE_PRIVACY", true);
        AppConfig.saveIsFirstOpen();
        SplashActivity splash = launch(SplashActivity.class);
        idle(2000);
        next(follow(splash), MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        String mobile = newMobile();
        loggedInUser(mobile);
        UserInfoManager.getInstance().cleanUserInfo();
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        final ForgetPwdActivity forget = (ForgetPwdActivity) follow(login);

        type(forget, R.id.et_phone, mobile);
        forget.findViewById(R.id.tv_send_code).performClick();
        // The send button is disabled once the countdown starts, so lastCode is read only after
        // that.
        waitUntil(() -> !forget.findViewById(R.id.tv_send_code).isEnabled());
        type(forget, R.id.et_code, server.lastCode(mobile));
        type(forget, R.id.et_pwd, "new54321");
        forget.findViewById(R.id.btn_sure).performClick();
        waitUntil(forget::isFinishing);
        next(forget, LoginActivity.class);

        // The new password logs in, and the old one gets the server's wrong-password message.
        assertEquals(1, login(mobile, "new54321").code);
        assertEquals("密码错误", login(mobile, "pw123456").msg);
    }

    static void assertShowsPrivacy(Activity from) throws Exception {
        // peek leaves the intent in place for follow, which then takes and launches it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(HtmlContentActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = follow(from);
        final WebView web = page.findViewById(R.id.webView);
        // The page fills its WebView asynchronously, so the check waits until loadDataWithBaseURL
        // has been called before reading the HTML and the title.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>我们仅收集提供服务所需的信息"));
        assertEquals("隐私政策", ((TitleBarView) page.findViewById(R.id.common_title_bar)).getTvTitle().getText().toString());
    }

    @Test
    public void privacyPolicyOpensFromSplashAndLogin() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        // The splash dialog's view is a TextView whose text carries a link span. Its first
        // ClickableSpan must cover exactly 《隐私政策》, and calling onClick on it does what a tap
        // would.
        TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
        link.onClick(text);
        assertShowsPrivacy(splash);

        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_privacy).performClick();
        assertShowsPrivacy(login);
    }

    /**
     * Taps the item, presses the given button of the dialog it opens, then runs the main looper so
     * the button's work is done before the caller checks.
     */
    static void answer(MainActivity main, int id, int button) {
        main.findViewById(id).performClick();
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void logOutAndDeleteAccountAfterConfirming() throws Exception {
        String mobile = newMobile();
        UserInfo user = loggedInUser(mobile);
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.rb_menu_person).performClick();
        // The person tab shows a nickname built from the last four digits of the mobile, e.g.
        // 13901234567 gives 用户4567.
        waitText(main.getWindow().getDecorView(), R.id.tv_nickname, "用户" + mobile.substring(7));

        // The negative button leaves the user logged in and starts nothing. Only the positive one
        // logs out and opens LoginActivity.
        answer(main, R.id.tv_logout, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(UserInfoManager.isLogin());
        assertNull(shadowOf(main).getNextStartedActivity());
        answer(main, R.id.tv_logout, DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserInfoManager.isLogin());
        next(main, LoginActivity.class);

        // Saves the user again so the delete steps start logged in without going through the login
        // screen.
        UserInfoManager.getInstance().saveUserInfo(user);
        answer(main, R.id.tv_zhuxiao, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(UserInfoManager.isLogin());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Cancelling the delete left the account on the server.
        assertEquals(1, login(mobile, "pw123456").code);
        // Reset so waitForToast matches only the toast of this delete.
        ShadowToast.reset();
        answer(main, R.id.tv_zhuxiao, DialogInterface.BUTTON_POSITIVE);
        waitForToast("注销提交成功");
        assertFalse(UserInfoManager.isLogin());
        next(main, LoginActivity.class);
        // After the delete, the server treats the mobile as unregistered.
        assertEquals("该手机号未注册", login(mobile, "pw123456").msg);
    }
}
