/*
 * Shows one survey as an editable form for a chosen machine and, when the user has survey
 * permission, saves the answers as a new fill. onCreate reads the survey and customer ids from the
 * intent. It parses the survey XML with a SAX reader whose content handler, surveyHandler, is given
 * the inflater and the table, and afterwards reads the collected types and values back from that
 * same handler. Results from other activities write into the form: returned text goes into a
 * TextView, and a new photo goes into the ImageView held in surveyHandler.clickedPhoto and into the
 * handler's value list. On saving, the handler's current state is turned into XML and stored, and
 * every photo answer is registered as a file to send.
 */
package com.galberio.venddroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.helpers.FileHelper;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.FilesToSend;
import com.galberio.venddroid.model.Survey;
import com.galberio.venddroid.model.Surveysfill;
import com.galberio.venddroid.model.XMLSurveyHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ViewSurveysDetailsActivity extends SellDroidBaseActivity {
	
	/**
	 * Set only when canSurveys is true, like mSurveysfill, which the save listener uses; that
	 * listener is attached under the same check.
	 */
	private Customer mCustomer;
	private Survey mSurvey;
	private Surveysfill mSurveysfill;
	private String ankieta_xml;
	private TableLayout ankietytable;
    private Button ankietyWyslij;
    private LayoutInflater inflater;
    /**
     * Shared by parsing in onCreate, the save listener and onActivityResult; the save loop reads
     * its types and values lists by the same index, one entry per form field.
     */
    private XMLSurveyHandler surveyHandler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ankiety);
        // A missing extra gives survey id 0.
        mSurvey = new Survey(getIntent().getLongExtra("com.galberio.venddroid.surveys_choose_id", 0),this);
        if (PermissionManager.INSTANCE.canSurveys(this)) {
	        long id_klient = getIntent().getLongExtra("com.galberio.venddroid.surveys_choose_customer_id", 0);
	        mCustomer = new Customer(id_klient,this);
	        mSurveysfill = new Surveysfill(mCustomer, mSurvey, this);
	        setTitle("Automat: "+mCustomer.getShortName());
        }
        else setTitle("(Tylko przeglądanie)");
        ankietytable = (TableLayout)findViewById(R.id.ankietyTable);
        ankietyWyslij = (Button)findViewById(R.id.ankietyWyslij);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ankieta_xml = mSurvey.getSurveyxml();
        
        try {
        	SAXParserFactory spf = SAXParserFactory.newInstance();
        	spf.setNamespaceAware(true);
        	SAXParser sp = spf.newSAXParser();
        	XMLReader xr = sp.getXMLReader();

        	surveyHandler = new XMLSurveyHandler();
        	surveyHandler.set(this,inflater,ankietytable,ankieta_xml);

        	xr.setContentHandler(surveyHandler);
        	// zewnetrzne encje nie sa wczytywane
        	xr.setEntityResolver(new EntityResolver() {
        		@Override
        		public InputSource resolveEntity(String publicId, String systemId) {
        			// Every external entity resolves to an empty reader, so references to outside
        			// DTDs or entities parse as empty text and are not fetched.
        			return new InputSource(new StringReader(""));
        		}
        	});
        	xr.parse(new InputSource(new StringReader(ankieta_xml)));
        } catch (Exception e) {
        	// a form that cannot be read whole is not shown, so no incomplete fill can be saved
        	Toast.makeText(this, "Błąd ankiety: " + e.getMessage(), Toast.LENGTH_LONG).show();
        	finish();
        	return;
        }
        // Disabled by default so read-only users see a button that does nothing; it is enabled and
        // wired only under the same permission check that created mSurveysfill.
        ankietyWyslij.setEnabled(false);
        if (PermissionManager.INSTANCE.canSurveys(this)) {
	        ankietyWyslij.setEnabled(true);
	        final Activity activity=this;
	        ankietyWyslij.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The XML is built before saveNew so the stored fill includes every edit,
						// including photo paths written in onActivityResult.
						mSurveysfill.setXml(surveyHandler.toXML());
						mSurveysfill.saveNew(activity);
						// Each field whose type contains "foto" is queued as a file pair. Removing
						// "_mini" from the thumbnail path gives the full-size path, matching the
						// names written for request 9999. The tag holds survey, customer and field
						// index: survey 5, customer 12, field 3 gives "A5K12P3".
						for (int i=0;i<surveyHandler.types.size();i++) {
							if (surveyHandler.types.get(i).contains("foto")) {
								String type_name = "A" + mSurveysfill.getIdAnkieta() + "K" + mSurveysfill.getId_customer() + "P"+String.valueOf(i);
								FilesToSend f = new FilesToSend(surveyHandler.values.get(i).replace("_mini", ""),surveyHandler.values.get(i),type_name,ViewSurveysDetailsActivity.this);
								f.justSave(ViewSurveysDetailsActivity.this);
							}
						}
						finish();						
					}
        		
        	});        	
        }
        ViewHelper.setFontSize(new int[]{R.id.ankietyWyslij}, "button_font1", this);
	}
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
          case 111:
            if (resultCode == Activity.RESULT_OK)
            {
            	// Request 111 returns both the target view id and its new text, so this one branch
            	// serves every text field of the form.
            	final TextView tt = (TextView)findViewById(data.getExtras().getInt("com.galberio.venddroid.value.id"));            	
            	tt.setText(data.getExtras().getString("com.galberio.venddroid.value"));
            }
            break;
          case 9999:
              // a cancelled capture leaves the field as it was (the tmp file may be a stale one)
              if (resultCode != Activity.RESULT_OK)
                  break;
              // The photo is named by the current time, so each capture gets its own pair of
              // files.
              SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
          	String fotoName = s.format(new Date());
          	String myfiles = Environment.getExternalStorageDirectory().getPath() + getString(R.string.myfiles);
  			File tmp_file = new File(myfiles + "pictures/tmp");
  			File original_file = new File(myfiles + "pictures/" + fotoName + ".jpg");
  			File mini_file = new File(myfiles + "pictures/" + fotoName + "_mini.jpg"); 
  			// The camera output in pictures/tmp is copied to the full-size file first, and the
  			// thumbnail is made from that copy; the same tmp file is reused for every capture.
  			FileHelper.copyFile(tmp_file, original_file);
  			FileHelper.resizeImage(original_file, mini_file);
  			ImageView im = (ImageView) findViewById(surveyHandler.clickedPhoto);
  			try (InputStream in = mini_file.toURL().openStream()) {
  				im.setImageBitmap(BitmapFactory.decodeStream(in));
  				// zapisanie do listy aktualnie setowanych wartosci
  				surveyHandler.values.set(surveyHandler.clickedPhoto, "/pictures/"+fotoName+"_mini.jpg");
  			} catch (MalformedURLException e) {
  				e.printStackTrace();
  			} catch (IOException e) {
  				e.printStackTrace();
  			}
      		  
        	  break;
          default:
            // Other request codes go to the base activity unchanged.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

	
}
