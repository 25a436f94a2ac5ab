package app.web.bridge.game.runtime;

import java.util.Random;

/**
 * Characters and random source for generated device ids.
 */
public class IdGenerator {
    public static final char[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    public static final Random random = new Random();
}
