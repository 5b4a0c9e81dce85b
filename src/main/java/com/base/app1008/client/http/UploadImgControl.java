/*
 * Compresses a local image and uploads it as a single multipart file. uploadSinglePicture
 * compresses on a new background thread, then switches to the main thread to build the request,
 * attach the stored token and subscribe the caller's observer, which receives the unwrapped
 * UploadResult. The request is bound to the activity's lifecycle and passes through
 * DialogTransformer. If compression fails, the uncompressed file is sent instead.
 */
package com.base.app1008.client.http;

import android.content.Context;

import com.base.app1008.client.bean.UploadResult;
import com.base.app1008.client.util.UserInfoManager;
import com.devin.util.MainLooper;
import com.lib.http.result.HttpRespResult;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.BaseObserver;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;

public class UploadImgControl {
    public static void uploadSinglePicture(final String path, final RxAppCompatActivity activity, final BaseObserver<UploadResult> observer) {
        new Thread(new Runnable() {
            @Override
            public void run(){
                // Luban's get() compresses synchronously, so it runs on this thread instead of the
                // main thread.
                final String compressPath = compressImg(activity, path);
                MainLooper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(compressPath);
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        // getUserInfo() is dereferenced directly, so a stored user must exist; the
                        // token travels as its own multipart part.
                        String token = UserInfoManager.getInstance().getUserInfo().getToken();

                        ServiceManager.getApiService().uploadSingleImg(token, body)
                                .compose(activity.<HttpRespResult<UploadResult>>bindToLifecycle())
                                .compose(ResultTransformer.<UploadResult>transformer())
                                .compose(DialogTransformer.<UploadResult>transformer(activity, true))
                                .subscribe(observer);
                    }
                });
            }
        }).start();
    }

    public static String compressImg(Context context, String path) {
        try{
            List<File> list = Luban.with(context).load(path).get();
            return list.get(0).getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any failure, including an empty result list that makes get(0) throw, falls through to
        // here and uploads the original file.
        return path;
    }
}
