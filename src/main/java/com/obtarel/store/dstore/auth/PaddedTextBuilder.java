package com.obtarel.store.dstore.auth;

/**
 * Builds a text from a first piece and the pieces appended to it.
 */
public final class PaddedTextBuilder {
    private final StringBuilder text;

    private PaddedTextBuilder(String first) {
        text = new StringBuilder(first);
    }

    public static PaddedTextBuilder pad(String first) {
        return new PaddedTextBuilder(first);
    }

    public PaddedTextBuilder append(String piece) {
        text.append(piece);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
