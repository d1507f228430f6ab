/*
 * Robolectric tests that drive VoiceMessageService through recording, upload, playback and cleanup
 * of expired files, against a game server shared by the whole run. Listener proxies turn each
 * callback into a short string in events, and volume reports into numbers in volumes. Each test
 * builds the service with start(), then advances the paused main looper and polls with waitFor or
 * take until callbacks arrive. Before checking files on disk, a test waits on the disk-IO executor
 * with drainDiskIO. tearDown makes the server accept uploads again and releases the service, so no
 * test leaves either changed for the next.
 */
package com.bytedance.ttgame.module.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.module.voice.api.IRecordVoiceListener;
import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceInfo;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

import app.optional.voice.RecordListener;
import app.optional.voice.RecordManager;
import app.optional.voice.SimpleRecordBuilder;
import app.optional.voice.RemoteVoiceStore;
import app.optional.voice.VoiceUrlResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessageServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private final List<Double> volumes = new ArrayList<>();
    private final byte[] wav = "RIFF-voice".getBytes();
    private GameServer server;
    private Activity activity;
    private String store;
    private VoiceMessageService svc;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test works in its own temporary folder, so files from one test never reach
        // another.
        store = tmp.getRoot() + "/voice";
    }

    @After
    public void tearDown() {
        server.refuseUploads(false);
        if (svc != null) svc.release();
    }

    /**
     * Both listeners are proxies that write into events and volumes. The expiry is in days, so
     * start(1) is the setting that makes files two days old count as expired.
     */
    private void start(long expireDays) {
        svc = new VoiceMessageService();
        svc.initWithConfig(activity, new VoiceMessageConfig.Builder().setVoiceStorePath(store)
                .setExpireTime(expireDays, TimeUnit.DAYS)
                .setRecordVoiceListener(listener(IRecordVoiceListener.class))
                .setPlayVoiceListener(listener(IPlayVoiceListener.class)).build());
    }

    /**
     * Builds a proxy of any listener interface. The tag is the second character of the interface's
     * simple name, so IRecordVoiceListener gives "R:", IPlayVoiceListener gives "P:" and
     * IUploadVoiceListener gives "U:".
     */
    private <T> T listener(Class<T> type) {
        String tag = type.getSimpleName().substring(1, 2) + ":";
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Volume callbacks go to their own list, so the event strings stay comparable with
            // exact lists.
            if (m.getName().equals("onAudioVolume")) {
                volumes.add((Double) a[0]);
                return null;
            }
            StringBuilder e = new StringBuilder(tag + m.getName());
            // onError prints only its first argument, so onError(-101, text) becomes "R:onError
            // -101" and tests never depend on message text.
            for (int i = 0; a != null && i < (m.getName().equals("onError") ? 1 : a.length); i++) {
                Object x = a[i];
                // A VoiceInfo prints as its voice id. A Long prints as "1s+" when it is 1000 or
                // more and as "short" otherwise, so 1100 becomes "1s+".
                e.append(' ').append(x instanceof VoiceInfo ? ((VoiceInfo) x).getVoiceId()
                        : x instanceof Long ? ((Long) x >= 1000 ? "1s+" : "short") : x);
            }
            events.add(e.toString());
            return null;
        }));
    }

    /**
     * Builds store/audio/<dir>/<id>.wav, the path the tests expect for a stored or downloaded
     * voice.
     */
    private File file(String dir, String id) {
        return new File(store + "/audio/" + dir + "/" + id + ".wav");
    }

    private File put(String dir, String id) throws Exception {
        File f = file(dir, id);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), wav);
        return f;
    }

    /**
     * Registers the path with ShadowMediaPlayer as a 300 ms clip with no preparation delay, so
     * playing it finishes once the looper has advanced 300 ms.
     */
    private static File media(File f) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        return f;
    }

    /**
     * Polls up to 1000 times with a 5 ms sleep each time. With idle set, each pass also moves the
     * main looper on 10 ms so posted callbacks run. A timeout returns quietly, and the assertion
     * after it reports the failure.
     */
    private static void waitFor(BooleanSupplier cond, boolean idle) throws InterruptedException {
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            if (idle) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /**
     * Returns every event collected so far, possibly more than n, and clears the list. Because of
     * this, an exact list comparison also shows that no extra callback arrived.
     */
    private List<String> take(int n) throws InterruptedException {
        waitFor(() -> events.size() >= n, true);
        List<String> got = new ArrayList<>(events);
        events.clear();
        return got;
    }

    /**
     * Queues an empty task on the disk-IO executor and blocks up to 10 s until it runs.
     */
    private static void drainDiskIO() throws Exception {
        CompletableFuture.runAsync(() -> { }, AppExecutors.getInstance().diskIO()).get(10, TimeUnit.SECONDS);
    }

    private static int queued() {
        return ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    /** Records for 1.1 s: onStart, volume poll and the recorder's countdown (posted once it started) are queued first. */
    private void recordThen(Runnable finish) throws InterruptedException {
        int q = queued();
        svc.startRecord();
        // Waits without idling, so the 1.1 s advance below starts only after all three messages
        // are queued and counts toward the countdown.
        waitFor(() -> queued() >= q + 3, false);
        // 1100 ms of looper time gives a length of 1000 or more, which is reported as "1s+".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        finish.run();
    }

    @Test
    public void recordAndSendStoresTheRecordingUnderTheServersId() throws Exception {
        start(7);
        recordThen(svc::stopRecord);
        List<String> got = take(3);
        assertEquals(List.of("R:onStart", "R:onComplete 1s+"), got.subList(0, 2));
        // The server hands out ids that start with "voice-".
        assertTrue(got.get(2), got.get(2).startsWith("R:onUploadSuccess voice-"));
        String id = got.get(2).substring("R:onUploadSuccess ".length());
        assertNotNull(server.voice(id));
        drainDiskIO();
        // After the upload, the record folder holds exactly one file, renamed to the id the server
        // gave.
        assertArrayEquals(new String[]{id + ".wav"}, new File(store + "/audio/record").list());
    }

    @Test
    public void tooShortOrCancelledRecordingsUploadNothing() throws Exception {
        start(7);
        File dir = new File(store + "/audio/record");
        svc.startRecord();
        // Stopping at once, with no looper time passed, gives error -101, and the recording is
        // removed.
        svc.stopRecord();
        waitFor(() -> dir.isDirectory() && dir.list().length == 0, false);
        assertEquals(List.of("R:onStart", "R:onError -101"), take(2));

        recordThen(svc::cancelRecord);
        waitFor(() -> dir.list().length == 0, false);
        // Another second of looper time shows that a cancel after 1.1 s sends neither completion
        // nor error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("R:onStart"), take(1));
    }

    @Test
    public void playsStoredAndServerVoicesInTurnUntilStopped() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        start(7);
        media(put("record", "mine"));
        // Only the path is registered here. The file does not exist until playback downloads it
        // from the server.
        File saved = media(file("download", "vm-srv"));
        server.putVoice("vm-srv", wav);
        svc.play(List.of("mine", "vm-srv"));
        // Voices play in list order. The local voice plays first, and the server voice is
        // downloaded to saved before it starts.
        assertEquals(List.of("P:onStart mine", "P:onComplete mine", "P:onDownLoadSuccess vm-srv " + saved,
                "P:onStart vm-srv", "P:onComplete vm-srv"), take(5));
        assertArrayEquals(wav, Files.readAllBytes(saved.toPath()));

        // vm-srv is now on disk, so this run reports no download.
        svc.play(List.of("vm-srv", "mine"));
        assertTrue(players.get(0).isPlaying());
        svc.stop();
        // After stop, a further second of looper time must bring no onComplete.
        assertFalse(players.get(0).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("P:onStart vm-srv"), take(1));
    }

    @Test
    public void playAndUploadFailuresReachTheListeners() throws Exception {
        start(7);
        server.putVoice("vm-held", wav);
        server.riskControl("vm-risky");
        svc.play(List.of("vm-unknown"));
        // An id the server does not know gives -202, and a voice under risk control gives 6.
        assertEquals(List.of("P:onError -202"), take(1));
        svc.play(List.of("vm-risky"));
        assertEquals(List.of("P:onError 6"), take(1));
        server.refuseUploads(true);
        recordThen(svc::stopRecord);
        assertEquals(List.of("R:onStart", "R:onComplete 1s+", "R:onError -103"), take(3));
        server.refuseUploads(false);

        // Without an active network, a voice the server holds also gives -202, and an upload after
        // a good recording gives -103.
        shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        svc.play(List.of("vm-held"));
        assertEquals(List.of("P:onError -202"), take(1));
        recordThen(svc::stopRecord);
        assertEquals(List.of("R:onStart", "R:onComplete 1s+", "R:onError -103"), take(3));
    }

    @Test
    public void eachPlayOrUploadRequestGetsOnlyItsOwnResult() throws Exception {
        start(7);
        server.putVoice("vm-srv", wav);
        File saved = media(file("download", "vm-srv"));
        // The first request's result must not appear. Only the three events of the second request
        // are expected.
        svc.play(List.of("vm-unknown"));
        svc.play(List.of("vm-srv"));
        assertEquals(List.of("P:onDownLoadSuccess vm-srv " + saved, "P:onStart vm-srv", "P:onComplete vm-srv"), take(3));

        shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no network, each of two uploads started back to back must get exactly one result on
        // its own LiveData.
        RemoteVoiceStore loader = new RemoteVoiceStore(null, activity, store, AppExecutors.getInstance());
        List<VoiceUrlResult> first = new ArrayList<>(), second = new ArrayList<>();
        loader.uploadVoice("k1").observeForever(first::add);
        loader.uploadVoice("k2").observeForever(second::add);
        waitFor(() -> first.size() + second.size() >= 2, true);
        assertEquals(List.of(1, 1), List.of(first.size(), second.size()));
    }

    @Test
    public void aFailedRecorderStartIsReportedAndATakeEndsAtItsMaximum() throws Exception {
        // The store path is a regular file, so nothing can be created under it and starting a
        // recording fails with -102.
        store = tmp.newFile().getPath();
        start(7);
        svc.startRecord();
        assertEquals(List.of("R:onStart", "R:onError -102"), take(2));

        // A thread-safe list, because the recorder may call its listener off the test thread.
        // onProgress is left out so that the order of the other callbacks can be compared exactly.
        List<String> heard = new CopyOnWriteArrayList<>();
        RecordManager recorder = new RecordManager();
        // With a 1500 ms maximum and no stop call, the take must end on its own with onFinish and
        // then onComplete.
        recorder.setConfig(new SimpleRecordBuilder().setMaxTime(1500).setOutputPath(tmp.getRoot() + "/").setFilename("max.wav")
                .setListener((RecordListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RecordListener.class},
                        (p, m, a) -> {
                            if (!m.getName().equals("onProgress")) heard.add(m.getName());
                            return null;
                        })).build());
        recorder.start();
        waitFor(() -> heard.contains("onComplete"), true);
        recorder.destroy();
        assertEquals(List.of("onStart", "onFinish", "onComplete"), heard);
    }

    @Test
    public void uploadVoiceSendsAStoredFile() throws Exception {
        start(7);
        put("record", "k1");
        put("record", "k2");
        IUploadVoiceListener up = listener(IUploadVoiceListener.class);
        svc.uploadVoice("k1", up);
        String got = take(1).get(0);
        assertTrue(got, got.startsWith("U:onUploadSuccess voice-"));
        // The server holds the exact bytes that were written for k1.
        assertArrayEquals(wav, server.voice(got.substring("U:onUploadSuccess ".length())));
        server.refuseUploads(true);
        svc.uploadVoice("k2", up);
        assertEquals(List.of("U:onError -103"), take(1));
    }

    @Test
    public void startingRemovesExpiredFilesOnly() throws Exception {
        // With start(1), files two days old are past the one-day limit, and files two hours old or
        // just written are not.
        long now = System.currentTimeMillis(), old = now - TimeUnit.DAYS.toMillis(2);
        File oldRecord = put("record", "old"), newRecord = put("record", "new");
        File oldDownload = put("download", "old"), newDownload = put("download", "new");
        // Checking the return values makes sure the file system really took the changed times
        // before the service scans them.
        assertTrue(oldRecord.setLastModified(old) && oldDownload.setLastModified(old)
                && newRecord.setLastModified(now - TimeUnit.HOURS.toMillis(2)));
        // Creating the files before start() means the cleanup that start() triggers sees them. The
        // check then waits for the disk-IO executor.
        start(1);
        drainDiskIO();
        assertFalse(oldRecord.exists() || oldDownload.exists());
        assertTrue(newRecord.exists() && newDownload.exists());
    }

    @Test
    public void recordingReportsTheVolumeUntilItEnds() throws Exception {
        start(7);
        svc.startRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        // Two volume polls fall within 450 ms of looper time, and each reports 1.0.
        assertEquals(List.of(1.0, 1.0), volumes);
        svc.cancelRecord();
        File dir = new File(store + "/audio/record");
        waitFor(() -> dir.isDirectory() && dir.list().length == 0, false);
        // Cancelling this early gives -101, unlike the cancel after 1.1 s, which reports nothing.
        assertEquals(List.of("R:onStart", "R:onError -101"), take(2));
        volumes.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polling has stopped, so a further second of looper time adds no volume.
        assertEquals(List.of(), volumes);
    }
}
