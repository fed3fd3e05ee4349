package com.google.firebase.database;

/** Stand-in for the Firebase realtime database: names the generic type a value is read as. */
public abstract class GenericTypeIndicator<T> {
}
