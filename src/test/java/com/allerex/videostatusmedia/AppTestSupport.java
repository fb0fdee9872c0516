/*
 * Base class for the Robolectric tests. Before each test it clears the AppPreferences singleton,
 * starts a StubServer on port 0 and writes that server's api/ and old/ URLs into the preferences
 * the app takes its base URLs from. After each test it stops the server. It also offers reflection
 * helpers for private fields and a waitFor loop that drives the main looper until an asynchronous
 * result shows.
 */
package com.allerex.videostatusmedia;

import android.os.Looper;

import com.allerex.videostatusmedia.helper.AppPreferences;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs the app against a fresh server replacement on a free port of this machine, pointed
 * at through the app's own base URL settings.
 */
public abstract class AppTestSupport {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // AppPreferences keeps the first application's preferences in a static; each test has a new one.
        setStatic(AppPreferences.class, "instance", null);
        server = new StubServer();
        server.start(0);
        // These writes come after the reset and before any activity is built, so the first
        // getInstance binds to this test's application and every call reaches this server.
        AppPreferences.getInstance().putValue("api_base_url", server.baseUrl() + "api/");
        AppPreferences.getInstance().putValue("api_old_base_url", server.baseUrl() + "old/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Looks only at fields declared on the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds: Retrofit answers on its own threads and posts
     * the callbacks to the main looper.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall time, after which the test fails instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in time");
            // Advancing the clock also runs the layout frames and Picasso's batched results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep leaves the network threads time to answer before the next check.
            Thread.sleep(10);
        }
        // A last idle runs whatever was posted just before the condition turned true, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
