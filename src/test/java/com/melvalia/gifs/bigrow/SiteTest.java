/*
 * Base class that gives each test a fresh local site and a fresh Glide. Before each test it clears
 * Glide's singletons by reflection, pins the disk cache to this run's folder, starts the site on a
 * free port and points AppConfig's two start-up URLs there; after each test it stops the server.
 * pumpFor and pumpUntil drive Robolectric's main looper while letting background threads run, and
 * serve replaces one site path with fixed text.
 */
package com.melvalia.gifs.bigrow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.melvalia.gifs.bigrow.config.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import site.SiteServer;

// The stand-in site from stubs/site on a free loopback port, with AppConfig pointed at it.
public abstract class SiteTest {
    protected HttpServer server;
    protected String base;

    @Before
    public void startSite() throws Exception {
        // Each test is a new start of the app: Glide's singletons go, and its disk cache is set to
        // this test's folder before a late load of the last test can set it to that one's.
        set(null, Glide.class, "glide", null);
        set(RequestManagerRetriever.get(), RequestManagerRetriever.class, "applicationManager", null);
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
        set(null, DiskLruCacheWrapper.class, "wrapper", new DiskLruCacheWrapper(cache, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE) {
        });
        // Port 0 lets the system pick a free port; base uses the port actually bound.
        this.server = SiteServer.start(new File("stubs/site/www"), 0);
        this.base = "http://localhost:" + this.server.getAddress().getPort();
        // Resetting both here undoes any change a previous test made to these statics.
        AppConfig.statusUrl = this.base + "/status.txt";
        AppConfig.serverInfoUrl = this.base + "/server_info.json";
    }

    /**
     * The owner is null for static fields; setAccessible reaches private ones.
     */
    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @After
    public void stopSite() {
        this.server.stop(0);
    }

    // Serves text at path in place of the site's file there; counts the requests.
    protected AtomicInteger serve(String path, String text) {
        // Atomic because the handler runs on the server's thread while the test reads the count on
        // its own.
        AtomicInteger hits = new AtomicInteger();
        this.server.createContext(path, exchange -> {
            hits.incrementAndGet();
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the client sees a complete body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return hits;
    }

    // Runs the main looper for ms milliseconds.
    public static void pumpFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Shares pumpUntil's 10 s limit, so an ms of 10000 or more ends in a timeout.
        pumpUntil(() -> System.currentTimeMillis() > end);
    }

    // Runs the main looper, as the device would, until the condition holds (at most 10 s).
    public static void pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances Robolectric's clock by 10 ms, running tasks that fall due; the real sleep
            // then gives network and decoding threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
