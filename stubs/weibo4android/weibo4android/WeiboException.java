// Stands in for the Sina Weibo SDK (weibo4android) and service, which can't be reached here.
package weibo4android;

public class WeiboException extends Exception {

	public WeiboException(String msg) {
		super(msg);
	}
}
