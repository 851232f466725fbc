// Part of the back-end stand-in (see BackEnd): the files the download module's tasks fetch.
// Any host + "/files/<name>.bin?size=<n>" answers <n> bytes (1024 by default): the path's characters over
// and over, so a test can tell which file it got.
package backend;

import java.nio.charset.StandardCharsets;

public final class DownloadEndpoints {
    private DownloadEndpoints() {
    }

    static void register(BackEnd backEnd) {
        backEnd.on(".bin", request -> bytes(request.path, Integer.parseInt(request.query.getOrDefault("size", "1024"))));
    }

    /** The content of the file at this path with this size. */
    public static byte[] bytes(String path, int size) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = name[i % name.length];
        }
        return bytes;
    }
}
