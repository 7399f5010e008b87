/*
 * Checked exception with no message or cause.
 */
package com.valdanor.errors;

public class EmptyException extends Exception {
}
