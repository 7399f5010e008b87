package com.valdanor.supplier;

/**
 * receives the oaid result of an id supplier.
 */

public interface IdCallback {
    /**
     * call on get the oaid result.
     */
    void onOaidResult(String oaid);
}
