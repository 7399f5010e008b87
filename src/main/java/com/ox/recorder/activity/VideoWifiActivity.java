package com.ox.recorder.activity;

import app.ads.CommandReceiver;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ox.recorder.R;

import java.util.Collections;

/**
 * Wi-Fi transfer: starts HttpService and shows the address it serves the recordings on, as text and
 * as a QR code, or that it is disconnected. Closing the screen stops the service.
 */
public class VideoWifiActivity extends BaseActivity {

    public TextView stateView;
    public TextView addressView;
    public ImageView qrCodeView;
    public CommandReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_wifi);
        stateView = findViewById(R.id.wifi_state);
        addressView = findViewById(R.id.wifi_address);
        qrCodeView = findViewById(R.id.wifi_qr_code);
        receiver = new CommandReceiver(this);
        receiver.registerReceiver();
        receiver.startHttpService();
    }

    @Override
    protected void onDestroy() {
        receiver.stopHttpService();
        receiver.unregisterReceiver();
        super.onDestroy();
    }

    public void showAddress(String address) {
        stateView.setText(R.string.wifi_transfer_ready);
        addressView.setText(address);
    }

    public void showQrCode(String text) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            qrCodeView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            qrCodeView.setImageDrawable(null);
        }
    }

    public void showDisconnected() {
        stateView.setText(R.string.wifi_transfer_disconnected);
        addressView.setText(null);
        qrCodeView.setImageDrawable(null);
    }
}
