/*
 * Appends one diagnostic line, led by the current time in milliseconds, to mi_log.txt in the app's
 * private files directory.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;

public class MIUtils {
    // 把诊断信息追加写入 files/mi_log.txt
    public static boolean writeToDisk(String msg) {
        try {
            File file = new File(AppActivity.getContext().getFilesDir(), "mi_log.txt");
            // The true flag opens the file for appending, so earlier lines are kept; the file is
            // opened and closed on each call.
            FileWriter writer = new FileWriter(file, true);
            writer.write(System.currentTimeMillis() + " " + msg + "\n");
            writer.close();
            return true;
        } catch (Exception e) {
            Log.e(MIConst.DDZTag, "writeToDisk error:" + e.getMessage());
            return false;
        }
    }
}
