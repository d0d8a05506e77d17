package com.welvivik.stub;

/** Endpoints of the stand-in server for the app's source screens. */
final class SourceEndpoints {

    static void register(ApiServer s) {
    }
}
