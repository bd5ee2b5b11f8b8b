package ru.oblavan.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Texts of the mod, from one bundled language file.
 */
public final class I18n {

    private static final String FILE = "/lang/ru_RU.properties";
    private static final String PREFIX = "i18n.";
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)}");

    private static final Properties TEXTS = load();

    private I18n() {
    }

    /**
     * A key may carry the "i18n." prefix of Text values. A missing key comes back unchanged.
     * "{n}" takes the n-th argument as String.valueOf gives it; placeholders without an argument
     * are dropped and the result is then trimmed, so "{0} {1} {2} {3}" takes one to four parts.
     */
    public static String of(String key, Object... args) {
        final String name = key.startsWith(PREFIX) ? key.substring(PREFIX.length()) : key;
        final String text = TEXTS.getProperty(name);
        if (text == null) return key;

        final Matcher matcher = PLACEHOLDER.matcher(text);
        final StringBuffer result = new StringBuffer();
        boolean dropped = false;
        while (matcher.find()) {
            final int index = Integer.parseInt(matcher.group(1));
            final boolean present = args != null && index < args.length;
            dropped |= !present;
            matcher.appendReplacement(result, present ? Matcher.quoteReplacement(String.valueOf(args[index])) : "");
        }
        matcher.appendTail(result);

        return dropped ? result.toString().trim() : result.toString();
    }

    private static Properties load() {
        final Properties properties = new Properties();
        try (final InputStream stream = I18n.class.getResourceAsStream(FILE)) {
            if (stream == null) throw new IOException("No resource " + FILE);
            properties.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
