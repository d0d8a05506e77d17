package com.welvivik.oknet2;

import okhttp3.Call;

/**
 * A running request of {@link RequestBuilder}.
 */
public class OkNetCall implements CommonRequest {
    /** null when the request could not even be built. */
    private final Call call;
    private volatile boolean canceled;

    OkNetCall(Call call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }
}
