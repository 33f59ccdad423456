package com.gartelor.news.tools;

/**
 * Holds the avatar cache; NewsEnergyApplication only creates it.
 */
public class ProfileImageCacheManager {

	private ImageManager mImageManager = new ImageManager();

	public ProfileImageCacheManager() {
	}
}
