/*
 * Declares three native methods, each taking a byte array and a long key and returning a byte
 * array, bound to the "amiibo" library loaded when the class initialises.
 */
package com.valdanor.amiibo.core;

public class AmiiboNative {
    public static native byte[] de(byte[] input, long key);
    public static native byte[] en(byte[] input, long key);
    public static native byte[] by(byte[] input, long key);
    static {
        System.loadLibrary("amiibo");
    }
}
