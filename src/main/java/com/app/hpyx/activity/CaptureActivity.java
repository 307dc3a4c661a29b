package com.app.hpyx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.utils.ImageUtils;
import com.app.hpyx.utils.T;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码充电: takes a picture with the camera and reads the pile's QR code in it. The code holds
 * ConfigData.ER_CODE_HEAD followed by the pile number, which opens SelectGunActivity as "id".
 */
public class CaptureActivity extends BaseActivity {

    private TextView centerText;
    private ImageView back;
    private File file;

    @Override
    public int initLayout() {
        return R.layout.activity_capture;
    }

    @Override
    public void initView() {
        centerText = findViewById(R.id.centerText);
        centerText.setText("扫码充电");
        back = findViewById(R.id.back);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        openCamera();
    }

    private void openCamera() {
        // Same place as the other photos: hpyx/temp, named by the current time in milliseconds.
        file = new File(Environment.getExternalStorageDirectory(), "/hpyx/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        startActivityForResult(ImageUtils.getCameraIntent(this, file), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }
            // The full picture written to the file is read first; a camera that returns only a
            // thumbnail in "data" is read from there.
            String text = decode(loadBitmap(file));
            if (text == null && data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                text = decode((Bitmap) data.getExtras().get("data"));
            }
            if (text == null) {
                T.showShort(this, "未识别到二维码");
            } else if (text.startsWith(ConfigData.ER_CODE_HEAD)) {
                Intent intent = new Intent(this, SelectGunActivity.class);
                intent.putExtra("id", text.substring(ConfigData.ER_CODE_HEAD.length()));
                startActivity(intent);
            } else {
                T.showShort(this, "不是充电桩二维码");
            }
            finish();
        }
    }

    /**
     * Decodes the picture at most about 2000 px on its longer side. Returns null when there is
     * no readable picture.
     */
    private Bitmap loadBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 2000) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Returns the text of the QR code in the bitmap, or null when none is found.
     */
    private String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
