package com.google.firebase.database;

/**
 * Stand-in for the Firebase realtime database: the children of one location, ordered by one of
 * their fields and filtered by it.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;
    String orderBy = null;
    Object startAt = null;
    Object equalTo = null;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderBy = orderBy;
        q.startAt = startAt;
        q.equalTo = equalTo;
        return q;
    }

    /**
     * Firebase throws when a second orderBy is set on one query; this stub just replaces the
     * earlier one.
     */
    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = child;
        return q;
    }

    public Query startAt(double value) {
        Query q = copy();
        q.startAt = value;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.equalTo = value;
        return q;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }
}
