package com.gartelor.news.tools;

/**
 * The avatar cache manager; NewsEnergyApplication only creates it.
 */
public class ProfileImageCacheManager {
}
