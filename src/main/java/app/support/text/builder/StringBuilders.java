package app.support.text.builder;

public class StringBuilders {

    /** A builder that starts with the given prefix. */
    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }
}
