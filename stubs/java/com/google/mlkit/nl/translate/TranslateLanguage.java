// Stand-in for ML Kit's TranslateLanguage (com.google.mlkit.nl.translate), which no registry here
// serves: the language codes the app translates between.
package com.google.mlkit.nl.translate;

public final class TranslateLanguage {

    public static final String ENGLISH = "en";
    public static final String PERSIAN = "fa";

    private TranslateLanguage() {
    }
}
