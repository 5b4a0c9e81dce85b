/*
 * Drives the account-binding screen under Robolectric against the test server. Alipay binding goes
 * through a separate form screen whose result is handed back by hand. WeChat binding is completed
 * by faking WeChat's SendAuth answer to WXEntryActivity. Each test logs in a fresh user and waits
 * for the screen's loading dialog to close. It then checks both the labels shown and the profile
 * the server stores.
 */
package com.base.app1008.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.weixin.login.WXLoginHelper;
import com.base.app1008.client.activity.BindThirdActivity;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.UserInfo;
import com.base.app1008.client.util.UserInfoManager;
import com.base.app1008.client.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding Alipay and WeChat to the account (BindThirdActivity, BindAliPayActivity, WXEntryActivity). */
public class BindTest extends AppTest {

    /**
     * Waits until the latest dialog is no longer showing, so rows are read and tapped only after
     * the first profile load has ended.
     */
    private static BindThirdActivity loadedScreen() throws Exception {
        BindThirdActivity screen = launch(BindThirdActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** WeChat answering the login request. */
    private static Activity loginAnswer(int errCode, String code) {
        // The state must equal WXLoginHelper.REQ_STATE, the value the login request carries;
        // below, errCode 0 with a code is the success case and -4 is a refusal.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = WXLoginHelper.REQ_STATE;
        return weChatAnswers(WXEntryActivity.class, resp);
    }

    @Test
    public void alipayBindsAfterItsChecksAndATapUnbinds() throws Exception {
        loggedInUser(newMobile());
        BindThirdActivity screen = loadedScreen();
        View root = screen.getWindow().getDecorView();
        screen.findViewById(R.id.ll_zfb).performClick();
        // Peeked rather than consumed, so follow can still open the started form; the intent is
        // kept to hand the form's result back through receiveResult.
        Intent toBind = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity bind = follow(screen);
        View sure = bind.findViewById(R.id.btn_sure);
        EditText account = bind.findViewById(R.id.et_account);
        // The form's checks run in order: an empty name is rejected first, then a name without an
        // account, and only a filled form reaches the server.
        submit(sure, bind.findViewById(R.id.et_name), "", "请输入真实姓名");
        submit(sure, bind.findViewById(R.id.et_name), "张三", "请输入支付宝账号");
        submit(sure, account, "zs@example.com", "绑定成功");
        assertTrue(bind.isFinishing());
        // Robolectric does not deliver results between activities, so the form's result code is
        // passed back here, which makes the screen reload the profile.
        shadowOf(screen).receiveResult(toBind, shadowOf(bind).getResultCode(), null);
        waitText(root, R.id.tv_zfb_result, "zs@example.com");
        assertEquals("解绑", text(root, R.id.tv_zfb_bind_state));

        // A second tap on a bound row unbinds instead of opening the form again.
        screen.findViewById(R.id.ll_zfb).performClick();
        waitText(root, R.id.tv_zfb_result, "未绑定");
        assertEquals("去绑定", text(root, R.id.tv_zfb_bind_state));
        // In the server's profile the flag reads 1 when unbound and 2 when bound, as the WeChat
        // test below also shows.
        assertEquals("1", profile().is_zhifubao);
    }

    @Test
    public void wechatAnswerBindsOrShowsItsErrorAndATapUnbinds() throws Exception {
        loggedInUser(newMobile());
        BindThirdActivity screen = loadedScreen();
        View root = screen.getWindow().getDecorView();
        screen.findViewById(R.id.ll_wx).performClick();
        // The tap only sends the login request; the flag stays 1 until WeChat answers.
        assertEquals("1", profile().is_weixin);

        // Error code -4 finishes the callback screen, shows a toast quoting the code in brackets
        // and leaves the row unbound.
        assertTrue(loginAnswer(-4, null).isFinishing());
        waitForToast("绑定失败（-4）");
        assertEquals("未绑定", text(root, R.id.tv_wx_result));
        loginAnswer(0, "wx-code-1");
        waitText(root, R.id.tv_wx_result, "已绑定");
        assertEquals("解绑", text(root, R.id.tv_wx_bind_state));
        assertEquals("2", profile().is_weixin);

        screen.findViewById(R.id.ll_wx).performClick();
        waitText(root, R.id.tv_wx_result, "未绑定");
        assertEquals("1", profile().is_weixin);
    }

    @Test
    public void failedProfileLoadShowsTheNetErrorViewWhoseTapReloads() throws Exception {
        // A user with id 0 and a made-up token makes the profile call fail, which is what brings
        // up the error view.
        UserInfoManager.getInstance().saveUserInfo(new Gson().fromJson("{\"id\":\"0\",\"token\":\"x\"}", UserInfo.class));
        BindThirdActivity screen = launch(BindThirdActivity.class);
        View error = screen.findViewById(R.id.common_net_error_view);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.ll_zfb).performClick();
        // While no profile is loaded, tapping the Alipay row starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        UserInfo user = loggedInUser(newMobile());
        // Sets the Alipay fields on the server directly, so the reload started by tapping the
        // error view has an account to show.
        ServiceManager.getApiService().userupdate(ParamsBuilder.newInstance().put("membe_id", user.getId())
                .put("zhifubao_name", "王五").put("zhifubao", "ww@example.com").build()).blockingFirst();
        error.performClick();
        waitText(screen.getWindow().getDecorView(), R.id.tv_zfb_result, "ww@example.com");
        assertEquals(View.GONE, error.getVisibility());
    }
}
