// Stand-in for OneSignal's facade under this name: the same as ki.b_2 (getUser).
package push;

public class PushClient extends ki.b_2 {
}
