package com.welvivik.oknet2.breakpoint;

/**
 * A resumable download: where from, where to, how far it got (breakpoint = bytes on disk) and
 * the MD5 the finished file must have. Saved by {@link BreakpointSPUtil}.
 */
public class DownloadTask {
    private String url;
    private String filePath;
    private String MD5;
    /** Bytes already written to the file. */
    private int breakpoint;
    /** Full size of the file, 0 while unknown. */
    private long length;
    private boolean compelete;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public void setBreakpoint(int breakpoint) {
        this.breakpoint = breakpoint;
    }

    void setLength(long length) {
        this.length = length;
    }

    public boolean isCompelete() {
        return compelete;
    }

    public void setCompelete(boolean compelete) {
        this.compelete = compelete;
    }

    /** Per cent downloaded (0-100); 0 while the size is unknown. */
    public int getProgress() {
        if (compelete) {
            return 100;
        }
        return length <= 0 ? 0 : (int) (breakpoint * 100L / length);
    }
}
