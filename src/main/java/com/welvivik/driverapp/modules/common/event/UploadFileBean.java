package com.welvivik.driverapp.modules.common.event;

import java.io.File;

/**
 * A file to upload (its local file) and, once uploaded, the file service's answer (fullPath: where it is served).
 */
public class UploadFileBean {

    private String fullPath;
    private transient File nativeFile;

    public UploadFileBean(File nativeFile) {
        this.nativeFile = nativeFile;
    }

    public String getFullPath() {
        return fullPath;
    }

    public File getNativeFile() {
        return nativeFile;
    }

    @Override
    public String toString() {
        return "UploadFileBean{fullPath='" + fullPath + "', nativeFile=" + nativeFile + "}";
    }
}
