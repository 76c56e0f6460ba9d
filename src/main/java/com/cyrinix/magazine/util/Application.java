package com.cyrinix.magazine.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.cyrinix.magazine.main.MagazineActivity;
import com.cyrinix.magazine.view.ImageResource;

/**
 * Statics shared by the whole reader. MagazineActivity.onCreate sets context and mainActivity
 * first; the view classes reach the activity and the resources through them.
 */
public class Application {
	public static Context context = null;
	public static MagazineActivity mainActivity = null;
	
	public static void setFullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}//无标题栏全屏
	
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}//屏幕宽度(像素)
	
	public static boolean SDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}//SD卡是否已挂载
	
	public static boolean getShowThumbnail() {
		return ImageResource.Instance().getShowThumbnail();
	}//是否显示缩略图
}
