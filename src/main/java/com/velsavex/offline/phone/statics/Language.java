/*
 * Int codes for the two interface languages: Chinese 1, English 2.
 */
package com.velsavex.offline.phone.statics;

public class Language {
    public static final int LANGUAGE_CHINESE = 1;
    public static final int LANGUAGE_ENGLISH = 2;
}
