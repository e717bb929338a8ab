package com.example.idachuappone.person.entity;

/**
 * One benefit row of a member card: icon, title and text.
 */
public class MemberYouHui {
	private int img;
	private String title, content;

	/**
	 * Values are fixed at construction; there are no setters.
	 */
	public MemberYouHui(int img, String title, String content) {
		this.img = img;
		this.title = title;
		this.content = content;
	}

	public int getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
