package com.google.firebase.database;

/** Stand-in for the Firebase realtime database, which cannot be had here: a failed operation. */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
