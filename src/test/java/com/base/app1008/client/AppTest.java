package com.base.app1008.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.UserInfo;
import com.base.app1008.client.util.UserInfoManager;
import com.lib.http.result.HttpRespResult;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with its real Application, talking to the server replacement on
 * 127.0.0.1: the JVM's proxy setting sends http://app-server.example there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static AppServer server;
    private static final AtomicLong mobiles = new AtomicLong(System.currentTimeMillis() % 100000000L);

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = AppServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Runs the main looper until the condition holds, while the app's calls go out and come back. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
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
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent().setClassName("com.base.app1008.client", cls.getName())).setup().get();
    }

    /** The activity that the given one started last, launched as Android would. */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String newMobile() {
        return "139" + String.format("%08d", mobiles.incrementAndGet() % 100000000L);
    }

    /** Registers an account on the server and logs it in through the app's network layer. */
    public static UserInfo loggedInUser(String mobile) {
        ServiceManager.getApiService().getVerifyCode(ParamsBuilder.newInstance().put("mobile", mobile).build()).blockingFirst();
        HttpRespResult<Object> reg = ServiceManager.getApiService().register(ParamsBuilder.newInstance()
                .put("mobile", mobile).put("code", server.lastCode(mobile)).put("password", "pw123456").put("card_num", "")
                .build()).blockingFirst();
        assertEquals(reg.msg, 1, reg.code);
        UserInfo user = ServiceManager.getApiService().loginForPwd(ParamsBuilder.newInstance()
                .put("mobile", mobile).put("password", "pw123456").build()).blockingFirst().data;
        UserInfoManager.getInstance().saveUserInfo(user);
        return user;
    }
}
