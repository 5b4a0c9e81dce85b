/*
 * Shows the signed-in user's profile page and routes each menu tap to a screen, a confirm dialog
 * or a server request. onLoadData binds the views, makes this fragment the click listener for all
 * of them and fetches the profile, and onResume fetches it again on later returns. Account closing
 * and logout both ask for confirmation and end by clearing stored user info and starting the login
 * screen. Opening an account asks the server for a gateway URL and hands it to whatever app
 * handles ACTION_VIEW for it.
 */
package com.base.app1008.client.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.app1008.client.R;
import com.base.app1008.client.activity.BankCardListActivity;
import com.base.app1008.client.activity.BindThirdActivity;
import com.base.app1008.client.activity.LoginActivity;
import com.base.app1008.client.activity.MyFanLiActivity;
import com.base.app1008.client.activity.PersonProfileActivity;
import com.base.app1008.client.activity.TiXianActivity;
import com.base.app1008.client.bean.OpenAccountBean;
import com.base.app1008.client.bean.PersonProfile;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.UserInfoManager;
import com.devin.util.DialogUtils;
import com.devin.util.ImageLoader;
import com.devin.util.ToastUtils;
import com.lib.common.fragment.BaseFragment;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.Map;

public class PersonFragment extends BaseFragment implements View.OnClickListener {


    private LinearLayout llProfile;
    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvQianMing;
    private TextView tvMoney;
    private TextView tvTixian;
    private TextView tvProfile;
    private TextView tvFanli;
    private TextView tvBank;
    private TextView tvBinding;
    private TextView tvService;
    private TextView tvLogout;
    private TextView tvZhuxiao;
    private TextView tvOpenAccount;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person;
    }

    @Override
    protected void onLoadData() {
        // initView must run before setListener, which dereferences every view field; flContainer,
        // inherited rather than declared here, is the root searched for each id.
        initView(flContainer);
        setListener();

        getProfile();
    }

    /**
     * Each id must exist in fragment_person, because findViewById returns null otherwise and
     * setListener would then throw a NullPointerException.
     */
    private void initView(View view) {
        llProfile = view.findViewById(R.id.ll_profile);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvNickname = view.findViewById(R.id.tv_nickname);
        tvQianMing = view.findViewById(R.id.tv_qianMing);
        tvMoney = view.findViewById(R.id.tv_money);
        tvTixian = view.findViewById(R.id.tv_tixian);
        tvProfile = view.findViewById(R.id.tv_profile);
        tvFanli = view.findViewById(R.id.tv_fanli);
        tvBank = view.findViewById(R.id.tv_bank);
        tvBinding = view.findViewById(R.id.tv_binding);
        tvLogout = view.findViewById(R.id.tv_logout);
        tvService = view.findViewById(R.id.tv_service);
        tvZhuxiao = view.findViewById(R.id.tv_zhuxiao);
        tvOpenAccount = view.findViewById(R.id.tv_open_account);
    }

    @Override
    protected void setListener() {
        // Registers ten views, all handled by onClick below.
        super.setListener();
        llProfile.setOnClickListener(this);
        tvTixian.setOnClickListener(this);
        tvProfile.setOnClickListener(this);
        tvFanli.setOnClickListener(this);
        tvBank.setOnClickListener(this);
        tvBinding.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        tvZhuxiao.setOnClickListener(this);
        tvOpenAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference, and the header row and the profile entry open the same
        // screen.
        if (view == tvProfile || view == llProfile) {
            PersonProfileActivity.startPersonProfileActivity(currActivity);
        } else if (view == tvTixian) {
            TiXianActivity.startActivity(currActivity);
        } else if (view == tvFanli) {
            MyFanLiActivity.startMyFanLiActivity(currActivity);
        } else if (view == tvBank) {
            BankCardListActivity.startActivity(currActivity);
        } else if (view == tvBinding) {
            BindThirdActivity.startActivity(currActivity);
        } else if (view == tvZhuxiao) {
            // Nothing is sent until the user confirms; the cancel button gets no listener, so
            // choosing it never reaches zhuxiao.
            DialogUtils.createDialog(currActivity, "一旦注销不可恢复，您确定要注销账户么?", "继续注销", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    zhuxiao();
                }
            }, "取消", null).show();
        } else if (view == tvService) {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + "0000-0000000");
            intent.setData(data);
            currActivity.startActivity(intent);
        } else if (view == tvLogout) {
            DialogUtils.createDialog(currActivity, "退出登录?", "退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logout is local only: no request is sent, stored user info is cleared and
                    // the login screen is started.
                    UserInfoManager.getInstance().cleanUserInfo();
                    LoginActivity.startLoginActivity(currActivity);
                }
            }, "取消", null).show();
        } else if (view == tvOpenAccount) {
            openacct_apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getProfile writes to fields that initView assigns, so calling it before onLoadData has
        // run would touch null views; the flag keeps the first resume from doing that.
        if (isInitializedData) {
            getProfile();
        }
    }

    private void getProfile() {
        // The user id is sent as membe_id, and ParamsBuilder also adds uid with the same getUId()
        // value when logged in, so the request can carry both keys.
        Map<String, Object> map = new ParamsBuilder()
                .put("membe_id", UserInfoManager.getUId())
                .build();
        // bindToLifecycle ends the stream at the matching lifecycle event, so onSuccess cannot
        // write into views of a fragment that is gone; no DialogTransformer is composed here.
        ServiceManager.getApiService().userdetail(map)
                .compose(bindToLifecycle())
                .compose(ResultTransformer.<PersonProfile>transformer())
                .subscribe(new CommonObserver<PersonProfile>() {
                    @Override
                    public void onSuccess(PersonProfile personProfile) {
                        // tvMoney gets the fanli field; if the request fails, onSuccess never runs
                        // and the previous texts stay.
                        ImageLoader.loadCircle(personProfile.pic, ivAvatar);
                        tvNickname.setText(personProfile.user_nickname);
                        tvQianMing.setText(personProfile.words);
                        tvMoney.setText(personProfile.fanli);
                    }
                });
    }

    private void zhuxiao() {
        // The only identifying field is the uid that ParamsBuilder adds when logged in.
        Map<String, Object> map = ParamsBuilder.newInstance()
                .build();
        // Unlike getProfile, this binds until DESTROY and also composes DialogTransformer with
        // currActivity.
        ServiceManager.getApiService().zhuxiao(map)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        // Local user info is cleared only after the server accepts the request; on
                        // failure the user stays signed in.
                        ToastUtils.show("注销提交成功");
                        UserInfoManager.getInstance().cleanUserInfo();
                        LoginActivity.startLoginActivity(currActivity);
                    }
                });
    }

    private void openacct_apply(){
        // uid is put explicitly; ArrayMap.put replaces any uid the constructor added, so the key
        // appears once.
        Map<String, Object> map = ParamsBuilder.newInstance()
                .put("user_type", "1")
                .put("uid", UserInfoManager.getUId())
                .build();
        ServiceManager.getApiService().openacct_apply(map)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<OpenAccountBean>() {
                    @Override
                    public void onSuccess(OpenAccountBean bean) {
                        // The fragment's own startActivity is used; if no installed app handles
                        // the URI, Android throws ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.gateway_url));
                        startActivity(intent);
                    }
                });
    }
}
