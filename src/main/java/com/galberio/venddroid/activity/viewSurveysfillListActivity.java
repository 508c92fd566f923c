/*
 * Lists filled surveys from the SURVEYSFILL content URI with a name filter and three sortable
 * columns, and opens the details screen for a chosen entry. The view mode comes from saved state
 * or the intent, defaulting to NUMBER_VIEW. setActivityMode builds the top panel for that mode and
 * sorts by descending id. Each sort change moves the text filter onto the sorted column. Picking a
 * row returns its id to the caller, while showing info starts the details screen.
 */
package com.galberio.venddroid.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.SURVEYSFILL;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Surveysfill;

import java.util.ArrayList;

public class viewSurveysfillListActivity extends SellDroidDictActivity<SURVEYSFILL.Columns> {
	
	public final static int NUMBER_VIEW = 1;
	public final static int NIP_VIEW = 2;
	public static int MODE_NORMAL = 0;
	public static int MODE_SURVEY_CUSTOMER_CHOOSE = 100;
	public static int RESULT_CHOOSE = 100;
	public static int RESULT_SURVEY_CHANGE = 1000;
	
	private int requestedView; //NUMBER_VIEW lub NIP_VIEW, zależnie od trybu wywołania aktywności
	private CursorAdapter myAdapter;
	/**
	 * LIKE text filter; it starts on the customer name column and onSortingStrategyChanged
	 * retargets it.
	 */
	private SellDroidDictActivity<SURVEYSFILL.Columns>.LikeTextEditor mEditor;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{				
		super.onCreate(savedInstanceState, new QueryManager<SURVEYSFILL.Columns>(SURVEYSFILL.CONTENT_URI, SURVEYSFILL.Columns.Strategies.IDAsc, this));
		
		setBottomPanel(R.layout.ankietylist_bottom_panel);
		 
		// Saved state wins over the intent so a recreated screen keeps its mode; both fall back to
		// NUMBER_VIEW.
		if(savedInstanceState != null)
		{
			requestedView = savedInstanceState.getInt("com.galberio.venddroid.requestedView", NUMBER_VIEW);
		}
		else
		{
			requestedView = getIntent().getIntExtra("com.galberio.venddroid.requestedView", NUMBER_VIEW);
		}
		
		// Created before setActivityMode because that method calls onSortingStrategyChanged, which
		// uses mEditor.
		mEditor = new LikeTextEditor("com.galberio.venddroid.like_name", SURVEYSFILL.Columns.CUSTNAME, R.id.editTextNameLike);
		
		ViewHelper.setFontSize(new int [] {
	    			R.id.editTextNameLike,
	    			R.id.spinnerFilterCity,
	    			R.id.radioButtonNip,
	    			R.id.radioButtonNum
    		}, 
    		"big_font1", this);
		
		// Only NUMBER_VIEW is accepted; any other value, NIP_VIEW included, throws
		// IllegalArgumentException in setActivityMode.
		setActivityMode(requestedView);
		
		// Registering before loadComponentsState lets a saved filter text be restored into the
		// editor.
		registerComponent(mEditor);
		loadComponentsState(savedInstanceState);
		//Wypełnianie pól
		myManager.update();
	}
	
	@Override
	public void onChangeQuery(Cursor cur)
	{
		myAdapter = new CursorAdapter(this, cur)
		{
			// Chosen once per adapter from the mode in effect at requery time.
			final int layout = requestedView == NUMBER_VIEW ? R.layout.surveysfill_num_row : R.layout.customerslist_nip_row;

			@Override
			public View newView(Context context, Cursor cur, ViewGroup parent) {
				
				LayoutInflater inflater = LayoutInflater.from(context); 
				View mView = inflater.inflate(layout, parent,false);
				
				ViewHelper.setFontSize(new int [] { 
						R.id.textViewSurvey,
						R.id.textViewCustomer,
						R.id.textViewData,
						R.id.textViewWyslany },
						"small_font2", mView, viewSurveysfillListActivity.this);
				
				bindView(mView, context, cur);		
				return mView;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) 
			{        
                TextView textViewNum = (TextView)view.findViewById(R.id.textViewNum);
                TextView textViewSurvey = (TextView)view.findViewById(R.id.textViewSurvey);
                TextView textViewCustomer = (TextView)view.findViewById(R.id.textViewCustomer);
                TextView textViewData = (TextView)view.findViewById(R.id.textViewData);
                TextView textViewWyslany = (TextView)view.findViewById(R.id.textViewWyslany);
                
                // pobranie tekstów z kursora i przypisanie do kontrolek tekstowych
				textViewNum.setText(cursor.getString(cursor.getColumnIndex("_id")));
                textViewSurvey.setText(cursor.getString(cursor.getColumnIndex("surv_name")));
                    
                // Status label: a sent fill shows WYSŁANA in okColor, a pre-sent one PROBLEM in
                // notOkColor, any other ZMIEŃ in activeTxColor; isSent is checked first, so a fill
                // that is both shows as sent.
                Surveysfill sf = new Surveysfill(cursor);
                
                if(sf.isSent())
                {
					textViewWyslany.setTextColor(getResources().getColor(R.color.okColor));
                	textViewWyslany.setText("WYS\u0141ANA");
                }
                else if(sf.isPreSent())
                {
					textViewWyslany.setTextColor(getResources().getColor(R.color.notOkColor));
                	textViewWyslany.setText("PROBLEM");	                    		
                }
                else
                {
					textViewWyslany.setTextColor(getResources().getColor(R.color.activeTxColor));
                	textViewWyslany.setText("ZMIE\u0143");	                    		                    		
                }
                
                textViewCustomer.setText(cursor.getString(cursor.getColumnIndex("cust_name")));
                
                String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                // Keeps the first eight characters and splits them 4-2-2 with dashes, e.g.
                // 12345678xx becomes 1234-56-78; a value shorter than eight characters throws
                // StringIndexOutOfBoundsException.
                timestamp = timestamp.substring(0, 4)+"-"+timestamp.substring(4,6)+"-"+timestamp.substring(6,8);
                
                textViewData.setText(timestamp);
                
			}
			
		};
		
		setListAdapter(myAdapter);
		
	}
	
	@Override
	protected void onSortingStrategyChanged(
			com.galberio.venddroid.core.SortingStrategy<SURVEYSFILL.Columns> newSorting) {
		
		super.onSortingStrategyChanged(newSorting);
		
		// Each sort pair moves the LIKE filter onto its column: id sorts to _ID, customer sorts to
		// CUSTNAMEESC, timestamp sorts to TIMESTAMP; any other strategy leaves the column
		// unchanged.
		if(newSorting == SURVEYSFILL.Columns.Strategies.IDAsc || newSorting == SURVEYSFILL.Columns.Strategies.IDDesc)
		{
			mEditor.changeColumn(SURVEYSFILL.Columns._ID, "_ID");                                   
		}
		if(newSorting == SURVEYSFILL.Columns.Strategies.SUCUSTOMERAsc || newSorting == SURVEYSFILL.Columns.Strategies.SUCUSTOMERDesc)
		{
			mEditor.changeColumn(SURVEYSFILL.Columns.CUSTNAMEESC, "nazwa"); 
		}
		if(newSorting == SURVEYSFILL.Columns.Strategies.TIMESTAMPAsc || newSorting == SURVEYSFILL.Columns.Strategies.TIMESTAMPDesc)
		{
			mEditor.changeColumn(SURVEYSFILL.Columns.TIMESTAMP, "data_czas");                                  
		}
		
		Log.e("tester wtf?", "???");
	}
		
	private void setActivityMode(int mode)
	{
		requestedView = mode;
		switch(requestedView)
		{	
		case NUMBER_VIEW:		
			// Replaces the IDAsc default given to the QueryManager, then calls
			// onSortingStrategyChanged so the filter column matches the new sort.
			myManager.setSortingStrategy(SURVEYSFILL.Columns.Strategies.IDDesc);
			setTopPanel(new TopPanel(
					R.layout.surveysfill_top_panel, 
					new int[] {	R.id.relativeLayoytNum,		R.id.relativeLayoytName,		R.id.relativeLayoytData},
					getStrategiesArrayList(mode), 
					new int[] { R.id.imageViewNum, R.id.imageViewName, R.id.imageViewData}));
			ViewHelper.setFontSize(new int [] { R.id.textViewNum,R.id.textViewAddressT,R.id.textViewNameT,R.id.textViewNumT }, "big_font1", this);
			onSortingStrategyChanged(myManager.getSortingStrategy());
			break;
		default:
			throw new IllegalArgumentException();
		}	
	}
	
	
	/**
	 * Three ascending/descending pairs in the same order as the header layouts and arrow images in
	 * setActivityMode; mode is not consulted.
	 */
	private ArrayList<Pair<SortingStrategy<SURVEYSFILL.Columns>, SortingStrategy<SURVEYSFILL.Columns>>> getStrategiesArrayList(int mode)
	{
		ArrayList<Pair<SortingStrategy<SURVEYSFILL.Columns>, SortingStrategy<SURVEYSFILL.Columns>>> ret = new ArrayList<Pair<SortingStrategy<SURVEYSFILL.Columns>,SortingStrategy<SURVEYSFILL.Columns>>>(3);
		ret.add(new Pair<SortingStrategy<SURVEYSFILL.Columns>,SortingStrategy<SURVEYSFILL.Columns>>(SURVEYSFILL.Columns.Strategies.IDAsc, SURVEYSFILL.Columns.Strategies.IDDesc));
		ret.add(new Pair<SortingStrategy<SURVEYSFILL.Columns>, SortingStrategy<SURVEYSFILL.Columns>>(SURVEYSFILL.Columns.Strategies.SUCUSTOMERAsc, SURVEYSFILL.Columns.Strategies.SUCUSTOMERDesc));
		ret.add(new Pair<SortingStrategy<SURVEYSFILL.Columns>, SortingStrategy<SURVEYSFILL.Columns>>(SURVEYSFILL.Columns.Strategies.TIMESTAMPAsc, SURVEYSFILL.Columns.Strategies.TIMESTAMPDesc));
		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key onCreate reads, so the mode survives recreation.
		outState.putInt("com.galberio.venddroid.requestedView", requestedView);		
	}
	
	protected void showInfoLong(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position, long id) {
		Intent retIntent = new Intent();
		// The caller receives the picked row id under the result extra with RESULT_OK; the
		// transition animation is suppressed after finish.
		retIntent.putExtra("com.galberio.venddroid.result", id);
		setResult(RESULT_OK, retIntent);
		
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position, long id) {

		// Whether or not the fill can be edited, the same details screen opens with the id and
		// request code 2222.
		Surveysfill sf = new Surveysfill(id, this);

		if(sf.canBeEdited())
		{
			Intent nintent = new Intent(this, ViewSurveysfillDetailsActivity.class);
			nintent.putExtra("com.galberio.venddroid.surveysfill_choose_id", id);
			startActivityForResult(nintent, 2222);
		}
			
		if(  !sf.canBeEdited())
		{
			Intent nintent = new Intent(this, ViewSurveysfillDetailsActivity.class);
			nintent.putExtra("com.galberio.venddroid.surveysfill_choose_id", id);
			startActivityForResult(nintent, 2222);
		}		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results, code 2222 included, are only forwarded to the superclass; nothing here
		// requeries the list.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
