/*
 * Checked exception that carries only a message.
 */
package com.valdanor.errors;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
