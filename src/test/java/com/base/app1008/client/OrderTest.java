/*
 * Drives MainActivity's orders tab and the order detail screen under Robolectric against the app
 * server. OrdersTab clicks the orders menu button, takes the list fragment's refresh layout and
 * recycler view, and blocks until the first load ends. openRow clicks a laid-out row and follows
 * the activity it started. The single test seeds paid orders, checks the count, adds one more and
 * pulls to refresh, then compares row 0 with its detail and opens the two other rows to check
 * their pay types.
 */
package com.base.app1008.client;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.base.app1008.client.activity.MainActivity;
import com.base.app1008.client.activity.OrderDetailActivity;
import com.base.app1008.client.fragment.OrderListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The orders tab and the order detail. */
public class OrderTest extends AppTest {

    /** MainActivity's orders tab, opened and loaded. */
    static class OrdersTab {
        final Activity main;
        final SwipeRefreshLayout swipe;
        final RecyclerView list;

        /**
         * Needs a launched MainActivity: the tab is switched first so the fragment's view exists,
         * and the wait at the end makes count() reflect the first server load rather than an empty
         * adapter.
         */
        OrdersTab(MainActivity main) throws Exception {
            this.main = main;
            main.findViewById(R.id.rb_menu_order).performClick();
            View view = fragmentView(main, OrderListFragment.class);
            swipe = view.findViewById(R.id.common_swipe_refresh);
            list = view.findViewById(R.id.common_recycler_view);
            waitUntil(() -> !swipe.isRefreshing());
        }

        int count() {
            return list.getAdapter().getItemCount();
        }

        /**
         * Idling lets the recycler lay out first; findViewHolderForAdapterPosition gives null for
         * a position with no laid-out holder, so asking for such a row ends in a
         * NullPointerException here.
         */
        View row(int position) {
            idle(100);
            return list.findViewHolderForAdapterPosition(position).itemView;
        }
    }

    private static Activity openRow(OrdersTab tab, int position) {
        tab.row(position).performClick();
        return follow(tab.main);
    }

    @Test
    public void ordersTabListsThePaidOrdersPullsNewOnesAndARowOpensItsDetail() throws Exception {
        // Both orders exist before launch, so the first load must list exactly two.
        loggedInUser(newMobile());
        paidOrder("1", "20", 1);
        paidOrder("2", "30", 3);
        OrdersTab tab = new OrdersTab(launch(MainActivity.class));
        assertEquals(2, tab.count());

        // An order made after the first load shows only after a pull, and the wait also needs the
        // refresh to end before reading rows; the server lists paid orders newest first, so row 0
        // is this 40 order.
        paidOrder("2", "40", 2);
        pullDown(tab.swipe);
        waitUntil(() -> tab.count() == 3 && !tab.swipe.isRefreshing());
        View row = tab.row(0);
        assertEquals("南山咖啡馆", text(row, R.id.tv_name));
        assertEquals("支付 ¥ 40.00", text(row, R.id.tv_pay_money));
        assertEquals("2.00", text(row, R.id.tv_fanli_money));
        // The order number and time are made by the server when the order is created, so they are
        // read off the row and matched against the detail rather than fixed.
        String no = text(row, R.id.tv_no);
        String time = text(row, R.id.tv_time);

        final Activity detail = openRow(tab, 0);
        assertTrue(detail instanceof OrderDetailActivity);
        // The detail fills in after its server call, so a drawable on the logo is taken as the
        // sign that the texts below are in place.
        waitUntil(() -> ((ImageView) detail.findViewById(R.id.iv_logo)).getDrawable() != null);
        assertEquals("南山咖啡馆", text(detail, R.id.tv_name));
        assertEquals("深圳市南山区科技园南路 18 号", text(detail, R.id.tv_address));
        assertEquals("0755-26660002", text(detail, R.id.tv_phone));
        assertEquals("¥   2.00", text(detail, R.id.tv_fanli_money));
        assertEquals(no, text(detail, R.id.tv_order_no));
        assertEquals(time, text(detail, R.id.tv_order_time));
        assertEquals("¥   40.00", text(detail, R.id.tv_pay_money));
        assertEquals("支付宝支付", text(detail, R.id.tv_pay_type));

        // Row 1 is the 30 order, paid by the H5 page way, which the detail still names as Alipay.
        final Activity webPage = openRow(tab, 1);
        waitUntil(() -> "¥   30.00".equals(text(webPage, R.id.tv_pay_money)));
        assertEquals("支付宝支付", text(webPage, R.id.tv_pay_type));

        // Row 2 is the oldest order, at 天河美食城, paid by WeChat.
        final Activity weChat = openRow(tab, 2);
        waitUntil(() -> "天河美食城".equals(text(weChat, R.id.tv_name)));
        assertEquals("微信支付", text(weChat, R.id.tv_pay_type));
    }
}
