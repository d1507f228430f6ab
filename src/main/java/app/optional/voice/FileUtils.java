package app.optional.voice;

import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import timber.log.Timber;

/**
 * Static helpers that report failure through false, -1 or an empty string instead of throwing, so
 * callers must check the result.
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private static final String RECORD_PATH = "/audio/record/";
    private static final String DOWNLOAD_PATH = "/audio/download/";
    private static final String WAV_EXTENSION = ".wav";

    private FileUtils() {
        throw new IllegalArgumentException("you can't instantiate me");
    }

    /**
     * Ends with a separator, unlike getAndCreateRecordPath, whose absolute path has none.
     */
    public static String getRecordDirPath(String baseDirPath) {
        return baseDirPath + RECORD_PATH;
    }

    /**
     * The path is returned even if the directory could not be made. mkdirs signals failure by
     * returning false, not through the catch.
     */
    public static String getAndCreateRecordPath(String baseDirPath) {
        File file = new File(baseDirPath + RECORD_PATH);

        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                Timber.tag(TAG).e(e.toString());
            }
        }

        return file.getAbsolutePath();
    }

    public static String getDownloadDirPath(String baseDirPath) {
        return baseDirPath + DOWNLOAD_PATH;
    }

    public static File getDownloadFile(String baseDirPath, String filename) {
        String filePath = baseDirPath + DOWNLOAD_PATH + filename + WAV_EXTENSION;
        return new File(filePath);
    }

    /**
     * No extension. The get*File helpers and addWavExtension append ".wav".
     */
    public static String generateFileName() {
        return "voice_" + UUID.randomUUID().toString();
    }

    public static String addWavExtension(String filename) {
        return filename + WAV_EXTENSION;
    }

    public static File getRecordFile(String baseDirPath, String filename) {
        String filePath = baseDirPath + RECORD_PATH + filename + WAV_EXTENSION;
        return new File(filePath);
    }

    /**
     * False for null, and for a path that exists but is not a directory.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        }

        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Writes a stream into the file.
     *
     * @return true for successful write.
     */
    public static boolean writeStreamToFile(InputStream ins, File file) {
        // An existing target is removed first. If that removal fails, nothing is written.
        if (file.exists() && !file.delete())
            return false;

        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }

        // writeStream closes ins on every path, so callers must not reuse it.
        return writeStream(file, ins);
    }

    /**
     * Copy file
     */
    public static boolean copyFile(File srcFile, File destFile) {
        return copyOrMove(srcFile, destFile, false);
    }

    /**
     * Move file
     */
    public static boolean moveFile(File srcFile, File destFile) {
        return copyOrMove(srcFile, destFile, true);
    }

    /**
     * Encodes a binary file into a Base64 string.
     *
     * @param file The input file.
     * @return The coded string.
     */
    public static String encodeFileWithBase64(File file) {
        // The whole file is buffered in memory. Base64.DEFAULT inserts line breaks into the
        // output.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        FileInputStream ins = null;
        try {
            ins = new FileInputStream(file);
            int readBytes;
            byte[] buffer = new byte[8192];
            while ((readBytes = ins.read(buffer, 0, 8192)) != -1)
                output.write(buffer, 0, readBytes);

            byte[] bytes = output.toByteArray();

            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(ins);
            closeQuietly(output);
        }
    }

    /**
     * Decodes Base64 string into the target file.
     *
     * @param content The Base64 string.
     * @param file    The target file.
     * @return true for successful.
     */
    public static boolean decodeBase64ToFile(String content, File file) {
        FileOutputStream output = null;
        try {
            byte[] decoded = Base64.decode(content, Base64.DEFAULT);
            // The result is ignored. If the parent is missing, FileOutputStream throws and the
            // method returns false.
            ensureDirectory(file.getParentFile());
            output = new FileOutputStream(file);
            output.write(decoded);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(output);
        }

        return false;
    }

    /**
     * Renames a file with a new name in the same parental directory.
     *
     * @param srcFile The source file.
     * @param name    The target name.
     * @return true for successful.
     */
    public static boolean renameFile(final File srcFile, final String name) {
        if (srcFile == null)
            return false;

        if (!srcFile.exists())
            return false;

        // The same name counts as success without touching the disk.
        if (name.equals(srcFile.getName()))
            return true;

        final File destFile = new File(srcFile.getParent() + File.separator + name);

        // Never overwrites an existing target.
        return !destFile.exists() && srcFile.renameTo(destFile);
    }

    /**
     * Performs a recursive delete from a directory.
     *
     * @return true for successful.
     */
    public static boolean deleteRecursively(File file) {
        // Only directories are deleted, so a plain file returns false while a missing path returns
        // true. It stops at the first failure, leaving whatever was already removed.
        if (file == null)
            return false;

        if (!file.exists())
            return true;

        if (!file.isDirectory())
            return false;

        File[] files = file.listFiles();
        if (files == null || files.length == 0)
            return file.delete();

        for (File sub : files) {
            if (sub.isFile()) {
                if (!sub.delete())
                    return false;
            } else if (sub.isDirectory()) {
                if (!deleteRecursively(sub))
                    return false;
            }
        }

        return file.delete();
    }

    /**
     * To delete a file if exists.
     *
     * @param file The file to be deleted.
     * @return true for successful.
     */
    public static boolean deleteIfExists(final File file) {
        // True for a missing path. False for an existing directory.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    /**
     * Returns the modified timestamp of a file.
     *
     * @param file The file.
     * @return Last modified timestamp or -1, if the given file is null.
     */
    public static long lastModifiedOf(File file) {
        if (file == null)
            return -1L;

        return file.lastModified();
    }


    private static boolean copyOrMove(File srcFile, File destFile, boolean move) {
        if (srcFile == null || destFile == null)
            return false;

        // Copying a file onto itself reports failure.
        if (srcFile.equals(destFile)) {
            // nothing to do.
            return false;
        }

        if (!srcFile.exists() || !srcFile.isFile())
            return false;

        // The old destination is removed before the copy, so a failed write leaves no destination
        // at all.
        if (destFile.exists() && !destFile.delete()) {
            return false;
        }

        if (!ensureDirectory(destFile.getParentFile())) {
            return false;
        }

        try {
            // On a move, the source is deleted only after a complete write. If that delete fails,
            // false is returned but the copy remains.
            return writeStream(destFile, new FileInputStream(srcFile)) && (!move || deleteIfExists(srcFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes stream into the file.
     *
     * @param ins The input stream.
     * @return true for successful.
     */
    private static boolean writeStream(File file, InputStream ins) {
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file));
            int readBytes = 0;
            byte[] buffer = new byte[8192];
            while ((readBytes = ins.read(buffer, 0, 8192)) != -1)
                output.write(buffer, 0, readBytes);

            // Closing writes out the buffer: a failure there, such as a full disk, is a failed write.
            output.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ins);
            closeQuietly(output);
        }

        return false;
    }

    /**
     * IOException is printed and dropped. Other exceptions still propagate.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
