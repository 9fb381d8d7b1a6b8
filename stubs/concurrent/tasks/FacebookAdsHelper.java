// Stand-in for the Facebook Audience Network set-up: there is no network to start, so initialize does nothing.
package concurrent.tasks;

public class FacebookAdsHelper {
    public static void setEnabled(boolean enabled) {
    }

    public static void initialize() {
    }
}
