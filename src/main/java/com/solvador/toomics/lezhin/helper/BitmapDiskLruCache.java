/*
 * Stores a chapter's page images on disk with DiskLruCache, one folder per cid under the app's
 * files directory, keyed by the page order as a string. open keeps one instance per folder in a
 * static map for the life of the process, and nothing here closes or removes one. put streams the
 * bytes in, get decodes them into a Bitmap, and contains only checks that they are there.
 */
package com.solvador.toomics.lezhin.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The page images of one chapter on disk, keyed by page order. A downloaded chapter reads from it
 * without network.
 */
public class BitmapDiskLruCache {
    private static final Map<String, BitmapDiskLruCache> caches = new HashMap<>();
    private final DiskLruCache diskLruCache;

    private BitmapDiskLruCache(File directory) throws IOException {
        // App version 1 and one value per entry, so each key holds one file at index 0. The folder
        // is capped at 200 MiB (209,715,200 bytes), and past that the least recently used pages
        // are evicted.
        diskLruCache = DiskLruCache.open(directory, 1, 1, 200L * 1024 * 1024);
    }

    /**
     * The cache of a chapter, one instance per folder, since a DiskLruCache folder allows one
     * user at a time.
     */
    public static synchronized BitmapDiskLruCache open(Context context, int cid) {
        // For example, cid 42 gives the folder chapters/42 inside getFilesDir().
        File directory = new File(context.getFilesDir(), "chapters/" + cid);
        // The folder path is the map key, so every caller of the same cid gets the same instance;
        // synchronized keeps two threads from creating two instances.
        BitmapDiskLruCache cache = caches.get(directory.getPath());
        if (cache == null) {
            try {
                cache = new BitmapDiskLruCache(directory);
            } catch (IOException e) {
                // A folder that cannot be opened becomes an unchecked exception, so open declares
                // no IOException.
                throw new IllegalStateException(e);
            }
            caches.put(directory.getPath(), cache);
        }
        return cache;
    }

    public Bitmap get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
        if (snapshot == null) {
            return null;
        }
        try {
            // decodeStream returns null when the stored bytes are not a decodable image, so the
            // caller sees null here too.
            return BitmapFactory.decodeStream(snapshot.getInputStream(0));
        } finally {
            // Closing the snapshot releases its file stream, and it is closed even when decoding
            // fails.
            snapshot.close();
        }
    }

    public boolean contains(String key) throws IOException {
        // Reads the entry only to test it; the read also marks it as recently used.
        DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
        if (snapshot != null) {
            snapshot.close();
        }
        return snapshot != null;
    }

    public void put(String key, InputStream in) throws IOException {
        DiskLruCache.Editor editor = diskLruCache.edit(key);
        // edit returns null while another editor holds the key. The put is then skipped with no
        // error, and the stream is left unread.
        if (editor == null) {
            return;
        }
        OutputStream out = editor.newOutputStream(0);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The stream is closed before commit so that all the bytes are written first.
            out.close();
            editor.commit();
        } catch (IOException e) {
            // abort drops the partial file, so a half-written page is never read as complete; the
            // error is then thrown again.
            editor.abort();
            throw e;
        }
        // Writes the journal out, so the new entry is recorded on disk.
        diskLruCache.flush();
    }

    public void remove(String key) {
        try {
            diskLruCache.remove(key);
        } catch (IOException e) {
            // A failed remove is only logged, and the entry may stay.
            e.printStackTrace();
        }
    }
}
