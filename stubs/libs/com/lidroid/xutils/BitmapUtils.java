// A small stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils, written from this app's callers:
// new BitmapUtils(Context) and display(View, String url).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture off the UI thread and puts it on the view on the main thread. When the system
 * property "shipper.server" is set (e.g. http://127.0.0.1:8090), requests go there instead of the
 * URL's own scheme and host, keeping path and query.
 */
public class BitmapUtils {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void display(final View container, final String uri) {
        if (container == null || uri == null || uri.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (container instanceof ImageView) {
                            ((ImageView) container).setImageBitmap(bitmap);
                        } else {
                            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String uri) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(uri);
            String server = System.getProperty("shipper.server");
            if (server != null && !server.isEmpty()) {
                url = new URL(server.replaceAll("/+$", "") + url.getFile());
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
