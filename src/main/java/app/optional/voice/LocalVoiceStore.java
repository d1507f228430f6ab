/*
 * Serves voice files from local disk under the configured store path, split into a download folder
 * and a record folder that FileUtils locates. Lookups run on the caller's thread and prefer a
 * downloaded file over a recorded one with the same key. Moves, deletes and the expiry sweep are
 * handed to the disk-IO executor, so those methods return before the disk changes. The sweep runs
 * once, from the constructor, using the config's expire time and unit.
 */
package app.optional.voice;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class LocalVoiceStore implements VoiceStore {

    private String storePath;
    private AppExecutors mExecutors;

    public LocalVoiceStore(VoiceMessageConfig config, AppExecutors executors) {
        storePath = config.getVoiceStorePath();
        mExecutors = executors;
        // Must follow the mExecutors assignment, because the sweep is submitted to that executor.
        scheduleCleanup(config.getExpireTime(), config.getUnit());
    }

    @Override
    public boolean isCached(String voiceKey) {

        File savedFile = FileUtils.getDownloadFile(storePath, voiceKey);
        boolean exists = savedFile.exists() && savedFile.isFile();
        if (exists) return true;
        File recordFile = FileUtils.getRecordFile(storePath, voiceKey);
        return recordFile.exists() && recordFile.isFile();
    }

    /**
     * Falls back to the record file without checking that it exists, so the returned File may
     * point at nothing; isCached tells whether either file is present.
     */
    public File getPlayVoiceFile(String voiceKey) {
        File file = FileUtils.getDownloadFile(storePath, voiceKey);
        if (file.exists() && file.isFile()) {
            return file;
        }
        return FileUtils.getRecordFile(storePath, voiceKey);
    }

    /**
     * Only record files are moved; a downloaded file under srcVoiceKey is left where it is.
     */
    public void moveVoice(final String srcVoiceKey, final String targetVoiceKey) {
        mExecutors.diskIO().execute(() -> {
            File srcFile = FileUtils.getRecordFile(storePath, srcVoiceKey);
            File targetFile = FileUtils.getRecordFile(storePath, targetVoiceKey);
            FileUtils.moveFile(srcFile, targetFile);
        });
    }

    public void deleteVoice(final String voiceKey) {
        mExecutors.diskIO().execute(() -> {
            FileUtils.deleteIfExists(FileUtils.getRecordFile(storePath, voiceKey));
        });
    }

    private void scheduleCleanup(long expireTime, TimeUnit unit) {
        mExecutors.diskIO().execute(() -> cleanExpired(unit, expireTime));
    }

    private void deleteExpiredFiles(String folderPath, long expireTimeInMillis) {
        final File folder = new File(folderPath);
        if (!folder.exists() || !folder.isDirectory()) return;
        final File[] files = folder.listFiles();
        // listFiles returns null when the folder cannot be read, which is treated like an empty
        // folder.
        if (files == null) return;
        for (File file : files) {
            // Age is now minus lastModified. With a 7-day expiry of 604,800,000 ms, a file
            // modified 8 days ago is removed and one modified 6 days ago is kept. A directory is
            // judged by its own timestamp and then removed with its contents.
            long expiredTime = System.currentTimeMillis() - file.lastModified();
            if (expiredTime >= expireTimeInMillis) {
                if (file.isDirectory()) {
                    FileUtils.deleteRecursively(file);
                } else {
                    FileUtils.deleteIfExists(file);
                }
            }
        }
    }

    @Override
    public Object getVoice(String voiceKey) {
        return getPlayVoiceFile(voiceKey);
    }

    private void cleanExpired(
            TimeUnit unit, long expireTime) {
        final long expireTimeInMillis = unit.toMillis(expireTime);

        deleteExpiredFiles(FileUtils.getDownloadDirPath(storePath), expireTimeInMillis);
        deleteExpiredFiles(FileUtils.getRecordDirPath(storePath), expireTimeInMillis);
    }
}
