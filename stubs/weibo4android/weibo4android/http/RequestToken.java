// Stands in for the Sina Weibo SDK (weibo4android) and service, which can't be reached here.
package weibo4android.http;

import java.util.Random;

import weibo4android.WeiboException;

public class RequestToken {

	private String callbackUrl;
	private String verifier = Long.toHexString(new Random().nextLong());

	public RequestToken(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	// Signs in at once: the authorization address is the callback with the verifier.
	public String getAuthorizationURL() {
		return callbackUrl + "?oauth_verifier=" + verifier;
	}

	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		if (oauthVerifier == null || oauthVerifier.length() == 0) {
			throw new WeiboException("没有授权");
		}
		return new AccessToken("token-" + oauthVerifier, "secret-" + oauthVerifier);
	}
}
