/*
 * Shows the splash image and holds it for at least two seconds from construction before moving on
 * to the guide page. On first launch a non-cancelable dialog asks the user to accept the privacy
 * policy. The dialog's policy title is a clickable, coloured link to an HTML page. Accepting
 * stores the AGREE_PRIVACY flag and continues, while refusing closes the app screen. Once the flag
 * is stored, later launches skip the dialog and go straight to the timed jump.
 */
package com.base.app1008.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.base.app1008.client.R;
import com.devin.util.DialogUtils;
import com.devin.util.ImageLoader;
import com.devin.util.SharedPreUtils;
import com.lib.common.activity.BaseActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Recorded when the activity object is created. jump() measures the elapsed time from here, so
     * time spent reading the privacy dialog counts toward the two-second minimum.
     */
    final long start = System.currentTimeMillis();
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_splash);

        initView();
        ImageLoader.loadDrawableRes(this, R.drawable.splash, imageView);

        // The flag defaults to false, so a fresh install or cleared preferences always shows the
        // privacy dialog.
        boolean agreePrivacy = (boolean) SharedPreUtils.getParam("AGREE_PRIVACY", false);
        if (agreePrivacy) {
            jump();
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        // Splitting on the bracketed policy title leaves the text before it in strArray[0]. That
        // piece's length is the index where the title starts, and the span end adds 6 because the
        // title, brackets included, is six characters long.
        String[] strArray = "您好，初次使用本软件，请务必审慎阅读《隐私政策》各条款。若需要继续使用，请点击下方\"同意并继续\""
                .split("《隐私政策》");
        SpannableString sp = new SpannableString("您好，初次使用本软件，请务必审慎阅读《隐私政策》各条款。若需要继续使用，请点击下方\"同意并继续\"");
        //设置文字的前景色
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#269EED")), strArray[0].length(), strArray[0].length() + 6,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The clickable span covers the same range as the colour span, so only the policy title
        // reacts to taps.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HtmlContentActivity.startHtmlContentActivity(currActivity, 1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //去除超链接的下划线
                ds.setUnderlineText(false);
            }
        }, strArray[0].length(), strArray[0].length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("提示");
        // Making the dialog non-cancelable means back presses and outside taps cannot dismiss it,
        // so the user must accept or refuse.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is saved before jumping, so the dialog is not shown again on the next
                // launch.
                SharedPreUtils.putParam("AGREE_PRIVACY", true);
                jump();
            }
        });
        alertDialog.setNegativeButton("拒绝并退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = alertDialog.create();
        TextView textView = new TextView(this);
        textView.setText(sp);
        textView.setPadding(70, 20, 70, 20);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // the policy link would not open.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setView(textView);
        dialog.show();
    }

    /**
     * 检测通知权限是否打开
     */
    private void checkNotificationPermission() {
        //判断手机是否打开通知
        NotificationManagerCompat notification = NotificationManagerCompat.from(this);
        boolean isOpened = notification.areNotificationsEnabled();

        if (!isOpened) {//没有开启权限
            DialogUtils.createDialog(this,
                    getString(R.string.notice_permission_desc),
                    getString(R.string.to_open),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openNotificationFun();
                            finish();
                        }
                    },
                    getString(R.string.exit_app),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {//已经开启权限
            checkPermission();
        }
    }

    /**
     * 打开通知权限
     */
    private void openNotificationFun() {
        try {
            //跳转到开启通知的界面
            Intent localIntent = new Intent();
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            localIntent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);

            localIntent.putExtra("app_package", getPackageName());
            localIntent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent localIntent = new Intent();
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(localIntent);

        }
    }

    /**
     * 检测项目必要的权限
     */
    private void checkPermission() {
        AndPermission.with(this)
                .permission(Permission.Group.STORAGE)
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        jump();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        DialogUtils.createDialog(currActivity, getString(R.string.request_permission_desc), getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AndPermission.permissionSetting(SplashActivity.this).execute();
                                finish();
                            }
                        }).show();
                    }
                })
                .start();
    }

    /**
     * Waits whatever remains of the two-second splash time, clamped at zero. For example, 500 ms
     * after start the delay is 2000 - 500 = 1500 ms. After 2600 ms spent in the dialog it is -600,
     * which is clamped to 0 so the jump happens at once.
     */
    private void jump() {
        final long now = System.currentTimeMillis();
        long delay = 2000L - (now - start);
        delay = delay <= 0 ? 0 : delay;

        // Posting on the decor view runs the jump on the main thread after the delay. Finishing
        // right after starting the guide page keeps the splash screen off the back stack.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                GuidePageActivity.startGuidePageActivity(SplashActivity.this);
                finish();
            }
        }, delay);

    }

    /**
     * 得到组件
     */
    private void initView() {
        imageView = findViewById(R.id.imageView);
    }
}
