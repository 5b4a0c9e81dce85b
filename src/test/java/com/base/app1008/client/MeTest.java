/*
 * Drives the Me tab and the screens it opens, from profile edits and the avatar upload to
 * withdrawals, bank cards, rebates and the card-binding completion screen. Each result is checked
 * against what the test server then stores. Orders and cards are set up through helper calls
 * before a screen opens. Screens opened for a result get that result handed back by hand with
 * receiveResult. The local helpers wait for the next started intent and find the first text field
 * inside a dialog.
 */
package com.base.app1008.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.base.app1008.client.activity.BankCardListActivity;
import com.base.app1008.client.activity.BindAliPayActivity;
import com.base.app1008.client.activity.BindCardCompletedActivity;
import com.base.app1008.client.activity.BindThirdActivity;
import com.base.app1008.client.activity.MainActivity;
import com.base.app1008.client.activity.MyFanLiActivity;
import com.base.app1008.client.activity.PersonProfileActivity;
import com.base.app1008.client.activity.TiXianActivity;
import com.base.app1008.client.fragment.PersonFragment;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and the screens it opens: profile, withdrawal, bank cards, rebates. */
public class MeTest extends AppTest {

    /** The intent the activity starts next, waited for. */
    static Intent started(final Activity from) throws Exception {
        // A one-slot array lets the lambda keep the intent it found; getNextStartedActivity
        // removes it, so each intent is returned only once.
        final Intent[] out = new Intent[1];
        waitUntil(() -> (out[0] = shadowOf(from).getNextStartedActivity()) != null);
        return out[0];
    }

    /**
     * A depth-first search that returns the first EditText found, or null when the tree holds
     * none.
     */
    static EditText editTextIn(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editTextIn(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void meTabShowsTheProfileOnShowAndResumeAndOpensEachRow() throws Exception {
        String mobile = newMobile();
        UserInfo user = loggedInUser(mobile);
        // The fixture's rebate is a tenth of a paid order's total: 88 gives 8.80 here, and the
        // tests below turn 100 into 10.00 and 50 into 5.00.
        paidOrder("1", "88", 2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final View tab = fragmentView(main.get(), PersonFragment.class);
        ImageView avatar = tab.findViewById(R.id.iv_avatar);
        Drawable placeholder = avatar.getDrawable();
        main.get().findViewById(R.id.rb_menu_person).performClick();
        waitText(tab, R.id.tv_money, "8.80");
        // The default nickname is a prefix plus the number from index 7 on, which is the last four
        // digits of an 11-digit number.
        assertEquals("用户" + mobile.substring(7), text(tab, R.id.tv_nickname));
        // The avatar counts as loaded only once a bitmap has replaced the placeholder drawable.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && avatar.getDrawable() != placeholder);

        // The profile is changed on the server without the screen knowing; pausing and resuming
        // must reload it.
        ServiceManager.getApiService().userupdate(ParamsBuilder.newInstance().put("membe_id", user.getId())
                .put("user_nickname", "小红").put("words", "今天很好").build()).blockingFirst();
        main.pause().resume();
        waitText(tab, R.id.tv_nickname, "小红");
        assertEquals("今天很好", text(tab, R.id.tv_qianMing));

        int[] rows = {R.id.ll_profile, R.id.tv_profile, R.id.tv_tixian, R.id.tv_fanli, R.id.tv_bank, R.id.tv_binding};
        Class<?>[] screens = {PersonProfileActivity.class, PersonProfileActivity.class, TiXianActivity.class,
                MyFanLiActivity.class, BankCardListActivity.class, BindThirdActivity.class};
        // Each row must start its screen; started consumes the intent, so one row's check cannot
        // see the intent left by the row before.
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(main.get()).getComponent().getClassName());
        }
        tab.findViewById(R.id.tv_service).performClick();
        Intent dial = started(main.get());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        tab.findViewById(R.id.tv_open_account).performClick();
        Intent open = started(main.get());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The account-opening page opens in a browser with the user's id as uid, and the server
        // really serves it.
        assertEquals("https://app-server.example/gateway/openacct?uid=" + user.getId(), open.getDataString());
        assertTrue(new String(http(open.getDataString(), null), "UTF-8").contains("开户申请"));
    }

    @Test
    public void profileDialogsSaveWhatTheServerStoresAndEmptySavesNothing() throws Exception {
        loggedInUser(newMobile());
        PersonProfileActivity screen = launch(PersonProfileActivity.class);
        View root = screen.getWindow().getDecorView();
        waitText(root, R.id.tv_nickname, profile().user_nickname);

        screen.findViewById(R.id.ll_nickname).performClick();
        // An eleven-character nickname is saved cut to its first ten characters, both on screen
        // and on the server.
        editTextIn(dialog().getWindow().getDecorView()).setText("一二三四五六七八九十壹");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(root, R.id.tv_nickname, "一二三四五六七八九十");
        assertEquals("一二三四五六七八九十", profile().user_nickname);

        screen.findViewById(R.id.ll_qianming).performClick();
        AlertDialog words = dialog();
        editTextIn(words.getWindow().getDecorView()).setText("天天向上");
        words.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(root, R.id.tv_qianming, "天天向上");

        screen.findViewById(R.id.ll_nickname).performClick();
        AlertDialog empty = dialog();
        // Confirming an empty nickname sends nothing: the same dialog is still the latest one
        // shown, and the stored name is unchanged.
        editTextIn(empty.getWindow().getDecorView()).setText("");
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(empty, ShadowDialog.getLatestDialog());
        assertEquals("一二三四五六七八九十", profile().user_nickname);
    }

    @Test
    public void avatarFromTheGalleryIsShrunkUploadedAndServed() throws Exception {
        loggedInUser(newMobile());
        PersonProfileActivity screen = launch(PersonProfileActivity.class);
        screen.findViewById(R.id.ll_avatar).performClick();
        // Confirming the first dialog opens a picker screen for a result, and that screen in turn
        // starts the gallery with ACTION_PICK.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toPicker = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity picker = follow(screen);
        Intent toGallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, toGallery.getAction());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by a PNG from the server's resources, so the app reads real
        // image bytes.
        shadowOf(screen.getContentResolver()).registerInputStream(image,
                AppServer.class.getResourceAsStream("/appserver/img/avatar.png"));
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(image));
        // Results are passed back in order: from the gallery to the picker, then from the picker
        // to the profile screen.
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> profile().pic.contains("/uploads/"));
        byte[] served = http(profile().pic, null);
        // Every JPEG opens with 0xFF 0xD8, so the picked PNG was re-encoded as JPEG before upload.
        assertEquals((byte) 0xFF, served[0]);
        assertEquals((byte) 0xD8, served[1]);
    }

    @Test
    public void withdrawPicksACardChecksTheAmountAndTakesItOff() throws Exception {
        UserInfo user = loggedInUser(newMobile());
        paidOrder("1", "100", 2);
        addCard("6222000011112222", "中国银行");
        TiXianActivity screen = launch(TiXianActivity.class);
        View root = screen.getWindow().getDecorView();
        waitText(root, R.id.tv_my_money, "我的返利（可提现金额）：¥10.00");
        View btn = screen.findViewById(R.id.btn);
        EditText money = screen.findViewById(R.id.et_money);
        // Without a chosen card the amount is not yet checked; choosing a card comes first.
        submit(btn, money, "1", "请先添加银行卡");

        screen.findViewById(R.id.ll_bank).performClick();
        Intent toList = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity list = follow(screen);
        RecyclerView rv = list.findViewById(R.id.common_recycler_view);
        // The card list holds the one card added above; tapping it finishes the list with that
        // card as the result.
        waitUntil(() -> rv.getChildCount() == 1);
        rv.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        shadowOf(screen).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The label shows the bank and the card's last four digits.
        assertEquals("中国银行(**** 2222)", text(root, R.id.tv_bank));

        // Amounts are rejected when empty, with no digit before the point, with nothing after it,
        // and when above the 10.00 available.
        submit(btn, money, "", "请输入金额");
        submit(btn, money, ".5", "请输入正确的金额");
        submit(btn, money, "5.", "请输入正确的金额");
        submit(btn, money, "10.01", "可提现金额不足");
        // The title bar's right view opens the agreement page with the user's uid.
        screen.findViewById(R.id.tv_title_bar_right).performClick();
        Intent sign = started(screen);
        assertEquals(Intent.ACTION_VIEW, sign.getAction());
        assertEquals("https://app-server.example/gateway/papagree?uid=" + user.getId(), sign.getDataString());
        submit(btn, money, "4", "提现申请成功");
        assertTrue(screen.isFinishing());
        // Taking 4 from 10.00 leaves 6.00 on the server.
        assertEquals("6.00", profile().fanli);
    }

    @Test
    public void bankCardsListDeleteAfterConfirmAndAddWithItsChecks() throws Exception {
        loggedInUser(newMobile());
        addCard("6222000011113333", "招商银行");
        ActivityController<BankCardListActivity> controller = Robolectric.buildActivity(BankCardListActivity.class).setup();
        // After recreate there must be exactly one fragment, not a second one added on top of the
        // restored one.
        BankCardListActivity list = controller.recreate().get();
        assertEquals(1, list.getSupportFragmentManager().getFragments().size());
        RecyclerView rv = list.findViewById(R.id.common_recycler_view);
        waitUntil(() -> rv.getChildCount() == 1);
        assertEquals("招商银行", text(rv.getChildAt(0), R.id.tv_bank_name));
        assertEquals("3333", text(rv.getChildAt(0), R.id.tv_bank_card_no));
        rv.getChildAt(0).findViewById(R.id.iv_del).performClick();
        // The negative button keeps the card; only the positive one deletes it on the server.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cards().data.size());
        rv.getChildAt(0).findViewById(R.id.iv_del).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rv.getChildCount() == 0);
        assertEquals(0, cards().data.size());

        list.findViewById(R.id.cv_add_card).performClick();
        Intent toAdd = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity add = follow(list);
        View sure = add.findViewById(R.id.btn_sure);
        // Fields are checked in the order name, card number, bank, phone; each call fills one
        // field and expects the next missing one to be reported.
        submit(sure, add.findViewById(R.id.et_name), "", "请输入姓名");
        submit(sure, add.findViewById(R.id.et_name), "李四", "请输入卡号");
        submit(sure, add.findViewById(R.id.et_card_no), "6222000011114444", "请选择银行");
        add.findViewById(R.id.tv_bank_name).performClick();
        // Picking item 2 of the bank list fills in the bank label.
        dialog().getListView().performItemClick(null, 2, 2);
        assertEquals("中国工商银行", text(add, R.id.tv_bank_name));
        submit(sure, add.findViewById(R.id.et_phone), "", "请输入手机号");
        submit(sure, add.findViewById(R.id.et_phone), "13900001111", "绑定成功");
        // On success the bind-card page opens with the new card's id and the add screen finishes;
        // the list reloads once that result is passed back.
        Intent page = started(add);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://app-server.example/gateway/bindcard?id=" + cards().data.get(0).id, page.getDataString());
        assertTrue(add.isFinishing());
        shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
        waitUntil(() -> rv.getChildCount() == 1);
        assertEquals("中国工商银行", text(rv.getChildAt(0), R.id.tv_bank_name));
        assertEquals("4444", text(rv.getChildAt(0), R.id.tv_bank_card_no));
    }

    @Test
    public void myRebatesListsThePaidOrders() throws Exception {
        loggedInUser(newMobile());
        paidOrder("1", "50", 2);
        // An order that is created but not paid stays out of the rebates, so only the order of 50
        // is listed.
        ServiceManager.getApiService().orderinsert(ParamsBuilder.newInstance().put("supplier_id", "1")
                .put("total_money", "30").put("way", "2").build()).blockingFirst();
        MyFanLiActivity screen = launch(MyFanLiActivity.class);
        RecyclerView rv = screen.findViewById(R.id.common_recycler_view);
        waitUntil(() -> rv.getChildCount() == 1);
        assertEquals("50.00", text(rv.getChildAt(0), R.id.tv_money));
        assertEquals("5.00", text(rv.getChildAt(0), R.id.tv_fanli));
    }

    @Test
    public void bindCardCompletedOpensWithItsTitleAndItsButtonCloses() {
        BindAliPayActivity host = launch(BindAliPayActivity.class);
        // The static starter is called from another activity; the completion screen's button just
        // closes it.
        BindCardCompletedActivity.startBindCardCompletedActivity(host);
        Activity done = follow(host);
        assertEquals("结果", text(done, R.id.tv_title_bar_title));
        done.findViewById(R.id.btn).performClick();
        assertTrue(done.isFinishing());
    }
}
