/*
 * Exercises avatar and audio uploads end to end against the test server. Both the profile
 * completion screen and the main page's script bridge are covered. pickAndCrop plays the picture
 * sheet, the gallery and UCrop in turn. It shares the AppInfo singleton's public upload token with
 * the app, waiting for it and sometimes rewriting it so the upload is refused. picPath reads the
 * screen's private result, uploaded() finds the single saved avatar file, and get() fetches what
 * the server stored, so each test can compare stored bytes with local ones.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.welbevia.longzmdyw.view.CompleteInfoActivity;
import com.welbevia.utillibrary.AppInfo;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class UploadTest extends AppTestBase {
    @Test
    public void profileAvatarIsUploadedAndSubmittedAsStorageUrl() throws Exception {
        CompleteInfoActivity a = completeScreen("13700000001");
        pickAndCrop(a, null);
        // waitFor polls until the upload has stored its key in picPath.
        waitFor(() -> picPath(a) != null);
        ((EditText) a.findViewById(R.id.et_complete_name)).setText("周八");
        a.findViewById(R.id.button_complete_next).performClick();
        // The submit request is recognised by the name in its body.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("周八")));
        String sent = server.requests().stream().filter(r -> r.contains("周八")).findFirst().get();
        // The JSON body is taken from the first '{' onward, skipping whatever the recorded request
        // holds before it.
        String avatar = new JSONObject(sent.substring(sent.indexOf('{'))).getString("avatar");
        // The submitted avatar is the server's files/ path followed by the key the upload
        // returned.
        assertEquals(server.baseUrl() + "files/" + picPath(a), avatar);
        // The server must hold exactly the cropped file the app saved.
        assertArrayEquals(uploaded(), get(avatar));
    }

    @Test
    public void refusedTokensEndInToast() throws Exception {
        CompleteInfoActivity a = completeScreen("13700000002");
        // "bad" replaces the whole token, which ends in the "invalid token" toast with no key
        // stored.
        pickAndCrop(a, "bad");
        waitFor(() -> "invalid token".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(picPath(a));
        // well formed, but not issued: the storage service refuses it
        AppInfo.getInstance().setPublicUploadToken(null);
        a.findViewById(R.id.iv_complete_pic).performClick();
        // ":forged" is inserted at the first colon, keeping the token's shape, for example "a:b"
        // becomes "a:forgedb".
        pickAndCrop(a, ":forged");
        waitFor(() -> "invalid upload token".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(picPath(a));
    }

    @Test
    public void pageAvatarRefusedEndsInToast() throws Exception {
        signIn("13700000004", 1, "王五");
        grant();
        Activity main = open(launch());
        // The page's bridge call opens the same picture sheet that the profile screen uses.
        callNative(main.findViewById(R.id.dwebview), "async:base.selectPicMethodAndCallBack", new JSONObject());
        // the storage service refuses it with a JSON answer: a failure, not a key
        pickAndCrop(main, ":forged");
        waitFor(() -> "invalid upload token".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pageAvatarCompletesHandlerWithKey() throws Exception {
        signIn("13700000003", 1, "王五");
        grant();
        Activity main = open(launch());
        WebView web = main.findViewById(R.id.dwebview);
        callNative(web, "async:base.selectPicMethodAndCallBack", new JSONObject());
        pickAndCrop(main, null);
        // Matches a script such as cb("img_123.jpg"), and group 1 is the key.
        Matcher key = callback(web, "\"(img_\\d+\\.jpg)\"");
        assertArrayEquals(uploaded(), get(server.baseUrl() + "files/" + key.group(1)));

        // the mixed recording and background music go up with the token the avatar left in AppInfo
        callNative(web, "xiansheng.getRecordPath", new JSONObject().put("tokenId", "t1"));
        wav(new File(AppInfo.getInstance().getLocalPath()));
        File music = wav(new File(app().getFilesDir(), "bg.wav"));
        callNative(web, "AV.playAudioMethodsWithReasouceUrl", new JSONObject());
        callNative(web, "async:AV.playNativeBgMusicWithUrl", music.getPath());
        callNative(web, "async:AV.nativeMixAudioWithParam", new JSONObject().put("bgMusicVol", "0.5").put("audioVol", "1"));
        // Gives the posted work of the mix half a second of main-looper time before waiting for
        // its callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The callback passes a JSON object whose filepath is the uploaded key.
        Matcher audio = callback(web, "\\{\"filepath\":\"(audio_\\d+\\.wav)\"}");
        File[] mixed = new File(app().getFilesDir(), "mix").listFiles();
        // The mixed file the app wrote under files/mix must match the stored bytes.
        assertArrayEquals(Files.readAllBytes(mixed[0].toPath()), get(server.baseUrl() + "files/" + audio.group(1)));
    }

    /** A short 16-bit mono WAV as a recording leaves it, known to the player. */
    private static File wav(File f) throws Exception {
        // Header for 8 data bytes, mono, 8000 Hz, 16-bit. RIFF size is 36 + 8 = 44, byte rate is
        // 8000 × 2 = 16000, block align is 2, and the buffer is 44 + 8 = 52 bytes.
        ByteBuffer b = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(44)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
                .putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(8);
        // Four 16-bit samples fill the 8 data bytes.
        b.putShort((short) 1000).putShort((short) -1000).putShort((short) 2000).putShort((short) 0);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b.array());
        // Registers a 1000 ms duration with no preparation delay, so Robolectric's MediaPlayer can
        // play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return f;
    }

    private CompleteInfoActivity completeScreen(String phone) throws Exception {
        // Role 2 with no name opens the profile completion screen, and the click opens its picture
        // sheet.
        signIn(phone, 2, null);
        grant();
        CompleteInfoActivity a = open(launch());
        a.findViewById(R.id.iv_complete_pic).performClick();
        return a;
    }

    private static void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The sheet's album -> the gallery returns a JPEG -> UCrop returns its cropped copy. */
    private static void pickAndCrop(Activity a, String token) throws Exception {
        // Waits both for the upload token to be fetched and for the sheet to show its album entry.
        waitFor(() -> AppInfo.getInstance().getPublicUploadToken() != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_dialog_album) != null);
        if (token != null) {
            String issued = AppInfo.getInstance().getPublicUploadToken();
            // "bad" is used as it stands; any other value is inserted after the issued token's
            // first colon.
            AppInfo.getInstance().setPublicUploadToken(token.equals("bad") ? token : issued.replaceFirst(":", token));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sheet_dialog_album).performClick();
        // Choosing the album must start an ACTION_PICK for a result.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8×8 JPEG stands in for the picture picked from the gallery.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The app must then start UCrop on the picked file.
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test does UCrop's job by copying the photo to the output URI the app asked for.
        Files.copy(photo.toPath(), new File(out.getPath()).toPath());
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    /** Waits for the page's callback script cb(value) with the value matching; returns the match. */
    private static Matcher callback(WebView web, String value) {
        Pattern script = Pattern.compile("cb\\(" + value + "\\)");
        Matcher[] m = new Matcher[1];
        // A one-element array lets the lambda keep the last matcher, and String.valueOf covers no
        // script run yet.
        waitFor(() -> (m[0] = script.matcher(String.valueOf(lastJs(web)))).find());
        return m[0];
    }

    private static String picPath(Activity a) {
        try {
            // picPath is private, so it is read by reflection, and a failure becomes a test error.
            Field f = CompleteInfoActivity.class.getDeclaredField("picPath");
            f.setAccessible(true);
            return (String) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The bitmap file the app saved after cropping and handed to the upload. */
    private static byte[] uploaded() throws Exception {
        File[] saved = app().getCacheDir().listFiles((d, n) -> n.startsWith("avatar_"));
        // Exactly one avatar_ file must exist, so the comparison cannot pick the wrong one.
        assertEquals(1, saved.length);
        return Files.readAllBytes(saved[0].toPath());
    }

    private static byte[] get(String url) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Anything but 200 fails the test before the body is read.
            assertEquals(200, r.code());
            return r.body().bytes();
        }
    }
}
