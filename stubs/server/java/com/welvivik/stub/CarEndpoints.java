package com.welvivik.stub;

/** Endpoints of the stand-in server for the app's car screens. */
final class CarEndpoints {

    static void register(ApiServer s) {
    }
}
