/*
 * EventBus command whose message string BreakpointLoadService.onEvent matches exactly; any other
 * string does nothing.
 */
package com.example.updatelibrary;

/**
 * 停止（"stopDownload"）或取消并删除（"deleteDownLoad"）下载
 */
public class DeleteOrStopLoadEvent {
    private final String msg;

    public DeleteOrStopLoadEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
