/*
 * Text helpers: an email check, random strings, locale-aware number formatting, a word count that
 * counts CJK characters one by one, and copying to the clipboard.
 */
package com.velsadex.slib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Patterns;

import java.security.SecureRandom;
import java.util.Locale;

public final class SText {
    /**
     * The letters I, O and l and the digits 0 and 1 are left out of the set.
     */
    private static final String CHARS =
            "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private SText() {
    }

    public static boolean validEmailAddr(String addr) {
        return addr != null && Patterns.EMAIL_ADDRESS.matcher(addr).matches();
    }

    /** Letters and digits, drawn with a secure random. */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(bound) gives each character of CHARS the same chance; a length of 0 returns
            // an empty string, and a negative length makes the StringBuilder constructor throw.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String getNumberString(int number) {
        // Formats with the default locale, so the digits may come out in that locale's own
        // numerals.
        return String.format(Locale.getDefault(), "%d", number);
    }

    /**
     * Word count: each CJK character is a word, and so is each run of other letters and digits.
     */
    public static int count(String text) {
        if (text == null) return 0;
        int count = 0;
        boolean inWord = false;
        // Walks the text by code point, not by char, so a character outside the BMP counts once;
        // for example, "hi 日本 ok2" gives 1 for hi, 2 for the two ideographs and 1 for ok2, which
        // is 4.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (isCjk(cp)) {
                count++;
                inWord = false;
            } else if (Character.isLetterOrDigit(cp)) {
                if (!inWord) count++;
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return count;
    }

    private static boolean isCjk(int cp) {
        // isIdeographic covers Han characters; the kana blocks are added because they are not
        // ideographic.
        if (Character.isIdeographic(cp)) return true;
        Character.UnicodeBlock b = Character.UnicodeBlock.of(cp);
        return b == Character.UnicodeBlock.HIRAGANA || b == Character.UnicodeBlock.KATAKANA;
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the system returns no clipboard service, nothing is copied.
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
