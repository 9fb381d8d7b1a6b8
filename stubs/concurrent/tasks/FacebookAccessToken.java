// Stand-in for the Facebook SDK's AccessToken.
package concurrent.tasks;

public class FacebookAccessToken {
    private final String token;

    public FacebookAccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
