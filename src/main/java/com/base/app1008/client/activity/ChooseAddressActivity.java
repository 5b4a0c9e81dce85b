/*
 * Lets the user pick a province, city or district from an area tree fetched once, and returns the
 * chosen AreaBean to the caller under the key "address". getList stores the tree in originBeanList
 * and checks the province button. That fires the RadioGroup listener, which calls updateList to
 * show the matching level. A tap on an item records its class_id and checks the next button, which
 * loads that item's children, and a district or childless item ends the screen with RESULT_OK.
 * Separately, the location permission flow leads to startLocation, whose MyLocationListener
 * centres the Baidu map on each GPS or network fix.
 */
package com.base.app1008.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.base.app1008.client.R;
import com.base.app1008.client.adapter.AddressAdapter;
import com.base.app1008.client.bean.AreaBean;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.devin.util.DialogUtils;
import com.devin.util.ToastUtils;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.result.HttpRespException;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*选择地区页面（省、市、区三级列表，并在地图上显示当前位置）*/
public class ChooseAddressActivity extends BaseTitleActivity {

    /**
     * Stays null when permission is never granted or setup throws, which is why onDestroy checks
     * it before stopping.
     */
    private LocationClient mLocationClient = null;
    private BaiduMap baiduMap;

    private MapView bmapView;
    private RadioGroup rgAddr;
    private RadioButton rbSheng;
    private RadioButton rbShi;
    private RadioButton rbQu;
    private RecyclerView rvList;
    /**
     * The adapter holds this same list instance, so updateList changes its contents in place
     * instead of replacing the reference.
     */
    private List<AreaBean> adapterList = new ArrayList<>();
    private AddressAdapter adapter;
    /**
     * class_id of the chosen province; initRG uses it to find that province's cities in
     * originBeanList.
     */
    private String firstLevelSelectId = "";
    /**
     * class_id of the chosen city; initRG looks it up in adapterList, which still holds the city
     * list at that moment.
     */
    private String secondLevelSelectId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView inflates the layout's MapView.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_choose_address);
        setTitleText("地区");
        initView();
        setListener();
        // The adapter must exist before getList's success checks the province button, because that
        // leads to updateList calling notifyDataSetChanged.
        initRVList();
        initRG();
        getList();
        // baiduMap is set up here before checkPermission can start location, because
        // MyLocationListener writes to it.
        initMapView();
        checkPermission();
    }

    /**
     * Launched for a result from a Fragment, so the chosen address is delivered to that fragment's
     * onActivityResult.
     */
    public static void startActivity(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ChooseAddressActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Choosing "拒绝" has no listener, so the dialog just closes and no location is requested.
     */
    private void showPermissionDialog() {
        DialogUtils.createDialog(ChooseAddressActivity.this,
                "提示",
                "为了方便展示您的位置，将申请定位权限，以便更好的方便您选择地区，请授予定位权限。",
                false,
                "同意申请",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 1 is the case handled in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(currActivity, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                },
                "拒绝",
                null).show();
    }

    private void checkPermission() {
        // If either location permission is missing, the explanation dialog is shown before
        // anything is requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else {
            // 已经拥有权限
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Location starts only when both results are present and granted; an empty
            // grantResults array falls to the toast.
            case 1: {
                // Request for location permission.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // 通过申请，接下来开始定位
                    startLocation();
                } else {
                    // Permission request was denied.
                    ToastUtils.show("未授予权限，如您需要，请在您的权限管理页面中授予权限");
                }
            }
            break;
        }
    }

    private void initView() {
        bmapView = findViewById(R.id.bmapView);
        rgAddr = findViewById(R.id.rg_addr);
        rbSheng = findViewById(R.id.rb_sheng);
        rbShi = findViewById(R.id.rb_shi);
        rbQu = findViewById(R.id.rb_qu);
        rvList = findViewById(R.id.rv_list);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    private void initMapView() {
        baiduMap = bmapView.getMap();
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 获取UI控制器
        UiSettings uiSettings = baiduMap.getUiSettings();
        // 设置指南针可用
        uiSettings.setCompassEnabled(true);
        //设置是否允许旋转手势
        uiSettings.setRotateGesturesEnabled(false);
        //设置是否允许俯视手势
        uiSettings.setOverlookingGesturesEnabled(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        bmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    /**
     * Stops periodic location updates only if the client was created, then turns the location
     * layer off.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bmapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
    }

    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || bmapView == null) {
                return;
            }
            // Only GPS and network fixes move the map; any other location type shows its code in a
            // toast instead.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 构造定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(location.getDirection()).latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                // 设置定位数据
                baiduMap.setMyLocationData(locData);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15.0f);
                // This runs on every fix, so with the 15000 ms scan span the map re-centres at
                // zoom 15 about every 15 seconds.
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            } else {
                ToastUtils.show("定位失败，错误码（" + location.getLocType() + "），请检查是否开启定位服务或者是否授予定位权限");
            }
        }
    }

    private void startLocation() {
        // Any exception during client setup is only printed, and the map is then left without a
        // location layer.
        try {
            LocationClient.setAgreePrivacy(true);
            // 定位初始化
            mLocationClient = new LocationClient(this);

            // 通过LocationClientOption设置LocationClient相关参数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps

            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(15000); // 设置发起定位请求的间隔时间为15000ms

            // 设置locationClientOption
            mLocationClient.setLocOption(option);

            // 注册LocationListener监听器
            MyLocationListener myLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(myLocationListener);
            //开始定位
            mLocationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRVList() {
        adapter = new AddressAdapter(adapterList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Example: tapping a province that has cities, while the province button is
                // checked, sets firstLevelSelectId and then checks the city button. That fires
                // initRG's listener, which shows the cities. A tap made on the district level, or
                // on any item without children, returns that item instead.
                AreaBean areaBean = adapterList.get(position);
                List<AreaBean> data = areaBean.data;
                if (rbQu.isChecked() || data == null || data.isEmpty()) {
                    //如果是区 或者 是最低级列表就直接返回
                    Intent intent = new Intent();
                    intent.putExtra("address", areaBean);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    if (rbSheng.isChecked()) {
                        firstLevelSelectId = areaBean.class_id;
                    } else if (rbShi.isChecked()) {
                        secondLevelSelectId = areaBean.class_id;
                    }
                    //否则，选中下一个单选按钮
                    for (int i = 0; i < rgAddr.getChildCount(); i++) {
                        // The district case has already returned above, so this step moves from
                        // province to city or from city to district.
                        if (((RadioButton) rgAddr.getChildAt(i)).isChecked()) {
                            ((RadioButton) rgAddr.getChildAt(i + 1)).setChecked(true);
                            break;
                        }
                    }
                }
            }
        });
        rvList.setAdapter(adapter);
    }

    private void initRG() {
        rgAddr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener runs on every change of the checked button, including the one
                // getList makes after loading.
                if (rbSheng.isChecked()) {
                    updateList(originBeanList);
                } else if (rbShi.isChecked()) {
                    //通过遍历原始数据集，获取市的数据集，并在list中更新
                    for (AreaBean areaBean : originBeanList) {
                        // If no province matches firstLevelSelectId, updateList is not called and
                        // the list keeps its current contents.
                        if (TextUtils.equals(areaBean.class_id, firstLevelSelectId)) {
                            updateList(areaBean.data);
                            break;
                        }
                    }
                } else if (rbQu.isChecked()) {
                    //通过遍历市的选定数据集，获取区的数据集，并在list中更新
                    for (AreaBean areaBean : adapterList) {
                        // adapterList still holds the cities here, because updateList has not yet
                        // replaced them.
                        if (TextUtils.equals(areaBean.class_id, secondLevelSelectId)) {
                            updateList(areaBean.data);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the shown items and then enables only the buttons before the checked one, so the
     * user can step back a level but never skip ahead.
     */
    private void updateList(List<AreaBean> list) {
        adapterList.clear();
        adapterList.addAll(list);
        adapter.notifyDataSetChanged();

        //查找当前选中的单选按钮
        int position = -1;
        for (int i = 0; i < rgAddr.getChildCount(); i++) {
            if (((RadioButton) rgAddr.getChildAt(i)).isChecked()) {
                position = i;
                break;
            }
        }
        //禁用和启用单选按钮
        for (int i = 0; i < rgAddr.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) rgAddr.getChildAt(i);
            // Example: with the city button checked, position is 1, so only the province button
            // stays enabled. With the province button checked, position is 0 and all buttons are
            // disabled.
            if (i < position) {
                radioButton.setEnabled(true);
            } else {
                radioButton.setEnabled(false);
            }
        }
    }

    /**
     * The full province, city and district tree; it is filled once by getList and shown directly
     * at the province level.
     */
    List<AreaBean> originBeanList = new ArrayList<>();

    private void getList() {

        Map<String, Object> params = ParamsBuilder.newInstance().build();
        // The subscription is dropped when the activity is destroyed.
        ServiceManager.getApiService().getAreaList(params).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.<List<AreaBean>>transformer())
                .compose(DialogTransformer.<List<AreaBean>>transformer(currActivity))
                .subscribe(new CommonObserver<List<AreaBean>>() {
                    @Override
                    public void onSuccess(final List<AreaBean> result) {
                        originBeanList.addAll(result);
                        // Checking the province button fires the RadioGroup listener, which calls
                        // updateList(originBeanList) to show the provinces.
                        rbSheng.setChecked(true);
                    }

                    @Override
                    public void onFailed(HttpRespException e) {
                        // On failure the list stays empty and the radio buttons keep their initial
                        // state.
                        super.onFailed(e);
                    }
                });


    }
}
