// Stand-in for outside code that can't be had: reads the app's server feed (assets/servers.xml).
package com.spheretools.util;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FeedXmlUtil {

    /**
     * One map of attributes per server element, in file order.
     */
    public static ArrayList<Object> feed(Context context) {
        ArrayList<Object> servers = new ArrayList<Object>();
        try {
            InputStream in = context.getAssets().open("servers.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("server")) {
                        HashMap<String, String> server = new HashMap<String, String>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            server.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        servers.add(server);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        return servers;
    }
}
