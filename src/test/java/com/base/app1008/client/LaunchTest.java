/*
 * Covers the first-run path and the main screen: the splash screen's consent dialog, its
 * two-second hand-off to the guide, the guide's swipe-to-leave rule, and the main screen's three
 * tabs. Time is advanced with idle instead of waiting. Touch gestures are built from raw
 * MotionEvents, so the guide's own swipe check decides. Consent and login carry over between
 * launches within a test, and the later half of each test relies on that.
 */
package com.base.app1008.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.base.app1008.client.activity.GuidePageActivity;
import com.base.app1008.client.activity.LoginActivity;
import com.base.app1008.client.activity.MainActivity;
import com.base.app1008.client.activity.SplashActivity;
import com.base.app1008.client.fragment.HomeFragment;
import com.base.app1008.client.fragment.HomeFragment2;
import com.base.app1008.client.fragment.OrderListFragment;
import com.base.app1008.client.fragment.PersonFragment;
import com.devin.util.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, guide and the main screen's tabs. */
public class LaunchTest extends AppTest {

    @Test
    public void splashRefuseClosesAgreeIsKeptAndGuideWaitsTwoSeconds() {
        SplashActivity splash = launch(SplashActivity.class);
        // Refusing consent closes the splash screen without starting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash = launch(SplashActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Agreeing starts the guide once two seconds have passed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);
        next(splash, GuidePageActivity.class);
        assertTrue(splash.isFinishing());

        // The third launch must not show the dialog again. The wall time spent in launch is
        // subtracted so the two idles sum to 2000 ms: with 300 ms spent, it idles 1699 ms and sees
        // nothing, then 301 ms more and sees the guide.
        long t0 = System.currentTimeMillis();
        splash = launch(SplashActivity.class);
        long elapsed = System.currentTimeMillis() - t0;
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        idle(Math.max(0, 1999 - elapsed));
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(elapsed + 1);
        next(splash, GuidePageActivity.class);
    }

    /**
     * Swipes left from 5 px inside the right edge in four even steps 10 ms apart, lifting at the
     * full distance 50 ms after touching down; with a distance of 250 the moves reach 50, 100, 150
     * and 200 px.
     */
    private static void fling(Activity activity, float distance) {
        long t = SystemClock.uptimeMillis();
        float x = DeviceInfo.getScreenWidth() - 5;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - distance * i / 5, 100, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - distance, 100, 0));
    }

    @Test
    public void guideLeavesOnAFifthWideFlingOnTheLastPageAndIsSkippedLater() {
        GuidePageActivity guide = launch(GuidePageActivity.class);
        ViewPager vp = guide.findViewById(R.id.vp);
        assertEquals(3, vp.getAdapter().getCount());
        // The guide leaves only on a swipe longer than a fifth of the screen width, made on the
        // last page. For a 1000 px screen the fifth is 200, so 205 px leaves and 195 px does not;
        // the first swipe, made on page 0, starts nothing.
        float fifth = DeviceInfo.getScreenWidth() / 5f;
        fling(guide, fifth + 5);
        // Jumps straight to the last page without animation.
        vp.setCurrentItem(2, false);
        fling(guide, fifth - 5);
        assertNull(shadowOf(guide).getNextStartedActivity());
        fling(guide, fifth + 5);
        next(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());

        // A logged-in user never sees the pager and is sent straight on to the main screen.
        loggedInUser(newMobile());
        guide = launch(GuidePageActivity.class);
        assertNull(guide.findViewById(R.id.vp));
        next(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mainTabsBackAndTheFragmentClassIntent() {
        loggedInUser(newMobile());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = controller.get();
        ViewPager vp = main.findViewById(R.id.vp_menu);
        assertEquals(3, vp.getAdapter().getCount());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_menu_home)).isChecked());

        // Tab buttons and pager stay in step both ways: a tab click moves the pager, and a page
        // change checks the tab.
        main.findViewById(R.id.rb_menu_order).performClick();
        assertEquals(1, vp.getCurrentItem());
        vp.setCurrentItem(2);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_menu_person)).isChecked());

        // A new intent with the extra FragmentClass selects the tab for that class; HomeFragment2
        // maps to page 0 even though that page holds a HomeFragment.
        controller.newIntent(new Intent(start).putExtra("FragmentClass", OrderListFragment.class));
        assertEquals(1, vp.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_menu_order)).isChecked());
        controller.newIntent(new Intent(start).putExtra("FragmentClass", PersonFragment.class));
        assertEquals(2, vp.getCurrentItem());
        controller.newIntent(new Intent(start).putExtra("FragmentClass", HomeFragment2.class));
        assertEquals(0, vp.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_menu_home)).isChecked());
        assertTrue(((FragmentPagerAdapter) vp.getAdapter()).getItem(0) instanceof HomeFragment);

        // Back moves the task to the background instead of finishing the main screen.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
