/*
 * Shows the image stored at the file path given in the "file" extra, decoded into a single
 * ImageView.
 */
package com.galberio.venddroid.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;

public class EditOrderPositionBigImageActivity extends SellDroidBaseActivity {

    private ImageView bigImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SEBA:Activity", "EditOrderPositionBigImageActivity start");
        setContentView(R.layout.bigimage);

        bigImage = (ImageView) findViewById(R.id.bigImage);

        String file = getIntent().getExtras().getString("file");
        Log.d("SEBA:Activity", "EditOrderPositionBigImageActivity file - " + file);

        // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
        // image view empty.
        bigImage.setImageBitmap(BitmapFactory.decodeFile(file));
    }
}
