package com.welvivik.stub;

/** Endpoints of the stand-in server for the app's analysis screens. */
final class AnalysisEndpoints {

    static void register(ApiServer s) {
    }
}
