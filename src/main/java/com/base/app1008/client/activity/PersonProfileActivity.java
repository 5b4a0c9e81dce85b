/*
 * Shows and edits the signed-in user's profile: avatar, nickname and signature. onCreate binds the
 * views, attaches the click handlers and loads the profile by user id. Tapping the avatar opens a
 * single-picture picker with request code 1; the picked file is uploaded and the returned URL is
 * saved as pic. Tapping the nickname or signature opens a text dialog whose non-empty input is
 * saved under user_nickname or words. Every save goes through modifyProfile, which adds the user
 * id and reloads the profile on success.
 */
package com.base.app1008.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.PersonProfile;
import com.base.app1008.client.bean.UploadResult;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.http.UploadImgControl;
import com.base.app1008.client.util.UserInfoManager;
import com.devin.util.DialogUtils;
import com.devin.util.ImageLoader;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.rxjava.observable.BindEventTransformer;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;

import devin.com.picturepicker.javabean.PictureItem;
import devin.com.picturepicker.options.PickOptions;
import devin.com.picturepicker.pick.PicturePicker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料
 */
public class PersonProfileActivity extends BaseTitleActivity implements View.OnClickListener {
    private LinearLayout llRoot;
    private LinearLayout llAvatar;
    private ImageView ivAvatar;

    private LinearLayout llNickname;
    private TextView tvNickname;

    private LinearLayout llQianming;
    private TextView tvQianming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_profile);
        setTitleText("个人信息");
        initView();
        setListener();
        getProfile();
    }

    public static void startPersonProfileActivity(Activity activity) {
        Intent intent = new Intent(activity, PersonProfileActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        llRoot = findViewById(R.id.ll_root);
        llAvatar = findViewById(R.id.ll_avatar);
        ivAvatar = findViewById(R.id.iv_avatar);
        llNickname = findViewById(R.id.ll_nickname);
        tvNickname = findViewById(R.id.tv_nickname);
        llQianming = findViewById(R.id.ll_qianming);
        tvQianming = findViewById(R.id.tv_qianming);
    }

    @Override
    protected void setListener() {
        super.setListener();
        llAvatar.setOnClickListener(this);
        llNickname.setOnClickListener(this);
        llQianming.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(llAvatar == v) {
            // The picker opens directly only if both storage-write and camera permissions are
            // already granted; otherwise an explanation dialog is shown first.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                PickOptions options = new PickOptions.Builder()
                        .setMultiMode(false)
                        .build();
                // onActivityResult matches request code 1 to treat the result as a picked avatar.
                PicturePicker.getInstance().startPickPicture(currActivity,1,options);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("修改头像需要获取您的存储权限和相机权限");
                // The confirm button opens the picker with the same single-pick options as the
                // granted branch.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PickOptions options = new PickOptions.Builder()
                                .setMultiMode(false)
                                .build();
                        PicturePicker.getInstance().startPickPicture(currActivity,1,options);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } else if(llNickname == v) {
            showEditDialog("昵称",tvNickname);
        } else if(llQianming == v) {
            showEditDialog("签名",tvQianming);
        }
    }

    private void getProfile() {
        Map<String,Object> params = new ParamsBuilder()
                .put("membe_id", UserInfoManager.getUId())
                .build();
        ServiceManager
                .getApiService()
                .userdetail(params)
                .compose(bindToLifecycle())
                .compose(ResultTransformer.<PersonProfile>transformer())
                .subscribe(new CommonObserver<PersonProfile>() {
                    @Override
                    public void onSuccess(PersonProfile obj) {
                        ImageLoader.loadCircle(obj.pic,ivAvatar);
                        tvNickname.setText(obj.user_nickname);
                        tvQianming.setText(obj.words);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick can return no intent, for example when it is cancelled. Such a result is ignored
        // before the request code is checked.
        if(data == null) {
            return;
        }
        if(requestCode == 1 && resultCode == RESULT_OK) {
            // The picker returns its result as a serializable list under this key. In single mode
            // only the first entry is used.
            Serializable serializable = data.getSerializableExtra("extra_result_pick_pictures");
            PictureItem item = ((List<PictureItem>) serializable).get(0);
            uploadHeadImg(item.pictureAbsPath);
        }
    }

    private void uploadHeadImg(String path) {
        UploadImgControl.uploadSinglePicture(path, this, new CommonObserver<UploadResult>() {
            @Override
            public void onSuccess(UploadResult obj) {
                Map<String,Object> params = new HashMap<>();
                // Only pic is set here; modifyProfile adds the user id, and the avatar view
                // changes through the reload that follows.
                params.put("pic",obj.file_url);
                modifyProfile(params);
            }
        });
    }

    private void showEditDialog(String title, final TextView textView) {
        // The editor is built in code with the application context and styled here, not inflated
        // from a layout.
        final EditText editText = new EditText(getApplication());
        editText.setTextColor(getResources().getColor(R.color.colorPrimary));
        editText.setTextSize(13);
        editText.setMaxLines(10);
        // Nickname input is capped at 10 characters and signature input at 100. The TextView
        // passed in decides which field is being edited.
        int maxLength = textView == tvNickname ? 10 : 100;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Fills in the current value and puts the cursor at the end. For example, nickname "Tom"
        // starts with the cursor after the m.
        if(!TextUtils.isEmpty(textView.getText())) {
            editText.setText(textView.getText());
            editText.setSelection(editText.getText().length());
        }
        DialogUtils.createBuilder(this)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = editText.getText().toString();
                        // Empty input sends nothing. The dialog still closes, since that is what
                        // an AlertDialog positive button does.
                        if(TextUtils.isEmpty(content)) {
                            return;
                        }
                        Map<String,Object> params = new HashMap<>();
                        if(textView == tvNickname) {
                            params.put("user_nickname",content);
                        } else {
                            params.put("words",content);
                        }
                        modifyProfile(params);
                    }
                })
                .setNegativeButton(getString(R.string.cancel),null)
                .show();
    }

    private void modifyProfile(Map<String,Object> params) {
        // The id comes from the stored user info object, while getProfile uses getUId. Callers
        // supply only the changed field.
        params.put("membe_id",UserInfoManager.getInstance().getUserInfo().getId());
        ServiceManager
                .getApiService()
                .userupdate(params)
                .compose(BindEventTransformer.transformer(currActivity))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(Object obj) {

                        // The views are never set from the typed input directly; they change only
                        // when this reload succeeds.
                        getProfile();
                    }
                });
    }
}
