// Stands in for the gallery picker's OnCheckedListener (scrambled name): the "original image" toggle callback; nothing here toggles it, so it declares no method.
package c4;

public interface a_2 {
}
