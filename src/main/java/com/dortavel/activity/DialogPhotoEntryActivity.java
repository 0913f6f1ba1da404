/*
 * Displays one image across the screen, and a tap on it closes the screen. The intent's ImageType
 * int picks the source. A value of 1 draws the stored plate number onto a bundled template bitmap.
 * Any other value, including a missing extra (which defaults to 0), loads the ImageUrl string
 * through the shared image loader with the app's display options.
 */
package com.dortavel.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dortavel.R;
import com.dortavel.app.BaseApp;
import com.dortavel.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a picture full size: ImageType 0 = the broadcast photo at ImageUrl, ImageType 1 = the
 * user's plate, drawn as MyLicensePlateActivity draws it. A click closes it.
 */
public class DialogPhotoEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_photo_entry);
        ImageView img_photo_entry = (ImageView) findViewById(R.id.img_photo_entry);
        img_photo_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getIntent().getIntExtra("ImageType", 0) == 1) {
            img_photo_entry.setImageBitmap(licensePlate());
        } else {
            ImageLoader.getInstance().displayImage(getIntent().getStringExtra("ImageUrl"), img_photo_entry,
                    BaseApp.getApp().options);
        }
    }

    /** 车牌号画在车牌模板上 (同 MyLicensePlateActivity) */
    private Bitmap licensePlate() {
        // Decoded resources are immutable, so a mutable ARGB_8888 copy is made for the Canvas to
        // draw on.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.license)
                .copy(Bitmap.Config.ARGB_8888, true);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(950.0f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);
        // The baseline point (170, 2300) and the 950 px text size are in the bitmap's own pixels
        // as decoded for the device density, so they only fit this template resource.
        new Canvas(icon).drawText(SharedPreferencesUtils.getString(this, "user_carno"), 170, 2300, textPaint);
        return icon;
    }
}
