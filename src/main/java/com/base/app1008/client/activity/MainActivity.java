/*
 * Hosts the three main tabs (home, orders and person) in a pager kept in step with a bottom radio
 * group in both directions. Callers can choose a tab by passing a fragment class in the
 * FragmentClass extra, which is read at creation and on a new intent; an unknown or absent class
 * falls back to the first tab. Back sends the task to the background, and the activity stays
 * registered with EventBus for its whole life.
 */
package com.base.app1008.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.base.app1008.client.R;
import com.base.app1008.client.fragment.HomeFragment;
import com.base.app1008.client.fragment.OrderListFragment;
import com.base.app1008.client.fragment.PersonFragment;
import com.lib.common.activity.BaseActivity;
import com.lib.common.adapter.MainPagerAdapter;
import com.lib.common.fragment.BaseFragment;
import com.lib.common.widget.NoScrollViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private NoScrollViewPager vpMenu;
    private RadioGroup rgMenuMain;
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        setListener();
        // initFragment must run before jumpToWhichFragment, which walks fragmentList.
        initFragment();
        jumpToWhichFragment((Class<?>) getIntent().getSerializableExtra("FragmentClass"));

        EventBus.getDefault().register(this);
    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new OrderListFragment());
        fragmentList.add(new PersonFragment());

        // The limit equals the tab count, so all three fragments stay alive while switching tabs.
        vpMenu.setOffscreenPageLimit(fragmentList.size());
        vpMenu.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    private void initView() {
        vpMenu = findViewById(R.id.vp_menu);
        rgMenuMain = findViewById(R.id.rg_menu_main);
    }

    @Override
    protected void setListener() {
        vpMenu.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Relies on the radio buttons being direct children in the same order as
                // fragmentList; page 1 checks the second button.
                RadioButton childAt = (RadioButton) rgMenuMain.getChildAt(position);
                childAt.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rgMenuMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int resId) {
                // Maps the checked button id back to its child index; an id that is not found,
                // such as -1 when the group is cleared, changes nothing.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    if (radioGroup.getChildAt(i).getId() == resId) {
                        vpMenu.setCurrentItem(i);
                        return;
                    }
                }
            }
        });
    }

    public static void startMainActivity(Context context) {
        startMainActivityWhichFragment(context, null);
    }

    public static void startMainActivityWhichFragment(Context context, Class<? extends BaseFragment> cls) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the caller be any Context, not only an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FragmentClass", cls);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        jumpToWhichFragment((Class<?>) intent.getSerializableExtra("FragmentClass"));
    }

    /**
     * Matches on the exact class; null never equals a class, so startMainActivity with no fragment
     * lands on tab 0, and false switches without the scroll animation.
     */
    private void jumpToWhichFragment(Class<?> cls) {
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i).getClass().equals(cls)) {
                vpMenu.setCurrentItem(i, false);
                return;
            }
        }
        vpMenu.setCurrentItem(0, false);
    }

    @Override
    public void onBackPressed() {
        // With false, the task moves to the back only when this activity is the root of its task.
        moveTaskToBack(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so EventBus drops its reference to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
    }
}
