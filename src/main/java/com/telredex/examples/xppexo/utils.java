/*
 * Static helpers that URL-decode a media URL as UTF-8 and split it into pieces. The last path
 * segment serves as the local file name, and the parts before and after a '#' are returned
 * separately.
 */
package com.telredex.examples.xppexo;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class utils {

	private static String logTag = "utils";
	
	/**
	 * For example, "a/b/clip%20one.mp4" decodes to "a/b/clip one.mp4" and yields "clip one.mp4".
	 * Because String.split drops trailing empty strings, "a/b/" yields "b".
	 */
	public static String deriveLocalMediaFileNameFromUrl(String mediaUrl) {
		
		// decode the url before deriving the file name from its last path segment
		String decodedMediaUrl = null;
		try {
			decodedMediaUrl = URLDecoder.decode(mediaUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(logTag, "error url decoding mediaUrl");
		}

		String parsedUrl[] = decodedMediaUrl.split("[/]");
		return parsedUrl[parsedUrl.length - 1];
	}
	
	public static String deriveCUrlFromUrl(String mediaUrl) {
		String decodedMediaUrl = null;
		try {
			decodedMediaUrl = URLDecoder.decode(mediaUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(logTag, "error url decoding mediaUrl");
		}

		String parsedUrl[] = decodedMediaUrl.split("[#]");
		// Only exactly one '#' with text after it gives two parts. "s#c" yields "c", while "s",
		// "s#" and "s#c#d" each yield null.
		if (parsedUrl.length != 2) {
			return null;
		}
		else {
			return parsedUrl[1];
		}
	}
	
	public static String deriveSUrlFromUrl(String mediaUrl) {
		String decodedMediaUrl = null;
		try {
			decodedMediaUrl = URLDecoder.decode(mediaUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(logTag, "error url decoding mediaUrl");
		}

		// Split on the same rule as deriveCUrlFromUrl, but the part before the '#' is returned, so
		// "s#c" yields "s".
		String parsedUrl[] = decodedMediaUrl.split("[#]");
		if (parsedUrl.length != 2) {
			return null;
		}
		else {
			return parsedUrl[0];
		}
	}
}
