/*
 * Reopens a saved survey fill for review and, while it is unsent, lets the user edit it and save
 * it over the stored record. The fill is loaded by the id in the intent, and its stored XML is
 * parsed into the table by an XMLSurveyHandler, as when a survey is first filled. The handler's
 * lists then back saving and returned results. Returned text goes into the TextView named in the
 * result, and a new photo is copied, shrunk, shown and written into the handler's values. Saving
 * turns the handler into XML, updates the fill and queues each photo field as a file to send.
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
import com.galberio.venddroid.helpers.FileHelper;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.FilesToSend;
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

public class ViewSurveysfillDetailsActivity extends SellDroidBaseActivity {
	
	private Surveysfill mSurveysfill;
	private String ankieta_xml;
	private TableLayout ankietytable;
    private Button zapiszZmiany;
    private LayoutInflater inflater;
    private XMLSurveyHandler surveyHandler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.surveysfill_details);
        // getExtras must be non-null here; a missing id key gives 0.
        mSurveysfill = new Surveysfill(getIntent().getExtras().getLong("com.galberio.venddroid.surveysfill_choose_id", 0),this);
        setTitle("Automat: "+mSurveysfill.getCustName());
        ankietytable = (TableLayout)findViewById(R.id.ankietyTable);
        zapiszZmiany = (Button)findViewById(R.id.zapiszZmiany);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The filled XML, not the blank survey, is parsed, so the form shows the answers saved
        // earlier.
        ankieta_xml = mSurveysfill.getSurveyxml();
        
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
        			// Every external entity resolves to an empty reader, so it parses as empty
        			// text and is never fetched.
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
        // Sent fills stay read-only: the button stays disabled and no listener is attached.
        zapiszZmiany.setEnabled(false);
        if (!mSurveysfill.isSent()) {
	        zapiszZmiany.setEnabled(true);
	        final Activity activity=this;
	        zapiszZmiany.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						mSurveysfill.setXml(surveyHandler.toXML());
						// save is used instead of saveNew, so the existing fill record is updated
						// rather than a second one added.
						mSurveysfill.save(activity);
						for (int i=0;i<surveyHandler.types.size();i++) {
							// Photo fields are queued again on every save, with the same tag
							// scheme as a first fill: survey 5, customer 12, field 0 gives
							// "A5K12P0".
							if (surveyHandler.types.get(i).contains("foto")) {
								String type_name = "A" + mSurveysfill.getIdAnkieta() + "K" + mSurveysfill.getId_customer() + "P"+String.valueOf(i);
								FilesToSend f = new FilesToSend(surveyHandler.values.get(i).replace("_mini", ""),surveyHandler.values.get(i),type_name,ViewSurveysfillDetailsActivity.this);
								f.justSave(ViewSurveysfillDetailsActivity.this);
							}
						}
						finish();
					}
        		
        	});        	
        }
        ViewHelper.setFontSize(new int[]{R.id.zapiszZmiany}, "button_font1", this);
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
            	final TextView tt = (TextView)findViewById(data.getExtras().getInt("com.galberio.venddroid.value.id"));            	
            	tt.setText(data.getExtras().getString("com.galberio.venddroid.value"));
            }
            break;
          case 9999:
              // a cancelled capture leaves the field as it was (the tmp file may be a stale one)
              if (resultCode != Activity.RESULT_OK)
                  break;
              SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
          	// The timestamp names both the full-size file and its "_mini" thumbnail; the save loop
          	// later gets the full-size path back by removing "_mini".
          	String fotoName = s.format(new Date());
          	String myfiles = Environment.getExternalStorageDirectory().getPath() + getString(R.string.myfiles);
  			File tmp_file = new File(myfiles + "pictures/tmp");
  			File original_file = new File(myfiles + "pictures/" + fotoName + ".jpg");
  			File mini_file = new File(myfiles + "pictures/" + fotoName + "_mini.jpg"); 
  			FileHelper.copyFile(tmp_file, original_file);
  			// The thumbnail is built from the copied original, so the copy must finish first.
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
