/*
 * Shows a sortable, filterable list of customers loaded through a QueryManager, laid out either by
 * customer number or by NIP. setActivityMode sets the sort, the header and the filter column for
 * each layout. After any change, myManager.update() reruns the query and onChangeQuery builds a
 * new CursorAdapter. A city picked in ViewSimpleTable becomes a where value. A tap returns, pays,
 * shows details or starts a survey depending on intent extras, while a long press stores
 * selected_id for the context menu. A button writes a placeholder customer straight into SQLite
 * and opens its editor.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.CUSTOMERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.CUSTOMERS.Columns;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.SimpleTables;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.core.managers.InfoManager;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Survey;
import com.galberio.venddroid.model.Surveysfill;

import java.util.ArrayList;
import java.util.Locale;

/**
 * SellDroidDictActivity supplies myManager, the list, the top and bottom panels and component
 * state saving, typed on the customer Columns.
 */
public class ViewCustomersListActivity extends SellDroidDictActivity<Columns> {

	/**
	 * These are the only values requestedView may hold; setActivityMode throws
	 * IllegalArgumentException for any other value.
	 */
	public static final int NUMBER_VIEW = 1;
	public static final int NIP_VIEW = 2;
 	/**
 	 * Compared with the "com.galberio.venddroid.mode" extra in returnResult; a missing extra counts as
 	 * MODE_NORMAL.
 	 */
 	public static int MODE_NORMAL=0;
	public static int MODE_VINDICATION=1;
	
	/**
	 * onActivityResult reacts only to this request code, which is used for the city picker.
	 */
	private static final int REQUEST_CODE_CITY = 1776;
	/**
	 * The anonymous adapter reads this when it is built, to pick its row layout, so it must be set
	 * before the query result arrives.
	 */
	private int requestedView;
	private LikeTextEditor mEditor;
 	private TextView filterCity;
    private TextView addCustomer;
	/**
	 * Holds the last created customer number as text; only the add button sets it.
	 */
	private String new_id;
	private String insert_query;
  	private CursorAdapter myAdapter;
  	/**
  	 * Both the add button and a long press overwrite this, and the context menu reads it, so the
  	 * menu shows the customer chosen by the latest long press.
  	 */
  	private long selected_id;
   
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
 		// The query runs on VIEW1_URI and sorts by short name until setActivityMode changes that;
 		// myManager exists only after this call.
 		super.onCreate(savedInstanceState,new QueryManager<Columns>(CUSTOMERS.VIEW1_URI,Columns.Strategies.ShortNameAsc,this));
		
 		// CursorAdapter needs the _id column, and bindView reads id, nip, short_name, city and
 		// address by name, so all of these must stay in the projection.
 		myManager.addToProjection(CUSTOMERS.Columns.SHORTNAME)
 				.addToProjection(CUSTOMERS.Columns.CITY)
 					.addToProjection(CUSTOMERS.Columns.ADDRESS)
 					.addToProjection(CUSTOMERS.Columns.ID)
 					.addToProjection(CUSTOMERS.Columns.NIP)
 					.addToProjection(CUSTOMERS.Columns._ID);
 		
 		
		Log.d("DEV1:Activity", "ViewCustomersListActivity start");
		
		setBottomPanel(R.layout.customerslist_bottom_panel);
		
		// A saved state wins over the intent extra; both fall back to NUMBER_VIEW.
		if (savedInstanceState != null)
			requestedView = savedInstanceState.getInt("com.galberio.venddroid.requestedView", NUMBER_VIEW);
		else
			requestedView = getIntent().getIntExtra("com.galberio.venddroid.requestedView", NUMBER_VIEW);
		
		// The name filter starts on NAMEESCAPED; onSortingStrategyChanged later switches it
		// between that column and NIP.
		mEditor = new LikeTextEditor("com.galberio.venddroid.like_name",Columns.NAMEESCAPED,R.id.editTextNameLike);
 		
		//ustawienie roznej wielkosci czcionki:
		ViewHelper.setFontSize(new int[]{R.id.editTextNameLike,R.id.spinnerFilterCity,R.id.radioButtonNip,
				   R.id.radioButtonNum, R.id.ButNew}, "big_font1", this);
		
			// The radio button is checked before its listener is attached below, so this call is
			// not repeated by the listener.
			setActivityMode(requestedView);
		
			RadioButton selected = (RadioButton)findViewById(requestedView == NIP_VIEW ? R.id.radioButtonNip : R.id.radioButtonNum );
			selected.setChecked(true);
		
			RadioGroup changeViewGroup = (RadioGroup)findViewById(R.id.radioButtonGroupChangeView);
			changeViewGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					switch (checkedId) 
					{
					case R.id.radioButtonNum:
						setActivityMode(NUMBER_VIEW);
						break;
					case R.id.radioButtonNip:
						setActivityMode(NIP_VIEW);
						break;
					}
					// Rerunning the query makes onChangeQuery build an adapter with the new mode's
					// row layout.
					myManager.update();
				}
			});
			
			filterCity = (TextView)findViewById(R.id.spinnerFilterCity);
			updateFilterCityText();
			filterCity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The chosen city comes back in onActivityResult under REQUEST_CODE_CITY, as a
					// long in "com.galberio.venddroid.id".
					Intent mintent = new Intent(ViewCustomersListActivity.this,ViewSimpleTable.class);
					mintent.putExtra("com.galberio.venddroid.uri", SimpleTables.CITIES.getUri().toString());
					mintent.putExtra("com.galberio.venddroid.default", "dow. miasto");
					mintent.putExtra("com.galberio.venddroid.purpose", 1 );
					mintent.putExtra("com.galberio.venddroid.header", "miasto");
					startActivityForResult(mintent, REQUEST_CODE_CITY);
				}
			});

		    //przycisk dodaj nowego klienta:
		    addCustomer = (TextView)findViewById(R.id.ButNew);
		    // The enabled state reflects the permission only at creation; the click handler checks
		    // it again.
		    if (PermissionManager.INSTANCE.canAddCust(this))
		    	addCustomer.setEnabled(true);
		    else
		    	addCustomer.setEnabled(false);
		    addCustomer.setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View v) 
			    {  		
			    	// The && short-circuits, so the count query runs only with permission;
			    	// getCountNewCust shows its own warning when a placeholder already exists,
			    	// which keeps at most one placeholder row.
			    	if (PermissionManager.INSTANCE.canAddCust(ViewCustomersListActivity.this) && getCountNewCust(ViewCustomersListActivity.this) == 0)
					{
						// One number fills _id and id_payer, and with a "!!" prefix also id and
						// payer_id; for example 57 gives _id 57 and id '!!57'.
						selected_id = InfoManager.INSTANCE.getNextCustomerNum(ViewCustomersListActivity.this);

						new_id = String.valueOf(selected_id);

						SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(ViewCustomersListActivity.this);
						SQLiteDatabase db = myHelper.getWritableDatabase();
						db.setLocale(Locale.getDefault());
						// The short_name literal '.....NOWY' must match the one getCountNewCust
						// counts; the row is stored with status 1 and sent 0.
						insert_query="INSERT INTO customers(_id, id, short_name, name1 , name2, nip, postcode, city, address, price_group, debt_limit, debt_delay, payer_id, id_payer, default_doc_type, default_pay_type , default_doc_termin, delivery_delay, other_info, email, phone, discount, name_escaped, www_cust, geo_cust, city_name, status, sent)  VALUES("+new_id+",'!!"+new_id+"','.....NOWY','.....NOWY' , '', '', '', 0, '', 1, 0, 0, '!!"+new_id+"', "+new_id+", 'FA', 'G' ,0, 0, '', '', '', 0, '.....NOWY', '', '-', '', 1, 0)";
						db.execSQL(insert_query);
						db.close();
						
						// execSQL throws on failure, so the counter moves on only after the row
						// was written.
						InfoManager.INSTANCE.incNextCustomerNum(ViewCustomersListActivity.this);
						
						Intent startIntent = new Intent(ViewCustomersListActivity.this, EditCustomerActivity.class);
						// The editor receives the prefixed text id, for example "!!57", not the
						// numeric _id.
						startIntent.putExtra("com.galberio.venddroid.customer_id","!!" + new_id);
						startActivity(startIntent);
						overridePendingTransition(0, 0);
						
						// Refreshing makes the new placeholder row appear in the list.
						myManager.update();
					}
			    }
			});
   
		// Registering before loadComponentsState lets the saved filter text be restored into the
		// editor.
		registerComponent(mEditor);
		loadComponentsState(savedInstanceState);
		
		myManager.update();
    }
    
	@Override
	public void onChangeQuery(Cursor cur) {
				
		// A new adapter is built for every query result, because its row layout is fixed when it
		// is created.
		myAdapter =new CursorAdapter(this, cur)
		{
			final int layout;
			{
				// The layout is read once, here, so a mode change only shows after the next query.
				layout = requestedView==NUMBER_VIEW ? R.layout.customerslist_num_row : R.layout.customerslist_nip_row;
			}
			
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) 
			{
				LayoutInflater mInflater = LayoutInflater.from(context);
				View mView = mInflater.inflate(layout,parent, false );
				
				// Font sizes are applied once per inflated row; rows reused by the list keep them.
				ViewHelper.setFontSize(new int[]{R.id.textViewName,R.id.textViewCity,R.id.textViewAddress,R.id.textViewNum,R.id.textViewNip}, "small_font2", mView,ViewCustomersListActivity.this);
				
				bindView(mView, context, cursor);
				return mView;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
 
				TextView tvid = (TextView)view.findViewById(R.id.textViewNum);
				TextView tvsn = (TextView)view.findViewById(R.id.textViewName);
				TextView tvc = (TextView)view.findViewById(R.id.textViewCity);
				TextView tvaddr = (TextView)view.findViewById(R.id.textViewAddress);
				TextView tvnip = (TextView)view.findViewById(R.id.textViewNip);
				
				// The number layout has textViewNum; without it the row is the NIP layout, which
				// shows the nip column instead.
				if (tvid != null )
					tvid.setText(cursor.getString(cursor.getColumnIndex("id")));
				else
					tvnip.setText(cursor.getString(cursor.getColumnIndex("nip")));				
				tvsn.setText(cursor.getString(cursor.getColumnIndex("short_name")));
				tvc.setText(cursor.getString(cursor.getColumnIndex("city")));
				tvaddr.setText(cursor.getString(cursor.getColumnIndex("address")));
				
			}
		};
				
		setListAdapter(myAdapter);
 	}
	
	/**
	 * Keeps the text filter column in step with the sort: name sorting filters NAMEESCAPED and NIP
	 * sorting filters NIP, while other strategies leave the editor's column unchanged.
	 */
	@Override
	protected void onSortingStrategyChanged(SortingStrategy<Columns> newSorting)
	{
		super.onSortingStrategyChanged(newSorting);
		if (newSorting == Columns.Strategies.ShortNameAsc)
			mEditor.changeColumn(Columns.NAMEESCAPED,"nazwa");
		else if (newSorting == Columns.Strategies.NIPAsc)
			mEditor.changeColumn(Columns.NIP, "nip");
		Log.e("devuser wtf?", "???");
	}
			
	/**
	 * Order matters: the strategy is set first, then the top panel is installed so the font call
	 * can style its header views, then onSortingStrategyChanged realigns the filter. For example
	 * NIP_VIEW gives NIPAsc, the NIP header and NIP filtering.
	 */
	private void setActivityMode(int mode)
	{
		requestedView = mode;
		switch (requestedView) 
		{
		case NUMBER_VIEW:
			
			myManager.setSortingStrategy(Columns.Strategies.ShortNameAsc);
			
			setTopPanel(new TopPanel(	R.layout.customerslist_num_toppanel,
										new int[] { R.id.relativeLayoytNum,R.id.relativeLayoytName,R.id.relativeLayoytAddress },
										getStrategiesArrayList(mode),
										new int[] { R.id.imageViewNum, R.id.imageViewName, R.id.imageViewAddress } ));
			break;
		case NIP_VIEW:
			
			myManager.setSortingStrategy(Columns.Strategies.NIPAsc);
			
			setTopPanel(new TopPanel(	R.layout.customerslist_nip_toppanel,
										new int[] { R.id.relativeLayoytNip,R.id.relativeLayoytName,R.id.relativeLayoytAddress },
										getStrategiesArrayList(mode),
										new int[] { R.id.imageViewNip, R.id.imageViewName, R.id.imageViewAddress } ));
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		//ustawienie roznej wielkosci czcionki:
		ViewHelper.setFontSize(new int[]{R.id.textViewNipT,R.id.textViewAddressT,R.id.textViewNameT,
				   R.id.textViewNumT}, "big_font1", this);
		
		//ustawienie aktualnego strategy:
		onSortingStrategyChanged(myManager.getSortingStrategy());
	}
	
	/**
	 * The three ascending/descending pairs follow the order of the layout and image ids given to
	 * TopPanel: the number or NIP column first, then name, then address.
	 */
	private ArrayList<Pair<SortingStrategy<Columns>,SortingStrategy<Columns>>> getStrategiesArrayList(int mode)
	{
		ArrayList<Pair<SortingStrategy<Columns>,SortingStrategy<Columns>>> ret = new ArrayList<Pair<SortingStrategy<Columns>,SortingStrategy<Columns>>>(3);
		
		if (mode == NUMBER_VIEW)
			ret.add(new Pair<SortingStrategy<Columns>, SortingStrategy<Columns>>(Columns.Strategies.IdAsc, Columns.Strategies.IdDesc));
		else
			ret.add(new Pair<SortingStrategy<Columns>, SortingStrategy<Columns>>(Columns.Strategies.NIPAsc, Columns.Strategies.NIPDesc));
		
		ret.add(new Pair<SortingStrategy<Columns>, SortingStrategy<Columns>>(Columns.Strategies.ShortNameAsc, Columns.Strategies.ShortNameDesc));
		ret.add(new Pair<SortingStrategy<Columns>, SortingStrategy<Columns>>(Columns.Strategies.FullAddressAsc, Columns.Strategies.FullAddressDesc));
				
		
		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving this lets onCreate restore the same layout after the activity is recreated.
		outState.putInt("com.galberio.venddroid.requestedView", requestedView);
	}
	
	/**
	 * id is the row's _id. Vindication mode opens the payment screen and keeps the list open;
	 * otherwise the id is returned under "com.galberio.venddroid.result" and the list closes.
	 */
	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position, long id) {
		if (getIntent().getIntExtra("com.galberio.venddroid.mode", MODE_NORMAL) == MODE_VINDICATION )
		{
			Intent mIntent = new Intent(this,CustomerPaymentActivity.class);
			mIntent.putExtra("com.galberio.venddroid.customer_id", id);
			startActivity(mIntent);
	 		overridePendingTransition(0, 0);
		}
		else //NORMALNY:
		{
			Intent retIntent = new Intent();
			retIntent.putExtra("com.galberio.venddroid.result", id);
			setResult(RESULT_OK, retIntent);
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position, long id) {
		// findJ, findD and findZ are checked in that order; survey details open only when all
		// three pass, and each failed check shows its own dialog. A missing survey id extra reads
		// as 0.
		if (getIntent().getBooleanExtra("com.galberio.venddroid.surveys_choose", false))
		{
			Customer mCustomer = new Customer(id,this);
			Survey mSurvey = new Survey(getIntent().getLongExtra("com.galberio.venddroid.surveys_choose_id",0),this);
			Surveysfill mSurveysfill = new Surveysfill(mCustomer, mSurvey, this);
 			if (mSurveysfill.findJ(this))
			{
 				if(mSurveysfill.findD(this))
 				{
 					if (mSurveysfill.findZ(this))
 					{
						Intent nintent = new Intent(this, ViewSurveysDetailsActivity.class);
						nintent.putExtra("com.galberio.venddroid.surveys_choose_customer_id", id);
						nintent.putExtra("com.galberio.venddroid.surveys_choose_id", getIntent().getLongExtra("com.galberio.venddroid.surveys_choose_id",0));
						startActivityForResult(nintent, -1);
						finish();
					}
					else
					{				
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setTitle("Uwaga");
						alertDialog.setMessage("W tym serwisie jest problem z wykonaniem zgłoś do Biura!!!");
						alertDialog.show();
					}
				}
				else
				{
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Uwaga");
					alertDialog.setMessage("Ten serwis został już wykonany dla tego automatu w DNIU DZISIEJSZYM. Przejdź do Raporty/czynności serwisowe, aby go edytować przed wysłaniem.");
 					alertDialog.show();
				}
			}
			else
			{
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Uwaga");
				alertDialog.setMessage("Ten serwis został już wykonany dla tego automatu. Przejdź do Raporty/czynności serwisowe, aby go edytować przed wysłaniem.");
				alertDialog.show();
			}
		}
		else
		{
			// Without the survey extra, a tap simply opens the customer details.
			Intent nintent = new Intent(this, ViewCustomerDetails.class);
			nintent.putExtra("com.galberio.venddroid.id_customer", id);
			startActivity(nintent);
		}
	}
	
	@Override
	protected void showInfoLong(AdapterView<?> parent, View view, int position, long id) {

		// A long press only records the row id; onCreateContextMenu builds its items from it.
		selected_id = id;
	}
 
	@Override
	protected void onStart()
	{
		super.onStart();
 	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode)
	    {
		case REQUEST_CODE_CITY:
			{
				// Only OK results change the filter, so cancelling the picker keeps the current
				// city.
				if (resultCode == RESULT_OK)
				{
					// A negative id clears the city filter, while zero or more sets it; a missing
					// extra reads as 0 and therefore sets city 0.
					long nid = data.getLongExtra("com.galberio.venddroid.id", 0);
					if (nid >= 0)
						myManager.setWhereValue(CUSTOMERS.Columns.CITY, Long.toString(nid));
					else
						myManager.clearWhereValue(CUSTOMERS.Columns.CITY);
					updateFilterCityText();
					myManager.update();
				}
			}
			break;
	    }
		// super is called for every request code, handled here or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void updateFilterCityText()
	{
		// The where value holds the city id as a string; null means no filter and shows the same
		// default label the picker is given.
		String city = myManager.getWhereValue(CUSTOMERS.Columns.CITY);
		if (city == null)
			city = "dow. miasto";
		else
		{
			long i = Long.valueOf(city);
			city = Helpers.nameForCity(i,this);
		}
		filterCity.setText(city);
	}

	
	
	// CONTEXT MENU
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle("Pomoc");
	    
	    // The customer is reloaded from selected_id each time the menu opens.
	    Customer mCustomer = new Customer(selected_id,this);  
	    
	    // Each item's id also serves as its group id; onContextItemSelected switches on it, and
	    // phone items 1 to 3 map to phone index id minus 1.
	    menu.add(0, 0, 0, "Info: "+mCustomer.getShortName());
	    
	    if (mCustomer.getPhone(0) != null)
	    	menu.add(1, 1, 0, "Zadzwoń: "+mCustomer.getPhone(0)).setEnabled(PermissionManager.INSTANCE.canTelephone(this));
	    if (mCustomer.getPhone(1) != null)
	    	menu.add(2, 2, 0, "Zadzwoń: "+mCustomer.getPhone(1)).setEnabled(PermissionManager.INSTANCE.canTelephone(this)); 
	    if (mCustomer.getPhone(2) != null)
	    	menu.add(3, 3, 0, "Zadzwoń: "+mCustomer.getPhone(2)).setEnabled(PermissionManager.INSTANCE.canTelephone(this));
	    if (mCustomer.getEmail() != null)
	    	menu.add(4, 4, 0, "E-mail: "+mCustomer.getEmail()).setEnabled(PermissionManager.INSTANCE.canMail(this));
	    
	    if (mCustomer.getWwwCust() != null)
	    	menu.add(5, 5, 0, "WWW: "+mCustomer.getWwwCust());
	    
	    // The map item appears only when the trimmed geo text is longer than two characters; the
	    // handler checks the same limit again and also needs a separator.
	    if ((mCustomer.getgeoCust() != null) && (mCustomer.getgeoCust().trim().length() > 2))
	    	menu.add(6, 6, 0, "NAWIGUJ/MAPA").setEnabled(PermissionManager.INSTANCE.canGeo(this));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{ 
		switch (item.getItemId()) 
		{
			case 0:
			{
				Intent nintent = new Intent(this, ViewCustomerDetails.class);
				nintent.putExtra("com.galberio.venddroid.id_customer", selected_id);
				startActivity(nintent);
			}
			break;
			case 1:
			case 2:
			case 3:
			{
				Customer mCustomer = new Customer(selected_id,this);
				// For example item 2 dials getPhone(1).
				String url = "tel:" + mCustomer.getPhone(item.getItemId() - 1).trim();
				
				Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				
			    startActivity(Intent.createChooser(mIntent, "Wybierz aplikacje."));
		 		overridePendingTransition(0, 0);
			}
			break;
			case 4:
			{
				Customer mCustomer = new Customer(selected_id,this);
				Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);     
				mIntent.setType("message/rfc822");     
				mIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mCustomer.getEmail().trim()});
			    	
			    startActivity(Intent.createChooser(mIntent, "Wybierz aplikacje."));
		 		overridePendingTransition(0, 0);
			}
			break;
			case 5:
			{
				Customer mCustomer = new Customer(selected_id,this);
				String url = mCustomer.getWwwCust().trim();
				if ((! url.startsWith("http://")) && (! url.startsWith("https://")))
					url = "http://" + url;
				Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				
			    startActivity(Intent.createChooser(mIntent, "Wybierz aplikacje."));
		 		overridePendingTransition(0, 0);
			}
			break;
			case 6:
				{
				Customer mCustomer = new Customer(selected_id,this);	        
		        // Dashes become commas, the text is split at the first comma, and the two parts
		        // are swapped: "a-b" gives g1 "a" and g2 "b", so the URI holds "ll=b,a". Text
		        // without a separator holds no position and opens nothing.
		        String geo = mCustomer.getgeoCust().trim().replace("-", ",");
		        if (geo.length() > 2 && geo.contains(","))
		        {
			        String g1 = geo.substring(0,geo.indexOf(","));
			        String g2 = geo.substring(geo.indexOf(",") + 1);
			        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
			        	Uri.parse("google.navigation:ll="+g2+","+g1));
			        	startActivity(intent);
		        }
		        }
			break;
			default:
				// Returning false lets other handlers process ids this menu did not add.
				return false;
		}

		return true;

	}
	
	/**
	 * Counts the placeholder rows by their short_name literal and shows a warning dialog itself
	 * when any exist, so callers only test the result against zero; c is used both to open the
	 * database and to build the dialog.
	 */
	public static int getCountNewCust( Context c ) {
		SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(c);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("select count(*) from customers where short_name='.....NOWY'", null);
		// count(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
		// 0.
		cur.moveToFirst();
		int count = cur.getInt(0);
		cur.close();
		db.close();
		if ( count != 0 ) {
			AlertDialog alertDialog = new AlertDialog.Builder(c).create();
			alertDialog.setTitle("Uwaga");
			alertDialog.setMessage(".....NOWY  klient został juz wcześniej dopisany.\nSprawdź w słowniku kontrahentów.");
			alertDialog.setCancelable(true);
			alertDialog.show();
		}
		return count;
	}
      
}
