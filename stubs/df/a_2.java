// Stand-in for Firebase's DatabaseError (scrambled): g = toException.
package df;

public interface a_2 {
    Exception g();
}
