// Stands in for the Sina Weibo SDK (weibo4android) and service, which can't be reached here.
package weibo4android;

public class User {

	private String name;
	private String screenName;

	User(String name, String screenName) {
		this.name = name;
		this.screenName = screenName;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getAvatarlarge() {
		return "http://news.example/img/avatar.jpg";
	}
}
