/*
 * Stand-in for the download library's download event configuration: the tag and labels of the events sent for a download button.
 */
package com.ss.android.c.a.d;

public class e implements b {
    public String clickTag;
    public String startLabel;
    public String pauseLabel;
    public String continueLabel;
    public String installLabel;
    public String openLabel;
    public String failLabel;
    public boolean clickEventEnabled;
    public boolean v3EventEnabled;
    public boolean completeEventEnabled;

    public static class a_2 {
        private final e config = new e();

        public a_2 a(String clickTag) {
            config.clickTag = clickTag;
            return this;
        }

        public a_2 b(String startLabel) {
            config.startLabel = startLabel;
            return this;
        }

        public a_2 c(String pauseLabel) {
            config.pauseLabel = pauseLabel;
            return this;
        }

        public a_2 d(String continueLabel) {
            config.continueLabel = continueLabel;
            return this;
        }

        public a_2 e(String installLabel) {
            config.installLabel = installLabel;
            return this;
        }

        public a_2 f(String openLabel) {
            config.openLabel = openLabel;
            return this;
        }

        public a_2 g(String failLabel) {
            config.failLabel = failLabel;
            return this;
        }

        public a_2 a(boolean clickEventEnabled) {
            config.clickEventEnabled = clickEventEnabled;
            return this;
        }

        public a_2 b(boolean v3EventEnabled) {
            config.v3EventEnabled = v3EventEnabled;
            return this;
        }

        public a_2 c(boolean completeEventEnabled) {
            config.completeEventEnabled = completeEventEnabled;
            return this;
        }

        public e a() {
            return config;
        }
    }
}
