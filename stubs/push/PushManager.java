// Stand-in for OneSignal's facade under this name: the same as ki.b_2 (getUser).
package push;

public class PushManager extends ki.b_2 {
}
