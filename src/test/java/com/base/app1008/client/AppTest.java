/*
 * Base class for the app's Robolectric tests. It starts one test server for the JVM, points the
 * app's HTTP and HTTPS traffic at it through system properties before each test, and offers
 * helpers that drive screens and wait for results. Network calls run off the main thread, and
 * their results come back through the main looper, which Robolectric runs only when asked. The
 * wait helpers therefore idle the looper in a loop. Other helpers call the server directly through
 * the app's ApiService with blockingFirst, to set up accounts, cards and orders or to check what a
 * screen did.
 */
package com.base.app1008.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.base.app1008.client.bean.BankCardBean;
import com.base.app1008.client.bean.OpenAccountBean;
import com.base.app1008.client.bean.PersonProfile;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.UserInfo;
import com.base.app1008.client.util.UserInfoManager;
import com.lib.http.okhttp.OkHttpHelper;
import com.lib.http.result.HttpRespResult;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with its real Application, talking to the server replacement on
 * 127.0.0.1: the JVM's proxy settings send https://app-server.example there, and its trust store
 * setting trusts the replacement's key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Started by the first test and kept for every later test in the JVM, so accounts and codes
     * from earlier tests stay on it.
     */
    protected static AppServer server;
    /**
     * Seeded from the clock modulo 100000000 so separate runs are unlikely to reuse numbers.
     * newMobile keeps the counter to eight digits.
     */
    private static final AtomicLong mobiles = new AtomicLong(System.currentTimeMillis() % 100000000L);

    @Before
    public void pointAppAtServer() throws Exception {
        // Only the first test starts the server.
        if (server == null) {
            server = AppServer.start(0);
        }
        // Plain HTTP goes to the server's port and HTTPS to its separate proxy port. Setting these
        // before each test also undoes any proxyPort change made by an earlier test.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getProxyPort()));
        // The trust store is the server's PKCS12 key store, so HTTPS connections through the proxy
        // accept the server's certificate.
        System.setProperty("javax.net.ssl.trustStore", AppServer.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", AppServer.KEY_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Points the app at another proxy port, dropping the connections it keeps. */
    public static void proxyPort(int port) {
        // Pooled connections still lead to the old port, so they are evicted first and the next
        // call connects afresh.
        OkHttpHelper.getClient().connectionPool().evictAll();
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until the condition holds, while the app's calls go out and come back. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Waits up to 15 seconds, idling the main looper every 20 ms. The condition is checked
        // after each idle, so results posted by finished calls are seen. On timeout the test
        // fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with the latest toast only, so an older matching toast no longer counts
                // once a newer one has shown.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void idle(long ms) {
        // Moves the looper's clock forward, running tasks delayed by up to ms, e.g. the 2000 ms
        // wait on the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void waitText(final View root, final int id, final String text) throws Exception {
        waitUntil(() -> text.equals(text(root, id)));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void clickForToast(View v, String toast) throws Exception {
        // Clears recorded toasts first, so the same text toasted by an earlier click cannot
        // satisfy the wait.
        ShadowToast.reset();
        v.performClick();
        waitForToast(toast);
    }

    public static void submit(View button, EditText field, String value, String toast) throws Exception {
        // Sets the field, then clicks and waits as clickForToast does.
        field.setText(value);
        clickForToast(button, toast);
    }

    public static AlertDialog dialog() {
        // Cast to the androidx AlertDialog, so the latest dialog must be one of those.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** What a pull on the list ends in; Robolectric never ends the spinner animation that calls it. */
    public static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // The listener is a private field, so it is read by reflection. onRefresh is then called
        // directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The view of the activity's fragment of that class. */
    public static View fragmentView(FragmentActivity a, Class<? extends Fragment> cls) {
        View view = null;
        // Keeps the view of the last fragment of the class, or null when none matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            view = cls.isInstance(f) ? f.getView() : view;
        }
        return view;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        // The explicit component names the app package and the class. setup takes the activity
        // through create, start and resume to visible.
        return Robolectric.buildActivity(cls, new Intent().setClassName("com.base.app1008.client", cls.getName())).setup().get();
    }

    /** The activity that the given one started last, launched as Android would. */
    public static Activity follow(Activity from) {
        // Takes the intent off the started list, so a later follow or next sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started next, which must be of the class. */
    public static Intent next(Activity from, Class<?> cls) {
        // Also takes the intent off the list. If nothing was started, intent is null and the call
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** WeChat answering the app through its entry activity, as the SDK's handleIntent takes it. */
    public static Activity weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        // The response is written into the bundle first, then the message fields are added beside
        // it. The checksum is computed from the same content string, SDK version and package name
        // put in the bundle.
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp";
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        b.putString("_mmessage_content", content);
        b.putInt("_mmessage_sdkVersion", Build.SDK_INT);
        b.putString("_mmessage_appPackage", "com.tencent.mm");
        b.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // Launched with that bundle as its intent's extras, so the entry activity handles it when
        // it is created.
        Intent intent = new Intent().setClassName("com.base.app1008.client", entry.getName()).putExtras(b);
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    public static String newMobile() {
        // E.g. a counter value of 1234567 gives 13901234567: 139 plus eight zero-padded digits, 11
        // characters in all.
        return "139" + String.format("%08d", mobiles.incrementAndGet() % 100000000L);
    }

    /** Registers an account on the server and logs it in through the app's network layer. */
    public static UserInfo loggedInUser(String mobile) {
        // The server must have sent a code before lastCode can give it back. blockingFirst waits
        // for the reply on this thread.
        ServiceManager.getApiService().getVerifyCode(ParamsBuilder.newInstance().put("mobile", mobile).build()).blockingFirst();
        HttpRespResult<Object> reg = ServiceManager.getApiService().register(ParamsBuilder.newInstance()
                .put("mobile", mobile).put("code", server.lastCode(mobile)).put("password", "pw123456").put("card_num", "")
                .build()).blockingFirst();
        // On failure the assertion message is the server's msg.
        assertEquals(reg.msg, 1, reg.code);
        UserInfo user = login(mobile, "pw123456").data;
        // Saved locally so the app then runs logged in as this user.
        UserInfoManager.getInstance().saveUserInfo(user);
        return user;
    }

    public static HttpRespResult<UserInfo> login(String mobile, String pwd) {
        // Returns the reply unchecked, so tests can assert either a success code or a refusal msg.
        return ServiceManager.getApiService().loginForPwd(ParamsBuilder.newInstance()
                .put("mobile", mobile).put("password", pwd).build()).blockingFirst();
    }

    public static PersonProfile profile() {
        return ServiceManager.getApiService().userdetail(ParamsBuilder.newInstance()
                .put("membe_id", UserInfoManager.getUId()).build()).blockingFirst().data;
    }

    public static HttpRespResult<OpenAccountBean> addCard(String card, String bank) {
        // Holder name and mobile are fixed; only the card number and bank vary.
        return ServiceManager.getApiService().addCard(ParamsBuilder.newInstance().put("name", "张三").put("card", card)
                .put("type", bank).put("mobile", "13800000000").build()).blockingFirst();
    }

    public static HttpRespResult<List<BankCardBean>> cards() {
        return ServiceManager.getApiService().cardList(ParamsBuilder.newInstance().build()).blockingFirst();
    }

    /** A request to the server as the app makes it (through the proxy); a form makes it a POST. */
    public static byte[] http(String url, String form) throws Exception {
        // Goes through the HTTP or HTTPS proxy set in pointAppAtServer, like the app's own calls.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Writing output makes HttpURLConnection send a POST. With a null form it stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = c.getInputStream();
        // Reads one byte at a time until read returns -1.
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** The pay gateway's notice to the server that the order was paid. */
    public static void notifyPaid(String orderId) throws Exception {
        http("http://app-server.example/api/notify/pay", "orderid=" + orderId);
    }

    /** An order of the logged-in user, paid through the gateway's notice. */
    public static void paidOrder(String supplierId, String money, int way) throws Exception {
        // The order is created through the app's API as the logged-in user, then its orderid is
        // sent in the paid notice.
        notifyPaid(ServiceManager.getApiService().orderinsert(ParamsBuilder.newInstance().put("supplier_id", supplierId)
                .put("total_money", money).put("way", way).build()).blockingFirst().data.orderid);
    }
}
