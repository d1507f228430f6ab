// Small working replacement for the file uploader SDK (see README).
package com.ss.ttuploader;

public interface TTImageUploaderListener {
    void onNotify(int state, long result, TTImageInfo info);
}
