package com.ss.union.sdk.article.base;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.SdkContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Checks text against the sensitive words of the raw resource lg_sensitive_words (one word a
 * line), in any letter case: 0 when the text holds none of them, 1 when it holds one.
 */
public class SensitiveWordFilter {
    public static final int RESULT_PASS = 0;
    public static final int RESULT_SENSITIVE = 1;
    private static List<String> words;

    public static int verify(String text) {
        if (TextUtils.isEmpty(text)) {
            return RESULT_PASS;
        }
        // The text and the words are both lower-cased with Locale.ROOT, so the match ignores case
        // whatever the device locale is.
        String lowerCase = text.toLowerCase(Locale.ROOT);
        for (String word : getWords()) {
            // This is a substring match, so a word inside a longer word also counts as sensitive.
            if (lowerCase.contains(word)) {
                return RESULT_SENSITIVE;
            }
        }
        return RESULT_PASS;
    }

    /**
     * Before the SDK has its context no words can be read, and none are kept, so that a later
     * call reads them.
     */
    private static synchronized List<String> getWords() {
        Context context = SdkContext.getContext();
        // The words are read once. If the read fails partway, the words read so far are kept and
        // never read again.
        if (words == null && context != null) {
            words = new ArrayList<>();
            int id = ResourceHelper.getInstance().getIdentifier("raw", "lg_sensitive_words");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(id), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        words.add(line.trim().toLowerCase(Locale.ROOT));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return words != null ? words : new ArrayList<String>();
    }
}
