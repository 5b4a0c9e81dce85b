/*
 * Tests the pay flow from supplier 1's detail screen to PayActivity and beyond, against the app
 * server. payScreen opens the shop, waits for its name and clicks its pay button. enter types an
 * amount, clicks and returns the latest dialog, and pay then picks a way in that dialog and
 * confirms. Each test logs a new user in, drives one way (the amount checks, Alipay unpaid and
 * paid, the Alipay H5 page, WeChat pay, the mini program) and uses notifyPaid to mark the stored
 * order paid and weChatAnswers to hand a WeChat answer to the app's entry activity.
 */
package com.base.app1008.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.base.app1008.client.activity.MainActivity;
import com.base.app1008.client.activity.PayActivity;
import com.base.app1008.client.activity.PayCompletedActivity;
import com.base.app1008.client.activity.ShopDetailActivity;
import com.base.app1008.client.dialog.PayTypeDialog;
import com.base.app1008.client.wxapi.WXEntryActivity;
import com.base.app1008.client.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying a supplier from its detail screen in each pay way, and what follows a paid order. */
public class PayTest extends AppTest {

    /** Supplier 1's pay screen, opened from its detail screen. */
    static PayActivity payScreen() throws Exception {
        // The shopId extra picks supplier 1; waiting for its name means the detail has loaded
        // before its pay button is clicked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("shopId", "1");
        final ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        waitUntil(() -> "天河美食城".equals(text(shop, R.id.tv_name)));
        shop.findViewById(R.id.btn).performClick();
        return (PayActivity) follow(shop);
    }

    private static Dialog enter(PayActivity pay, String amount) {
        // Clearing old toasts makes getTextOfLatestToast after this call report only what this
        // entry caused.
        ShadowToast.reset();
        ((EditText) pay.findViewById(R.id.et_money)).setText(amount);
        pay.findViewById(R.id.btn).performClick();
        // Running the main looper's pending work lets the click's dialog, if any, be shown before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // When the amount is refused this can be null or some other dialog, which is why callers
        // check the type rather than null.
        return ShadowDialog.getLatestDialog();
    }

    static void pay(PayActivity pay, String amount, int way) {
        Dialog dialog = enter(pay, amount);
        // way is the id of a pay type radio button; it must be checked before the dialog's confirm
        // button is clicked.
        dialog.findViewById(way).performClick();
        dialog.findViewById(R.id.btn).performClick();
    }

    /** The user's order once the server stored it, waited for without running the app meanwhile. */
    private static String storedOrder(String uid) throws Exception {
        // Polls at most 3000 rounds of 5 ms, about 15 s, with Thread.sleep so the main looper does
        // not run; if no order appears in that time it returns null.
        for (int i = 0; i < 3000 && server.lastOrderId(uid) == null; i++) {
            Thread.sleep(5);
        }
        return server.lastOrderId(uid);
    }

    /** Waits until the pay screen has its order from the server. */
    private static String orderMade(String uid) throws Exception {
        // The order being on the server is not enough: the latest dialog must also be closed
        // before the id is returned.
        waitUntil(() -> server.lastOrderId(uid) != null && !ShadowDialog.getLatestDialog().isShowing());
        return server.lastOrderId(uid);
    }

    @Test
    public void amountIsCheckedThenThePayTypeDialogShowsIt() throws Exception {
        String uid = loggedInUser(newMobile()).getId();
        PayActivity pay = payScreen();
        // The empty amount gives the first toast and ".5" and "5." the second; none of the three
        // reaches the pay type dialog.
        for (String bad : new String[]{"", ".5", "5."}) {
            assertFalse(enter(pay, bad) instanceof PayTypeDialog);
            assertEquals(bad.isEmpty() ? "请输入金额" : "请输入正确的金额", ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = enter(pay, "12.5");
        assertTrue(dialog instanceof PayTypeDialog && dialog.isShowing());
        // tv_money shows the amount exactly as typed, 12.5, not formatted to two places.
        assertEquals("12.5", text(dialog.getWindow().getDecorView(), R.id.tv_money));

        // Zero passes the app's check and reaches the dialog, but the server's money() refuses any
        // amount not above zero before an order is stored, so its message comes back as the toast
        // and lastOrderId stays null.
        pay(pay, "0", R.id.rb_wx_pay);
        waitForToast("请输入正确的金额");
        assertNull(server.lastOrderId(uid));
    }

    @Test
    public void alipayAnsweringUnpaidShowsFailure() throws Exception {
        loggedInUser(newMobile());
        PayActivity pay = payScreen();
        pay(pay, "12.5", R.id.rb_ali_pay);
        // With the default unpaid answer the pay screen stays open after the failure toast.
        waitForToast("支付失败");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidAlipayOrderOpensTheResultWhoseButtonShowsTheOrder() throws Exception {
        String uid = loggedInUser(newMobile()).getId();
        PayActivity pay = payScreen();
        // The paid answer is switched on only for this pay; the finally switches it off even when
        // an assertion fails, so later tests keep the unpaid answer.
        PayTask.setAnswerPaidForTest(true);
        try {
            pay(pay, "12.5", R.id.rb_ali_pay);
            // The notice marks the order paid and credits its rebate, which orderinsert set to
            // 12.50 times supplier 1's rate, rounded half up to two places, giving the 1.25
            // asserted below.
            notifyPaid(storedOrder(uid));
            waitUntil(pay::isFinishing);
        } finally {
            PayTask.setAnswerPaidForTest(false);
        }
        Activity result = follow(pay);
        assertTrue(result instanceof PayCompletedActivity);
        result.findViewById(R.id.btn).performClick();
        // The result screen's button leads to the detail of the order just paid.
        Activity detail = follow(result);
        waitUntil(() -> "¥   12.50".equals(text(detail, R.id.tv_pay_money)));
        assertEquals("支付宝支付", text(detail, R.id.tv_pay_type));
        assertEquals("¥   1.25", text(detail, R.id.tv_fanli_money));
    }

    @Test
    public void alipayH5LoadsTheServersPageWhoseAlipayLinkGoesOut() throws Exception {
        String uid = loggedInUser(newMobile()).getId();
        PayActivity pay = payScreen();
        // This way makes the server answer with its /pay/h5 URL for the order, built from the host
        // the client used, which the pay screen loads in its WebView.
        pay(pay, "8", R.id.rb_ali_pay2);
        WebView web = pay.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://app-server.example/pay/h5?orderid=" + server.lastOrderId(uid), url);

        // The page is fetched by the test itself; money() scaled 8 to 8.00, which the page shows.
        String page = new String(http(url, null), "UTF-8");
        assertTrue(page.contains("应付 ¥8.00"));
        Matcher m = Pattern.compile("href=\"(alipays://platformapi[^\"]+)\"").matcher(page);
        assertTrue(m.find());
        // The link is HTML-escaped in the page, so &amp; is turned back into & before it is
        // compared with the started intent.
        String link = m.group(1).replace("&amp;", "&");
        // An alipays link is not loaded in the WebView but handed out as an ACTION_VIEW intent
        // carrying the link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent out = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(link, out.getDataString());

        // An https link, unlike the alipays one, stays in the WebView and starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app-server.example/pay/next");
        assertEquals("https://app-server.example/pay/next", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void weChatPayAnswerMakesThePayScreenFindThePaidOrderAndTheOrdersTabReloads() throws Exception {
        String uid = loggedInUser(newMobile()).getId();
        MainActivity main = launch(MainActivity.class);
        OrderTest.OrdersTab tab = new OrderTest.OrdersTab(main);
        // The new user has no paid order yet, so the tab starts empty.
        assertEquals(0, tab.count());

        PayActivity pay = payScreen();
        pay(pay, "30", R.id.rb_wx_pay);
        // orderMade waits for the insert reply to reach the pay screen; the notice then marks the
        // order paid before the WeChat answer arrives, so the pay screen's check finds it paid.
        notifyPaid(orderMade(uid));
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The entry activity finishes itself once it has passed the answer on.
        assertTrue(weChatAnswers(WXPayEntryActivity.class, resp).isFinishing());
        waitUntil(pay::isFinishing);
        assertTrue(follow(pay) instanceof PayCompletedActivity);
        // The tab opened before paying reloads without a pull and now lists the order, since only
        // paid orders are listed.
        waitUntil(() -> tab.count() == 1);
    }

    @Test
    public void miniProgramAnswerMakesThePayScreenCheckTheOrder() throws Exception {
        String uid = loggedInUser(newMobile()).getId();
        PayActivity pay = payScreen();
        pay(pay, "30", R.id.rb_wx_pay2);
        // This order is never marked paid and the answer is a cancel, so the check fails and the
        // pay screen stays open.
        orderMade(uid);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(weChatAnswers(WXEntryActivity.class, resp).isFinishing());
        waitForToast("支付失败");
        assertFalse(pay.isFinishing());
    }
}
