package com.welvivik.stub;

/** Endpoints of the stand-in server for the app's more screens. */
final class MoreEndpoints {

    static void register(ApiServer s) {
    }
}
