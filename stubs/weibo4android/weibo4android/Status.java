// Stands in for the Sina Weibo SDK (weibo4android) and service, which can't be reached here.
package weibo4android;

import java.util.Date;

/**
 * Fields are set directly from plain values by the Weibo stub, not parsed from a service response
 * as in the SDK.
 */
public class Status {

	private User user;
	private String text;
	private Date createdAt;
	private String thumbnail_pic;
	private String original_pic;
	private Status retweeted_status;

	Status(User user, String text, Date createdAt, String thumbnail_pic, String original_pic, Status retweeted_status) {
		this.user = user;
		this.text = text;
		this.createdAt = createdAt;
		this.thumbnail_pic = thumbnail_pic;
		this.original_pic = original_pic;
		this.retweeted_status = retweeted_status;
	}

	public User getUser() {
		return user;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}
}
