// Stands in for the Sina Weibo SDK (weibo4android) and service, which can't be reached here.
package weibo4android;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weibo4android.http.RequestToken;

/**
 * Timelines are read from a local pipe-separated file and uploads are kept in the static posted
 * list, with no HTTP calls as the SDK makes.
 */
public class Weibo {

	public static String CONSUMER_KEY = "1234567890";
	public static String CONSUMER_SECRET = "stand-in-secret";
	// What was posted to the service, oldest first.
	public static List<Status> posted = new ArrayList<Status>();

	private String token;

	/**
	 * The tokenSecret is dropped; later calls check only that a token was set.
	 */
	public void setToken(String token, String tokenSecret) {
		this.token = token;
	}

	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		return new RequestToken(callbackUrl);
	}

	// The account's timeline, from the data file (see stubs/weibo/statuses.txt); uid is not checked.
	public List<Status> getCatStatus(String uid, Paging paging) throws WeiboException {
		if (token == null) {
			throw new WeiboException("没有授权");
		}
		List<Status> all = new ArrayList<Status>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("weibo.data", "stubs/weibo/statuses.txt")), StandardCharsets.UTF_8)) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				Date at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(f[3]);
				Status rt = f.length > 6 && f[6].length() > 0 ? new Status(null, f[6], at, pic(f[4]), pic(f[5]), null) : null;
				all.add(new Status(new User(f[0], f[1]), f[2], at, pic(f[4]), pic(f[5]), rt));
			}
		} catch (Exception e) {
			throw new WeiboException(e.toString());
		}
		int from = (paging.page - 1) * paging.count;
		return from < all.size() ? all.subList(from, Math.min(from + paging.count, all.size())) : new ArrayList<Status>();
	}

	public Status uploadStatus(String text, File image) throws WeiboException {
		if (token == null || !image.exists()) {
			throw new WeiboException("发送失败");
		}
		Status status = new Status(null, text, new Date(), image.toURI().toString(), image.toURI().toString(), null);
		posted.add(status);
		return status;
	}

	private static String pic(String s) {
		return s.length() == 0 ? null : s;
	}
}
