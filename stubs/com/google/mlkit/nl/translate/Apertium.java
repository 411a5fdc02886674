// Stand-in engine behind the ML Kit Translate stand-ins (com.google.mlkit.nl.translate): hands
// translation on to Debian's `apertium` CLI. Language codes map to apertium's ISO 639-3 names
// ("en" -> "eng"); English is the pivot when no direct pair is installed.
package com.google.mlkit.nl.translate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Apertium {
    /** apertium's name for a language code or tag: "pt-BR" -> "por". */
    static String name(String code) {
        return Locale.forLanguageTag(code).getISO3Language();
    }

    /** Installed pairs, e.g. "eng-spa"; read once, as they do not change while the app runs. */
    private static List<String> pairs;

    static synchronized List<String> pairs() throws IOException {
        if (pairs == null) pairs = Arrays.asList(run(null, "apertium", "-l").trim().split("\\s+"));
        return pairs;
    }

    /** True when an installed pair links the language with English (either direction). */
    public static boolean covers(String code) throws IOException {
        String lang = name(code);
        for (String pair : pairs()) {
            String[] sides = pair.split("-");
            if (sides.length == 2 && (sides[0].equals(lang) || sides[1].equals(lang))
                    && (sides[0].equals("eng") || sides[1].equals("eng"))) return true;
        }
        return false;
    }

    /** Translates through a direct pair, else through English. */
    static String translate(String text, String source, String target) throws IOException {
        String from = name(source), to = name(target);
        if (from.equals(to)) return text;
        List<String> pairs = pairs();
        List<String> chain = new ArrayList<>();
        if (pairs.contains(from + "-" + to)) chain.add(from + "-" + to);
        else if (pairs.contains(from + "-eng") && pairs.contains("eng-" + to)) chain.addAll(Arrays.asList(from + "-eng", "eng-" + to));
        else throw new IOException("No offline translation from " + source + " to " + target);
        for (String pair : chain) text = run(text, "apertium", "-u", pair);
        return text;
    }

    private static String run(String input, String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream stdin = process.getOutputStream()) {
            if (input != null) stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String result;
        try (InputStream stdout = process.getInputStream()) {
            result = new String(stdout.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            if (process.waitFor() != 0) throw new IOException(command[0] + " failed: " + result.trim());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // apertium ends its output with a newline, and may start it with a space where it drops a
        // pronoun: whitespace the input did not have around it is removed
        return input != null && input.equals(input.trim()) ? result.trim() : result;
    }
}
