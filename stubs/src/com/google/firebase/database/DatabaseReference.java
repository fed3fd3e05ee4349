package com.google.firebase.database;

/** Stand-in for the Firebase realtime database: one location in the tree. */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, FirebaseDatabase.normalize(path + "/" + child));
    }

    /** A new child with a unique key that sorts after the keys made before it. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(path, value);
        if (listener != null) {
            database.post(() -> listener.onComplete(null, this));
        }
    }

    public void removeValue() {
        database.write(path, null);
    }
}
