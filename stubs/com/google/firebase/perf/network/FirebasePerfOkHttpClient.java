// Stand-in for firebase-perf's com.google.firebase.perf.network.FirebasePerfOkHttpClient: firebase-perf
// is not served by the Maven registry. It hands each call straight on to OkHttp, without tracing.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
