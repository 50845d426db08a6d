/*
 * Builds random strings by picking each character independently and uniformly from one of the
 * fixed alphabets. NO_AMBIGIOUS is used when none is given.
 */
package com.cyleno.common.android;

import java.security.SecureRandom;
import java.util.Random;

public class StringGenerator {

    public enum AlphaBet {
        ALPHANUMERIC("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"),
        WITH_SPECIAL("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()_+=-"),
        NO_AMBIGIOUS("23456789abcdefghikmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTVWXYZ"),
        DIGITS("0123456789");

        private String alphabet;

        AlphaBet(String alphabet) {
            this.alphabet = alphabet;
        }

        public String get() {
            return alphabet;
        }
    }

    /**
     * One SecureRandom is shared by all generators and threads.
     */
    private static Random rnd = new SecureRandom();

    private AlphaBet alphabet;

    public StringGenerator() {
        alphabet = AlphaBet.NO_AMBIGIOUS;
    }

    public StringGenerator(AlphaBet alphabet) {
        this.alphabet = alphabet;
    }

    public void setAlphabet(AlphaBet alphabet) {
        this.alphabet = alphabet;
    }

    public static String newString(AlphaBet alphabet, int len) {
        StringGenerator generator = new StringGenerator(alphabet);
        return generator.generate(len);
    }

    public String generate(int len) {
        StringBuilder builder = new StringBuilder(len);
        int alphabetLength = alphabet.get().length();
        for (int i = 0; i < len; i++) {
            // nextInt(n) yields 0 to n-1; with DIGITS, n is 10 and each digit has a one-in-ten
            // chance. A len of 0 returns an empty string, and a negative len makes the
            // StringBuilder constructor throw.
            int index = rnd.nextInt(alphabetLength);
            builder.append(alphabet.get().charAt(index));
        }
        return builder.toString();
    }


}
