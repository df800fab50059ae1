package com.priretec.gumibus.ad;

import android.graphics.Bitmap;

/**
 * One ad from the ad list: banner and full-image URLs, homepage, phone number and ad id, with the
 * decoded banner image and full-screen image.
 */
public class Message_Ads {
	private String banner;
	private String fullImag;
	private String homepage;
	private String phone;
	private String ad_id;
	private Bitmap image;
	private Bitmap frontAd;

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setFullImag(String fullImag) {
		this.fullImag = fullImag;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setFrontAd(Bitmap frontAd) {
		this.frontAd = frontAd;
	}
}
