/*
 * Supplies one thumbnail view per page to a Gallery. It builds a fresh ImageView on every request,
 * but decodes each page's thumbnail only on the first request and keeps it for the adapter's
 * lifetime.
 */
package com.cyrinix.magazine.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyrinix.magazine.main.R;

/**
 * The thumbnail strip's adapter: each page's image scaled down, on thumb_bg.
 */
public class ThumbnailAdapter extends BaseAdapter {
	private static final int THUMB_PADDING = 4;
	
	private int __count;
	/**
	 * Indexed by page position and sized to the count. A null slot means not yet decoded, and a
	 * thumbnail whose decode fails stays null, so it is tried again on the next request.
	 */
	private Bitmap[] __thumbnails;//缩略图缓存
	
	public ThumbnailAdapter(int count) {
		__count = count;
		__thumbnails = new Bitmap[count];
	}
	
	@Override
	public int getCount() {
		return __count;
	}
	
	@Override
	public Object getItem(int position) {
		// The item and its id are both the page position, so a clicked position is the page index
		// itself.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = new ImageView(parent.getContext());
		// The gallery asks again on every layout, which each page change brings: decode once.
		if(__thumbnails[position] == null) {
			__thumbnails[position] = ImageResource.Instance().getThumbnail(position);
		}
		view.setImageBitmap(__thumbnails[position]);
		view.setBackgroundResource(R.drawable.thumb_bg);
		view.setPadding(THUMB_PADDING, THUMB_PADDING, THUMB_PADDING, THUMB_PADDING);
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
}
