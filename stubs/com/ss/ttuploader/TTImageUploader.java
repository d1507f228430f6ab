// Small working replacement for the file uploader SDK (see README): it uploads the one file over
// HTTP to the domain it is given, with the authorization and user key, and reports state 3 (the
// store key) then 0 on success, state 2 then 4 (the error code) on failure. stop() ends it
// silently.
package com.ss.ttuploader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TTImageUploader {
    private String filePath;
    private String userKey;
    private String authorization;
    private String domain;
    private String objectType;
    private TTImageUploaderListener listener;
    private boolean openBoe;
    private volatile boolean stopped;

    public void setFilePath(int count, String[] paths) {
        filePath = paths[0];
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setImageUploadDomain(String domain) {
        this.domain = domain;
    }

    public void setListener(TTImageUploaderListener listener) {
        this.listener = listener;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    /** Marks the upload as one for the server's test environment. */
    public void setOpenBoe(boolean openBoe) {
        this.openBoe = openBoe;
    }

    public void start() {
        new Thread(this::upload, "uploader").start();
    }

    public void stop() {
        stopped = true;
    }

    private void upload() {
        TTImageInfo info = new TTImageInfo();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(domain + "/upload?user_key="
                    + URLEncoder.encode(userKey, StandardCharsets.UTF_8) + "&type=" + objectType + (openBoe ? "&env=boe" : "")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", authorization);
            connection.getOutputStream().write(Files.readAllBytes(Paths.get(filePath)));
            info.mErrcode = connection.getResponseCode();
            if (info.mErrcode != 200) {
                throw new IOException("upload answered " + info.mErrcode);
            }
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(key);
            }
            info.mErrcode = 0;
            info.mImageToskey = key.toString(StandardCharsets.UTF_8);
            notifyListener(3, info);
            notifyListener(0, info);
        } catch (IOException e) {
            if (info.mErrcode == 0) {
                info.mErrcode = -1;
            }
            notifyListener(2, info);
            notifyListener(4, info);
        }
    }

    private void notifyListener(int state, TTImageInfo info) {
        if (!stopped && listener != null) {
            listener.onNotify(state, 0, info);
        }
    }
}
