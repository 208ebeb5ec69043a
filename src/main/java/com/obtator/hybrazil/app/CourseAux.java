package com.obtator.hybrazil.app;

/**
 * One row of the course list: a section title (type 0), a subtitle (type 1) or a course (type 2)
 * whose url is its page.
 */
public class CourseAux {

	private String title;
	private String url;
	private int type;

	public CourseAux(String title, String url, int type) {
		this.title = title;
		this.url = url;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}
}
