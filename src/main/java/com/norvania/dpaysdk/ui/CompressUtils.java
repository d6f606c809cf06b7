/*
 * Turns byte arrays into GZIP data and back in memory, so decompress(compress(b)) returns the same
 * bytes as b.
 */
package com.norvania.dpaysdk.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of request and response bodies.
 */
public class CompressUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // Closing writes the last deflated block and the GZIP trailer; reading the buffer before
        // this would give cut-off data.
        gzip.close();
        return out.toByteArray();
    }

    /**
     * Input that is not GZIP data makes this throw an IOException.
     */
    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4096 bytes at a time until -1, so output of any size is collected.
        while ((n = gzip.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        gzip.close();
        return out.toByteArray();
    }
}
