/*
 * Runs a three-stage network test (latency, then download, then upload) against a fixed host and
 * shows the results in text views and a circular progress ring. Each stage is an AsyncTask whose
 * onPostExecute on the UI thread starts the next one, and all of them read the shared host field
 * and view fields. The two start controls disable every button until the upload stage ends. At
 * startup the activity also waits for the first GPS fix behind a progress dialog, builds
 * nearestlist from it, picks the Wi-Fi or mobile fragment from the current connection, and loads
 * banner and interstitial ads.
 */
package com.Belsanix.speedtest;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Belsanix.speedtestlib.ProgressReportListener;
import com.Belsanix.speedtestlib.SpeedTestMini;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.spheretools.util.FeedXmlUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class SpeedTestMiniActivity extends Activity
        implements MobileFragment.OnFragmentInteractionListener, WifiFragment.OnFragmentInteractionListener {

    //Variables
    private float LOCATION_REFRESH_DISTANCE = 0;
    /**
     * Zero time and zero distance ask the GPS provider for fixes as often as it delivers them; the
     * listener unregisters itself after handling the first one.
     */
    private long LOCATION_REFRESH_TIME = 0;
    private int DISTANCE = 0;
    private int INDEX = 1;

    /**
     * Set by both start handlers just before SpeedTestLatency runs. The download and upload tasks
     * receive it as params[0], with port "80" as params[1].
     */
    private String host;
    private ScrollView scrollView;
    /**
     * Shared blinking animation, used on the start button during the latency stage and on the ring
     * at the latency start and at the finish.
     */
    private AlphaAnimation anim;
    private TextView download, upload, ping, serverTag;
    private Button buttonTest, buttonShowWifi, buttonShowMobile;
    private LinearLayout display;
    private ConnectivityManager connManager;
    private CircularProgressBar circular;
    private Spinner spinner;
    private InterstitialAd intAd;
    private String tmp,best;
    private ArrayList<Object> serverXML;
    private ArrayList<ArrayList<Float>> nearestlist;
    private LocationManager mLocationManager;
    private ProgressDialog dialog ;
    TextView vendorTextview;
    TextView policyButton;
    private ImageView reset;

    public ScrollView getScrollView() { return scrollView; }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test_mini);

        //get UI elements
        serverTag = (TextView) findViewById(R.id.server_name);
        serverXML = FeedXmlUtil.feed(this);
        download = (TextView) findViewById(R.id.textViewDownload);
        upload = (TextView) findViewById(R.id.textViewUpload);
        ping = (TextView) findViewById(R.id.textViewLatency);
        buttonTest = (Button) findViewById(R.id.buttonTest);
        spinner =(Spinner) findViewById(R.id.spinner);
         buttonShowMobile = (Button) findViewById(R.id.buttonMobile);
        buttonShowWifi = (Button) findViewById(R.id.buttonWifi);
        display = (LinearLayout) findViewById(R.id.measumentDisplay);
        circular = (CircularProgressBar) findViewById(R.id.circularprogressbar);
        // A full ring titled with the start text is the idle state; SpeedTestLatency.onPreExecute
        // resets it to 100 for each run.
        circular.setTitle(getResources().getString(R.string.start_test));
        circular.setProgress(100);

        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read once here and checked at the end of onCreate to choose which fragment is shown
        // first.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Shown before updates are requested, so the non-cancelable dialog stays up until
        // onLocationChanged dismisses it.
        showDialog();
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME,
                LOCATION_REFRESH_DISTANCE, mLocationListener);

        //circle animation
        anim = new AlphaAnimation(0.0f, 1.0f);
        // Alpha goes 0 to 1 over 1000 ms after a 20 ms offset, then reverses, forever. The target
        // blinks until clearAnimation is called.
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        vendorTextview = (TextView) findViewById(R.id.vendor_textview);
        vendorTextview.setText(getString(R.string.about_vendor) + " " + getString(R.string.app_name));

        policyButton = (TextView) findViewById(R.id.license_button);
        policyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserAgreement();
            }
        });

        //request ad
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // Loaded here so an ad may be ready when SpeedTestUploadTask.onPostExecute tries to show
        // it.
        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        intAd.loadAd(adRequest);

        circular.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                host = "speedtest.csloxinfo.com";
                // Disabling all four controls stops a second run from starting while the three
                // tasks chain. Only SpeedTestUploadTask.onPostExecute enables them again.
                circular.setEnabled(false);
                buttonTest.setEnabled(false);
                buttonShowMobile.setEnabled(false);
                buttonShowWifi.setEnabled(false);

                Log.d("Speed test", host);
                new SpeedTestLatency().execute();

            }
        });

        buttonTest.setText(getResources().getString(R.string.start_test));
        buttonTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonTest.setText(getResources().getString(R.string.testing));
                host = "speedtest.csloxinfo.com";

                buttonTest.setEnabled(false);
                circular.setEnabled(false);
                buttonShowMobile.setEnabled(false);
                buttonShowWifi.setEnabled(false);

                // This local shadows the field and is a one-shot 500 ms fade-in, not the repeating
                // blink.
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500); //You can manage the blinking time with this parameter

                buttonTest.startAnimation(anim);

                Log.d("Speed test", host);
                new SpeedTestLatency().execute();

            }


        });

        buttonShowMobile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights this button and dims the Wi-Fi one (the Wi-Fi handler does the
                // reverse). The replace swaps whatever fragment currently fills
                // dataSwitchFragment.
                buttonShowMobile.setBackground(getResources().getDrawable(R.drawable.button_active_active));
                buttonShowMobile.setTextColor(getResources().getColor(R.color.white));
                buttonShowWifi.setBackground(getResources().getDrawable(R.drawable.button_suspend_bg));
                buttonShowWifi.setTextColor(getResources().getColor(R.color.black));

                MobileFragment mobileFragment = new MobileFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.dataSwitchFragment, mobileFragment);
                fragmentTransaction.commit();
            }
        });
        buttonShowWifi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonShowWifi.setBackground(getResources().getDrawable(R.drawable.button_active_active_r));
                buttonShowWifi.setTextColor(getResources().getColor(R.color.white));
                buttonShowMobile.setBackground(getResources().getDrawable(R.drawable.button_suspend_bg));
                buttonShowMobile.setTextColor(getResources().getColor(R.color.black));

                WifiFragment wifiFragment = new WifiFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.dataSwitchFragment, wifiFragment);
                fragmentTransaction.commit();
            }
        });

        // Check is the wifi connected or not. (depend on connecting select default network button)
        if(mWifi.isConnected()){
            // callOnClick runs the same listener as a tap, so the initial choice gets the same
            // styling and fragment as a manual switch.
            buttonShowWifi.callOnClick();
        }else{
            buttonShowMobile.callOnClick();
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    public void showUserAgreement(){
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    private void showDialog(){
        dialog = new ProgressDialog(this);
        dialog.setTitle("Loading");
        dialog.setMessage("Searching Location...");
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();

    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Log.d("Speed test","Location changed");
            // The first fix ends the wait. Dismissing here pairs with the dialog shown in
            // onCreate.
            dialog.dismiss();
            Log.d("Speed test","dialog dissmissed");
            CreateDatabaseAsynctask dbCreate = new CreateDatabaseAsynctask(SpeedTestMiniActivity.this);
            dbCreate.execute(location);
            try {
                // get() waits until CreateDatabaseAsynctask finishes before returning its list.
                // Either exception leaves nearestlist unchanged.
                nearestlist = dbCreate.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            // Unregistering after the first fix means later GPS updates do not rerun the database
            // task.
            mLocationManager.removeUpdates(mLocationListener);

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("Speed test","Status Changed");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("Speed test","Provider Enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("Speed test","Provider Disabled");
        }
    };

    @Override
    public void onFragmentInteraction(Uri uri) {}

    private void setWifiEnabled(Boolean enabled) {
        WifiManager mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mWifiManager.setWifiEnabled(enabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.speed_test_mini, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without further action; other items fall through to
            // the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //request the next interstitial ad
    public void loadInterstitialAd(){
        // A fresh request each time; onAdClosed calls this so the next run has an ad to show.
        intAd.loadAd(new AdRequest.Builder().build());
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onStop();
    }

    /**
     * First stage: estimates latency from TCP connect time and then hands off to the download
     * stage.
     */
    private class SpeedTestLatency extends AsyncTask<String, Void, Long> {

        @Override
        protected void onPreExecute() {
            // Resets the display for a new run: ping is marked as testing, and download and upload
            // as waiting.
            display.setVisibility(View.VISIBLE);
            ping.setText("Ping\nTesting");
            ping.setTextColor(getResources().getColor(R.color.green));
            download.setText("Download\nWaiting");
            upload.setText("Upload\nWaiting");
            buttonTest.startAnimation(anim);
            circular.setProgress(100);
            circular.setTitle(getResources().getString(R.string.latency_test));
            circular.startAnimation(anim);
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            long avg = 0 ;
            int count = 0;

            // Ten connection attempts to port 80. t1 is taken before getByName, so each sample
            // includes the name lookup as well as the connect.
            for (int i=0; i<10; i++){
                long t1 = System.nanoTime();
                try {
                    Socket socket = new Socket(InetAddress.getByName(host),80);
                    long t2 = System.nanoTime();
                    // Nanoseconds to whole milliseconds by integer division, for example
                    // 45,800,000 ns gives 45.
                    long dt = (t2 - t1)/1000000;
                    avg = avg + dt;
                    count++;
                    socket.close();
                } catch (IOException e) {
                    // A failed attempt adds nothing to avg or count.
                    Log.v("multiping","Pinger80 "+e.toString());
                }
            }
            // Only the tries that connected are averaged; none connecting gives no figure.
            if (count == 0) {
                return null;
            }
            // Integer division truncates: samples of 40, 50 and 61 ms sum to 151, and 151/3 gives
            // 50.
            avg = avg/count;
            return avg;
        }

        @Override
        protected void onPostExecute(Long time) {
            // A null result means all ten attempts failed.
            ping.setText("Ping\n" + (time == null ? "Failed" : time + " ms"));
            ping.setTextColor(getResources().getColor(R.color.black));
            circular.clearAnimation();
            super.onPostExecute(time);
            // The download stage starts whether or not the ping succeeded.
            new SpeedTestDownloadTask().execute(host, "80");
        }
    }

    /**
     * Second stage: runs the SpeedTestMini download test and streams its speed and percentage to
     * the ring and the download text.
     */
    private class SpeedTestDownloadTask extends AsyncTask<String, Long, Long> {


        @Override
        protected void onPreExecute() {
            download.setTextColor(getResources().getColor(R.color.green));
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            // Publishing zeros first clears the previous run's figures before the first report
            // arrives.
            publishProgress(0L, 0L);
            SpeedTestMini stm = new SpeedTestMini(params[0], Integer.parseInt(params[1]));
            stm.setProgressReportListener(new ProgressReportListener() {
                // Slot 0 holds the speed in bits per second and slot 1 the percentage; each report
                // publishes a copy of the array, as the UI thread reads it later.
                Long[] data = new Long[3];
                // The last known values let each report carry both fields: a speed report is
                // paired with the last percentage, and a percentage report with the last speed.
                long dlbits_last = 0;
                long ulbits_last = 0;
                long dl_Percentage = 0;
                @Override
                public void reportCurrentDownloadSpeed(long bits) {
                    data[0] = bits;
                    data[1] = dl_Percentage;
                    SpeedTestDownloadTask.this.publishProgress(data.clone());
                    dlbits_last = bits;
                }

                @Override
                public void reportCurrentUploadSpeed(long bits) {

                }

                @Override
                public void reportCurrentDownloadProgress(long percentage) {
                    data[0] = dlbits_last;
                    data[1] = percentage;
                    SpeedTestDownloadTask.this.publishProgress(data.clone());
                    dl_Percentage = percentage;
                }

                @Override
                public void reportCurrentUploadPercentage(long l) {

                }
            });
            try {
                // Runs on the background thread. Listener reports that arrive meanwhile reach
                // onProgressUpdate through publishProgress.
                stm.doDownloadtest();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // A null result tells onPostExecute that the download failed.
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Scales bits per second for display, for example 2,500,000 becomes 2.50 Mbps. Exactly
            // 1,000,000 fails the strict test and becomes 1000.00 Kbps.
            double speed = values[0];
            long percentage = values[1];
            String suffix = " bits/sec";
            if (speed>1000000) {
                speed /= 1000000;
                suffix = " Mbps" ;
            } else if (speed>1000){
                speed /= 1000;
                suffix = " Kbps" ;
            }
            download.setText("Download\n" + String.format("%.2f",speed) + suffix + "\n");
            // The ring fills as the download percentage rises.
            circular.setProgress((int)percentage);
            circular.setTitle(String.format("%.2f",speed) + suffix);
            circular.setSubTitle(getResources().getString(R.string.download));
        }

        @Override
        protected void onPostExecute(Long result) {
            // Upload starts even after a failed download. Both calls run on the UI thread, so the
            // order of these lines does not change what is shown.
            new SpeedTestUploadTask().execute(host, "80");
            if (result == null) {
                download.setText("Download\nFailed");
            }
            download.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Final stage: runs the upload test, then re-enables the controls and may show the
     * interstitial ad.
     */
    private class SpeedTestUploadTask extends AsyncTask<String, Long, Long> {
        /**
         * Running sum of reported upload speeds and the number of reports, both updated inside the
         * listener.
         */
        double ul_avg = 0.0;
        int cycle = 0;

        @Override
        protected void onPreExecute() {
            upload.setTextColor(getResources().getColor(R.color.green));
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            // Zeros clear the ring and the upload text before the first report.
            publishProgress(0L, 0L);

            SpeedTestMini stm = new SpeedTestMini(params[0], Integer.parseInt(params[1]));
            stm.setProgressReportListener(new ProgressReportListener() {
                long ul_Percentage = 0;
                long ulbits_last = 0;
                @Override
                public void reportCurrentDownloadSpeed(long l) {
                }

                @Override
                public void reportCurrentUploadSpeed(long bits) {
                    // Each speed report is sent with the last percentage; the percentage callback
                    // below sends the last speed.
                    SpeedTestUploadTask.this.publishProgress(bits,ul_Percentage);
                    ulbits_last = bits;
                    ul_avg = ul_avg + bits;
                    cycle = cycle + 1 ;
                }

                @Override
                public void reportCurrentDownloadProgress(long l) {

                }

                @Override
                public void reportCurrentUploadPercentage(long percentage) {
                    SpeedTestUploadTask.this.publishProgress(ulbits_last, percentage);
                    ul_Percentage = percentage;
                }
            });
            try {
                stm.doUploadtest();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return 0L;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            double speed = values[0];
            long percentage = values[1];

            // No leading space here, so 2,500,000 bits per second shows as "2.50Mbps".
            String suffix = "bits/sec";
            if (speed>1000000) {
                speed /= 1000000;
                suffix = "Mbps";
            } else if (speed>1000){
                speed /= 1000;
                suffix = "Kbps";
            }

            upload.setText("Upload\n" + String.format("%.2f",speed) + suffix + "\n");
            // The ring drains during upload: at 30 percent it shows 70.
            circular.setProgress(100-(int)percentage);
            circular.setTitle(String.format("%.2f",speed) + suffix);
            circular.setSubTitle(getResources().getString(R.string.upload));
        }

        @Override
        protected void onPostExecute(Long result) {
            // The ad is shown only if it finished loading. The listener reloads a new ad once this
            // one is closed.
            if (intAd.isLoaded()) {
                intAd.show();
            }
            intAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                }
            });
            if (result == null) {
                upload.setText("Upload\nFailed");
            }
            upload.setTextColor(getResources().getColor(R.color.black));

            // Re-enables the controls disabled by the start handlers; circular follows at the end.
            buttonTest.setEnabled(true);
            buttonShowWifi.setEnabled(true);
            buttonShowMobile.setEnabled(true);

            buttonTest.clearAnimation();
            buttonTest.setText(getResources().getString(R.string.test_again));

            circular.setTitle(getResources().getString(R.string.finish));
            circular.setSubTitle(getResources().getString(R.string.test_again));
            circular.startAnimation(anim);

            // The finish blink runs for 3000 ms before the ring is stilled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    circular.clearAnimation();
                }
            }, 3000);

            circular.setEnabled(true);
        }
    }
}
