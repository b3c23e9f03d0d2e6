// Stand-in for the Firebase Realtime Database server: the error a cancelled read reports.
package com.google.firebase.database;

public class DatabaseError {
    public RuntimeException toException() {
        return new RuntimeException("Database read cancelled");
    }
}
