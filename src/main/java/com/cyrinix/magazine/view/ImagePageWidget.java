package com.cyrinix.magazine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.cyrinix.magazine.main.R;
import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.MagazineConfig;

/**
 * The page view: draws the current page (MagazineConfig's image index) scaled to fit, turns pages
 * with a short slide animation, and handles touch: a swipe turns a page, a tap opens the link
 * under it or shows or hides the toolbar.
 */
public class ImagePageWidget extends View {
	private static final int FLIP_FRAMES = 8;
	private static final int FLIP_FRAME_DELAY = 30;//毫秒
	
	private Bitmap __bitmap = null;//当前页
	private Bitmap __flipBitmap = null;//翻向的页
	private int __flipTarget = -1;
	private int __flipFrame = 0;
	
	private float __downX;
	
	public ImagePageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int ImageCount() {
		return ImageResource.Instance().imageCount();
	}
	
	/**
	 * Loads the current page and shows its index.
	 */
	public void refresh() {
		freeBitmaps();
		showPage(ImageResource.Instance().getBitmap(MagazineConfig.getImageIndex()));
	}
	
	private void showPage(Bitmap page) {
		__bitmap = page;
		invalidate();
		Application.mainActivity.setImageProgress(MagazineConfig.getImageIndex());
	}
	
	public void moveTo(int index) {
		MagazineConfig.setImageIndex(index);
		refresh();
	}
	
	public void autoFlipBy(int step) {
		int iTarget = MagazineConfig.getImageIndex() + step;
		if(!ImageResource.Instance().isEffective(iTarget)) {
			int iMessage = iTarget < 0 ? R.string.first_page : R.string.last_page;
			Toast.makeText(getContext(), iMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		autoFlipTo(iTarget);
	}
	
	/**
	 * Slides from the current page to the target, the reader busy meanwhile, then moves there. A
	 * flip asked for while one runs is dropped.
	 */
	public void autoFlipTo(int index) {
		if(__flipTarget >= 0)
			return;
		__flipTarget = index;
		__flipFrame = 0;
		__flipBitmap = ImageResource.Instance().getBitmap(index);
		Application.mainActivity.setBusy(true);
		if(MagazineConfig.getSoundOn()) {
			playFlipSound();
		}
		post(__flipStep);
	}
	
	private Runnable __flipStep = new Runnable() {
		@Override
		public void run() {
			__flipFrame++;
			if(__flipFrame < FLIP_FRAMES) {
				invalidate();
				postDelayed(this, FLIP_FRAME_DELAY);
				return;
			}
			int iTarget = __flipTarget;
			__flipTarget = -1;
			Application.mainActivity.setBusy(false);
			MagazineConfig.setImageIndex(iTarget);
			// The flip already decoded the target page; it is loaded again only if onStop freed it.
			Bitmap page = __flipBitmap;
			__flipBitmap = null;
			freeBitmaps();
			if(page == null)
				page = ImageResource.Instance().getBitmap(iTarget);
			showPage(page);
		}
	};//翻页动画
	
	private void playFlipSound() {
		MediaPlayer player = MediaPlayer.create(getContext(), R.raw.flipsound);
		if(player == null)
			return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
	
	public void freeBitmaps() {
		if(__bitmap != null) {
			__bitmap.recycle();
			__bitmap = null;
		}
		if(__flipBitmap != null) {
			__flipBitmap.recycle();
			__flipBitmap = null;
		}
	}
	
	/**
	 * Where a page of the given size is drawn: scaled to fit the view and centred.
	 */
	private RectF getPageRect(Bitmap page) {
		float fScale = Math.min((float)getWidth() / page.getWidth(), (float)getHeight() / page.getHeight());
		float fWidth = page.getWidth() * fScale;
		float fHeight = page.getHeight() * fScale;
		float fLeft = (getWidth() - fWidth) / 2;
		float fTop = (getHeight() - fHeight) / 2;
		return new RectF(fLeft, fTop, fLeft + fWidth, fTop + fHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(__bitmap == null)
			return;
		float fOffset = 0;
		if(__flipTarget >= 0) {
			// Forward the pages slide left, backward right.
			int iDirection = __flipTarget > MagazineConfig.getImageIndex() ? -1 : 1;
			fOffset = iDirection * getWidth() * __flipFrame / FLIP_FRAMES;
			if(__flipBitmap != null) {
				RectF target = getPageRect(__flipBitmap);
				target.offset(fOffset - iDirection * getWidth(), 0);
				canvas.drawBitmap(__flipBitmap, null, target, null);
			}
		}
		RectF page = getPageRect(__bitmap);
		page.offset(fOffset, 0);
		canvas.drawBitmap(__bitmap, null, page, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			__downX = event.getX();
		}else if(event.getAction() == MotionEvent.ACTION_UP) {
			float fDeltaX = event.getX() - __downX;
			if(Math.abs(fDeltaX) > getWidth() / 8) {
				// Leftwards to the next page, rightwards to the previous.
				autoFlipBy(fDeltaX < 0 ? 1 : -1);
			}else {
				onTap(event.getX(), event.getY());
			}
		}
		return true;
	}
	
	private void onTap(float x, float y) {
		String sUrl = "";
		if(__bitmap != null) {
			RectF page = getPageRect(__bitmap);
			float fScale = page.width() / __bitmap.getWidth();
			sUrl = ImageResource.Instance().getLinkUrl(MagazineConfig.getImageIndex(),
				(x - page.left) / fScale, (y - page.top) / fScale);
		}
		if(sUrl.equals("")) {
			Application.mainActivity.showOrHideToolbar();
		}else {
			Application.mainActivity.startUrl(sUrl);
		}
	}
}
