// Stand-in for Firebase's ValueEventListener (scrambled): b = onDataChange, a = onCancelled.
package df;

import com.google.firebase.database.DataSnapshot;

public interface h_2 {
    void b(DataSnapshot snapshot);

    void a(a_2 error);
}
