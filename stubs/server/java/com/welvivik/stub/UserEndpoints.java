package com.welvivik.stub;

/** Endpoints of the stand-in server for the app's user screens. */
final class UserEndpoints {

    static void register(ApiServer s) {
    }
}
