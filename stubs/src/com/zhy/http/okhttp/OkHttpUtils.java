/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry here serves.
 * Only the members the SDK calls, handing the HTTP work on to okhttp3: post() sends the params as
 * a form body, get() adds them to the URL's query; execute(StringCallback) is asynchronous and
 * answers on the main thread, execute() is synchronous.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike okhttputils, where execute(callback) also calls onBefore and onAfter and parses the
 * response through parseNetworkResponse, this stub calls neither and passes the body text straight
 * to onResponse, with id always 0.
 */
public class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();

    public static void initClient(OkHttpClient okHttpClient) {
        // Replaces the client on every call and returns nothing, whereas okhttputils keeps the
        // client of its first initialisation and returns its instance.
        client = okHttpClient;
    }

    public static Builder post() {
        return new Builder(true);
    }

    public static Builder get() {
        return new Builder(false);
    }

    public static class Builder {
        private final boolean post;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        Builder(boolean post) {
            this.post = post;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder();
            if (post) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    body.add(param.getKey(), String.valueOf(param.getValue()));
                }
                request.url(url).post(body.build());
            } else {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.addQueryParameter(param.getKey(), param.getValue());
                }
                request.url(query.build());
            }
            return new RequestCall(client.newCall(request.build()));
        }
    }

    public static class RequestCall {
        private final Call call;

        RequestCall(Call call) {
            this.call = call;
        }

        public Response execute() throws IOException {
            return call.execute();
        }

        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    final String body;
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    } finally {
                        response.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccessful()) {
                                callback.onResponse(body, 0);
                            } else {
                                callback.onError(call, new IOException("HTTP " + response.code()), 0);
                            }
                        }
                    });
                }
            });
        }
    }
}
