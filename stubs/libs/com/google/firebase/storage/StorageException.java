// Stand-in for Firebase Storage (not served): the failure an upload reports.
package com.google.firebase.storage;

/**
 * Extends Exception here, not FirebaseException as in Firebase.
 */
public class StorageException extends Exception {
    public static final int ERROR_UNKNOWN = -13000;

    private final int errorCode;
    private final int httpResultCode;

    StorageException(int errorCode, int httpResultCode, Throwable cause) {
        super("An error occurred while storing: " + cause.getMessage(), cause);
        this.errorCode = errorCode;
        this.httpResultCode = httpResultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }
}
