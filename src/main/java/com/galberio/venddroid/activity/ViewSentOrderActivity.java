/*
 * Shows a read-only summary of one order, passed in the launching intent as a bundle. The summary
 * covers customer details, net, tax and gross totals, the delivery date, the document type, and
 * the order's positions sorted by name. Each position row shows four quantity and price pairs. A
 * copy button appears only when the caller asks for copying and the order is not the one it
 * excludes; pressing it returns the order id as the result and closes the activity.
 */
package com.galberio.venddroid.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.OrderView;
import com.galberio.venddroid.model.PositionView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

/**
 * W23
 */
public class ViewSentOrderActivity extends ListActivity {
	/**
	 * Built once in onCreate; the copy-button listener reads its id later, when the button is
	 * pressed.
	 */
	private OrderView mOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sent_order);
		
		ViewHelper.setFontSize(new int[]{ 	R.id.textViewCustomerShortName,
				R.id.textViewCustomerNip,
				R.id.textViewCustomerName,
				R.id.textViewCustomerPostcode,
				R.id.textViewCustomerCity,
				R.id.textViewCustomerAddress,
				R.id.textViewNetto,
				R.id.textViewVat,
				R.id.textViewBrutto,
				R.id.textViewDeliveryDate,
				R.id.textViewDocumentType,
				R.id.label1,
				R.id.label2,
				R.id.label3,
				R.id.label4,
				R.id.label5} , "small_font2", this);
		ViewHelper.setFontSize(new int[]{R.id.label8, R.id.label6, R.id.label7} , "big_font1", this);
		ViewHelper.setFontSize(new int[]{R.id.buttonCopyPositions} , "button_font1", this);
		
		// Everything shown below comes from this OrderView, which is built from the bundle under
		// the order extra.
		mOrder = new OrderView(getIntent().getBundleExtra("com.galberio.venddroid.order"), this);
		TextView textViewShortName = (TextView) findViewById(R.id.textViewCustomerShortName);
		TextView textViewNip = (TextView) findViewById(R.id.textViewCustomerNip);
		TextView textViewName = (TextView) findViewById(R.id.textViewCustomerName);
		TextView textViewPostcode = (TextView) findViewById(R.id.textViewCustomerPostcode);
		TextView textViewCity = (TextView) findViewById(R.id.textViewCustomerCity);
		TextView textViewAddress = (TextView) findViewById(R.id.textViewCustomerAddress);
		TextView textViewNetto = (TextView) findViewById(R.id.textViewNetto);
		TextView textViewTax = (TextView) findViewById(R.id.textViewVat);
		TextView textViewTotal = (TextView) findViewById(R.id.textViewBrutto);
		TextView textViewDeliveryDate = (TextView) findViewById(R.id.textViewDeliveryDate);
		TextView textViewDocumentType = (TextView) findViewById(R.id.textViewDocumentType);
		
		// Without a customer, only a fixed message goes into the short-name field, and the other
		// customer fields keep whatever text the layout gives them.
		if(mOrder.hasCustomer()){
			Customer mcust = mOrder.getCustomer();
			textViewShortName.setText(mcust.getShortName());
			textViewNip.setText(mcust.getNip());
			textViewName.setText(mcust.getName1());
			textViewPostcode.setText(mcust.getPostcode());
			textViewCity.setText(mcust.getCity(this));
			textViewAddress.setText(mcust.getAddress());
		}else{
			textViewShortName.setText("Brak kontrahenta w bazie.");
		}

		textViewNetto.setText(mOrder.getPriceWithoutTax().toPlainString());
		textViewTax.setText(mOrder.getTax().toPlainString());
		textViewTotal.setText(mOrder.getPriceWithTax().toPlainString());
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		// The delivery date is printed as day-month-year with dashes.
		textViewDeliveryDate.setText(sdf.format(mOrder.getDeliveryDate()));
		textViewDocumentType.setText(mOrder.getDocumentType());
		
		final PositionView[] positions = mOrder.getPostionViews();
		// The sort happens in place before the adapter is created, so positions[position] in
		// getView matches the adapter's item at that position. String.compareTo orders by
		// character code, which puts uppercase before lowercase, so "Zeta" sorts before "alpha".
		Arrays.sort(positions, new Comparator<PositionView>() {
			@Override
			public int compare(PositionView object1, PositionView object2) {
				return object1.getName().compareTo(object2.getName());
			}
		});
		
		setListAdapter(new ArrayAdapter<PositionView>(this, R.layout.sent_order_row, positions){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused and a new one is inflated only when none is given.
				// Fonts are reapplied and all nine fields are rewritten each time, so no text from
				// an earlier position survives.
				if(convertView == null)
					convertView = LayoutInflater.from(ViewSentOrderActivity.this).inflate(R.layout.sent_order_row, parent, false);
				
				TextView textViewName = (TextView)convertView.findViewById(R.id.textViewName); 
				TextView textViewQuantity1 = (TextView)convertView.findViewById(R.id.textViewQuantity1); 
				TextView textViewPrice1 = (TextView)convertView.findViewById(R.id.textViewPrice1); 
				TextView textViewQuantity2 = (TextView)convertView.findViewById(R.id.textViewQuantity2); 
				TextView textViewPrice2 = (TextView)convertView.findViewById(R.id.textViewPrice2); 
				TextView textViewQuantity3 = (TextView)convertView.findViewById(R.id.textViewQuantity3); 
				TextView textViewPrice3 = (TextView)convertView.findViewById(R.id.textViewPrice3); 
				TextView textViewQuantity4 = (TextView)convertView.findViewById(R.id.textViewQuantity4); 
				TextView textViewPrice4 = (TextView)convertView.findViewById(R.id.textViewPrice4); 
				
				ViewHelper.setFontSize(new int[]{R.id.textViewName,
						R.id.textViewQuantity1,
						R.id.textViewPrice1,
						R.id.textViewQuantity2,
						R.id.textViewPrice2,
						R.id.textViewQuantity3,
						R.id.textViewPrice3,
						R.id.textViewQuantity4,
						R.id.textViewPrice4} , "small_font2", convertView, ViewSentOrderActivity.this);
				
				PositionView mpos = positions[position]; 
				textViewName.setText(mpos.getName());
				textViewQuantity1.setText(mpos.getQuantity1().toPlainString());
				textViewPrice1.setText(mpos.getPrice1().toPlainString());
				textViewQuantity2.setText(mpos.getQuantity2().toPlainString());
				textViewPrice2.setText(mpos.getPrice2().toPlainString());
				textViewQuantity3.setText(mpos.getQuantity3().toPlainString());
				textViewPrice3.setText(mpos.getPrice3().toPlainString());
				textViewQuantity4.setText(mpos.getQuantity4().toPlainString());
				textViewPrice4.setText(mpos.getPrice4().toPlainString());
				return convertView;
			}
		});	

		Button copyButton = (Button)findViewById(R.id.buttonCopyPositions);
		// dont_allow defaults to -1, so when it is absent any order whose id is not -1 gets the
		// button. When it equals this order's id, the button stays hidden even if copying was
		// requested.
		if(getIntent().getBooleanExtra("com.galberio.venddroid.copy_positions", false)
		   &&getIntent().getLongExtra("com.galberio.venddroid.dont_allow", -1)!=mOrder.getId()){
			copyButton.setVisibility(Button.VISIBLE);
			copyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent ret=new Intent();
					ret.putExtra("com.galberio.venddroid.id", mOrder.getId());
					// The caller receives the order id under the id extra with RESULT_OK, and
					// overridePendingTransition(0, 0) right after finish turns off the closing
					// animation.
					setResult(RESULT_OK, ret);
					finish();
					overridePendingTransition(0, 0);
				}
			});
		}else{
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			copyButton.setVisibility(Button.INVISIBLE);
		}
	}

	@Override
	protected void onStart() {
		// Logs the tag "w23", then calls the rotation helper, before the base onStart runs.
		Logger.info("w23", this);
		Helpers.superviseRotation(this);
		super.onStart();
	}
	
}
