/*
 * Exercises three helpers on Robolectric's Android, each with the Robolectric application as
 * context. Preferences are written and read back, and a stored JSON array is read as a
 * code-to-name map. An image is served by the JDK's HttpServer on a local port and downloaded both
 * as a bitmap sized to a view and as a file. Colour lookup is checked against two platform
 * colours.
 */
package com.lanneno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanneno.imageloader.DownloadImgUtils;
import com.lanneno.util.DeprecatedUtil;
import com.lanneno.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

/** Preferences, image download and colours. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesKeepValuesAndReadTheCodeNameMap() throws Exception {
        SharedPreferencesUtil.putStringValue(app, "k", "v");
        SharedPreferencesUtil.putBooleanValue(app, "b", true);
        assertEquals("v", SharedPreferencesUtil.getStringValue(app, "k"));
        // A missing string key reads as the empty string and a missing boolean as false.
        assertEquals("", SharedPreferencesUtil.getStringValue(app, "missing"));
        assertTrue(SharedPreferencesUtil.getBooleanValue(app, "b"));
        assertFalse(SharedPreferencesUtil.getBooleanValue(app, "missing"));

        SharedPreferencesUtil.saveJsonArray(app, "areas", new JSONArray("[{\"code\":\"01\",\"name\":\"北京\"},"
                + "{\"code\":\"02\"},{},\"text\",{\"code\":\"\",\"name\":\"空\"},{\"code\":\"01\",\"name\":\"首都\"},"
                + "{\"code\":\"03\",\"name\":\"上海\"}]"));
        HashMap<String, String> areas = SharedPreferencesUtil.getInfo(app, "areas");
        // Only entries with both a non-empty code and a name count: "02" has no name, the empty
        // object and the bare string have neither, and the empty code is dropped, leaving "01" and
        // "03"; the second "01" overwrites the first.
        assertEquals(2, areas.size());
        assertEquals("首都", areas.get("01"));
        assertEquals("上海", areas.get("03"));
        // An unknown key gives an empty map, not null.
        assertTrue(SharedPreferencesUtil.getInfo(app, "missing").isEmpty());
    }

    @Test
    public void downloadsAnImageToABitmapAndToAFile() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // noise makes the picture larger than what the connection has buffered when it is opened
        int[] noise = new Random(1).ints(400 * 200).toArray();
        Bitmap.createBitmap(noise, 400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] body = jpeg.toByteArray();
        // Port 0 lets the system choose a free port, read back with getAddress(); backlog 0 means
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.jpg", exchange -> {
            // Sending body.length as the length gives a fixed-length response rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageView view = new ImageView(app);
            view.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
            // The 400x200 image is expected at 50x25: one eighth on each side, so the aspect ratio
            // is kept and the width fits the 50-pixel view.
            Bitmap bitmap = DownloadImgUtils.downloadImgByUrl(base + "/img.jpg", view);
            assertEquals(50, bitmap.getWidth());
            assertEquals(25, bitmap.getHeight());

            File file = new File(app.getCacheDir(), "img.jpg");
            assertTrue(DownloadImgUtils.downloadImgByUrl(base + "/img.jpg", file));
            // The file must hold the served bytes unchanged, so the file download copies the body
            // rather than decoding and re-encoding it.
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));

            // No context matches /missing.jpg, so the server answers 404; the bitmap download then
            // gives null and the file download gives false.
            assertNull(DownloadImgUtils.downloadImgByUrl(base + "/missing.jpg", view));
            assertFalse(DownloadImgUtils.downloadImgByUrl(base + "/missing.jpg", new File(app.getCacheDir(), "x")));
        } finally {
            // stop(0) closes without waiting for open exchanges, and the finally block frees the
            // port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void colourResourceValue() {
        assertEquals(0xff000000, DeprecatedUtil.getColor(app, android.R.color.black));
        assertEquals(0xffff4444, DeprecatedUtil.getColor(app, android.R.color.holo_red_light));
    }
}
