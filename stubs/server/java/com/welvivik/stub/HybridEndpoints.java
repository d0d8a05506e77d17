package com.welvivik.stub;

/** Endpoints of the stand-in server for the app's hybrid screens. */
final class HybridEndpoints {

    static void register(ApiServer s) {
    }
}
