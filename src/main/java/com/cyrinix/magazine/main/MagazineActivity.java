/*
 * Hosts the page-flipping magazine reader. It connects the toolbar buttons, a thumbnail gallery
 * and a page-number box to the flip view, and plays each page's audio from the assets. On resume
 * it rebuilds the thumbnail adapter and posts onShow, which creates a handler and queues resource
 * loading. The handler's arg1 codes then drive the UI: 0 means ready, -1 means the storage card is
 * missing, and 1 means the search text is loaded. The public setImageProgress takes a new page
 * index and updates the progress text, the buttons and the audio. The page picked in
 * SearchActivity comes back through onActivityResult.
 */
package com.cyrinix.magazine.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.MagazineConfig;
import com.cyrinix.magazine.view.ImagePageWidget;
import com.cyrinix.magazine.view.ImageResource;
import com.cyrinix.magazine.view.PaintContext;
import com.cyrinix.magazine.view.ThumbnailAdapter;

public class MagazineActivity extends Activity {
	private final boolean REGISTER_FLAG = true;
	/**
	 * Request code passed to startActivityForResult for search and matched again in
	 * onActivityResult.
	 */
	private final int SEARCH_REQUEST = 0;
	
	/**
	 * While true, the back and next clicks and the page-number dialog are ignored; only setBusy
	 * changes it.
	 */
	private boolean __busy;//是否繁忙
	
	private ImagePageWidget __view;//翻页容器
	
	private Gallery __thumbView;//缩略图容器
	
	ImageView __backBtn = null;
	ImageView __nextBtn = null;
	
	ImageView __toolbarbgBtn = null;
	ImageView __muteBtn = null;
	ImageView __replayaudioBtn = null;
	ImageView __searchBtn = null;
	
	TextView __indexView = null;
	/**
	 * Remembered toolbar visibility: it is loaded from MagazineConfig on each resume and inverted
	 * by the public showOrHideToolbar().
	 */
	private boolean __showFlag = true;
	
	private AdapterView.OnItemClickListener __thumbListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the thumbnail of the page already shown does nothing; any other position
			// flips only if ImageResource reports it as effective.
			if(position == MagazineConfig.getImageIndex())
				return;
			if(ImageResource.Instance().isEffective(position)) {
				__view.autoFlipTo(position);
			}
		}
	};//缩略图鼠标点击事件
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stored in static fields of Application; the page-number dialog later builds on
		// Application.mainActivity.
		Application.context = getApplicationContext();
		Application.mainActivity = this;
		
		Application.setFullScreen(this);
		
		setContentView(R.layout.main);
		
		__view = findViewById(R.id.main_view);
		
		__thumbView = findViewById(R.id.thumb_view);
		__thumbView.setOnItemClickListener(__thumbListener);
		
		__backBtn = findViewById(R.id.btn_back);
		__nextBtn = findViewById(R.id.btn_next);
		__indexView = findViewById(R.id.text_index);
		
		__backBtn.setOnClickListener(__backClick);
		__nextBtn.setOnClickListener(__nextClick);
		
		__toolbarbgBtn = findViewById(R.id.btn_background);
		__muteBtn = findViewById(R.id.btn_mute);
		__replayaudioBtn = findViewById(R.id.btn_replay_audio);
		__searchBtn = findViewById(R.id.btn_search);
		
		__muteBtn.setOnClickListener(__muteClick);
		__replayaudioBtn.setOnClickListener(__replayClick);
		__searchBtn.setOnClickListener(__searchClick);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The adapter is rebuilt on every resume from the current image count.
		initThumbnails();
		
		__showFlag = MagazineConfig.getShowToolbar();
		
		// Deferred to the view's message queue, so onShow runs after onResume has returned.
		__view.post(new Runnable() {
			@Override
			public void run() {
				onShow();
			}
		});
		
		// Search stays disabled until the handler sees arg1 1, or arg1 0 when the search text was
		// already loaded.
		__searchBtn.setEnabled(false);
		__searchBtn.setImageResource(R.drawable.search_disable);
	}
	
	private void onShow() {
		// The handler must exist before initResource posts to it, and both the init and search
		// runnables reply through it.
		__handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 0 means resources are ready: restore the saved toolbar state, redraw the
				// pages, enable the page box, and then either queue the search-text load or enable
				// search at once.
				if(msg.arg1 == 0) {
					showOrHideToolbar(__showFlag);
					__view.refresh();
					
					__indexView.setOnClickListener(__indexListener);
					
					if(!ImageResource.Instance().hasLoadSearch()) {
						__handler.post(__searchThread);
					}else {
						__searchBtn.setEnabled(true);
						__searchBtn.setImageResource(R.drawable.search);
					}
				}
				// arg1 -1 means a storage card is needed but absent; the error dialog finishes the
				// activity when OK is pressed.
				if(msg.arg1==-1)
				{
					showError(R.string.error_need_sdcard);
				}
				if(msg.arg1 == 1) {
					__searchBtn.setEnabled(true);
					__searchBtn.setImageResource(R.drawable.search);
				}
			}
		};
		initResource();
	}
	
	@Override
	protected void onStop() {
		// Bitmaps and audio are released whenever the activity stops; onResume rebuilds the
		// thumbnails and queues the resources again.
		__view.freeBitmaps();
		stopAudio();
		super.onStop();
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}
	
	@Override
	public int getRequestedOrientation() {
		return super.getRequestedOrientation();
	}

	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SEARCH_REQUEST && resultCode == RESULT_OK) {
			// SearchActivity returns the page as a string extra; it is parsed and shown with
			// moveTo, not autoFlipTo.
			String sPage = data.getCharSequenceExtra("search_selected_page").toString();
			int iPage = Integer.parseInt(sPage);
			__view.moveTo(iPage);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//初始化资源
	public void initResource() {
		// The toolbar is hidden while resources load; the arg1 0 message shows it again according
		// to __showFlag.
		showOrHideToolbar(false);
		__handler.post(__initThread);
	}
	
	Handler __handler = null;
	/**
	 * Only its run() is used. Posted to __handler, it runs on the handler's thread and then sends
	 * arg1 -1 when an SD card is needed but absent, or 0 otherwise.
	 */
	Thread __initThread = new Thread() {
		@Override
		public void run() {
			ImageResource.Instance().init();
			if(!Application.SDCardExists() && ImageResource.Instance().needSDCard()) {
				Message msg = __handler.obtainMessage();
				msg.arg1 = -1;
				__handler.sendMessage(msg);
			}else {
				Message msg = __handler.obtainMessage();
				msg.arg1 = 0;
				__handler.sendMessage(msg);
			}
		}
	};//初始化资源线程
	
	/**
	 * Posted only when the search text is not yet loaded; it loads the text and reports arg1 1,
	 * which enables the search button.
	 */
	Thread __searchThread = new Thread() {
		@Override
		public void run() {
			ImageResource.Instance().loadSearchText();
			Message msg = __handler.obtainMessage();
			msg.arg1 = 1;
			__handler.sendMessage(msg);
		}
	};//搜索线程
	
	private View.OnClickListener __backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Flip requests are dropped while setBusy(true) is in effect.
			if(!__busy) {
				__view.autoFlipBy(-1);
			}
		}
	};//上翻页单击事件
	
	private View.OnClickListener __nextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!__busy) {
				__view.autoFlipBy(1);
			}
		}
	};//下翻页单击事件
	
	public void showOrHideToolbar() {
		// Applies, persists and then stores the inverted flag; all three use !__showFlag as read
		// before the final assignment.
		showOrHideToolbar(!__showFlag);
		MagazineConfig.setShowToolbar(!__showFlag);
		__showFlag = !__showFlag;
	}//切换工具栏的显示/隐藏
	
	private void showOrHideToolbar(boolean show) {
		// Hiding sets every toolbar view to GONE; showing brings each one to the front so it draws
		// over the page view.
		if(!show) {
			__thumbView.setVisibility(View.GONE);
			__nextBtn.setVisibility(View.GONE);
			__indexView.setVisibility(View.GONE);
			__backBtn.setVisibility(View.GONE);
			__toolbarbgBtn.setVisibility(View.GONE);
			__muteBtn.setVisibility(View.GONE);
			__replayaudioBtn.setVisibility(View.GONE);
			__searchBtn.setVisibility(View.GONE);
		}else {
			__backBtn.setVisibility(View.VISIBLE);
			__backBtn.bringToFront();
			__indexView.setVisibility(View.VISIBLE);
			__indexView.bringToFront();
			__nextBtn.setVisibility(View.VISIBLE);
			__nextBtn.bringToFront();
			
			// Without thumbnails, back, index and next are re-anchored to the parent's bottom,
			// bottom-centre and bottom-right, replacing their layout params.
			if(Application.getShowThumbnail()) {		
				__thumbView.setVisibility(View.VISIBLE);
				__thumbView.bringToFront();
			}else {
				__thumbView.setVisibility(View.GONE);	
				bringToBottom(__backBtn);
				bringToBottomCenter(__indexView);
				bringToBottomRight(__nextBtn);
			}
			
			__toolbarbgBtn.setVisibility(View.VISIBLE);
			__toolbarbgBtn.bringToFront();
			
			__muteBtn.setVisibility(View.VISIBLE);
			__muteBtn.bringToFront();
			
			__replayaudioBtn.setVisibility(View.VISIBLE);
			__replayaudioBtn.bringToFront();
			
			__searchBtn.setVisibility(View.VISIBLE);
			__searchBtn.bringToFront();
			
			resetToolbarPosition();
		}
	}
	
	private void resetToolbarPosition() {
		// The page box width is measured from its current text, for example "3 / 40" in the text's
		// own size, plus 20 px.
		String sProgress = __indexView.getText().toString();//"9999 / 9999"
		PaintContext context = new PaintContext(null, 0, 0, 0);
        context.initTypeface((int)__indexView.getTextSize(), Typeface.NORMAL);
        int iProgressWidth = context.getStringWidth(sProgress)+20;//这里是增加文字距离精确计算的误差
        ViewGroup.LayoutParams lp = __indexView.getLayoutParams();
        lp.width = iProgressWidth;
        __indexView.setLayoutParams(lp);
        __indexView.setBackgroundResource(R.drawable.progress_bg);
        
		int iMuteWidth = __muteBtn.getWidth();
		int iReplayWidth = __replayaudioBtn.getWidth();
		int iSearchWidth = __searchBtn.getWidth();
		int iScreenWidth = __view.getWidth();
		// The toolbar background fills the page view's width left over by the mute, replay and
		// search buttons, for example 800 - 60 - 60 - 60 = 620.
		int iBgWidth = iScreenWidth - iMuteWidth - iReplayWidth - iSearchWidth;
		
		lp = __toolbarbgBtn.getLayoutParams();
		lp.width = iBgWidth;
		
		__toolbarbgBtn.setBackgroundResource(R.drawable.toolbar_bg);
		__toolbarbgBtn.setLayoutParams(lp);
	}
	
	public void setImageProgress(int currentIndex) {
		int iTotalCount = __view.ImageCount();
		// currentIndex is zero-based, so index 0 of 40 pages shows as "1 / 40".
		String sProgress = String.format("%d / %d", currentIndex+1, iTotalCount);
		__indexView.setText(sProgress);
		
		__thumbView.setSelection(currentIndex);
		// The gallery first scrolls to the page; the posted call then clears the selection
		// after that scroll is processed.
		__thumbView.post(new Runnable() {
			public void run() {
				__thumbView.setSelection(AdapterView.INVALID_POSITION);
			}
		});
		
		// The text has just changed, so the box width is recomputed before the buttons and audio
		// follow the new page.
		resetToolbarPosition();
		
		enableButtons(currentIndex, iTotalCount);
		playAudio(currentIndex);
	}//设置当前页索引
	
	private void initThumbnails() {
		int iImageCount = ImageResource.Instance().imageCount();
		ThumbnailAdapter adapter = new ThumbnailAdapter(iImageCount);
		__thumbView.setAdapter(adapter);
	}//初始化缩略图的adapter
	
	private void showDialog() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.demo_message);
		builder.setTitle(R.string.demo_title);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}//演示提示对话框
	
	private void showError(int errorDescription) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorDescription);
		builder.setTitle(R.string.error_title);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MagazineActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}//显示错误信息
	
	private void enableButtons(int index, int count) {
		// Back is disabled on the first page and next on the last; with a count of 1, both are
		// disabled at index 0.
		if(index <= 0) {
			__backBtn.setEnabled(false);
			__backBtn.setImageResource(R.drawable.back_disable);
		}else {
			__backBtn.setEnabled(true);
			__backBtn.setImageResource(R.drawable.back);
		}
		if(index >= count-1) {
			__nextBtn.setEnabled(false);
			__nextBtn.setImageResource(R.drawable.next_disable);
		}else {
			__nextBtn.setEnabled(true);
			__nextBtn.setImageResource(R.drawable.next);
		}
		boolean bSoundOn = MagazineConfig.getSoundOn();
		// While sound is on, the button shows the unmute image.
		if(bSoundOn) {
			__muteBtn.setImageResource(R.drawable.unmute);
		}else {
			__muteBtn.setImageResource(R.drawable.mute);
		}
		// Replay is enabled only when the page has a non-blank audio name and sound is on.
		String sAudio = ImageResource.Instance().getAudioName(index);
		if(sAudio.trim().equals("")) {
			__replayaudioBtn.setEnabled(false);
			__replayaudioBtn.setImageResource(R.drawable.replay_audio_disable);
		}else if(bSoundOn){
			__replayaudioBtn.setEnabled(true);
			__replayaudioBtn.setImageResource(R.drawable.replay_audio);
		}else {
			__replayaudioBtn.setEnabled(false);
			__replayaudioBtn.setImageResource(R.drawable.replay_audio_disable);
		}
	}
	
	public void setBusy(boolean busy) {
		__busy = busy;
	}//是否繁忙
	
	public void startUrl(String url) {
		// Blank URLs are ignored; any exception from parsing or from starting the viewer is
		// dropped.
		if(url.trim().equals("")) 
			return;
		try{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}catch(Exception e) {}
	}//启动browser
	
	private View.OnClickListener __muteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean bSoundOn = MagazineConfig.getSoundOn();
			// Switches sound on or off. On replays the current page's audio, off stops it, and the
			// buttons are then refreshed.
			if(bSoundOn) {
				bSoundOn = false;
			}else {
				bSoundOn = true;
			}
			MagazineConfig.setSoundOn(bSoundOn);				
			if(bSoundOn) {
				__muteBtn.setImageResource(R.drawable.unmute);
				replayAudio();
			}else {
				__muteBtn.setImageResource(R.drawable.mute);
				stopAudio();
			}					
			// Buttons are refreshed from the stored page index, so the replay button follows the
			// new sound state.
			int iIndex = MagazineConfig.getImageIndex();
			int iCount = __view.ImageCount();
			enableButtons(iIndex, iCount);
		}
	};
	
	private View.OnClickListener __replayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			replayAudio();
		}
	};
	
	private View.OnClickListener __searchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			startActivityForResult(intent, SEARCH_REQUEST);
		}
	};
	
	private View.OnClickListener __indexListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(__busy) 
				return;
			
			Activity activity = Application.mainActivity;
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			final EditText input = new EditText(activity);
			// The input is pre-filled with the one-based current page.
			String sPageText = Integer.toString(MagazineConfig.getImageIndex()+1);
			input.setText(sPageText);
			alert.setTitle(R.string.input_page);
			alert.setView(input);
			alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				try{
					// The typed page is one-based, so entering 5 flips to index 4 if that index is
					// effective; non-numeric input throws and is ignored.
					int index = Integer.parseInt(value)-1;
					if(ImageResource.Instance().isEffective(index)) {
						__view.autoFlipTo(index);
					}
				}catch(Exception e){}
			  }
			});
			alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    dialog.cancel();
			  }
			});
			alert.show();
		}
	};//输入页码向页码处翻转
	
	private MediaPlayer.OnCompletionListener __onAudioComplete = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			stopAudio();
		}
	};//音频播放结束事件
	
	private MediaPlayer __player = null;
	
	public void playAudio(int index) {
		// The previous player is stopped first, so a new page's audio does not overlap the old
		// one.
		stopAudio();
		boolean bSoundOn = MagazineConfig.getSoundOn();
		// Audio plays only while sound is on.
		if(bSoundOn) {
			try{
				String sAudio = ImageResource.Instance().getAudioName(index);
				if(!sAudio.trim().equals("")) {
					__player = new MediaPlayer();
					__player.setOnCompletionListener(__onAudioComplete);//注册事件监听
					__player.setLooping(false);//设置不循环
					
					AssetManager assetMgr = this.getAssets();
					// The audio name is an asset path. The descriptor gives the file's offset and
					// length inside the package and is closed once the data source is set.
					AssetFileDescriptor afd = assetMgr.openFd(sAudio);
					__player.reset();
					__player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
					afd.close();
					// prepare() is synchronous, so start() can follow directly.
					__player.prepare();//准备
					__player.start();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}//播放音频
	
	public void replayAudio() {
		int iIndex = MagazineConfig.getImageIndex();
		playAudio(iIndex);
	}//重播音频
	
	public void stopAudio() {
		// The completion listener also lands here, ending the player once its track finishes.
		if(__player != null) {
			try{
				__player.stop();
				__player.release();//释放
			}catch(Exception e) {}
		}
	}//停止播放音频

    /**
     * Each of these helpers replaces the view's layout params with wrap-content RelativeLayout
     * params, dropping any rules it had before.
     */
    private void bringToBottom(View view){
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			 RelativeLayout.LayoutParams.WRAP_CONTENT,
			 RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	view.setLayoutParams(params);
    }
    
    private void bringToBottomRight(View view){
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			 RelativeLayout.LayoutParams.WRAP_CONTENT,
			 RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	view.setLayoutParams(params);
    }
    
    private void bringToBottomCenter(View view) {
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			 RelativeLayout.LayoutParams.WRAP_CONTENT,
			 RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	view.setLayoutParams(params);
    }
}
