/*
 * Exception whose message comes from MessageException's constructor.
 */
package com.valdanor.errors;

public class DerivedMessageException extends MessageException {
    public DerivedMessageException(String msg) {
        super(msg);
    }
}
