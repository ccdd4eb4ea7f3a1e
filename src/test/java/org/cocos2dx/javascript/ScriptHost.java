package org.cocos2dx.javascript;

import android.app.QueuedWork;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start: runs AppActivity in Robolectric, then reads the game script's calls from standard input, one a line
 * (`<class> <static method> [arguments]`, a quoted argument may hold spaces), and prints what reaches evalString.
 * README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHost {

    /**
     * Runs the single test below through JUnit so the exit code carries the result: 0 when it
     * passed, 1 when it failed. Each failure's trace goes to standard error.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ScriptHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // -Dapp.data=<dir> keeps the app's data (preferences, databases, files) there from one run to the next.
        String kept = System.getProperty("app.data");
        // The data directory belongs to the Robolectric application, so it is filled before
        // AppHost.start and the app starts with the kept data.
        File data = RuntimeEnvironment.getApplication().getDataDir();
        if (kept != null) {
            copy(new File(kept), data);
        }
        AppHost host = AppHost.start();
        host.settle(500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // Blank lines are skipped and never reach the host.
            if (!line.trim().isEmpty()) {
                host.call(line);
            }
        }
        if (kept != null) {
            // Waits for pending SharedPreferences apply() writes, so the copy back holds them.
            QueuedWork.waitToFinish();
            copy(data, new File(kept));
        }
    }

    /**
     * Copies the tree under from into to and replaces files with the same path. Files that only to
     * holds stay. If from is not a directory, nothing is copied.
     */
    private static void copy(File from, File to) throws IOException {
        if (!from.isDirectory()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The walk starts at from itself, whose relative path is empty, so the first step
                // creates to.
                Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
