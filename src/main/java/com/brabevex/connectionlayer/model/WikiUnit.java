/*
 * Contract for items that show an image: image info, a thumbnail, a loading status code and an
 * error message. Negative codes mark failure or cancellation, 0 is the default, and positive codes
 * track caching progress. LoadingUtil.format turns a code into a label for logs.
 */
package com.brabevex.connectionlayer.model;

import com.brabevex.connectionlayer.core.NamedItem;

public interface WikiUnit extends NamedItem {

	int WIKI_IMAGE_LOADING_CANCELLED = -2;
	int WIKI_IMAGE_LOADING_FAILED = -1;

	int WIKI_IMAGE_CACHE_DEFAULT = 0;
	int WIKI_IMAGE_CACHE_ON_PROGRESS = 1;
	int WIKI_IMAGE_CACHE_ON_PROGRESS_WIKIPEDIA = 2;
	int WIKI_IMAGE_CACHED = 3;
	int WIKI_THUMBNAIL_CACHED = 4;
	int WIKI_THUMBNAIL_FAILED = 5;
	int WIKI_IMAGE_CACHE_FINISHED = 6;

	ImageInfo getImageInfo();
	void setImageInfo(ImageInfo imageInfo);

	String getThumbnail();
	void setThumbnail(String thumbnail);
	void resetThumbnail();

    int getLoadingStatus();
    void setLoadingStatus(int status);

	String getLoadingErrorMsg();
	void setLoadingErrorMsg(String loadingErrorMsg);

	Integer getLanguageId();

	class LoadingUtil {
		public static String format(int status) {
			switch (status) {
				case WIKI_IMAGE_LOADING_FAILED:{
					return "LOADING_FAILED";
				}
				case WIKI_IMAGE_LOADING_CANCELLED:{
					return "LOADING_CANCELLED";
				}
				case WIKI_THUMBNAIL_FAILED:{
					return "THUMBNAIL_FAIlED";
				}
				case WIKI_IMAGE_CACHE_ON_PROGRESS:{
					return "CACHE_ON_PROGRESS";
				}
				case WIKI_IMAGE_CACHE_ON_PROGRESS_WIKIPEDIA:{
					return "CACHE_ON_PROGRESS_WIKIPEDIA";
				}
				case WIKI_IMAGE_CACHED:{
					return  "IMAGE_CACHED";
				}
				case WIKI_THUMBNAIL_CACHED:{
					return "THUMBNAIL_CACHED";
				}
				case WIKI_IMAGE_CACHE_FINISHED:{
					return "IMAGE_CACHE_FINISHED";
				}
				// Any code not listed, as well as 0, formats as "IMAGE_CACHE_DEFAULT", so 99 and 0
				// print the same label.
				default:
					return "IMAGE_CACHE_DEFAULT";
			}
		}
	}
}
