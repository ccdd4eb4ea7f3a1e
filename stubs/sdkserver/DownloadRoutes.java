/*
 * Part of the SDK server's stand-in (see SdkServer): the app package that promotions and announcements link to.
 * /download/game.apk answers bytes made from the file's name, as many as the `size` parameter asks (4096 unless
 * given). Like a server without ranges, it answers a Range request with the whole file.
 */
package sdkserver;

import java.nio.charset.StandardCharsets;

public class DownloadRoutes {
    static final String PACKAGE_PATH = "/download/game.apk";
    static final int DEFAULT_SIZE = 4096;

    static void register(SdkServer server) {
        server.route(PACKAGE_PATH, request -> {
            String size = request.param("size");
            return packageBytes("game.apk", size.isEmpty() ? DEFAULT_SIZE : Integer.parseInt(size));
        });
    }

    private static byte[] packageBytes(String name, int size) {
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = seed[i % seed.length];
        }
        return out;
    }
}
