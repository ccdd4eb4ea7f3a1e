package org.cocos2dx.javascript;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: runs AppActivity in Robolectric, then reads the game script's calls from standard input, one a line
 * (`<class> <static method> [arguments]`, a quoted argument may hold spaces), and prints what reaches evalString.
 * README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ScriptHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.start();
        host.settle(500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                host.call(line);
            }
        }
    }
}
