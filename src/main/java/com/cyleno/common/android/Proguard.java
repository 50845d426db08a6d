/*
 * Declares two empty marker interfaces that classes can implement as tags.
 */
package com.cyleno.common.android;

public final class Proguard {
    public interface Keep {
    }

    public interface KeepMethods {
    }
}
