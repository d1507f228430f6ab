// Small working replacement for the file uploader SDK (see README): what an upload reports.
package com.ss.ttuploader;

public class TTImageInfo {
    public String mImageToskey;
    public int mErrcode;

    @Override
    public String toString() {
        return "TTImageInfo{key=" + mImageToskey + ", errcode=" + mErrcode + "}";
    }
}
