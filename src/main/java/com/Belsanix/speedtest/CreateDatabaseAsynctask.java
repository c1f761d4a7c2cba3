/*
 * On a background thread, reads every server from the feed and measures the straight-line distance
 * from the first location passed to execute to each server's lat/lon. It returns one row per
 * server, sorted ascending by distance.
 */
package com.Belsanix.speedtest;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.spheretools.util.FeedXmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Builds the nearest-server list for a location: one row [distance in metres, index in the feed]
 * per server, nearest first.
 */
public class CreateDatabaseAsynctask extends AsyncTask<Location, Void, ArrayList<ArrayList<Float>>> {

    private final Context context;

    public CreateDatabaseAsynctask(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<ArrayList<Float>> doInBackground(Location... locations) {
        ArrayList<Object> servers = FeedXmlUtil.feed(context);
        ArrayList<ArrayList<Float>> nearest = new ArrayList<ArrayList<Float>>();
        // Each row keeps the server's feed index, stored as a float so the row can be a single
        // list; the index maps a row back to its server in the feed.
        for (int i = 0; i < servers.size(); i++) {
            Map<?, ?> server = (Map<?, ?>) servers.get(i);
            Location location = new Location("feed");
            // A server missing lat or lon passes null to parseDouble, which throws and ends the
            // task.
            location.setLatitude(Double.parseDouble((String) server.get("lat")));
            location.setLongitude(Double.parseDouble((String) server.get("lon")));
            ArrayList<Float> row = new ArrayList<Float>();
            // With an empty feed the loop never runs and locations is never read.
            row.add(locations[0].distanceTo(location));
            row.add((float) i);
            nearest.add(row);
        }
        // Collections.sort is stable, so servers at equal distance keep their feed order.
        Collections.sort(nearest, new Comparator<ArrayList<Float>>() {
            @Override
            public int compare(ArrayList<Float> a, ArrayList<Float> b) {
                return a.get(0).compareTo(b.get(0));
            }
        });
        return nearest;
    }
}
