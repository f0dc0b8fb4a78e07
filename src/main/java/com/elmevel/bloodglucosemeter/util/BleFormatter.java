package com.elmevel.bloodglucosemeter.util;

import android.content.Context;
import android.util.Xml;

import com.elmevel.bloodglucosemeter.models.OtaVersionInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/** Formatting and lookups shared by the meter fragments and the record screens. */
public final class BleFormatter {

    /** Upper ends of the normal range in mmol/l for before meal, after meal and other. */
    private static final float[] NORMAL_MAX = {6.1f, 7.8f, 11.1f};
    private static final float NORMAL_MIN = 3.9f;

    public static String bytesToString(byte[] data, String charset) {
        return data == null ? null : new String(data, Charset.forName(charset));
    }

    /**
     * 0 when value lies in the normal range for the measure type (0 before meal, 1 after meal,
     * others), 1 outside it. unit 0 means value is in mg/dl, otherwise in mmol/l.
     */
    public static int getLevel(int type, float value, int unit) {
        float mmol = unit == 0 ? value / 18f : value;
        float max = NORMAL_MAX[type == 0 || type == 1 ? type : 2];
        return mmol >= NORMAL_MIN && mmol <= max ? 0 : 1;
    }

    /** Reads version.xml at url; fields stay empty or 0 when it can't be read. */
    public static OtaVersionInfo fetchVersionInfo(String url) {
        OtaVersionInfo info = new OtaVersionInfo();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = parser.getName();
                    if ("name".equals(tag)) {
                        info.name = parser.nextText().trim();
                    } else if ("versionName".equals(tag)) {
                        info.versionName = parser.nextText().trim();
                    } else if ("versionCode".equals(tag)) {
                        info.versionCode = Long.parseLong(parser.nextText().trim());
                    } else if ("fileName".equals(tag)) {
                        info.fileName = parser.nextText().trim();
                    } else if ("releaseDate".equals(tag)) {
                        info.releaseDate = parser.nextText().trim();
                    } else if ("description".equals(tag)) {
                        info.description = parser.nextText().trim();
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            AppLogger.error("BleFormatter", "version.xml: " + url, e);
            return new OtaVersionInfo();
        }
        return info;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
