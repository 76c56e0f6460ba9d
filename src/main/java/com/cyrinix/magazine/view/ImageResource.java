package com.cyrinix.magazine.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrinix.magazine.main.R;
import com.cyrinix.magazine.util.Application;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The packaged magazine, read from assets/magazine.json: a "thumbnail" flag and the pages, each
 * with an "image" (an asset name, or an absolute file path on the SD card) and optional "audio",
 * "text" and "links" (rectangles in the page image's pixels with a "url").
 */
public class ImageResource {
	private static final String CONTENT_FILE = "magazine.json";
	private static final int THUMBNAIL_HEIGHT = 80;
	
	private static ImageResource __instance = null;
	
	private boolean __showThumbnail = true;
	private JSONArray __pages = new JSONArray();
	private String[] __searchTexts = null;//每页的搜索文字
	
	public static synchronized ImageResource Instance() {
		if(__instance == null) {
			__instance = new ImageResource();
		}
		return __instance;
	}
	
	private ImageResource() {
		// Read at once, so imageCount() is right before init() runs.
		init();
	}
	
	public void init() {
		try {
			JSONObject content = new JSONObject(readAsset(CONTENT_FILE));
			__showThumbnail = content.optBoolean("thumbnail", true);
			__pages = content.getJSONArray("pages");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}//读取杂志内容
	
	public int imageCount() {
		return __pages.length();
	}
	
	public boolean isEffective(int index) {
		return index >= 0 && index < imageCount();
	}
	
	public boolean getShowThumbnail() {
		return __showThumbnail;
	}
	
	public String getAudioName(int index) {
		if(!isEffective(index))
			return "";
		return __pages.optJSONObject(index).optString("audio", "");
	}
	
	/**
	 * True when some page image is a file path (on the SD card) rather than an asset name.
	 */
	public boolean needSDCard() {
		for(int i=0; i<imageCount(); i++) {
			if(isFilePath(getImageName(i)))
				return true;
		}
		return false;
	}
	
	private String getImageName(int index) {
		return __pages.optJSONObject(index).optString("image", "");
	}
	
	private static boolean isFilePath(String name) {
		return name.startsWith("/");
	}
	
	public Bitmap getBitmap(int index) {
		if(!isEffective(index))
			return null;
		String sImage = getImageName(index);
		if(isFilePath(sImage)) {
			return BitmapFactory.decodeFile(sImage);
		}
		try(InputStream in = Application.context.getAssets().open(sImage)) {
			return BitmapFactory.decodeStream(in);
		}catch(IOException e) {
			e.printStackTrace();
			return null;
		}
	}//整页图片
	
	public Bitmap getThumbnail(int index) {
		Bitmap page = getBitmap(index);
		if(page == null)
			return null;
		int iWidth = Math.max(1, page.getWidth() * THUMBNAIL_HEIGHT / page.getHeight());
		Bitmap thumbnail = Bitmap.createScaledBitmap(page, iWidth, THUMBNAIL_HEIGHT, true);
		if(thumbnail != page)
			page.recycle();
		return thumbnail;
	}//缩略图
	
	/**
	 * The address of the link that holds the point (x, y), in the page image's pixels; "" when
	 * none does.
	 */
	public String getLinkUrl(int index, float x, float y) {
		if(!isEffective(index))
			return "";
		JSONArray links = __pages.optJSONObject(index).optJSONArray("links");
		for(int i=0; links != null && i<links.length(); i++) {
			JSONObject link = links.optJSONObject(i);
			if(x >= link.optInt("left") && x < link.optInt("right")
				&& y >= link.optInt("top") && y < link.optInt("bottom")) {
				return link.optString("url", "");
			}
		}
		return "";
	}//点击处的链接
	
	public boolean hasLoadSearch() {
		return __searchTexts != null;
	}
	
	public void loadSearchText() {
		if(hasLoadSearch())
			return;
		String[] texts = new String[imageCount()];
		for(int i=0; i<texts.length; i++) {
			String sText = __pages.optJSONObject(i).optString("text", "");
			try {
				texts[i] = sText.equals("") ? "" : readAsset(sText);
			}catch(IOException e) {
				e.printStackTrace();
				texts[i] = "";
			}
		}
		__searchTexts = texts;
	}//读取每页的搜索文字
	
	/**
	 * One row for each page whose text holds the query, ignoring case: "search_title" (the page
	 * title), "search_text" (the line that holds it) and "search_page" (the 0-based page index).
	 */
	public ArrayList<HashMap> searchFromPages(String query) {
		ArrayList<HashMap> results = new ArrayList<HashMap>();
		String sQuery = query.trim().toLowerCase();
		for(int i=0; hasLoadSearch() && i<__searchTexts.length; i++) {
			for(String sLine : __searchTexts[i].split("\n")) {
				if(sLine.toLowerCase().contains(sQuery)) {
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("search_title", Application.context.getString(R.string.page_title_format, i+1));
					row.put("search_text", sLine.trim());
					row.put("search_page", Integer.toString(i));
					results.add(row);
					break;
				}
			}
		}
		return results;
	}//在各页文字中搜索
	
	private static String readAsset(String name) throws IOException {
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(
				Application.context.getAssets().open(name), "UTF-8"))) {
			StringBuilder text = new StringBuilder();
			String sLine;
			while((sLine = reader.readLine()) != null) {
				text.append(sLine).append('\n');
			}
			return text.toString();
		}
	}
}
