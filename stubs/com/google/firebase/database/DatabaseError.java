// Stand-in for Firebase's DatabaseError.
package com.google.firebase.database;

public interface DatabaseError {
    Exception toException();
}
