package com.welvivik.stub;

/** Endpoints of the stand-in server for the app's home screens. */
final class HomeEndpoints {

    static void register(ApiServer s) {
    }
}
