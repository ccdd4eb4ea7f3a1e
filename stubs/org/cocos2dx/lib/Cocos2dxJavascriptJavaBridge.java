/*
 * Stand-in for the Cocos2d-x engine's Java-to-script bridge: no script engine runs here, so the script that the
 * game's Java side sends is printed, one line each.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        System.out.println(value);
        return 0;
    }
}
