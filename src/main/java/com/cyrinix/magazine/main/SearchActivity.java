/*
 * Lets the user search the page text and pick a result to jump to. On resume it posts onShow,
 * which sizes the text box from the button widths, restores the last query from MagazineConfig and
 * runs it. A search asks ImageResource for result maps, shows their title and text through a
 * SimpleAdapter, and keeps their page numbers in an array parallel to the list rows. Tapping a row
 * returns that page as the string extra "search_selected_page" with RESULT_OK; cancel finishes
 * without setting a result.
 */
package com.cyrinix.magazine.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.MagazineConfig;
import com.cyrinix.magazine.view.ImageResource;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends Activity {
	EditText __txtSearch = null;
	ImageView __btnSearch = null;
	ImageView __btnCancel = null;
	ListView __resultContent = null;
	
	/**
	 * Page number for each result row, in the same order as the list adapter; rebuilt on every
	 * non-blank search.
	 */
	int[] __searchPages = null;
	
 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Application.setFullScreen(this);
        
        setContentView(R.layout.search);
        
        __txtSearch = findViewById(R.id.text_search);
        
        __btnSearch = findViewById(R.id.btn_search);
        __btnSearch.setOnClickListener(__doSearch);
        
        __btnCancel = findViewById(R.id.btn_cancel_search);
        __btnCancel.setOnClickListener(__cancelSearch);
        
        __resultContent = findViewById(R.id.result_content);
        __resultContent.setOnItemClickListener(__resultClick);
    }
	
 	@Override
	public void onResume() {
		super.onResume();
		// Deferred via post, so onShow runs after onResume returns.
		__btnSearch.post(new Runnable() {
			@Override
			public void run() {
				onShow();
			}
		});
	}
 	
 	public void onShow() {
    	resizeSearchText();
    	String sSearchText = MagazineConfig.getSearchText();
    	__txtSearch.setText(sSearchText);
    	getSearchResult();
 	}
 	
 	private void resizeSearchText() {
 		int iSearchWidth = __btnSearch.getWidth();
 		int iCancelWidth = __btnCancel.getWidth();
 		// The text box takes the screen width minus both buttons and a 25 px margin, for example
 		// 480 - 50 - 50 - 25 = 355.
 		int iTextWidth = Application.getScreenWidth(this)-iSearchWidth-iCancelWidth-25;
 		ViewGroup.LayoutParams lp = __txtSearch.getLayoutParams();
 		lp.width = iTextWidth;
 		__txtSearch.setLayoutParams(lp);
 	}
 	
 	private void getSearchResult() {
 		String sSearchText = __txtSearch.getText().toString();
    	// A blank query leaves the previous list and page array untouched.
    	if(!sSearchText.trim().equals("")) {
    		ArrayList<HashMap> searchResults = ImageResource.Instance().searchFromPages(sSearchText);
        	refreshSearchResult(searchResults);
        	
        	int iCount = searchResults.size();
        	__searchPages = new int[iCount];
        	for(int i=0; i<iCount; i++) {
        		// Each result map's search_page value is parsed, so list position i maps to
        		// __searchPages[i].
        		String sPage = searchResults.get(i).get("search_page").toString();
        		__searchPages[i] = Integer.parseInt(sPage);
        	}
    	}
 	}
 	
 	public void refreshSearchResult(ArrayList<HashMap> results) {
 		SimpleAdapter listAdapter = new SimpleAdapter(SearchActivity.this, (ArrayList) results,
        	R.layout.search_item,
        	new String[] {"search_title", "search_text"},
        	new int[] {R.id.item_title, R.id.item_text});
 		__resultContent.setAdapter(listAdapter);
 	}
	
	private View.OnClickListener __doSearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String sSearchText = __txtSearch.getText().toString();
			// The query is saved before searching so it is restored on the next onShow.
			MagazineConfig.setSearchText(sSearchText);
 			getSearchResult();
		}
	};
	
	private View.OnClickListener __cancelSearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SearchActivity.this.finish();
		}
	};
	
	private AdapterView.OnItemClickListener __resultClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// The row position indexes the parallel page array filled by getSearchResult.
			bundle.putString("search_selected_page", Integer.toString(__searchPages[position]));
			Intent intent = new Intent();
			intent.putExtras(bundle);
	        setResult(RESULT_OK, intent);
	        SearchActivity.this.finish();
		}
	};
}
