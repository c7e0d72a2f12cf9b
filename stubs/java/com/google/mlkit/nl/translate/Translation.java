// Stand-in for ML Kit's Translation entry point (com.google.mlkit.nl.translate), which no registry
// here serves: hands out the glossary-based stand-in Translator.
package com.google.mlkit.nl.translate;

public final class Translation {

    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
