/*
 * Image helpers: two builders of Universal Image Loader display options with memory and disk
 * caching, a formatter that asks the image server for a resized copy, and a blocking HTTP download
 * that decodes a Bitmap.
 */
package com.evrivel.dualmode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoaderUtils {
	
	/**
	 * One placeholder resource is shown while loading, for an empty URI and on failure;
	 * EXACTLY_STRETCHED scales the image to fill the target size.
	 */
	public static DisplayImageOptions getDefaultOptions(int defaultimage, Bitmap.Config bitmapConfig) {
		return new DisplayImageOptions.Builder()
				.showStubImage(defaultimage)
				.showImageForEmptyUri(defaultimage)
				.showImageOnFail(defaultimage)
				.bitmapConfig(bitmapConfig)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}
	
	/**
	 * Same caching and scaling as the other overload, but with no placeholder images.
	 */
	public static DisplayImageOptions getDefaultOptions(Bitmap.Config bitmapConfig) {
		return new DisplayImageOptions.Builder()
				.bitmapConfig(bitmapConfig)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}
	
	// Appends the image service resize suffix: <url>@<w>w_<h>h_4e<ext>
	public static String formatImageUrl(String originUrl, int width, int height) {
		String formatUrl;
		// Empty input gives an empty string rather than a suffix on nothing.
		if(StringUtils.isEmpty(originUrl)) {
			formatUrl = "";
		} else {
			// The extension is taken from the last path segment only; without one, none is appended.
			int dot = originUrl.lastIndexOf(".");
			String type = dot > originUrl.lastIndexOf("/") ? originUrl.substring(dot, originUrl.length()) : "";
			formatUrl = originUrl + "@" + width + "w_" + height + "h_4e" + type;
		}
		return formatUrl;
	}
	
	/**
	 * Runs on the calling thread and blocks until the body is read; returns null on a malformed
	 * URL, an I/O error or data BitmapFactory cannot decode.
	 */
	public static Bitmap downLoadImage(String pic_url) {
		   URL myFileUrl = null;
		   Bitmap bitmap = null;
		   InputStream is = null;
		   try {
		        myFileUrl = new URL(pic_url);
		        URLConnection conn = myFileUrl.openConnection();
		        conn.connect();
		        conn.setReadTimeout(5000);
		        is = conn.getInputStream();
		        BufferedInputStream bis = new BufferedInputStream(is);
		        bitmap = BitmapFactory.decodeStream(bis);
		        return bitmap;
		    } catch (MalformedURLException e) {
		        return bitmap;
		    } catch (IOException e) {
		    	return bitmap;
		    } finally {
		    	// Closing in finally releases the stream on the success and the failure paths
		    	// alike.
		    	if(is!=null){
		    		try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
		    }
	}
		
}
