/*
 * Shows a grid of apps from an AdsProvider array with matching icons. The constructor builds a
 * GridView only when icons is non-empty, backed by FPAppAdapter. For each position, the adapter
 * makes an FPAppsItemView from the provider at that index and the icon at the same index. getView
 * returns the grid, or a new message TextView on each call when no grid was built.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ValnoMex.PayCore.Responses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FPAppView extends ViewHandler {

	private GridView gridView;
	
	public static class FPAppAdapter extends BaseAdapter 
	{
		/**
		 * A mutable copy of the providers; a null array makes Arrays.asList or the copy throw, and
		 * the catch leaves an empty list, so getCount returns 0.
		 */
		private ArrayList<Responses.AdsProvider> providers;
		private Bitmap[] icons;
		private Activity activity;
		
		public FPAppAdapter(Activity activity, Responses.AdsProvider[] providers, Bitmap[] icons) {
			this.activity = activity;
			try {
				List<Responses.AdsProvider> providersList = Arrays.asList(providers);
				this.providers = new ArrayList<Responses.AdsProvider>(providersList);
			} catch(Exception e) {
				this.providers = new ArrayList<Responses.AdsProvider>();
			}
			this.icons = icons;
		}
		
		@Override
		public int getCount() {
			// The count follows providers, not icons, so icons needs at least as many entries,
			// because each position indexes both arrays.
			return providers.size();
		}

		@Override
		public Responses.AdsProvider getItem(int position) {
			return providers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			
			try {
				Responses.AdsProvider app = getItem(position);					
				result = new FPAppsItemView(activity, icons[position], app.appName, app.Price).getView();
			} catch(Exception e) {
				
			}
			
			return result;
		}
		
	}
	
	public FPAppView(Activity act, Responses.AdsProvider[] providers, Bitmap[] icons) {
		super(act);
		
		// With no icons gridView stays null: getView shows a fallback message and
		// setOnItemClickListener has nothing to listen to.
		if(icons == null || icons.length <= 0)
			return;
		
		gridView = new GridView(act);		

		//padding
		int padding = dpConvertor.getPixels(ViewsConstants.FPApp.GLOBAL_PADDING);
		gridView.setPadding(padding, padding, padding, padding);
		
		//spacing
		gridView.setVerticalSpacing(dpConvertor.getPixels(ViewsConstants.FPApp.VERTICAL_SPACING));
		gridView.setHorizontalSpacing(dpConvertor.getPixels(ViewsConstants.FPApp.HORIZONTAL_SPACING));
        
        //location
        gridView.setGravity(Gravity.CENTER);
        
        //columns
        gridView.setNumColumns(ViewsConstants.FPApp.NUM_OF_COLS);
		
		//adapter
		FPAppAdapter adapter = new FPAppAdapter(activity, providers, icons);
		gridView.setAdapter(adapter);
		
		

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (gridView != null) {
			gridView.setOnItemClickListener(listener);
		}
	}
	
	@Override
	public View getView() {
		View result = null;
		if(gridView != null) 
			result = gridView;
		else {
			TextView textView = new TextView(activity);
			result = textView;
			textView.setText("Sorry no applicatons found");
			
		}
		return result;
	}
}
