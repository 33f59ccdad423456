// Stands in for the Sina Weibo SDK (weibo4android) and service, which can't be reached here.
package weibo4android.http;

public class AccessToken {

	private String token;
	private String tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
