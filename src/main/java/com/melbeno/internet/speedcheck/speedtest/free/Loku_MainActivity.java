/*
 * Runs the speed-test screen. On creation it starts a background host lookup and a worker thread
 * that waits for that lookup, picks the nearest host that is not blacklisted, then runs ping,
 * download and upload tests one after another, pushing live readings to the text views and
 * speedometer through runOnUiThread. The retry button and the worker share
 * getSpeedTestHostsHandler, info and uploadAddr. The worker nulls the handler on timeout so a
 * retry creates a fresh lookup, while info and uploadAddr, once chosen, are reused by later runs.
 * When all three tests finish, results go to SQLite if the saveResults preference allows, and the
 * retry button reappears.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melbeno.internet.speedcheck.speedtest.free.DataUsageMwa.Usage;
import com.melbeno.internet.speedcheck.speedtest.free.test.HttpDownloadTest;
import com.melbeno.internet.speedcheck.speedtest.free.test.HttpUploadTest;
import com.melbeno.internet.speedcheck.speedtest.free.test.PingTest;
import com.melbeno.internet.speedcheck.speedtest.free.utils.NetworkUtil;
import com.melbeno.internet.speedcheck.speedtest.free.utils.SQLiteHandler;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Loku_MainActivity extends AppCompatActivity {

    /**
     * Started in onCreate or by the retry click; the worker thread polls isFinished on it and sets
     * it to null when its wait runs out, which is what makes the next retry start a new lookup.
     */
    GetSpeedTestHostsHandler getSpeedTestHostsHandler = null;
    /**
     * Static, so shared by every instance of the activity; written on the worker thread before
     * each posted setSpeedAt and read when that UI runnable runs, and the final runnable reuses it
     * to leave the needle at the last upload reading.
     */
    static int position = 0;
    static int lastPosition = 0;

    boolean check = false;
    ImageView pingImageView;
    ImageView uploadImageView;
    ImageView downloadImageView;
    ImageView locationImageView;
    LottieAnimationView serverAnimation;

    Button test_again;

    Thread mainThread;
    /**
     * Server selection skips any host whose list value at index 5 is in this set; it starts empty
     * in onCreate.
     */
    HashSet<String> tempBlackList;
    /**
     * Host list of the chosen server: indices 0 and 1 are parsed as latitude and longitude, 5 and
     * 2 form the displayed name, and 6 (with ":8080" removed) is the ping target.
     */
    List<String> info;
    /**
     * Key string of the chosen host from getMapKey; used as-is for the upload test and, with its
     * last path segment removed, as the download base.
     */
    String uploadAddr;


    /**
     * Wires the views, requests an ad, sets up the retry button, then starts the lookup before the
     * first worker, because the worker calls isFinished on the handler without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        test_again = findViewById(R.id.test_again);
        serverAnimation = findViewById(R.id.findingServerLottie);
        final TextView serverName = findViewById(R.id.serverName);
        uploadImageView = findViewById(R.id.uploadImageView);
        downloadImageView = findViewById(R.id.downloadImageView);
        pingImageView = findViewById(R.id.pingImageView);
        locationImageView = findViewById(R.id.locationImageView);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The server animation stays hidden until a lookup starts, and is shown again at that
        // point.
        serverAnimation.pauseAnimation();
        serverAnimation.setVisibility(View.GONE);

        // Formats with at most two decimals and no trailing zeros, e.g. 3.14159 → "3.14" and 5.0 →
        // "5".
        final DecimalFormat dec = new DecimalFormat("#.##");

        //create temp black list
        tempBlackList = new HashSet<>();
        // Hidden while a test runs; showButton reveals it when a test ends or the lookup times
        // out.
        test_again.setVisibility(View.GONE);
        test_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NetworkUtil networkUtil = new NetworkUtil();
                // Retry only when online; otherwise a toast is shown and the button stays visible.
                if (networkUtil.isOnline(getApplicationContext())) {
                    test_again.setVisibility(View.GONE);
                    check = false;
                    // the host lookup is dropped after a timeout, so start a new one
                    if (getSpeedTestHostsHandler == null) {
                        getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
                        getSpeedTestHostsHandler.start();
                    }
                    // Each retry starts a new worker thread, which reuses info and uploadAddr if a
                    // server was already chosen.
                    startTestThread(serverName, dec);

                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection ...! ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (getSpeedTestHostsHandler == null) {
            getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
            serverAnimation.setVisibility(View.VISIBLE);
            serverAnimation.playAnimation();
            getSpeedTestHostsHandler.start();
        }
        // No need to wait for the lookup here; the worker polls it itself.
        startTestThread(serverName, dec);

    }

    /**
     * Maps a rate in Mbps to a gauge position, with steeper slopes at low rates. The pieces join
     * at 1→30, 10→90, 30→150 and 50→180. For example 0.5→15, 5→60, 20→120, 40→165 and 100→240;
     * faster rates stay at 240. Fractions are truncated by the int cast.
     */
    public int getPositionByRate(double rate) {

        int pos = 0;

        if (rate <= 1)
            pos = (int) (30 * rate);
        else if (rate <= 10)
            pos = (int) (30 + 6 * rate);
        else if (rate <= 30)
            pos = (int) (90 + 3 * (rate - 10));
        else if (rate <= 50)
            pos = (int) (150 + 1.5 * (rate - 30));
        else if (rate <= 100)
            pos = (int) (180 + 1.2 * (rate - 50));
        else
            pos = 240;

        return pos;
    }


    /**
     * The View parameter matches the signature Android requires for click handlers named in a
     * layout's onClick attribute; each of these three just opens another screen.
     */
    public void showResults(View view) {
        startActivity(new Intent(this, Results.class));
    }

    public void showUsage(View view) {
        startActivity(new Intent(this, Usage.class));
    }

    public void showSettings(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }


    /**
     * Starts a worker whose outer loop polls the host lookup every 100 ms. Once the lookup is
     * finished, the worker chooses a server if none is set, runs the test loop to completion and
     * returns from run. If the lookup is still unfinished after the countdown, it shows the retry
     * button and stops.
     */
    private void startTestThread(TextView serverName, DecimalFormat dec) {
        new Thread(new Runnable() {

            // These field initializers run when the anonymous Runnable is constructed, on the
            // thread calling startTestThread, not on the worker.
            TextView pingTextView = findViewById(R.id.pingTextView);
            TextView downloadTextView = findViewById(R.id.downloadTextView);
            TextView uploadTextView = findViewById(R.id.uploadTextView);
            TextView textInMeter = findViewById(R.id.text_in_meter);

            RotateAnimation rotate;
            PointerSpeedometer speedometer = findViewById(R.id.imageView);
            SQLiteHandler db;


            @Override
            public void run() {


                db = new SQLiteHandler(getBaseContext());

                // Counts down once per 100 ms poll, so the worker waits roughly 1000 × 100 ms =
                // 100 s for the lookup.
                int timeCount = 1000;

                while (true) {

                    if (getSpeedTestHostsHandler.isFinished()) {


                        // A server is chosen only on the first run that reaches this point; later
                        // retries skip straight to testing it.
                        if (info == null || uploadAddr == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    serverAnimation.setVisibility(View.VISIBLE);
                                    serverAnimation.playAnimation();
                                }
                            });
                            int findServerIndex = 0;
                            HashMap<Integer, String> mapKey = getSpeedTestHostsHandler.getMapKey();
                            HashMap<Integer, List<String>> mapValue = getSpeedTestHostsHandler.getMapValue();
                            double selfLat = getSpeedTestHostsHandler.getSelfLat();
                            double selfLon = getSpeedTestHostsHandler.getSelfLon();
                            // Starting bound in metres, since Location.distanceTo returns metres;
                            // if no host is closer or all are blacklisted, findServerIndex stays 0
                            // and key 0 decides the result.
                            double nearestDistance = 19349458;
                            Location source = null;
                            Location dest = null;

                            //find nearest server
                            for (int index : mapKey.keySet()) {
                                if (!tempBlackList.contains(mapValue.get(index).get(5))) {
                                    source = new Location("Source");
                                    source.setLatitude(selfLat);
                                    source.setLongitude(selfLon);

                                    List<String> ls = mapValue.get(index);
                                    dest = new Location("Dest");
                                    dest.setLatitude(Double.parseDouble(ls.get(0)));
                                    dest.setLongitude(Double.parseDouble(ls.get(1)));

                                    double distance = source.distanceTo(dest);
                                    // Strictly smaller wins, so on equal distances the host
                                    // iterated first keeps the spot.
                                    if (nearestDistance > distance) {
                                        nearestDistance = distance;
                                        findServerIndex = index;
                                    }
                                }
                            }
                            uploadAddr = mapKey.get(findServerIndex);
                            info = mapValue.get(findServerIndex);
                        }

                        // Clears the previous readings and shows the chosen server as "index5
                        // (index2)".
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pingTextView.setText("0 ms");
                                downloadTextView.setText("0 Mbps");
                                uploadTextView.setText("0 Mbps");
                                textInMeter.setText("0 Mbps");
                                serverAnimation.pauseAnimation();
                                serverAnimation.setVisibility(View.GONE);
                                serverName.setText(String.format("%s (%s)", info.get(5), info.get(2)));
                            }
                        });

                        List<Double> pingRateList = new ArrayList<>();
                        List<Double> downloadRateList = new ArrayList<>();
                        List<Double> uploadRateList = new ArrayList<>();

                        // These flags form a small state machine: ping starts first, download once
                        // ping is finished, upload once download is finished. The Finished flags
                        // are latched only at the end of a pass, so a test's completion is acted
                        // on in the following pass.
                        Boolean pingTestStarted = false;
                        Boolean pingTestFinished = false;
                        Boolean downloadTestStarted = false;
                        Boolean downloadTestFinished = false;
                        Boolean uploadTestStarted = false;
                        Boolean uploadTestFinished = false;

                        // The second argument 6 is passed through to PingTest unchanged.
                        PingTest pingTest = new PingTest(info.get(6).replace(":8080", ""), 6);
                        HttpDownloadTest downloadTest = new HttpDownloadTest(uploadAddr.replace(uploadAddr.split("/")[uploadAddr.split("/").length - 1], ""));
                        HttpUploadTest uploadTest = new HttpUploadTest(uploadAddr);

                        //start test
                        while (true) {

                            //start ping thread
                            if (!pingTestStarted) {
                                pingTest.start();
                                pingTestStarted = true;
                            }

                            //start download after ping
                            if (pingTestFinished && !downloadTestStarted) {
                                downloadTest.start();
                                downloadTestStarted = true;
                            }

                            //start upload after download finished
                            if (downloadTestFinished && !uploadTestStarted) {
                                uploadTest.start();
                                uploadTestStarted = true;
                            }

                            //show ping results
                            if (pingTestFinished) {
                                // An average of 0 is treated as a failed ping and only logged, so
                                // the view keeps the last instant reading.
                                if (pingTest.getAvgRtt() == 0) {
                                    System.out.println("Ping error...");
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pingTextView.setText(String.format("%s ms", dec.format(pingTest.getAvgRtt())));
                                        }
                                    });
                                }
                            } else {
                                // The posted runnable calls getInstantRtt again, so the text may
                                // show a newer value than the one added to the list.
                                pingRateList.add(pingTest.getInstantRtt());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pingTextView.setText(String.format("%s ms", dec.format(pingTest.getInstantRtt())));
                                    }
                                });
                            }

                            //show download results
                            if (pingTestFinished) {
                                // Runs on every pass after download completes, reposting the final
                                // rate; in the same pass the upload block posts afterwards, so the
                                // meter text ends on the upload value.
                                if (downloadTestFinished) {
                                    if (downloadTest.getFinalDownloadRate() == 0) {
                                        System.out.println("Download error...");
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                downloadTextView.setText(String.format("%s Mbps", dec.format(downloadTest.getFinalDownloadRate())));
                                                textInMeter.setText(String.format("%s Mbps", dec.format(downloadTest.getFinalDownloadRate())));

                                            }
                                        });
                                    }
                                } else {
                                    double downloadRate = downloadTest.getInstantDownloadRate();
                                    downloadRateList.add(downloadRate);
                                    // The needle uses the gauge position computed here, e.g. 20
                                    // Mbps → 120, while the text rereads the current instant rate.
                                    position = getPositionByRate(downloadRate);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadTextView.setText(String.format("%s Mbps", dec.format(downloadTest.getInstantDownloadRate())));
                                            textInMeter.setText(String.format("%s Mbps", dec.format(downloadTest.getInstantDownloadRate())));
                                            speedometer.setSpeedAt(position);
                                        }
                                    });
                                    lastPosition = position;
                                }
                            }

                            //show upload results
                            if (downloadTestFinished) {
                                if (uploadTestFinished) {
                                    if (uploadTest.getFinalUploadRate() == 0) {
                                        System.out.println("Upload error...");
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                uploadTextView.setText(String.format("%s Mbps", dec.format(uploadTest.getFinalUploadRate())));
                                                textInMeter.setText(String.format("%s Mbps", dec.format(uploadTest.getFinalUploadRate())));
                                            }
                                        });
                                    }
                                } else {
                                    if (!check) {
                                        check = true;
                                    }
                                    double uploadRate = uploadTest.getInstantUploadRate();
                                    uploadRateList.add(uploadRate);
                                    position = getPositionByRate(uploadRate);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadTextView.setText(String.format("%s Mbps", dec.format(uploadTest.getInstantUploadRate())));
                                            textInMeter.setText(String.format("%s Mbps", dec.format(uploadTest.getInstantUploadRate())));
                                            speedometer.setSpeedAt(position);
                                        }
                                    });
                                    lastPosition = position;
                                }
                            }

                            //save results
                            if (pingTestFinished && downloadTestFinished && uploadTestFinished) {


                                String network;
                                NetworkUtil networkUtil = new NetworkUtil();
                                // Anything not reported as wifi, including no connection, is
                                // recorded as "mobile".
                                if (networkUtil.isConnectedOnWifi(getApplicationContext(), false))
                                    network = "wifi";
                                else
                                    network = "mobile";

                                // saveResults defaults to true, so results are stored unless the
                                // preference was set to false.
                                SharedPreferences sharedPref = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
                                boolean result = sharedPref.getBoolean("saveResults", true);
                                if (result) {
                                    // 12-hour clock with an AM/PM marker.
                                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
                                    Date date = new Date();
                                    // Stored as the same two-decimal strings that were displayed,
                                    // with the server label built as in the header.
                                    db.saveResults(network, dec.format(downloadTest.getFinalDownloadRate()),
                                            dec.format(uploadTest.getFinalUploadRate()), dec.format(pingTest.getAvgRtt()), String.format("%s (%s)", info.get(5), info.get(2)), dateFormat.format(date));
                                }


                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        speedometer.setSpeedAt(position);
                                        textInMeter.setText("0 Mbps");
                                        showButton();
                                    }
                                });

                                // Leaves run, so the outer timeout check is never reached after a
                                // completed test.
                                return;

                            } else {
                                // Latch completion; once a flag is true it never goes back to
                                // false in this run.
                                if (pingTest.isFinished()) {
                                    pingTestFinished = true;
                                }
                                if (downloadTest.isFinished()) {
                                    downloadTestFinished = true;
                                }
                                if (uploadTest.isFinished()) {
                                    uploadTestFinished = true;
                                }

                                // Polls every 300 ms while ping runs and every 100 ms during
                                // download and upload.
                                if (pingTestStarted && !pingTestFinished) {
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                    }
                                } else {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                        }

                    } else {
                        timeCount--;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only reachable while the lookup is unfinished; nulling the handler makes the
                    // next retry click create and start a new lookup.
                    if (timeCount <= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "No Connection...", Toast.LENGTH_LONG).show();
                                showButton();
                            }
                        });
                        getSpeedTestHostsHandler = null;
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Stops the server animation and reveals the retry button with a 2-second bounce; the worker
     * thread always calls this through runOnUiThread, since it touches views.
     */
    private void showButton() {

        serverAnimation.setVisibility(View.GONE);
        serverAnimation.pauseAnimation();

        Animation myAnim = AnimationUtils.loadAnimation(Loku_MainActivity.this, R.anim.bounce);
        // Use bounce interpolator with amplitude 0.2 and frequency 20
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setDuration(2000);
        myAnim.setInterpolator(interpolator);

        test_again.setVisibility(View.VISIBLE);
        test_again.startAnimation(myAnim);
    }

}
