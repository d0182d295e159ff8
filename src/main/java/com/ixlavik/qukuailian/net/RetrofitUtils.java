/*
 * Network helpers built on Retrofit: createApi builds a service for one of the CallUtils
 * interfaces against Configure.SERVER_ADDRESS, and Request runs a call asynchronously, turning
 * each outcome into a Bundle posted to the caller's Handler so the result reaches the thread that
 * handler runs on.
 */
package com.ixlavik.qukuailian.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.qukuailian.util.Configure;
import com.welvilia.hybrid.base.FrmBaseActivity;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RetrofitUtils {

    public static <T> T createApi(Class<T> api) {
        // A new Retrofit is built on every call, so a changed SERVER_ADDRESS takes effect at the
        // next createApi; Retrofit requires that base URL to end in "/".
        return new Retrofit.Builder().baseUrl(Configure.SERVER_ADDRESS).build().create(api);
    }

    /**
     * Runs the call under the page's loading indicator and hands the handler a message whose data
     * holds "type", "state" (0 on success, 1 on failure) and "content" (the body or the error).
     */
    public static void Request(FrmBaseActivity activity, final int type, Call<ResponseBody> call, final Handler handler) {
        activity.showLoading();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx status still arrives here rather than in onFailure, so it is
                    // reported as state 1 carrying the HTTP status message.
                    if (response.isSuccessful()) {
                        send(handler, type, 0, response.body().string());
                    } else {
                        send(handler, type, 1, response.message());
                    }
                } catch (IOException e) {
                    send(handler, type, 1, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Connection and other transport errors land here.
                send(handler, type, 1, throwable.getMessage());
            }
        });
    }

    private static void send(Handler handler, int type, int state, String content) {
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putInt("state", state);
        data.putString("content", content);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
