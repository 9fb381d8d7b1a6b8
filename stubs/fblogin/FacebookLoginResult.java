// Stand-in for the Facebook SDK's LoginResult.
package fblogin;

import concurrent.tasks.FacebookAccessToken;

public class FacebookLoginResult {
    private final FacebookAccessToken accessToken;

    FacebookLoginResult(FacebookAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public FacebookAccessToken getAccessToken() {
        return accessToken;
    }
}
