/*
 * Shows a phone the address it connects to. onCreate looks up this device's IPv4 address and joins
 * it with the fixed port. It shows the result as text and renders it as a QR bitmap in the image
 * view. Without an address, only a no-network message is shown. If QR encoding fails, a note is
 * appended to the text and the address stays readable.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.sing.tv.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Shows the address a phone connects to (this TV's address and the phone server's port) as a QR
 * code and as text.
 */
public class QrCode4PhoneDialog extends BaseDialog {
    private static final int PORT = 8384;
    /**
     * The requested width and height of the QR image in pixels.
     */
    private static final int QR_SIZE = 350;

    public QrCode4PhoneDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_dialog);
        TextView addressText = (TextView) findViewById(R.id.qrcode_address);
        String ip = getLocalIpAddress();
        if (ip == null) {
            addressText.setText("未连接网络，手机无法连接");
            // The early return leaves the image view with whatever the layout gave it.
            return;
        }
        String address = ip + ":" + PORT;
        addressText.setText("手机扫码或输入地址连接：" + address);
        try {
            ((ImageView) findViewById(R.id.qrcode_image)).setImageBitmap(encode(address));
        } catch (WriterException e) {
            addressText.append("\n二维码生成失败");
        }
    }

    private static Bitmap encode(String text) throws WriterException {
        // The matrix size comes from QRCodeWriter, so the bitmap takes its width and height from
        // the matrix, not from the constants.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row at y * width + x. Set modules become black and the
                // rest white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, or null.
     */
    private static String getLocalIpAddress() {
        try {
            // Interfaces are checked in the order the system lists them. The first one that is up
            // and not loopback, and has an IPv4 address, wins; IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces is treated like having no network.
            return null;
        }
        return null;
    }
}
