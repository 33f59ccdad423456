/*
 * Keeps one shared Weibo client and the OAuth request token and access token strings across the
 * authorization screens. getInstance creates the holder lazily under a lock, and getWeibo creates
 * the client on first use.
 */
package com.gartelor.news.activity;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class OAuthConstant {

	private static OAuthConstant instance = null;
	private Weibo weibo = null;
	private RequestToken requestToken;
	private String token;
	private String tokenSecret;

	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	public Weibo getWeibo() {
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	/**
	 * Only the two strings are kept from the access token, not the token object itself.
	 */
	public void setAccessToken(AccessToken accessToken) {
		this.token = accessToken.getToken();
		this.tokenSecret = accessToken.getTokenSecret();
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
