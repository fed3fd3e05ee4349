package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** Stand-in for the Firebase realtime database: a value the database fills in when it writes. */
public class ServerValue {
    /** Replaced by the time of the write, in epoch milliseconds. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
