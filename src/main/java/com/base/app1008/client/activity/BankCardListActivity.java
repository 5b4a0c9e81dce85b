/*
 * Hosts a BankCardListFragment in fl_container, plus an add-card button. The request-code overload
 * passes type 1, which puts the fragment in card-selection mode; the plain overload leaves type at
 * its default of 0. When AddBankCardActivity returns RESULT_OK under request 1, the list is
 * refreshed through the fragment's pull-down handler.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.base.app1008.client.R;
import com.base.app1008.client.fragment.BankCardListFragment;
import com.lib.common.activity.BaseTitleActivity;

public class BankCardListActivity extends BaseTitleActivity {

    BankCardListFragment fragment;
    private FrameLayout flContainer;
    private CardView cvAddCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);

        setTitleText("我的银行卡");

        initView();
        setListener();
        initData();
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BankCardListActivity.class));
    }

    /**
     * Type 1 marks selection mode. The caller receives any result under the given request code.
     */
    public static void startActivity(Activity activity, int request) {
        Intent intent = new Intent(activity, BankCardListActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, request);
    }

    private void initView() {
        flContainer = findViewById(R.id.fl_container);
        cvAddCard = findViewById(R.id.cv_add_card);
    }

    private void initData() {
        // After a recreation the restored fragment is already in the container.
        fragment = (BankCardListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            fragment = new BankCardListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fragment).commit();
        }
        // Applied on every creation, including recreation, because the flag lives in the intent
        // and must be set again on whichever fragment instance was found or added.
        fragment.setIsSelectCard(getIntent().getIntExtra("type", 0) == 1);
    }

    @Override
    protected void setListener() {
        super.setListener();
        cvAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 must match the check in onActivityResult, or a successful add
                // will not refresh the list.
                AddBankCardActivity.startActivity(currActivity, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Only a successful add triggers a refresh. Backing out of the add screen returns
            // without RESULT_OK and leaves the list unchanged.
            fragment.onPullDownToRefresh();
        }
    }
}
