/*
 * Checks behaviour the account features share: how a failed call is reported on the login screen,
 * that requests are scoped to the logged-in user, and the file and certificate helpers from
 * com.lib.http. One test stages three failures: an unregistered number, an unreachable proxy port
 * and a 500 from a server context registered for a while. Each must leave the user on the login
 * screen with no dialog showing and no login stored.
 */
package com.base.app1008.client;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.base.app1008.client.activity.LoginActivity;
import com.base.app1008.client.util.UserInfoManager;
import com.lib.http.download.util.FileUtils;
import com.lib.http.okhttp.CertificateStreamFactory;
import com.sun.net.httpserver.HttpContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on: failures reach the user, the uid goes along, com.lib.http's helpers. */
public class HttpRulesTest extends AppTest {

    @Test
    public void failedCallsShowAToastAndTheScreenStays() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone, newMobile());
        type(login, R.id.et_pwd, "pw123456");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        View sure = login.findViewById(R.id.btn_sure);
        clickForToast(sure, "该手机号未注册");

        // A free loopback port is taken and released, so a connection to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // HttpServer hands a request to the context with the longest matching path, so this
        // handler answers the login path with a bare 500; a length of -1 means no body.
        HttpContext broken = server.getHttpsServer().createContext("/api/index/login", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        // The finally block removes the context and restores the real proxy port, so a failed
        // assertion does not carry the broken setup into later tests.
        try {
            proxyPort(closed.getLocalPort());
            clickForToast(sure, "网络连接失败，请检查网络");
            proxyPort(server.getProxyPort());
            // The toast quotes the HTTP status in brackets.
            clickForToast(sure, "服务器异常（500）");
        } finally {
            server.getHttpsServer().removeContext(broken);
            proxyPort(server.getProxyPort());
        }
        assertFalse(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserInfoManager.isLogin());
    }

    @Test
    public void everyCallCarriesTheLoggedInUsersUid() {
        loggedInUser(newMobile());
        // Code 1 marks success, and the list reports only the card's last four digits.
        assertEquals(1, addCard("6222020200001234", "工商银行").code);
        assertEquals("1234", cards().data.get(0).last_card);

        // A second user sees none of the first user's cards, so each request carries the current
        // user's id.
        loggedInUser(newMobile());
        assertEquals(0, cards().data.size());
        // After the stored user is cleared, the same call gets the server's user-missing message.
        UserInfoManager.getInstance().cleanUserInfo();
        assertEquals("用户不存在，请重新登录", cards().msg);
    }

    @Test
    public void fileUtilsAndCertificateStreams() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "files" + System.nanoTime());
        File dir = new File(root, "a/b");
        // Writing a shorter text over a longer one must replace the file: if the old bytes stayed,
        // second written over first text would read secondtext. The missing directories a/b are
        // created on the way.
        FileUtils.saveFile(dir.getPath(), "x.txt", new ByteArrayInputStream("first text".getBytes(StandardCharsets.UTF_8)));
        FileUtils.saveFile(dir.getPath(), "x.txt", new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8)));
        assertEquals("second", new String(Files.readAllBytes(new File(dir, "x.txt").toPath()), StandardCharsets.UTF_8));
        File made = new File(root, "c/d");
        FileUtils.createDir(made.getPath());
        assertTrue(made.isDirectory());

        // A file URI gives its path and a scheme-less URI is returned as it is; a null URI, or a
        // content URI with no provider behind it, gives null.
        assertEquals("/sdcard/a.jpg", FileUtils.getRealFilePath(null, Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("/sdcard/b.jpg", FileUtils.getRealFilePath(null, Uri.parse("/sdcard/b.jpg")));
        assertNull(FileUtils.getRealFilePath(null, null));
        assertNull(FileUtils.getRealFilePath(RuntimeEnvironment.getApplication(), Uri.parse("content://none/1")));
        // The provider answers any query with one row built from the URI's last segment;
        // MatrixCursor.addRow needs as many values as there are columns, so the lookup must ask
        // for a single column.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{"/storage/DCIM/" + uri.getLastPathSegment() + ".jpg"});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        assertEquals("/storage/DCIM/42.jpg", FileUtils.getRealFilePath(RuntimeEnvironment.getApplication(),
                Uri.parse("content://media/external/images/media/42")));

        // Each string becomes one stream of its own bytes; a Scanner with the delimiter \A reads a
        // whole stream at once.
        InputStream[] certs = CertificateStreamFactory.trustedCertificatesInputStream(new String[]{"-----BEGIN A-----", "证书B"});
        assertEquals(2, certs.length);
        assertEquals("-----BEGIN A-----", new Scanner(certs[0], "UTF-8").useDelimiter("\\A").next());
        assertEquals("证书B", new Scanner(certs[1], "UTF-8").useDelimiter("\\A").next());
        // A single name with no matching certificate yields a one-element array holding null, not
        // an empty array.
        InputStream[] missing = CertificateStreamFactory.trustedCertificatesInputStream("no_such_cert.cer");
        assertEquals(1, missing.length);
        assertNull(missing[0]);
    }
}
