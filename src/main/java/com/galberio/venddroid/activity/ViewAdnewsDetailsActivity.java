package com.galberio.venddroid.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.managers.PreferencesManager;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Shows one newspaper (adnews row _id = extra adnews_choose_id) page by page. adnews_xml lists the
 * pages as &lt;page file="/gazetka/1/1.jpg" promo="5"/&gt;: file is the picture that file sync
 * downloaded under the root folder, promo an optional promotion id. A sideways swipe turns the page
 * (animated for adnews_speed ms). With extra can_down (opened from the product list) a tap on a
 * page with a promotion returns RESULT_SELECT_PROMO with extra select_promo, and a swipe down
 * closes the newspaper.
 */
public class ViewAdnewsDetailsActivity extends SellDroidBaseActivity {

	public static final int RESULT_SELECT_PROMO = 4000;

	private ViewFlipper flipper;
	private ArrayList<String> promos = new ArrayList<String>();
	private boolean canDown;
	private int speed;
	private float downX;
	private float downY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canDown = getIntent().getBooleanExtra("com.galberio.venddroid.can_down", false);
		speed = PreferencesManager.INSTANCE.getAdnewsSpeed(this);

		Cursor cur = getContentResolver().query(
				Uri.withAppendedPath(SellDroidContentProvider.ADNEWS.CONTENT_URI,
						Long.toString(getIntent().getLongExtra("com.galberio.venddroid.adnews_choose_id", -1))),
				new String[] { "name", "adnews_xml" }, null, null, null);
		ArrayList<String> files = new ArrayList<String>();
		if (cur.moveToFirst()) {
			setTitle(cur.getString(0));
			try {
				NodeList pages = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(cur.getString(1)))).getElementsByTagName("page");
				for (int i = 0; i < pages.getLength(); i++) {
					files.add(((Element) pages.item(i)).getAttribute("file"));
					promos.add(((Element) pages.item(i)).getAttribute("promo"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cur.close();

		if (files.isEmpty()) {
			setContentView(R.layout.adnews_empty);
			return;
		}
		setContentView(R.layout.adnews_layout);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipperAdnews);
		String root = Environment.getExternalStorageDirectory().getPath() + getString(R.string.root_folder);
		for (String file : files) {
			Bitmap page = BitmapFactory.decodeFile(root + file);
			if (page == null) {
				flipper.addView(getLayoutInflater().inflate(R.layout.adnews_empty, flipper, false));
			} else {
				ImageView iv = new ImageView(this);
				iv.setImageBitmap(page);
				flipper.addView(iv);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (flipper == null)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (Math.abs(dx) > 100 && Math.abs(dx) > Math.abs(dy)) {
				// swipe left: next page, swipe right: previous page
				int dir = dx < 0 ? 1 : -1;
				flipper.setInAnimation(slide(dir, 0));
				flipper.setOutAnimation(slide(0, -dir));
				if (dir > 0)
					flipper.showNext();
				else
					flipper.showPrevious();
			} else if (canDown && dy > 300) {
				finish();
			} else if (canDown && Math.abs(dx) < 20 && Math.abs(dy) < 20) {
				String promo = promos.get(flipper.getDisplayedChild());
				if (promo.length() > 0) {
					Intent ret = new Intent();
					ret.putExtra("com.galberio.venddroid.select_promo", Integer.parseInt(promo));
					setResult(RESULT_SELECT_PROMO, ret);
					finish();
				}
			}
			return true;
		}
		return false;
	}

	/** A sideways move between parent widths from and to (-1, 0, 1), lasting adnews_speed ms. */
	private Animation slide(int from, int to) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		a.setDuration(speed);
		return a;
	}
}
