/*
 * Has the page ask for audio and video through the bridge, then checks what the app reports back
 * to the page. Each test signs in a new user and launches to the main screen with a chosen music
 * timeout. It then calls bridge methods on the screen's web view and fires the prepared,
 * buffering, completion and error listeners on the shadows of the app's static players. PageLog
 * keeps every script the app runs in the page, so tests count handler calls instead of reading
 * only the last script. The last test builds small WAV files by hand and checks the mixed output
 * sample by sample.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.welbevia.longzmdyw.util.AudioMediaUtil;
import com.welbevia.longzmdyw.view.MainActivity;
import com.welbevia.longzmdyw.view.PlayViewActivity;
import com.welbevia.utillibrary.AppInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import wendu.dsbridge.DWebView;

@Config(shadows = AudioTest.PageLog.class)
public class AudioTest extends AppTestBase {
    /**
     * Both fields are set by openMain before a test uses them.
     */
    private MainActivity main;
    private DWebView web;

    /** Keeps every script run in a page: one event may call the page twice. */
    @Implements(WebView.class)
    public static class PageLog extends ShadowWebView {
        /**
         * The list is static and shared by every WebView shadow. It is cleared only in openMain,
         * so each count covers one test.
         */
        static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recording before delegating keeps ShadowWebView's last-script tracking working for
            // lastJs.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private void openMain(String phone, String musicTimeout) throws Exception {
        // The players live in static fields that outlive a test in this JVM. Clearing them keeps
        // an earlier test's player, listeners and data source away from this one.
        ReflectionHelpers.setStaticField(AudioMediaUtil.class, "mediaPlayer", null);
        ReflectionHelpers.setStaticField(AudioMediaUtil.class, "mediaLocalPlayer", null);
        PageLog.scripts.clear();
        signIn(phone, 1, "王五");
        // The property is set only while launch runs, and the finally block clears it even when
        // launch throws, so the next test's start does not inherit it.
        System.setProperty("longzmdyw.api.musicTimeout", musicTimeout);
        try {
            main = open(launch());
        } finally {
            System.clearProperty("longzmdyw.api.musicTimeout");
        }
        web = main.findViewById(R.id.dwebview);
    }

    /** How many times the page's handler was called. */
    private static long calls(String method) {
        // Idling first runs any scripts still posted to the main looper before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the scripts that contain the JSON fragment "method":"name", that is, the page
        // handler calls for that name.
        return PageLog.scripts.stream().filter(s -> s.contains("\"method\":\"" + method + "\"")).count();
    }

    private static String media(String source) {
        // MediaInfo(5000, -1) sets a 5 s duration and a negative preparation delay, so preparation
        // never completes by itself. Tests fire invokePreparedListener when they want it to.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, -1));
        return source;
    }

    private ShadowMediaPlayer play(String url, String isRequirement) throws Exception {
        // abserveMethod names the page handler called when playback completes. isRequirement is
        // the string "1" or "0".
        callNative(web, "AV.playAVPlayMusicWithParmas", new JSONObject().put("type", "mp3").put("resouceUrl", url)
                .put("abserveMethod", "addObserverAVPlayerFinished").put("isRequirement", isRequirement));
        return shadowOf(AudioMediaUtil.getInstance());
    }

    private static byte[] wav(short... samples) {
        // A 44-byte header followed by 16-bit little-endian samples.
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data bytes. The fmt chunk is 16 bytes: PCM (1), mono (1),
        // 16000 Hz, byte rate 32000 (16000 × 2), block align 2, 16 bits. The data length follows
        // it. For 5 samples that gives 10 data bytes, a RIFF size of 46 and a 54-byte array.
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples) b.putShort(s);
        return b.array();
    }

    @Test
    public void networkMusicStartsThenCountdownFails() throws Exception {
        openMain("13800000401", "2");
        play(media(server.baseUrl() + "files/song.mp3"), "0").invokePreparedListener();
        long start = System.currentTimeMillis();
        // Advances the looper's clock. The timing assertion below uses wall-clock time measured
        // from start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, calls("startPlayingNetworkMusic"));
        assertTrue(AudioMediaUtil.getInstance().isPlaying());
        assertEquals(0, calls("playMusicFailed"));
        // waitFor keeps idling in real time until the failure call arrives.
        waitFor(() -> calls("playMusicFailed") == 1);
        // one tick a second from 2, the first at once: 0 is reached after 1 s, not 2
        long took = System.currentTimeMillis() - start;
        assertTrue("took " + took, took >= 1000 && took < 2000);
    }

    @Test
    public void bufferedMusicStopsCountdownAndFinishes() throws Exception {
        openMain("13800000402", "2");
        ShadowMediaPlayer player = play(media(server.baseUrl() + "files/song.mp3"), "1");
        player.invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MediaPlayer mp = AudioMediaUtil.getInstance();
        // No shadow helper fires buffering, so the app's listener is read from MediaPlayer's
        // private field and called with 100 percent.
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 100);
        // 1.5 s of real time passes the 1 s at which a timeout of "2" fails (see the first test).
        // No failure here shows that full buffering stopped the countdown.
        Thread.sleep(1500);
        assertEquals(0, calls("playMusicFailed"));
        // Completion calls the handler named in abserveMethod.
        player.invokeCompletionListener();
        assertEquals(1, calls("addObserverAVPlayerFinished"));
    }

    @Test
    public void musicErrorsFailOnlyWhenRequiredAndTimedOut() throws Exception {
        openMain("13800000403", "8");
        String url = media(server.baseUrl() + "files/song.mp3");
        // Every play reuses the static player, and the failure count builds up: timed out gives 1,
        // unknown gives 2. A server-died error when required, and a timeout when not required, add
        // nothing.
        play(url, "1").invokeErrorListener(MediaPlayer.MEDIA_ERROR_TIMED_OUT, 0);
        assertEquals(1, calls("playMusicFailed"));
        play(url, "1").invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(2, calls("playMusicFailed"));
        play(url, "1").invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        play(url, "0").invokeErrorListener(MediaPlayer.MEDIA_ERROR_TIMED_OUT, 0);
        assertEquals(2, calls("playMusicFailed"));
        // With no active network, the play call alone reports a failure with no listener fired, so
        // the count reaches 3.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play(url, "0");
        assertEquals(3, calls("playMusicFailed"));
    }

    @Test
    public void recordingPlaysToEndOrDecodeError() throws Exception {
        openMain("13800000404", "8");
        // Makes AppInfo hold a local recording path, which the next play call reads.
        callNative(web, "xiansheng.getRecordPath", new JSONObject().put("tokenId", "t1"));
        String path = media(AppInfo.getInstance().getLocalPath());
        // The request is empty. The assertion below shows the local player takes its source from
        // AppInfo's path.
        callNative(web, "AV.playAudioMethodsWithReasouceUrl", new JSONObject());
        ShadowMediaPlayer local = shadowOf(AudioMediaUtil.getLocalInstance());
        assertEquals(DataSource.toDataSource(path), local.getDataSource());
        local.invokePreparedListener();
        assertTrue(AudioMediaUtil.getLocalInstance().isPlaying());
        local.invokeCompletionListener();
        // The finish report carries a callbackId, and its data is ["finish"].
        assertTrue(lastJs(web).contains("\"method\":\"audioPlayerDidFinishPlaying\",\"callbackId\":"));
        assertTrue(lastJs(web).contains("\"data\":[\"finish\"]"));
        callNative(web, "AV.playAudioMethodsWithReasouceUrl", new JSONObject());
        // The second play uses the same local player, and its error is reported to the page once
        // as a decode error.
        local.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(1, calls("audioPlayerDecodeErrorDidOccur"));
    }

    @Test
    public void videoScreenBindsPlayerWhileShown() throws Exception {
        openMain("13800000405", "8");
        String url = server.baseUrl() + "files/lesson.mp4";
        // The bridge data here is the bare URL string, not an object.
        callNative(web, "AV.playAVVideoPlayerViewController", url);
        Intent intent = nextStarted();
        assertEquals(PlayViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayViewActivity> screen = Robolectric.buildActivity(PlayViewActivity.class, intent).setup();
        assertTrue((screen.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        PlayerView view = screen.get().findViewById(R.id.video_view);
        Player first = view.getPlayer();
        assertEquals(url, first.getCurrentMediaItem().localConfiguration.uri.toString());
        // Pausing unbinds the view and releases the player; the player's private playerReleased
        // field is read by reflection. Resuming binds a new player, and destroying releases that
        // one.
        screen.pause();
        assertNull(view.getPlayer());
        assertTrue(ReflectionHelpers.<Boolean>getField(first, "playerReleased"));
        screen.resume();
        Player second = view.getPlayer();
        assertNotNull(second);
        assertNotSame(first, second);
        screen.destroy();
        assertTrue(ReflectionHelpers.<Boolean>getField(second, "playerReleased"));
    }

    @Test
    public void bgMusicPlaysAndMixesWithVoice() throws Exception {
        openMain("13800000406", "8");
        // The voice file sits in files/record_temp, named after the tokenId "voice" used below, so
        // getRecordPath's path points at it.
        Files.createDirectories(main.getFilesDir().toPath().resolve("record_temp"));
        Files.write(new File(main.getFilesDir(), "record_temp/voice.wav").toPath(), wav((short) 1000, (short) -1000, (short) 20000, (short) -20000, (short) 5));
        // The background track is served as files/bg.wav and has one sample fewer than the voice.
        server.putFile("bg.wav", wav((short) 2000, (short) 3000, (short) 30000, (short) -30000));
        callNative(web, "xiansheng.getRecordPath", new JSONObject().put("tokenId", "voice"));
        media(AppInfo.getInstance().getLocalPath());
        callNative(web, "AV.playAudioMethodsWithReasouceUrl", new JSONObject());
        String bgUrl = media(server.baseUrl() + "files/bg.wav");
        // The "async:" prefix makes callNative add the callback stub "cb", so the answer arrives
        // in the page as cb("...").
        callNative(web, "async:AV.playNativeBgMusicWithUrl", "bg.wav");
        assertEquals(DataSource.toDataSource(bgUrl), shadowOf(AudioMediaUtil.getInstance()).getDataSource());
        assertTrue(lastJs(web).contains("cb(\"播放背景音乐方法\")"));
        // Each track's samples are multiplied by its volume: 0.5 for the background, 2 for the
        // voice.
        callNative(web, "async:AV.nativeMixAudioWithParam", new JSONObject().put("bgMusicVol", "0.5").put("audioVol", "2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        File mix = new File(main.getFilesDir(), "mix");
        // Mixing finishes off the main thread, so the test waits for a file to appear in
        // files/mix.
        waitFor(() -> mix.list() != null && mix.list().length > 0);
        File[] mixed = mix.listFiles();
        assertEquals(1, mixed.length);
        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(mixed[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // 44 header bytes plus 5 samples × 2 bytes gives 54. The output length follows the
        // 5-sample voice, not the 4-sample background.
        assertEquals(54, out.capacity());
        assertEquals(16000, out.getInt(24));
        // Voice × 2 gives 2000, -2000, 40000, -40000, 10. Background × 0.5 gives 1000, 1500,
        // 15000, -15000, and 0 past its end. The sums are 3000, -500, 55000, -55000, 10, and the
        // out-of-range sums are clamped to 32767 and -32768.
        short[] expected = {3000, -500, Short.MAX_VALUE, Short.MIN_VALUE, 10};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], out.getShort(44 + 2 * i));
    }
}
