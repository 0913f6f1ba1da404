/*
 * Draws the stored plate number in large bold black text onto a bundled picture, shows the result,
 * and can save it as a JPEG under external storage. onCreate calls GenerateImage, which reads the
 * number from shared preferences, composes the bitmap into the icon field and puts it in the image
 * view. Tapping that view opens DialogPhotoEntryActivity with ImageType 1. OnClick routes the back
 * and save views by id, and saving writes whatever icon holds, so it depends on GenerateImage
 * having run first.
 */
package com.dortavel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavel.R;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyLicensePlateActivity extends BaseActivity {

    /**
     * Composed plate bitmap, set once in GenerateImage and read by the save branch of OnClick.
     */
    private Bitmap icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_license_plate);
        GenerateImage();
    }

    public void OnClick(View view) {
        switch (view.getId()) {

            case R.id.bt_top_head:
                destoryCurrentActivity();
                break;

            case R.id.order_head_save:

                // Saves the bitmap composed at creation; it is not rebuilt, so a plate number
                // stored in preferences afterwards is not in the saved image.
                saveImageToGallery(icon);
                break;

            default:
                break;
        }
    }

    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {

    }

    @Override
    protected void handlerBackKeyDown() {
        destoryCurrentActivity();
    }

    private void GenerateImage() {

        String carNo = SharedPreferencesUtils.getString(MyLicensePlateActivity.this, "user_carno");
        ImageView img_license_image = (ImageView) findViewById(R.id.img_license_image);

        img_license_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyLicensePlateActivity.this, DialogPhotoEntryActivity.class);
                intent.putExtra("ImageType", 1);
                startActivity(intent);
            }
        });

        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.mipmap.license);
        int width = photo.getWidth();
        int hight = photo.getHeight();

        System.out.println("宽" + width + "高" + hight);
        // The output bitmap has the decoded picture's pixel size, so the fixed text coordinates
        // below are in those pixels; decodeResource can scale a mipmap to the screen density,
        // which changes that size.
        icon = Bitmap.createBitmap(width, hight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);

        Paint photoPaint = new Paint();
        photoPaint.setDither(true);
        photoPaint.setFilterBitmap(true);

        Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        // src and dst are the same size, so the picture is copied one to one without scaling.
        Rect dst = new Rect(0, 0, width, hight);
        canvas.drawBitmap(photo, src, dst, photoPaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(950.0f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);
        // Text is 950 px tall, with its left edge at x 170 and its baseline at y 2300 of the
        // picture.
        canvas.drawText(carNo, 170, 2300, textPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        img_license_image.setImageBitmap(icon);
    }

    public void saveImageToGallery(Bitmap bmp) {

        File appDir = new File(Environment.getExternalStorageDirectory(), "dortavel");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // File names are the current time in milliseconds, so each save normally creates a new
        // file rather than replacing the last one.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

            // The toast appears only after the stream is written without an exception; write
            // failures are only printed. The stream is closed on both paths.
            MyToast.show("车牌成功保存到相册");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
