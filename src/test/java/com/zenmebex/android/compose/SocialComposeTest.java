/*
 * Drives SocialComposeActivity through three media paths: a camera photo, a picked video, and a
 * picked image while S3 is down. Before each test, a JDK HttpServer on a free loopback port
 * collects social_objects request bodies into a queue. The active gathering's endpoint is pointed
 * at that server, and a fresh activity is built for feature 2. The S3 server is a separate java
 * process, started lazily and shared by the tests until stopS3 kills it. Its folder outlives
 * restarts, so uploaded objects can be read back from disk. Helpers answer the activity's result
 * requests through Robolectric shadows and pump the main looper while uploads run on other
 * threads.
 */
package com.zenmebex.android.compose;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.SocialComposeActivity;
import com.zenmebex.android.api.Endpoint;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

/**
 * Composing a post: the media go to the S3 stand-in (on 443, the client's default endpoint, which the
 * pom's hosts file maps to 127.0.0.1; the client checks its ETag), then the post to the API.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialComposeTest {
    private static final String BUCKET_URL = "https://zenmebex-media.s3.amazonaws.com/";
    /**
     * Kept so that stopS3 can restore the JVM-wide default after startS3 replaces it.
     */
    private static final SSLSocketFactory DEFAULT_SOCKETS = HttpsURLConnection.getDefaultSSLSocketFactory();
    private static Path s3Folder;
    /**
     * Null means S3 is not running. startS3 and stopS3 both decide what to do from this field.
     */
    private static Process s3;
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    /**
     * A new queue for each test instance. send takes one body from it.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private HttpServer api;
    private SocialComposeActivity activity;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port. The test reads the chosen port back from
        // getAddress.
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/api/gatherings/1/social_objects", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        api.start();
        app.getActiveGathering().setEndpoint(new Endpoint(
                URI.create("http://localhost:" + api.getAddress().getPort() + "/api/gatherings/1/")));
        // The feature id 2 set here is what cameraPhotoIsUploadedReencodedAndPosted expects to
        // find in the post.
        activity = Robolectric.buildActivity(SocialComposeActivity.class,
                new Intent(app, SocialComposeActivity.class).putExtra("feature_id", 2L)).setup().get();
    }

    @After
    public void tearDown() {
        api.stop(0);
    }

    @AfterClass
    public static void stopS3() throws InterruptedException {
        // Restored before the kill so that later HTTPS connections in this JVM use the default
        // trust again.
        HttpsURLConnection.setDefaultSSLSocketFactory(DEFAULT_SOCKETS);
        // waitFor lets the process finish exiting before a later startS3 binds 443 again.
        if (s3 != null) s3.destroyForcibly().waitFor();
        s3 = null;
    }

    /** Runs the stand-in as README does and trusts its certificate, as -Djavax.net.ssl.trustStore would. */
    private static void startS3() throws Exception {
        if (s3 != null) return;
        if (s3Folder == null) s3Folder = Files.createTempDirectory("s3-standin");
        // Uses the current JDK's java launcher to run the single source file, with port 443 and
        // the storage folder as arguments. stderr is merged so the ready line is found on either
        // stream.
        s3 = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/servers/s3/S3Server.java", "443", s3Folder.toString()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(s3.getInputStream(), UTF_8));
        String line;
        // If the process exits before printing the ready line, readLine returns null and the
        // assertion below fails.
        do line = out.readLine(); while (line != null && !line.startsWith("S3 stand-in on"));
        assertNotNull("the S3 stand-in did not start", line);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Loads the truststore from the folder with a null password.
        tmf.init(KeyStore.getInstance(s3Folder.resolve("truststore.jks").toFile(), (char[]) null));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Allows up to 300 rounds of 100 ms, about 30 seconds. Idling the main looper each round
        // lets callbacks posted by background threads run. On timeout the loop returns quietly, so
        // callers assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Returns the intent the click started for a result. The caller answers it with receiveResult.
     */
    private Intent pick(int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Sends, waits for the screen to close and gives back the post the API received. */
    private JsonObject send(String text) throws Exception {
        ((EditText) activity.findViewById(R.id.compose_text)).setText(text);
        activity.findViewById(R.id.compose_send).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Waits up to 10 seconds for the API to receive the post.
        return JsonParser.parseString(posts.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
    }

    private static byte[] stored(JsonObject post, String key) throws IOException {
        String url = post.getAsJsonObject("media").get(key).getAsString();
        assertTrue(url, url.startsWith(BUCKET_URL));
        // The part of the URL after the bucket prefix is the object key, which is stored under
        // objects/zenmebex-media in the S3 folder.
        return Files.readAllBytes(s3Folder.resolve("objects/zenmebex-media").resolve(url.substring(BUCKET_URL.length())));
    }

    private static void assertJpeg(byte[] bytes, int width, int height) throws IOException {
        // Decodes with plain Java ImageIO, outside Robolectric, to check what was really stored.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void cameraPhotoIsUploadedReencodedAndPosted() throws Exception {
        startS3();
        Intent camera = pick(R.id.compose_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // As a camera app does: the photo is written through the content URI it was handed.
        byte[] photo = jpeg(64, 48, Color.RED);
        // Writes through the output URI the activity put into the camera intent.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(((ImageView) activity.findViewById(R.id.compose_thumbnail)).getDrawable() instanceof BitmapDrawable);

        JsonObject post = send("Sunset");
        assertEquals(2, post.get("feature_id").getAsLong());
        assertEquals("photo", post.get("kind").getAsString());
        assertEquals("Sunset", post.get("text").getAsString());
        byte[] uploaded = stored(post, "image_url");
        // Different bytes with the same 64x48 size show that the photo was re-encoded rather than
        // copied.
        assertFalse(Arrays.equals(photo, uploaded));
        assertJpeg(uploaded, 64, 48);
    }

    @Test
    public void pickedVideoIsUploadedWithItsKeyframe() throws Exception {
        startS3();
        File clip = new File(app.getCacheDir(), "clip.mp4");
        // The bytes are not a real video. The upload must carry them unchanged, as the assertion
        // on video_url below checks.
        byte[] video = "not a real movie, but bytes all the same".getBytes(UTF_8);
        Files.write(clip.toPath(), video);
        Uri uri = android.support.v4.content.FileProvider.getUriForFile(app, "com.nsb.gd.events.fileprovider", clip);
        // Robolectric decodes no video: its retriever is told the first frame a device would find.
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(app, uri, 1, frame);

        Intent picker = pick(R.id.compose_pick_video);
        assertEquals("video/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));

        // The keyframe registered above must arrive as a 32x18 JPEG under image_url.
        JsonObject post = send("Keynote");
        assertEquals("video", post.get("kind").getAsString());
        assertArrayEquals(video, stored(post, "video_url"));
        assertJpeg(stored(post, "image_url"), 32, 18);
    }

    @Test
    public void unreachableS3ShowsTheFailureAndPostsNothing() throws Exception {
        // Also restores the default socket factory, so nothing answers on 443 with a trusted
        // certificate.
        stopS3();
        // A picked plain file is moved into the provider's folder.
        File picked = new File(app.getCacheDir(), "beach.jpg");
        Files.write(picked.toPath(), jpeg(40, 30, Color.YELLOW));
        shadowOf(activity).receiveResult(pick(R.id.compose_pick_image), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertFalse(picked.exists());

        // Sends without any text. The failure happens at the media upload, before any post.
        activity.findViewById(R.id.compose_send).performClick();
        String failed = activity.getString(R.string.compose_upload_failed);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // The screen stays open with send re-enabled, and no post reaches the API within half a
        // second.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.compose_send).isEnabled());
        assertNull(posts.poll(500, TimeUnit.MILLISECONDS));
    }
}
