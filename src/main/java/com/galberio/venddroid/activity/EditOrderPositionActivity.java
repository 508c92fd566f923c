/*
 * Lets the user view and edit one order line: quantity, box count, discount, list price, real
 * price, markup and free-text info. It then hands the edited position back to the caller. onCreate
 * restores the OrderPosition from saved state or from the launching intent and fills the views. It
 * attaches edit listeners only where PermissionManager allows, and each listener opens a
 * sub-activity under its own request code. onActivityResult applies the returned value to
 * mPosition, mostly through setters that may throw pricing exceptions, and always ends by calling
 * updateView to redraw every figure from mPosition. The result carries the position bundle plus
 * the caller's list row index and is returned by the OK button or by the save choice of the
 * back-press dialog.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.SellDroidRounder;
import com.galberio.venddroid.core.exception.BadDiscountException;
import com.galberio.venddroid.core.exception.ChangedPriceException;
import com.galberio.venddroid.core.exception.PriceTooLowException;
import com.galberio.venddroid.core.exception.QuantityTooBigException;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.FileHelper;
import com.galberio.venddroid.helpers.StringHelper;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.FilesToSend;
import com.galberio.venddroid.model.OrderPosition;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All editable state lives in mPosition. The view fields are looked up once in onCreate and
 * rewritten by updateView after every change, so a new editable figure needs both a listener here
 * and a line in updateView.
 */
public class EditOrderPositionActivity extends SellDroidBaseActivity {

    /**
     * Request codes passed to startActivityForResult, directly or through
     * EditBigDecimalActivity.editValue, and matched in onActivityResult. The scanner and camera
     * use the literal codes 8888 and 9999, so new codes must not collide with those.
     */
    private final static int REQUEST_CODE_EDIT_QUANTITY = 1;
    private final static int REQUEST_CODE_EDIT_OTHERINFO = 2;
    private final static int REQUEST_CODE_EDIT_DISCOUNT = 3;
    private final static int REQUEST_CODE_EDIT_BOXQUANTITY = 4;
    private final static int REQUEST_CODE_EDIT_PRICE = 5;
    private final static int REQUEST_CODE_EDIT_RPRICE = 6;
    private final static int REQUEST_CODE_EDIT_MARKUP = 7;

    /**
     * The position being edited. Every edit mutates it in place, and updateView, toBundle and
     * changed() all read from it.
     */
    private OrderPosition mPosition;
    /**
     * Only its inner id is used, and only so that onSaveInstanceState can store it.
     */
    private Customer mCustomer;

    private TextView textViewName;
    private TextView textViewId;
    private TextView textViewVat;
    private TextView textViewEan;
    private TextView textViewGroup;
    private TextView textViewType;
    private TextView textViewKind;
    private TextView textViewCount;

    /**
     * ilosc w opakowaniach
     */
    private TextView textViewBoxCount;

    private TextView textViewDiscount;
    private TextView textViewDType;
    private TextView textViewPrice;
    private TextView textViewPriceB;
    private TextView textViewDPrice;
    private TextView textViewTotal;
    private TextView textViewOtherInfo;
    private TextView textViewMarkup;

    private TextView textViewWWWProd;
 

    private TextView textViewMarkupLabel;

    /**
     * Box size taken from the product's getCountInBox as a float. A value of 0 hides the box-count
     * row and makes quantity edits skip all box rounding.
     */
    private float mnoznik;
    /**
     * Quantity expressed in boxes, as shown in textViewBoxCount. The edit branches in
     * onActivityResult set it, and updateView recomputes it as quantity divided by box size
     * whenever that size is non-zero.
     */
    private double boxcount;
    private ImageView  image=null;
    /**
     * Caption handed to the markup editor. onCreate builds it from either the buy price or the
     * minimum sell price, depending on the markup type.
     */
    private String textMarza;
    /**
     * Result of PermissionManager.onlyFullBoxes. When true, quantity and box edits are rounded up
     * to whole boxes.
     */
    private boolean zpo;
    /**
     * Result of PermissionManager.onlyComplete. When true and zpo is false, edits are rounded up
     * to whole units.
     */
    private boolean zps;
    
   

    /**
     * Builds the screen from the position, attaches the permitted edit listeners, draws the
     * initial figures via updateView, then sets up the product picture and the markup row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editorderposition);
        Log.d("ALEX:Activity","EditOrderPositionActivity start - zmiany do image");

        Logger.info("w9",this);

        ViewHelper.setFontSize(new int[]{R.id.textViewProductName}, "big_font1", this);
        ViewHelper.setFontSize(
                new int[]{
                        R.id.textViewProductId,
                        R.id.textViewProductVat,
                        R.id.textViewProductEan,
                        R.id.textViewProductGroup,
                        R.id.textViewProductType,
                        R.id.textViewProductKind,
                        R.id.label1,
                        R.id.label2,
                        R.id.label3,
                        R.id.label4,
                        R.id.label5,
                        R.id.label6,
                        R.id.label7,
                        R.id.label8,
                        R.id.label9,
                        R.id.label10,
                        R.id.textViewLabelCount,
                        R.id.textViewBoxCountLabel,
                        R.id.textViewMarkupLabel,
                        R.id.textViewOtherInfoLabel,
                        R.id.textViewOtherInfo,
                        R.id.textViewWWW
                },        
                "small_font3", this);
        ViewHelper.setFontSize(
                new int[]{
                        R.id.textViewPrice,
                        R.id.textViewDiscount,
                        R.id.textViewDType,
                        R.id.textViewRPrice,
                        R.id.textViewCount,
                        R.id.textViewBoxCount,
                        R.id.textViewMarkup,
                        R.id.textViewTotal,
                        R.id.textViewPriceB
                },        
                "big_font2", this);
        ViewHelper.setFontSize(new int[]{R.id.buttonOk,R.id.buttonEditOtherInfo}, "button_font1", this);
        

        // Saved state is preferred over the intent so that a recreated activity keeps unsaved
        // edits. Here the customer id is read as the long written by onSaveInstanceState, while
        // from the intent it is a string extra. boxcount falls back to 0 and is recomputed by
        // updateView whenever the box size is non-zero.
        if (savedInstanceState != null && (savedInstanceState.getBundle("com.galberio.venddroid.position") != null)) {
            mPosition = OrderPosition.fromBundle(savedInstanceState.getBundle("com.galberio.venddroid.position"), this);
            mCustomer = new Customer(savedInstanceState.getLong("com.galberio.venddroid.customer_id", 0), this);
            boxcount=savedInstanceState.getInt("com.galberio.venddroid.boxcount", 0);
           
        } else {
            final Intent mIntent = getIntent();
            mPosition = OrderPosition.fromBundle(mIntent.getBundleExtra("com.galberio.venddroid.position"), this);
            mCustomer = new Customer(mIntent.getStringExtra("com.galberio.venddroid.customer_id"), this);
            
        }

        textViewName = (TextView) findViewById(R.id.textViewProductName);
        textViewId = (TextView) findViewById(R.id.textViewProductId);
        textViewVat = (TextView) findViewById(R.id.textViewProductVat);
        textViewEan = (TextView) findViewById(R.id.textViewProductEan);
        textViewGroup = (TextView) findViewById(R.id.textViewProductGroup);
        textViewKind = (TextView) findViewById(R.id.textViewProductKind);
        textViewType = (TextView) findViewById(R.id.textViewProductType);
        textViewMarkup = (TextView) findViewById(R.id.textViewMarkup);
        textViewMarkupLabel = (TextView) findViewById(R.id.textViewMarkupLabel);
      

        textViewName.setText(mPosition.getProduct().getName());
        textViewId.setText(mPosition.getProduct().getId());
        textViewVat.setText(mPosition.getVat().toPlainString());
        // When getUkryjMarze is set, both the markup label and the markup value are drawn in
        // BlackColor.
        if (PreferencesManager.INSTANCE.getUkryjMarze(this)){
            textViewMarkupLabel.setTextColor(getResources().getColor(R.color.BlackColor));
            textViewMarkup.setTextColor(getResources().getColor(R.color.BlackColor));
        }

        textViewEan.setText(mPosition.getProduct().getEan());
        // With canEanProd, tapping the EAN launches an external barcode scanner with request code
        // 8888. If no app handles that intent, the ActivityNotFoundException is caught and only a
        // toast is shown.
        if (PermissionManager.INSTANCE.canEanProd(this)) {
      
        	ViewHelper.setTextColorActive(new int[]{textViewEan.getId()},this);
        	
            textViewEan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
        			try{
    					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
    					intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
    					startActivityForResult(intent, 8888);
					} catch(ActivityNotFoundException e){
						Toast.makeText(EditOrderPositionActivity.this, "Nie wyskryto skanera kodów.", 2000).show();
					}

                }
            });
        }
        textViewGroup.setText(mPosition.getProduct().getGroup1(this));
        textViewKind.setText(mPosition.getProduct().getGroup2(this));
        textViewType.setText(mPosition.getProduct().getGroup3(this));


        textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewDiscount = (TextView) findViewById(R.id.textViewDiscount);
        textViewDType = (TextView) findViewById(R.id.textViewDType);
        textViewDPrice = (TextView) findViewById(R.id.textViewRPrice);
        textViewOtherInfo = (TextView) findViewById(R.id.textViewOtherInfo);
        textViewBoxCount = (TextView) findViewById(R.id.textViewBoxCount);
        textViewCount = (TextView) findViewById(R.id.textViewCount);

        // The click handlers and onActivityResult read these three values to choose a rounding
        // branch.
        mnoznik=mPosition.getProduct().getCountInBox().floatValue();
        zpo=PermissionManager.INSTANCE.onlyFullBoxes(this);
        zps=PermissionManager.INSTANCE.onlyComplete(this);
        textViewCount.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// editW is true when zps is set and either there is no box size or zpo is
                    	// off. It goes into the second editValue argument, the same slot the box
                    	// editor fills with zpo. The current quantity is offered at three
                    	// decimals, rounded HALF_UP.
                    	boolean editW=false;
                        if ((zps==true) && (mnoznik==0)){editW=true;}
                        if ((zpo==false) && (zps==true) && (mnoznik!=0)){editW=true;}
                        
                        EditBigDecimalActivity.editValue(mPosition.getQuantity().setScale(3, BigDecimal.ROUND_HALF_UP), editW, true, true, 3, EditOrderPositionActivity.this, REQUEST_CODE_EDIT_QUANTITY, "ilość");
                    }
                }
        );



        // Without a box size, the box-count row and its label are hidden and never get a listener.
        if (mnoznik==0) 
        	{
        			textViewBoxCount.setVisibility(View.GONE);
        			findViewById(R.id.textViewBoxCountLabel).setVisibility(View.GONE);}
        else{
            	textViewBoxCount.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	boolean editW=zpo;
                            	// Boxes come from a double division rounded to three places
                            	// HALF_UP. For example, quantity 18 with mnoznik 12 gives 1.500.
                            	BigDecimal b=new BigDecimal(mPosition.getQuantity().doubleValue()/mnoznik).setScale(3, BigDecimal.ROUND_HALF_UP);
                            	EditBigDecimalActivity.editValue(b, editW, true, true, 3, EditOrderPositionActivity.this, REQUEST_CODE_EDIT_BOXQUANTITY, "ilość opakowań");
                            }
                        }
                );	
            	 TextView textViewBoxCountLabel = (TextView) findViewById(R.id.textViewBoxCountLabel);
                 final StringBuilder mBuilder = new StringBuilder();
                 // The label is the product's box unit, or "op" when that unit is null or empty,
                 // followed by "(x ", the box size passed through trim0 with a comma as the
                 // decimal separator, and ")".
                 if (mPosition.getProduct().getUnitBox()!=null&&!mPosition.getProduct().getUnitBox().equals(""))
                 	{
                	 	mBuilder.append(mPosition.getProduct().getUnitBox());
                 		mBuilder.append("(x ");
                 	}
                 else{mBuilder.append("op(x ");}
                 mBuilder.append(SellDroidRounder.trim0(mPosition.getProduct().getCountInBox().toPlainString().replace(".",",")));
                 mBuilder.append(")");
                 textViewBoxCountLabel.setText(mBuilder.toString());

        }
        
        // Discount editing needs canEditDiscount and is not offered when the discount type equals
        // "B". The same type check gates real-price and markup editing further down.
        if (PermissionManager.INSTANCE.canEditDiscount(this)) {
        	
        	if(!mPosition.getDiscountType().equals("B"))
        		{
	            textViewDiscount.setOnClickListener(
	                    new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            EditBigDecimalActivity.editValue(mPosition.getDiscount(), false, false, true, 2, EditOrderPositionActivity.this, REQUEST_CODE_EDIT_DISCOUNT, "upust");
	                        }
	                    }
	            );
        		}
        	
        }

        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent mIntent = new Intent();
                // The result holds all position extras plus the list row index the caller sent (0
                // if absent), so the caller can place the edited line back in its row.
                // onBackPressed builds the same result for its save choice.
                mIntent.putExtras(mPosition.toBundle());
                mIntent.putExtra("com.galberio.venddroid.listview.pos", getIntent().getIntExtra("com.galberio.venddroid.listview.pos", 0));
                setResult(RESULT_OK, mIntent);
                finish();
            	overridePendingTransition(0, 0);
                   }
        });

        // Free-text info is edited in TextEditActivity. The returned text is passed through
        // StringHelper.escape in onActivityResult before it is stored.
        Button buttonOtherInfo = (Button) findViewById(R.id.buttonEditOtherInfo);
        buttonOtherInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent mIntent = new Intent(EditOrderPositionActivity.this, TextEditActivity.class);
                mIntent.putExtra("com.galberio.venddroid.text", mPosition.getOtherInfo());
                startActivityForResult(mIntent, REQUEST_CODE_EDIT_OTHERINFO);
            	overridePendingTransition(0, 0);
                   }
        });
        
        
        // Tapping the info area shows the product description, trimmed and rendered as HTML by
        // Html.fromHtml, in a dialog titled with the trimmed product name.
        View iview= findViewById(R.id.linearLayoutShowInfo);
        iview.setOnClickListener(
					new View.OnClickListener() 
			     {
			         @Override
			         public void onClick(View v) 
			         {
			        	 	  String DescInfo="";
				        	  DescInfo = mPosition.getProduct().getDescription().trim();
			        	  

				        	   AlertDialog.Builder builder = new AlertDialog.Builder(EditOrderPositionActivity.this);
				        	   builder.setTitle(mPosition.getProduct().getName().trim());
				        	   builder.setMessage(Html.fromHtml(DescInfo));
				        	   builder.show();
				        	   		        	   
			    				}			
			       });

        
        
        

        // List price editing needs canEditPrice. The new value is applied by setPrice in
        // onActivityResult, which may reject it with PriceTooLowException.
        if (PermissionManager.INSTANCE.canEditPrice(this)) {
            textViewPrice.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditBigDecimalActivity.editValue(mPosition.getPrice(), false, true, false, 2, EditOrderPositionActivity.this, REQUEST_CODE_EDIT_PRICE, "cena");
                        }
                    }
            );
        }

        // Real price editing needs canEditPriceR and a discount type other than "B". Values below
        // Constants.MIN_PRICE are rejected in onActivityResult before setPriceReal is called.
        if (PermissionManager.INSTANCE.canEditPriceR(this)) {
        	
            if(!mPosition.getDiscountType().equals("B"))
        	{
			
			textViewDPrice.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditBigDecimalActivity.editValue(mPosition.getRealPrice(), false, true, false, 2, EditOrderPositionActivity.this, REQUEST_CODE_EDIT_RPRICE, "cena r");
                        }
                    }
            );
        	}
        }
        
        
        
        
        
        
        // The quantity label shows the product unit only when it is non-null; otherwise the
        // layout's own text stays.
        if (mPosition.getProduct().getUnit()!=null){
        	TextView textViewLabelCount = (TextView) findViewById(R.id.textViewLabelCount);
        	textViewLabelCount.setText(mPosition.getProduct().getUnit());}

        // The initial draw needs every TextView used by updateView to have been found above. The
        // picture and markup setup below do not change the drawn numbers.
        updateView();
        
        
        
        
        image = (ImageView) findViewById(R.id.imageViewPict);
        if (image!=null){
        	// The picture path is the external storage root plus the images_folder string, the
        	// product EAN and ".jpg". A missing file shows the camera drawable instead.
        	String file=Environment.getExternalStorageDirectory().getPath()+getResources().getString(R.string.images_folder)+  mPosition.getProduct().getEan()+".jpg";
        	File f = new File(file);
        	if(!f.exists()) { 
        	image.setImageResource(R.drawable.camera); 
        	//+image button to take picture
        	if(PermissionManager.INSTANCE.canPhotoProd(this)){
        	 image.setOnClickListener(new View.OnClickListener() {

 				@Override
 				public void onClick(View view) {
 					
 				String myfiles = Environment.getExternalStorageDirectory().getPath()+getString(R.string.myfiles);
                 	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
             		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(myfiles+"pictures/tmp")));
             	    startActivityForResult(cameraIntent, 9999); 
 					 					     		
 				}
 			    });
        	 
        	}
        	}
        	else{
        	
        	// With an existing picture, a tap opens EditOrderPositionBigImageActivity. It is given
        	// the file "big" plus EAN plus ".jpg" from the same folder when that file exists, and
        	// the small file otherwise. Any exception while decoding or wiring this is only
        	// printed.
        	try {
				image.setImageBitmap(BitmapFactory.decodeFile(file));
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String bigFile = Environment.getExternalStorageDirectory().getPath()+getResources().getString(R.string.images_folder)+ "big" + mPosition.getProduct().getEan()+".jpg";
						Intent mIntent = new Intent(EditOrderPositionActivity.this, EditOrderPositionBigImageActivity.class);
						File f=new File(bigFile);
						if(f.exists()) { 
						mIntent.putExtra("file", bigFile);
						}
						else{mIntent.putExtra("file", file);}
				        startActivity( mIntent);
						overridePendingTransition(0, 0);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}}
        }
        
        

          
        // A hidden markup row uses INVISIBLE rather than GONE, so the row still takes up its space
        // in the layout.
        if (!PermissionManager.INSTANCE.isMarkupVisible(this))
        	{  
   			 findViewById(R.id.linearLayoutMarkup).setVisibility(View.INVISIBLE);
        }else{

            if (PermissionManager.INSTANCE.canEditMarkup(this)) {
            	if(!mPosition.getDiscountType().equals("B"))
            {
                // Markup type 0 measures markup against the buy price, and any other type against
                // the product's minimum sell price. getMarkup, setMarkup and updateView all follow
                // the same split, so they must be changed together.
                if(PermissionManager.INSTANCE.getMarkupType(this)==0)
                {
                	textMarza="marża od "+String.format("%.2f", mPosition.getProduct().getBuyPrice())+" zł";
                }
                else
                {
                   textMarza="marża od "+String.format("%.2f", mPosition.getProduct().getMinSellPrice())+" zł";
                } 	
                
                textViewMarkup.setOnClickListener(
    					new View.OnClickListener() {
    						@Override
    						public void onClick(View view) {
                       	 
                       	 // The markup editor opens only while the list price is above zero;
                       	 // otherwise the tap does nothing.
                       	 if(mPosition.getPrice().compareTo(BigDecimal.ZERO)>0){
                       			 EditBigDecimalActivity.editValue(
                       	               		getMarkup(), false, false, true, 2, EditOrderPositionActivity.this,
                       		               REQUEST_CODE_EDIT_MARKUP, textMarza);
                    } 
                	
    					  }
                });
            	}
            }
        	}
      // The separator views listed here are recolored by ViewHelper once the layout is filled.
      ViewHelper.setBorderColor(
                new int[]{
                        R.id.border0,
                        R.id.border1,
                        R.id.border2,
                        R.id.border3,
                        R.id.border4,
                        R.id.border5,
                        R.id.border6
                }
        ,this);
 }

    /**
     * Stores the position bundle and the customer inner id under the same keys that onCreate
     * checks first when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) { 

        super.onSaveInstanceState(outState);
        outState.putBundle("com.galberio.venddroid.position", mPosition.toBundle());
        outState.putLong("com.galberio.venddroid.customer_id", mCustomer.getInnerId());
    }

    /**
     * Redraws every figure from mPosition. Prices, discount and markup use two decimals; quantity
     * and boxes use three decimals trimmed by trim0. It runs at the end of onCreate and after
     * every activity result.
     */
    private void updateView() {
    
        textViewPrice.setText(String.format("%.2f", mPosition.getPrice()));
        	textViewCount.setText(SellDroidRounder.trim0(String.format("%.3f", mPosition.getQuantity().doubleValue())));
        
       
        textViewDiscount.setText(String.format("%.2f", mPosition.getDiscount()));
        textViewDPrice.setText(String.format("%.2f", mPosition.getRealPrice()));
        // With a zero box size this skips the division, and boxcount keeps its last value while
        // its row stays hidden.
        if (mPosition.getProduct().getCountInBox().doubleValue()!=0.0){
        boxcount=mPosition.getQuantity().doubleValue()/mPosition.getProduct().getCountInBox().doubleValue();}
        textViewBoxCount.setText(SellDroidRounder.trim0(String.format("%.3f", boxcount)));
        textViewDType.setText(mPosition.getDiscountType());
        textViewMarkup.setText(String.format("%.2f", getMarkup())+"%");

        // The markup label shows the base price the markup is measured against: the buy price for
        // type 0, the minimum sell price otherwise.
        if(PermissionManager.INSTANCE.getMarkupType(this)==0)
        {
        	textViewMarkupLabel.setText(String.format("%.2f",(mPosition.getProduct().getBuyPrice())));	
        }
        else
        {
        	textViewMarkupLabel.setText(String.format("%.2f",(mPosition.getProduct().getMinSellPrice())));
        }
        
        // The null check lets layouts without the other-info view still use this method.
        if (textViewOtherInfo != null) {textViewOtherInfo.setText(mPosition.getOtherInfo());}
    }

    /**
     * Applies each sub-activity result to mPosition according to its request code, shows a toast
     * for any rejected value, and then always redraws.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        
    
        // Scanner result. On OK the user confirms before anything is stored; "Tak" writes the EAN
        // through the product's setEan and logs it, and "Nie" only closes the dialog. A cancelled
        // scan shows a toast near the top of the screen.
        case (8888): {
			if (resultCode == RESULT_OK ) {
				final String ean = data.getStringExtra("SCAN_RESULT");
				String scanFormat = data.getStringExtra("SCAN_RESULT_FORMAT");
				AlertDialog.Builder builder = new AlertDialog.Builder(EditOrderPositionActivity.this);
				builder.setCancelable(true);
				builder.setTitle("Zapisać nowy EAN?");
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Tak",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPosition.getProduct().setEan(EditOrderPositionActivity.this,ean);
						Logger.info("EAN","NOWY EAN - produkt: " + mPosition.getProduct().getId() + ", ean: " + ean,EditOrderPositionActivity.this);
						Toast.makeText(EditOrderPositionActivity.this,"EAN zostanie wysłany z zamówieniami w celu potwierdzenia.",2000).show();
					}
				});
				builder.setNegativeButton("Nie",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();		

			} else if (resultCode == RESULT_CANCELED) {
				Toast toast = Toast.makeText(EditOrderPositionActivity.this, "Skanowanie zostało anulowane.",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 25, 400);
				toast.show();
			}
			}
		break;
 	
      // Camera result. The tmp capture is first copied to /pictures/ under a timestamp name, and
      // only then is the user asked. "Tak" records the file as both the full and the mini entry of
      // a FilesToSend tagged "FP" plus the product id and saves it, so the picture goes out with
      // the next file send. "Nie" leaves the copy on disk unqueued.
      case  9999: {
     	 
     	  if (resultCode == RESULT_OK ) {
     	 
     	final SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
    	final String fotoNameMini = s.format(new Date());
    	final String fotoName = s.format(new Date());
    	
     	 File original_file=new File(Environment.getExternalStorageDirectory().getPath()+getString(R.string.myfiles)+"/pictures/"+fotoName+".jpg");
     	 
     	 
     	 File tmp_file= new File(Environment.getExternalStorageDirectory().getPath()+getString(R.string.myfiles)+"/pictures/tmp");

     
     	 FileHelper.copyFile(tmp_file,original_file);
     	 if (image!=null){
     		 
     		AlertDialog.Builder builder = new AlertDialog.Builder(EditOrderPositionActivity.this);

     		builder.setCancelable(true);
     		builder.setTitle("Zapisać zdjęcie?");
     		builder.setInverseBackgroundForced(true);
     		builder.setPositiveButton("Tak",new DialogInterface.OnClickListener() {
     			@Override
     			public void onClick(DialogInterface dialog, int which) {
     				Logger.info("FOT","ZROBIONO NOWE ZDJĘCIE - produkt: " + mPosition.getProduct().getId() + ", pozycja: /pictures/" + fotoName+".jpg", EditOrderPositionActivity.this);
     				Log.d("FOT","ZROBIONO NOWE ZDJĘCIE - produkt: " + mPosition.getProduct().getId() + ", pozycja: /pictures/" + fotoName+".jpg");

    				FilesToSend f = new FilesToSend("/pictures/" + fotoName+".jpg","/pictures/" + fotoNameMini+".jpg","FP"+mPosition.getProduct().getId(),EditOrderPositionActivity.this);
    				f.justSave(EditOrderPositionActivity.this);
    				Toast.makeText(EditOrderPositionActivity.this,"Twoje zdjęcie zostanie wysłane podczas wysyłania plików.",2000).show();
     			}
     		});
     		builder.setNegativeButton("Nie",
      					new DialogInterface.OnClickListener() {
     						@Override
      						public void onClick(DialogInterface dialog, int which) {
      							dialog.dismiss();
      						}

    					});
     
     		AlertDialog alert = builder.create();
     		alert.show();

    	 }

     	  }
      break;}
        // Quantity result. The branch is chosen by mnoznik, zpo and zps, and each branch keeps
        // boxcount consistent with the new quantity.
        case REQUEST_CODE_EDIT_QUANTITY:
            if (resultCode == RESULT_OK) {
            	BigDecimal ile;
                try {
                ile =EditBigDecimalActivity.getValue(data);
                Log.d("Mnożnik ",String.valueOf(mnoznik));
                // Without a box size the value is only rounded by roundQuantityFor, and boxcount
                // mirrors the quantity because its row is hidden.
                if (mnoznik==0){
                	mPosition.setQuantity(SellDroidRounder.roundQuantityFor(ile,mPosition.getProduct()));                
                	boxcount=ile.doubleValue();
                }
                else
                {
	                	// zpo rounds up to whole boxes. For example, 7 units with mnoznik 6 gives
	                	// 1.1667 boxes, rounded up to 2, so boxcount becomes 2 and the quantity
	                	// becomes 12.
	                	if (zpo==true)
	                	{
	                	double aa=ile.doubleValue()/mnoznik;
	            		// For a positive non-integral value, Math.round(0.5+aa) acts as a ceiling:
	            		// 1.1667 becomes round(1.6667) = 2, and 1.9 becomes round(2.4) = 2.
	            		// Integral values skip it and stay unchanged.
	            		if(aa!=(int)aa) { 
	    					aa=Math.round(0.5+aa);
	    					
	    				}
	            		BigDecimal ile_calych_opakowan=new BigDecimal(aa);
	            		Log.d("pelne boxy Ile ",ile.toString());
	            		Log.d("pelne boxy ile_calych_opakowan ",String.valueOf(ile_calych_opakowan.intValue()));
	            		
	                	boxcount=ile_calych_opakowan.doubleValue();
	                	ile_calych_opakowan=ile_calych_opakowan.multiply(mPosition.getProduct().getCountInBox());	                	
	                	mPosition.setQuantity(SellDroidRounder.roundQuantityFor(ile_calych_opakowan,mPosition.getProduct()));
	                	}
	                else if(zps)
				            { 	 
	                			double aa=ile.doubleValue();
				    			if(aa!=(int)aa) { 
				    				aa=Math.round(0.5+aa);
				    				
				    			}
				    			boxcount=aa/mnoznik;
				    			BigDecimal ile_sztuk=new BigDecimal(aa);
				        		Log.d("pelne sztuki Ile ",ile.toString());
				        		Log.d("pelne sztuki ile_calych_opakowan ",String.valueOf(ile_sztuk.intValue()));
				        		mPosition.setQuantity(SellDroidRounder.roundQuantityFor(ile_sztuk,mPosition.getProduct()));
				            }
	                else{
		                boxcount=ile.doubleValue()/mnoznik;
		                mPosition.setQuantity(SellDroidRounder.roundQuantityFor(ile,mPosition.getProduct()));
	                	}
                }

            } catch (QuantityTooBigException e) {
                Toast.makeText(this, "Nowa ilość jest zbyt duża!", Toast.LENGTH_LONG).show();
            }
            }
            break;
        // The edited text is escaped before it is stored in the position.
        case REQUEST_CODE_EDIT_OTHERINFO:
            if (resultCode == RESULT_OK) {
            	mPosition.setOtherInfo(StringHelper.escape(data.getStringExtra("com.galberio.venddroid.text")));

            }
            break;
        // Discount result. A value outside Constants.MIN_DISCOUNT to MAX_DISCOUNT is rejected
        // through rpriceTooLow, whose message quotes the minimum sell price rather than the
        // discount range.
        case REQUEST_CODE_EDIT_DISCOUNT:
            if (resultCode == RESULT_OK) {
            	BigDecimal rd = EditBigDecimalActivity.getValue(data);
                if ((rd.compareTo(Constants.MAX_DISCOUNT) > 0) || (rd.compareTo(Constants.MIN_DISCOUNT) < 0)) {
                	rpriceTooLow();
            	}
                else
                	{
            		try {
                		// When setDiscount returns true, the discount type becomes "E". The price,
                		// real price and markup paths apply the same rule.
                		if (mPosition.setDiscount(rd)){
                			android.util.Log.e("jdoe debug","!!!");
                			mPosition.setDiscountType("E");
                		}
                		}
                		catch (PriceTooLowException e) { Toast.makeText(this, "Nieprawidłowy upust!", Toast.LENGTH_LONG).show();}
                	}
            }
            break;
        // Box-count result. It converts boxes to units by mnoziik and rounds according to zpo or
        // zps. Unlike the quantity path, setQuantity is called here without roundQuantityFor.
        case REQUEST_CODE_EDIT_BOXQUANTITY:
            if (resultCode == RESULT_OK) {
            	BigDecimal ile_boxow=EditBigDecimalActivity.getValue(data);

                try {	            	
	            	if (zpo)
		                {
	                		// With an integral box size, boxes are rounded up and then the units
	                		// are rounded up too. For example, 1.5 boxes with mnoznik 6 becomes 2
	                		// boxes and 12 units.
	                		if(mnoznik==(int)mnoznik) { 
	                    			double aa=ile_boxow.doubleValue();
		        	    			if(aa!=(int)aa) { 
		        	    				aa=Math.round(aa+0.5);
		        	    			}	            	
		        	    			boxcount=aa;
		        	    			aa=aa*mnoznik;
		        	    			if(aa!=(int)aa) { 
		        	    				aa=Math.round(0.5+aa);
		        					}
		        	    			BigDecimal ile_sztuk=new BigDecimal(aa);	       
		        	    			mPosition.setQuantity(ile_sztuk);
	                		}else{
	                			double aa=ile_boxow.doubleValue();
	        	    			if(aa!=(int)aa) { 
	        	    				aa=Math.round(0.5+aa);
	        	    			}	            	
	        	    			boxcount=aa;
	        	    			aa=aa*mnoznik;
	        	    			BigDecimal ile_sztuk=new BigDecimal(aa);	       
	        	    			mPosition.setQuantity(ile_sztuk);
	                		}
	            	}
		            else if(zps){           	
		            			double aa=ile_boxow.doubleValue();
		            			aa=aa*mnoznik;
		            			if(aa!=(int)aa) { 
		            				aa=Math.round(0.5+aa);
		            					}
		            			BigDecimal ile_sztuk=new BigDecimal(aa);	       
		            			mPosition.setQuantity(ile_sztuk);
		            			boxcount=aa/mnoznik;
		            		} 
		                
		            else{	                	
		            			boxcount=ile_boxow.doubleValue();	                		
		            			mPosition.setQuantity(ile_boxow.multiply(mPosition.getProduct().getCountInBox()));	
		            	}
		
                
                } catch (QuantityTooBigException e) {
                Toast.makeText(this, "Nowa ilość jest zbyt duza!", Toast.LENGTH_LONG).show();
                }


            }
            break;

        // List price result. When setPrice returns true the type becomes "E"; when the price is
        // too low, the minimum real price is shown.
        case REQUEST_CODE_EDIT_PRICE:
            if (resultCode == RESULT_OK) {
                final BigDecimal newValue = EditBigDecimalActivity.getValue(data);
                try {
                    if (mPosition.setPrice(newValue)) {
                        mPosition.setDiscountType("E");
                    }
                } catch (PriceTooLowException e) {
                    rpriceTooLow();
                }
            }
            break;
        // Real price result. ChangedPriceException still marks the type "E" and shows a toast,
        // whereas BadDiscountException only shows a toast and leaves the type unchanged.
        case REQUEST_CODE_EDIT_RPRICE:
            if (resultCode == RESULT_OK) {
                final BigDecimal newValue = EditBigDecimalActivity.getValue(data);
                if (newValue.compareTo(Constants.MIN_PRICE) < 0) {
                    Toast.makeText(this, "Cena musi być dodatnia!", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        try {
                            if (mPosition.setPriceReal(newValue)) {
                                mPosition.setDiscountType("E");
                            }
                        } catch (ChangedPriceException e) {
                            mPosition.setDiscountType("E");
                            Toast.makeText(this, "Nastąpiła zmiana ceny.", Toast.LENGTH_LONG).show();
                        } catch (BadDiscountException e) {
                            Toast.makeText(this, "Nieprawidłowa cena realizacji.", Toast.LENGTH_LONG).show();
                        }
                    } catch (PriceTooLowException e) {
                        rpriceTooLow();
                    }
                }
            }
            break;
        // Markup result. ChangedPriceException marks the type "E". Any other failure, including
        // the ArithmeticException from setMarkup when nm is 100, ends in the invalid-markup toast.
        case REQUEST_CODE_EDIT_MARKUP:
            if (resultCode == RESULT_OK) {
                final BigDecimal nm = EditBigDecimalActivity.getValue(data);
                try {
                    setMarkup(nm);
                } catch (ChangedPriceException e) {
                    mPosition.setDiscountType("E");
                    Toast.makeText(this, "Nastąpiła zmiana ceny.", Toast.LENGTH_LONG).show();
                } catch (Exception e)
                {Toast.makeText(this, "Niepoprawna marża!", Toast.LENGTH_LONG).show();}
            }
            break;
        // Unknown request codes go to the base class, and updateView still runs afterwards.
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
        // Runs for every result, including cancelled ones, so the view always matches mPosition.
        updateView();
    }

    /**
     * Formats the product's minimum sell price (the limit setPriceReal checks) to two decimals.
     * The price, real-price and out-of-range discount paths all use it.
     */
    private void rpriceTooLow() {
        Toast.makeText(this, String.format("Cena realizacji nie może być niższa niż %.2fzł", mPosition.getProduct().getMinSellPrice()), Toast.LENGTH_LONG).show();
    }

    /**
     * When mPosition.changed() is true, asks whether to save. "Zapisz" returns the same result as
     * the OK button, "Anuluj" stays on the screen, and "Nie zapisuj" finishes without setResult,
     * so the caller receives Android's default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (mPosition.changed()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Próbujesz wyjść z okienka nie zapisując zmian.")
                    .setCancelable(false)
                    .setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
        Intent mIntent=new Intent();
                            mIntent.putExtras(mPosition.toBundle());
                            mIntent.putExtra("com.galberio.venddroid.listview.pos", getIntent().getIntExtra("com.galberio.venddroid.listview.pos", 0));
                            setResult(RESULT_OK, mIntent);
                            finish();
                            dialog.cancel();
                            overridePendingTransition(0, 0);
                        }
                    })
                    .setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNeutralButton("Nie zapisuj", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                            dialog.cancel();
                            overridePendingTransition(0, 0);
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            return;
        } else {
            finish();
            overridePendingTransition(0, 0);
            return;
        }
    }

    /**
     * Markup as a percentage of the real price, two places HALF_UP: 100 × (realPrice − base) /
     * realPrice, where base is the buy price for type 0 and the minimum sell price otherwise. For
     * example, real price 12.50 and base 10 give 100 × 2.50 / 12.50 = 20.00.
     */
    private BigDecimal getMarkup() {
        // A zero list price yields a markup of zero before any division is attempted. The divisor
        // below is the real price, not the list price.
        if (mPosition.getPrice().compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        
        if(PermissionManager.INSTANCE.getMarkupType(this)==0)
        {
        return BigDecimal.valueOf(100)
                .multiply(mPosition.getRealPrice().subtract(mPosition.getProduct().getBuyPrice()))
                .divide(mPosition.getRealPrice(), 2, BigDecimal.ROUND_HALF_UP);
        }
        else
        {
        return BigDecimal.valueOf(100)
        .multiply(mPosition.getRealPrice().subtract(mPosition.getProduct().getMinSellPrice()))
        .divide(mPosition.getRealPrice(), 2, BigDecimal.ROUND_HALF_UP);	
        }
    }

    /**
     * Inverts getMarkup to find the real price: 100 × base / (100 − nm), two places HALF_UP. For
     * example, base 10 and nm 20 give 1000 / 80 = 12.50, which getMarkup maps back to 20.00. When
     * nm is 100, the BigDecimal division by zero throws ArithmeticException.
     */
    private void setMarkup(final BigDecimal nm) throws PriceTooLowException, ChangedPriceException, BadDiscountException {
        
        final BigDecimal newPriceR;
        if(PermissionManager.INSTANCE.getMarkupType(this)==0)
        {
         newPriceR=BigDecimal.valueOf(100).multiply(mPosition.getProduct().getBuyPrice())
                .divide(BigDecimal.valueOf(100).subtract(nm), 2, BigDecimal.ROUND_HALF_UP);
        }
        else{
        newPriceR=BigDecimal.valueOf(100).multiply(mPosition.getProduct().getMinSellPrice())
        .divide(BigDecimal.valueOf(100).subtract(nm), 2, BigDecimal.ROUND_HALF_UP);
        }
        // setPriceReal may throw any of the three declared exceptions; onActivityResult catches
        // them and shows a toast.
        mPosition.setPriceReal(newPriceR);
    }

 

	/**
	 * Adds nothing beyond the base class onStart.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

  

	
	
}
