// Stand-in for ML Kit's on-device Translator (com.google.mlkit.nl.translate), which no registry
// here serves. There is no model: the "download" completes at once (and fails, as the real one does
// before its model is on the device, when there is no active network), and translate() replaces each
// word found in the glossary resource mlkit/glossary.txt (English<TAB>Persian per line) in the
// asked direction, keeping unknown words, spaces and punctuation as they are. English is looked
// up in lower case. Results come as play-services-tasks Tasks.
package com.google.mlkit.nl.translate;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Translator {

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}\\u200C]+");
    private static Map<String, String> englishToPersian;
    private static Map<String, String> persianToEnglish;

    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    /**
     * The conditions are ignored here. ML Kit's own download waits until they hold, for example
     * Wi-Fi when requireWifi was asked.
     */
    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        ConnectivityManager network = (ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network.getActiveNetworkInfo() == null) return Tasks.forException(new IOException("No network"));
        return Tasks.forResult(null);
    }

    public Task<String> translate(String text) {
        loadGlossary();
        // Only the source language is read. Any source other than English is looked up Persian to
        // English, and the target language is never used, whereas ML Kit translates into the
        // target asked for.
        boolean fromEnglish = TranslateLanguage.ENGLISH.equals(options.sourceLanguage);
        Map<String, String> glossary = fromEnglish ? englishToPersian : persianToEnglish;
        Matcher words = WORD.matcher(text);
        StringBuffer out = new StringBuffer();
        while (words.find()) {
            String word = fromEnglish ? words.group().toLowerCase(Locale.ROOT) : words.group();
            String found = glossary.get(word);
            words.appendReplacement(out, Matcher.quoteReplacement(found != null ? found : words.group()));
        }
        words.appendTail(out);
        return Tasks.forResult(out.toString());
    }

    private static synchronized void loadGlossary() {
        if (englishToPersian != null) return;
        Map<String, String> toPersian = new HashMap<>();
        Map<String, String> toEnglish = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Translator.class.getResourceAsStream("/mlkit/glossary.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] pair = line.split("\t");
                if (pair.length != 2) continue;
                toPersian.putIfAbsent(pair[0], pair[1]);
                toEnglish.putIfAbsent(pair[1], pair[0]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        englishToPersian = toPersian;
        persianToEnglish = toEnglish;
    }
}
