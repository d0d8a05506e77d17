package com.welvivik.oknet2;

/**
 * A request that was sent and can still be called off.
 */
public interface CommonRequest {
    /** Cancels the request; its callback is not called any more. */
    void cancel();
}
