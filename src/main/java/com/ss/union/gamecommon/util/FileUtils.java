/*
 * File helpers on path strings: existence checks, deletion, UTF-8 reads and writes, and a stream
 * copy, where the writes create missing parent folders.
 */
package com.ss.union.gamecommon.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    public static boolean exists(String path) {
        // A path that StringUtils.isEmpty rejects is reported missing without touching the file
        // system.
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * A path counts when it names an existing, non-empty file.
     */
    public static boolean isValidPath(String path) {
        return exists(path) && new File(path).isFile() && new File(path).length() > 0;
    }

    public static boolean deleteFile(String path) {
        // Returns false both when the path is missing and when the delete fails; a folder is
        // deleted only when it is empty.
        return exists(path) && new File(path).delete();
    }

    /**
     * Null when the file cannot be read.
     */
    public static String readString(String path) {
        try {
            // Decodes the whole file as UTF-8 in one read.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates the missing parent folders and replaces what the file held.
     */
    public static void writeString(String content, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folders cannot be made, the write below
            // throws.
            parent.mkdirs();
        }
        // With no options, Files.write creates the file or truncates it.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies the stream into the file and closes the stream.
     */
    public static void writeToFile(InputStream input, File file, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream output = new FileOutputStream(file, append);
        try {
            // Copies in 8 KB chunks; with append false, the file is truncated when opened.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            // Runs even when a read or write throws, closing the output before the input.
            output.close();
            input.close();
        }
    }
}
