/*
 * Tests FileUtils against real files in a JUnit temporary folder under Robolectric. The file()
 * helper writes UTF-8 text and first creates any missing parent folders, and read() decodes a file
 * back to text, so fixtures are built and checked as strings. The tests cover copy, move, rename,
 * recursive delete, Base64 round trips and stream writing, including the inputs each method
 * answers with false or an empty string.
 */
package app.optional.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * copyFile overwrites an existing target ("old" becomes "voice") and keeps the source.
     * moveFile creates the missing new/ folder and removes the source.
     */
    @Test
    public void copyAndMoveReplaceTheTargetAndCreateItsFolder() throws IOException {
        File src = file("a.wav", "voice");
        File copy = file("out/deep/b.wav", "old");
        assertTrue(FileUtils.copyFile(src, copy));
        assertEquals("voice", read(copy));
        assertTrue(src.exists());

        File moved = new File(tmp.getRoot(), "new/c.wav");
        assertTrue(FileUtils.moveFile(src, moved));
        assertEquals("voice", read(moved));
        assertFalse(src.exists());
    }

    /**
     * Each invalid source returns false: a file copied onto itself, a path that does not exist, a
     * folder, and null. The last check shows that the self-copy left the file in place.
     */
    @Test
    public void copyAndMoveFailOnMissingSameOrFolderSource() throws IOException {
        File src = file("a.wav", "voice");
        assertFalse(FileUtils.copyFile(src, src));
        assertFalse(FileUtils.moveFile(new File(tmp.getRoot(), "missing"), new File(tmp.getRoot(), "x")));
        assertFalse(FileUtils.copyFile(tmp.getRoot(), new File(tmp.getRoot(), "x")));
        assertFalse(FileUtils.copyFile(null, src));
        assertTrue(src.exists());
    }

    /**
     * renameFile takes a bare name and keeps the parent folder. Renaming to the current name
     * succeeds, and renaming onto the existing b.wav fails and leaves it intact. After src becomes
     * c.wav, the old File no longer exists, so a further rename fails.
     */
    @Test
    public void renameKeepsTheFolderAndNeverOverwrites() throws IOException {
        File src = file("a.wav", "voice");
        File other = file("b.wav", "other");
        assertTrue(FileUtils.renameFile(src, "a.wav"));
        assertFalse(FileUtils.renameFile(src, "b.wav"));
        assertEquals("other", read(other));
        assertTrue(FileUtils.renameFile(src, "c.wav"));
        assertEquals("voice", read(new File(tmp.getRoot(), "c.wav")));
        assertFalse(FileUtils.renameFile(src, "d.wav"));
        assertFalse(FileUtils.renameFile(null, "d.wav"));
    }

    /**
     * deleteRecursively works on folders only. It removes nested files and empty subfolders, and
     * returns true again once the folder is gone. It returns false without deleting anything for a
     * plain file or null. deleteIfExists is the reverse: it returns false for a folder, and true
     * for a file both before and after the file is gone.
     */
    @Test
    public void deleteRecursivelyRemovesFoldersOnly() throws IOException {
        File plain = file("plain.wav", "x");
        file("dir/sub/one.wav", "1");
        file("dir/two.wav", "2");
        new File(tmp.getRoot(), "dir/empty").mkdirs();
        File dir = new File(tmp.getRoot(), "dir");

        assertTrue(FileUtils.deleteRecursively(dir));
        assertFalse(dir.exists());
        assertTrue(FileUtils.deleteRecursively(dir));
        assertFalse(FileUtils.deleteRecursively(plain));
        assertTrue(plain.exists());
        assertFalse(FileUtils.deleteRecursively(null));

        assertFalse(FileUtils.deleteIfExists(tmp.getRoot()));
        assertTrue(FileUtils.deleteIfExists(plain));
        assertTrue(FileUtils.deleteIfExists(plain));
    }

    @Test
    public void base64RoundTripAndBadInput() throws IOException {
        File src = tmp.newFile("bin.wav");
        // Because 31 is odd, i * 31 cycles through all 256 byte values within the 10,000 bytes, so
        // the round trip exercises bytes that are not valid text.
        byte[] bytes = new byte[10000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        Files.write(src.toPath(), bytes);

        String encoded = FileUtils.encodeFileWithBase64(src);
        File decoded = new File(tmp.getRoot(), "out/decoded.wav");
        // Decoding also creates the missing out/ folder.
        assertTrue(FileUtils.decodeBase64ToFile(encoded, decoded));
        assertArrayEquals(bytes, Files.readAllBytes(decoded.toPath()));

        // A missing file encodes to an empty string, and malformed Base64 makes decoding return
        // false.
        assertEquals("", FileUtils.encodeFileWithBase64(new File(tmp.getRoot(), "missing")));
        assertFalse(FileUtils.decodeBase64ToFile("@@not base64@@", new File(tmp.getRoot(), "bad.wav")));
    }

    @Test
    public void writeStreamToFileReplacesTheFile() throws IOException {
        File target = file("in/x.wav", "old");
        // The old content is replaced, not appended to.
        assertTrue(FileUtils.writeStreamToFile(new ByteArrayInputStream("new".getBytes(StandardCharsets.UTF_8)), target));
        assertEquals("new", read(target));
        // A regular file sits where a parent folder is needed, so the folder cannot be made and
        // the write returns false.
        File blocked = file("blocker", "file");
        assertFalse(FileUtils.writeStreamToFile(new ByteArrayInputStream(new byte[1]), new File(blocked, "x.wav")));
    }
}
