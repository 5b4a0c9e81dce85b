/*
 * Exercises the home tab, district picker, map, search, supplier detail and notice screens against
 * a local server with fixed data, such as four suppliers, two banners and two notices. Small
 * helpers reach into the main pager's first fragment, read the notice ticker's current text, wait
 * for a list to hold an exact row count and fetch a laid-out row. Most checks poll the main looper
 * for network results instead of sleeping. Failures are produced by routing calls through
 * proxyPort to a port whose socket was already closed.
 */
package com.base.app1008.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.base.app1008.client.activity.ChooseAddressActivity;
import com.base.app1008.client.activity.GongGaoDetailActivity;
import com.base.app1008.client.activity.GongGaoListActivity;
import com.base.app1008.client.activity.MainActivity;
import com.base.app1008.client.activity.PayActivity;
import com.base.app1008.client.activity.SearchActivity;
import com.base.app1008.client.activity.ShopDetailActivity;
import com.base.app1008.client.fragment.HomeFragment2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, areas, search, suppliers and notices, against the server replacement. */
public class HomeTest extends AppTest {

    /**
     * Takes the first page's fragment from the pager adapter and returns its view, which stays
     * null until that fragment has been created and attached.
     */
    private static View home(MainActivity main) {
        ViewPager vp = main.findViewById(R.id.vp_menu);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(0).getView();
    }

    /**
     * A TextSwitcher holds two TextViews and shows one at a time, so the ticker text is read from
     * the current one, not from the last text set.
     */
    private static String ticker(View home) {
        return ((TextView) ((TextSwitcher) home.findViewById(R.id.tv_gonggao)).getCurrentView()).getText().toString();
    }

    /**
     * An exact count is required, so a wait also ends only after a reload that changes the size,
     * as after a district filter; the adapter is null-checked because it may be set late.
     */
    private static RecyclerView waitForRows(View root, int id, final int count) throws Exception {
        final RecyclerView rv = root.findViewById(id);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == count;
            }
        });
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // Idling lets pending layout run; findViewHolderForAdapterPosition returns null for a
        // position that is not laid out, and reading itemView would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowName(RecyclerView rv, int position) {
        return text(row(rv, position), R.id.tv_name);
    }

    @Test
    public void homeShowsBannersSuppliersAndNoticeTicker() throws Exception {
        MainActivity main = launch(MainActivity.class);
        final View home = home(main);
        // The fixture's data: four suppliers on the home list, two banner pages, and the first
        // notice as the ticker's opening text.
        RecyclerView rv = waitForRows(home, R.id.rv_list, 4);
        final ViewPager acv = home.findViewById(R.id.acv);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return acv.getAdapter() != null && "平台返利规则更新".equals(ticker(home));
            }
        });
        // The city label starts at the nationwide default before any district is chosen.
        assertEquals("全国", text(home, R.id.tv_city));
        assertEquals(2, acv.getAdapter().getCount());
        // Waits for the first banner image to finish loading, not just for the page to exist.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) acv.getChildAt(0)).getDrawable() != null;
            }
        });

        // After 3000 ms both the ticker and the banner have moved one step on; after another 3000
        // ms the two-notice ticker has wrapped back to the first notice.
        idle(3000);
        assertEquals("提现到账时间说明", ticker(home));
        assertEquals(1, acv.getCurrentItem());
        idle(3000);
        assertEquals("平台返利规则更新", ticker(home));

        // Tapping the ticker opens the notice list; row 1 of the supplier list belongs to shop id
        // 2.
        home.findViewById(R.id.tv_gonggao).performClick();
        next(main, GongGaoListActivity.class);
        assertEquals("南山咖啡馆", rowName(rv, 1));
        row(rv, 1).performClick();
        assertEquals("2", next(main, ShopDetailActivity.class).getStringExtra("shopId"));
    }

    @Test
    public void noticeTickerShowsPlaceholderWhenTheCallFails() throws Exception {
        // Binding to port 0 picks a free port, and closing it right away leaves nothing listening
        // there, so calls routed to it fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        proxyPort(closed.getLocalPort());
        final View home = home(launch(MainActivity.class));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "暂无公告".equals(ticker(home));
            }
        });
    }

    @Test
    public void chosenDistrictReturnsHomeIsKeptAndFiltersSuppliers() throws Exception {
        MainActivity main = launch(MainActivity.class);
        View home = home(main);
        waitForRows(home, R.id.rv_list, 4);
        home.findViewById(R.id.tv_city).performClick();
        // Peeked so the same intent can later carry the picker's result back through
        // receiveResult.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity choose = follow(main);
        RecyclerView rv = waitForRows(choose.getWindow().getDecorView(), R.id.rv_list, 3);
        RadioButton sheng = choose.findViewById(R.id.rb_sheng);
        RadioButton shi = choose.findViewById(R.id.rb_shi);
        RadioButton qu = choose.findViewById(R.id.rb_qu);
        // The picker opens on the province level with all three level buttons disabled; a level's
        // button is enabled only while a lower level is shown.
        assertTrue(sheng.isChecked());
        assertFalse(sheng.isEnabled() || shi.isEnabled() || qu.isEnabled());

        // Tapping province row 1 moves to its cities; tapping the province button goes back to the
        // province list, which shows in its first row changing.
        row(rv, 1).performClick();
        assertTrue(shi.isChecked());
        assertEquals("深圳市", text(row(rv, 1), R.id.tv_addr));
        assertTrue(sheng.isEnabled());
        assertFalse(shi.isEnabled() || qu.isEnabled());
        sheng.performClick();
        assertEquals("北京市", text(row(rv, 0), R.id.tv_addr));
        // Province row 1, then city row 1, lead to a district list of two rows.
        row(rv, 1).performClick();
        row(rv, 1).performClick();
        assertTrue(qu.isChecked());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(sheng.isEnabled() && shi.isEnabled());
        assertFalse(qu.isEnabled());
        assertEquals("南山区", text(row(rv, 1), R.id.tv_addr));
        // Choosing a district ends the picker with a result that holds it.
        row(rv, 1).performClick();
        assertTrue(choose.isFinishing());

        ShadowActivity chosen = shadowOf(choose);
        // The result is handed back by hand; the home tab then shows the district, and the
        // supplier list is filtered down to its single shop.
        shadowOf(main).receiveResult(request, chosen.getResultCode(), chosen.getResultIntent());
        assertEquals("南山区", text(home, R.id.tv_city));
        assertEquals("南山咖啡馆", rowName(waitForRows(home, R.id.rv_list, 1), 0));

        // A fresh main screen still shows the district, so the choice is stored beyond the
        // activity.
        home = home(launch(MainActivity.class));
        assertEquals("南山区", text(home, R.id.tv_city));
        assertEquals("南山咖啡馆", rowName(waitForRows(home, R.id.rv_list, 1), 0));
    }

    @Test
    public void mapShowsTheDeviceLocationWhenGrantedAndARefusalShowsItsToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both location permissions are granted and GPS is enabled before launch, so the screen
        // can start listening at once; simulateLocation then delivers the fix.
        shadowOf(app).grantPermissions(perms);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ChooseAddressActivity choose = launch(ChooseAddressActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.93);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap map = ((MapView) choose.findViewById(R.id.bmapView)).getMap();
        // The fix appears both as the map's location dot and as the map's centre.
        assertEquals(22.54, map.getLocationData().latitude, 1e-9);
        assertEquals(113.93, map.getMapStatus().target.longitude, 1e-9);

        // With permissions denied, the screen first shows an explanation dialog; confirming it
        // requests the permissions with request code 1.
        shadowOf(app).denyPermissions(perms);
        choose = launch(ChooseAddressActivity.class);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(choose).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests, so the denial is delivered by calling
        // the callback directly.
        choose.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("未授予权限，如您需要，请在您的权限管理页面中授予权限", ShadowToast.getTextOfLatestToast());
        assertNull(((MapView) choose.findViewById(R.id.bmapView)).getMap().getLocationData());
    }

    @Test
    public void searchListsMatchesAndToastsEmptyQueryAndNoMatch() throws Exception {
        SearchActivity search = launch(SearchActivity.class);
        EditText et = search.findViewById(R.id.et_search);
        // An empty query is rejected with a toast before any call is made.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        et.setText("天河");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rv = waitForRows(search.getWindow().getDecorView(), R.id.rv_list, 1);
        assertEquals("天河美食城", rowName(rv, 0));
        row(rv, 0).performClick();
        assertEquals("1", next(search, ShopDetailActivity.class).getStringExtra("shopId"));

        // A search with no match shows a toast and empties the list instead of keeping the old
        // rows.
        et.setText("无此商户");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("没有找到要查询的商户");
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void supplierDetailShowsTheServersDataDialsAndOpensPay() throws Exception {
        // Built with an explicit intent because the screen reads the shop id from the extra named
        // shopId.
        final ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("shopId", "2")).setup().get();
        // Both the logo and the large image load asynchronously; the text fields are checked only
        // after both have drawables.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) shop.findViewById(R.id.iv_logo)).getDrawable() != null
                        && ((ImageView) shop.findViewById(R.id.iv_img)).getDrawable() != null;
            }
        });
        View root = shop.getWindow().getDecorView();
        assertEquals("南山咖啡馆", text(root, R.id.tv_name));
        assertEquals("深圳市南山区科技园南路 18 号", text(root, R.id.tv_address));
        assertEquals("咖啡消费返利 5%", text(root, R.id.tv_desc));
        assertEquals("返利5%", text(root, R.id.tv_price));

        // The phone row opens the dialer with the shop's number rather than placing a call; the
        // button then passes both the id and the name on to the payment screen.
        shop.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-26660002", dial.getData().toString());
        shop.findViewById(R.id.btn).performClick();
        Intent pay = next(shop, PayActivity.class);
        assertEquals("2", pay.getStringExtra("shopId"));
        assertEquals("南山咖啡馆", pay.getStringExtra("shopName"));
    }

    @Test
    public void noticesRefreshAndARowOpensItsDetail() throws Exception {
        GongGaoListActivity list = launch(GongGaoListActivity.class);
        final SwipeRefreshLayout swipe = list.findViewById(R.id.common_swipe_refresh);
        RecyclerView rv = waitForRows(swipe, R.id.common_recycler_view, 2);
        // The first load shows the refresh spinner, so this wait also covers the initial fetch
        // before the pull.
        Callable<Boolean> refreshed = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        };
        waitUntil(refreshed);
        // Refreshing is set by hand before pullDown, and the reload must turn it off again; the
        // count stays at two, so a refresh replaces rows rather than appending them.
        swipe.setRefreshing(true);
        pullDown(swipe);
        waitUntil(refreshed);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("提现到账时间说明", rowName(rv, 1));

        row(rv, 0).performClick();
        GongGaoDetailActivity detail = (GongGaoDetailActivity) follow(list);
        View root = detail.getWindow().getDecorView();
        assertEquals("平台返利规则更新", text(root, R.id.tv_title));
        assertEquals("2024-03-01 09:00:00", text(root, R.id.tv_date));
        // The notice body goes to the WebView as HTML data, so markup such as a bold tag is kept
        // rather than escaped.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("<b>3 月 1 日</b>"));
    }

    @Test
    public void homeFragment2ShowsTheHomeLayoutAndLoadsNothing() {
        // The fragment is hosted in an unrelated activity so it can be seen alone; after a second
        // of idling it still has no adapters and an empty ticker, so it loads no data.
        SearchActivity host = launch(SearchActivity.class);
        HomeFragment2 fragment = new HomeFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(1000);
        View root = fragment.getView();
        assertEquals("全国", text(root, R.id.tv_city));
        assertNull(((RecyclerView) root.findViewById(R.id.rv_list)).getAdapter());
        assertNull(((ViewPager) root.findViewById(R.id.acv)).getAdapter());
        assertEquals("", ticker(root));
    }

    @Test
    public void titleBarBackClosesATitledScreen() {
        SearchActivity search = launch(SearchActivity.class);
        // The shared title bar shows the screen's title, and its back view finishes the activity.
        assertEquals("搜索", text(search, R.id.tv_title_bar_title));
        search.findViewById(R.id.tv_title_bar_back).performClick();
        assertTrue(search.isFinishing());
    }
}
