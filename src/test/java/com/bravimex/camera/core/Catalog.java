package com.bravimex.camera.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravimex.stubs.CatalogServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Test helper: the catalog and market stand-in serving a test's own folder of replies, and waiting
 * on the main looper while background work finishes.
 */
public final class Catalog {
    private final File root;

    public Catalog() throws Exception {
        // A fresh temporary folder per instance keeps each test's replies apart from every other
        // test's.
        root = Files.createTempDirectory("catalog").toFile();
        CatalogServer.start(root);
    }

    /** Serves body at path, as the catalog or market host would answer it. */
    public Catalog reply(String path, String body) throws Exception {
        File file = new File(root, path);
        // This creates nested folders, so a path such as "a/b.json" can be served. The parent is
        // never null because the file lies under root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // This returns quietly after ten seconds even if the condition never held, so callers must
        // assert the outcome themselves.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a second, for checks that nothing more happens. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only after a full second, so this always idles for about one
        // second.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
