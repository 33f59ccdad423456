// Stands in for the Sina Weibo SDK (weibo4android) and service, which can't be reached here.
package weibo4android;

public class Paging {

	int page;
	int count;

	public Paging(int page, int count) {
		this.page = page;
		this.count = count;
	}
}
