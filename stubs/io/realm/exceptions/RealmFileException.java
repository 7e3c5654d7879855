/*
 * Stand-in for Realm's io.realm.exceptions.RealmFileException: thrown by the in-memory Realm replacement
 * when a Realm is opened with another encryption key than it was created with, or a copy cannot be written.
 */
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String message) {
        super(message);
    }

    public RealmFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
