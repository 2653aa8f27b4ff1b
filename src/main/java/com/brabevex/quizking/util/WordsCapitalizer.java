package com.brabevex.quizking.util;

/**
 * Turns "hello big world" into "Hello Big World".
 */
public class WordsCapitalizer {

    /**
     * Upper-cases the first letter of every whitespace-separated word; the rest is kept as is.
     * Null gives null.
     */
    public static String capitalizeEveryWord(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }
}
