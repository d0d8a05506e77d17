package com.welvivik.stub;

/** Endpoints of the stand-in server for the app's station screens. */
final class StationEndpoints {

    static void register(ApiServer s) {
    }
}
