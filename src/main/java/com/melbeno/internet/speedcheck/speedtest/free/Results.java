/*
 * Lists saved speed-test results from SQLiteHandler, lets the user sort them by clicking one of
 * five column headers, and opens ResultDetails for a tapped row. onCreate loads the list once into
 * resultsArray, and the Datadapter shares it by reference. Each header handler sorts that list in
 * place, stores the column in highLight and redraws; setLineView and getView both read highLight
 * to underline the header and tint the matching column. A tap first shows a loaded interstitial
 * and defers navigation to onAdClosed through pendingResultId. deleteAllResults clears the
 * database, the shared list and the counter together.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melbeno.internet.speedcheck.speedtest.free.utils.SQLiteHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Results extends AppCompatActivity {
    ListAdapter adapter;
    /**
     * Stays null when the database returned no results, which is why deleteAllResults and onResume
     * check it before use; the sort handlers check resultsArray instead, since the two are set
     * together.
     */
    private Datadapter datadapter;
    SQLiteHandler db;
    ListView listView;
    TextView totalResults;
    View lineViewType, lineViewTime, lineViewDownload, lineViewUpload, lineViewPing;
    /**
     * Index of the sorted column: 0 type, 1 time, 2 download, 3 upload, 4 ping. It starts at 0, so
     * the type header is underlined and rows use the filled network icons until another header is
     * clicked.
     */
    int highLight = 0;
    /**
     * List of per-result maps; the same object is handed to Datadapter, so sorting or clearing it
     * here changes what the list shows once notifyDataSetChanged runs.
     */
    ArrayList resultsArray;
    /**
     * ID of the row tapped while an interstitial was showing, read back when that ad closes.
     */
    String pendingResultId = null;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        db = new SQLiteHandler(getBaseContext());
        this.listView = findViewById(R.id.listViewResults);
        this.totalResults = findViewById(R.id.resultsCount);

        lineViewType = findViewById(R.id.lineViewType);
        lineViewTime = findViewById(R.id.lineViewTime);
        lineViewDownload = findViewById(R.id.lineViewDownload);
        lineViewUpload = findViewById(R.id.lineViewUpload);
        lineViewPing = findViewById(R.id.lineViewPing);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        // Loading starts at once so an ad may be ready by the first tap; until it is, taps go
        // straight to the details.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent i = new Intent(Results.this, ResultDetails.class);
                // pendingResultId is assigned after show() in the click handler, so it is set by the
                // time the ad closes.
                i.putExtra("resultId", pendingResultId);
                startActivity(i);
                // Starts a new load so that a later tap can show another ad instead of navigating
                // directly.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                super.onAdClosed();
            }
        });

        // GetResults may return null, which the check below handles.
        resultsArray = db.GetResults();

        // The adapter is attached only when there is at least one result; with none, the list has
        // no adapter and datadapter stays null.
        if (!(resultsArray == null) && !resultsArray.isEmpty()) {

            datadapter = new Datadapter(Results.this, resultsArray);
            this.listView.setAdapter(datadapter);

        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With an ad ready, navigation waits for onAdClosed. Otherwise the ID is read from
                // the row's result_ID view, which getView filled from the map's "ID" value, and
                // sent as the "resultId" extra.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    pendingResultId = ((TextView) view.findViewById(R.id.result_ID)).getText().toString();
                } else {
                    String ID = ((TextView) view.findViewById(R.id.result_ID)).getText().toString();
                    Intent i = new Intent(Results.this, ResultDetails.class);
                    i.putExtra("resultId", ID);
                    startActivity(i);
                }


            }
        });

        // The counter comes from a separate count query, not from the size of resultsArray; a
        // count of 7 shows "7 RESULTS".
        this.totalResults.setText(String.format("%s RESULTS", String.valueOf(db.getResultsCount())));
        // Headers are wired before setLineView draws the first underline for highLight 0.
        onInit();
        setLineView();
    }

    /**
     * Wires the five header click handlers and loads the banner ad. Each handler sorts
     * resultsArray in ascending order by its column, stores the column index in highLight, then
     * redraws the rows and the underline. Handlers do nothing when there are no results, so
     * datadapter is never used while null.
     */
    private void onInit() {
        LinearLayout network_type = findViewById(R.id.network_type);
        network_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultsArray != null && !resultsArray.isEmpty()) {
                    // Plain String order on "type", so rows of the same type end up next to each
                    // other.
                    Collections.sort(resultsArray, new MapComparatorTypes("type"));
                    highLight = 0;
                    listView.invalidateViews();
                    // invalidateViews redraws the visible rows; notifyDataSetChanged tells the
                    // list that the order of the shared data changed.
                    datadapter.notifyDataSetChanged();
                    setLineView();
                }
            }
        });
        LinearLayout time = findViewById(R.id.time);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultsArray != null && !resultsArray.isEmpty()) {
                    // Compares parsed dates rather than the stored text, because the 12-hour
                    // "hh:mm a" part does not sort as text: "01:00 PM" would come before "11:00
                    // AM" by string order.
                    Collections.sort(resultsArray, new MapComparatorDate("Date"));
                    highLight = 1;
                    listView.invalidateViews();
                    datadapter.notifyDataSetChanged();
                    setLineView();
                }
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        LinearLayout download_speed = findViewById(R.id.download_speed);
        download_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultsArray != null && !resultsArray.isEmpty()) {
                    // Sorts by number, not text: as strings "10.5" comes before "9.2", but as
                    // Double values 9.2 comes first.
                    Collections.sort(resultsArray, new MapComparator("Download"));
                    highLight = 2;
                    listView.invalidateViews();
                    datadapter.notifyDataSetChanged();
                    setLineView();
                }
            }
        });
        LinearLayout upload_speed = findViewById(R.id.upload_speed);
        upload_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultsArray != null && !resultsArray.isEmpty()) {
                    // Same numeric ordering, applied to the "Upload" value.
                    Collections.sort(resultsArray, new MapComparator("Upload"));
                    highLight = 3;
                    listView.invalidateViews();
                    datadapter.notifyDataSetChanged();
                    setLineView();
                }
            }
        });
        LinearLayout ping_speed = findViewById(R.id.ping_speed);
        ping_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultsArray != null && !resultsArray.isEmpty()) {
                    // Same numeric ordering, applied to the "Ping" value.
                    Collections.sort(resultsArray, new MapComparator("Ping"));
                    highLight = 4;
                    listView.invalidateViews();
                    datadapter.notifyDataSetChanged();
                    setLineView();
                }
            }
        });
    }


    /**
     * Asks for confirmation, and on yes deletes every stored result and empties the list. The
     * delete branch needs both listView and datadapter, so when the screen opened with no results
     * only the toast shows and the database is not touched.
     */
    public void deleteAllResults(View view) {
        new AlertDialog.Builder(Results.this)
                .setTitle("Delete All entries")
                .setMessage("Are you sure you want to delete all the entries?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (listView != null && datadapter != null) {

                            // empty list
                            if (resultsArray.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "No result found .!", Toast.LENGTH_SHORT).show();
                            }

                            db.deleteAllResults();
                            dialog.dismiss();
                            // Clearing the shared list also empties the adapter, so getCount
                            // returns 0 after the notify below.
                            resultsArray.clear();
                            listView.invalidateViews();
                            datadapter.notifyDataSetChanged();
                            // Re-queries the count instead of writing 0, so the label shows what
                            // the database holds after the delete.
                            totalResults.setText(String.format("%s RESULTS", String.valueOf(db.getResultsCount())));
                        } else {
                            Toast.makeText(getApplicationContext(), "No result found .!", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        // On return to this screen, for example from ResultDetails, rows are redrawn from the
        // in-memory list; the database is not queried again. The guard skips the case where no
        // adapter was set.
        if (!(this.listView == null) && !(this.datadapter == null)) {
            this.listView.invalidateViews();
            this.datadapter.notifyDataSetChanged();
        }
        super.onResume();
    }


    /**
     * Shows one underline, under the header that matches highLight, and hides the other four; a
     * value outside 0 to 4 leaves all five unchanged.
     */
    private void setLineView() {
        switch (highLight) {
            case 0:
                lineViewType.setVisibility(View.VISIBLE);
                lineViewTime.setVisibility(View.INVISIBLE);
                lineViewDownload.setVisibility(View.INVISIBLE);
                lineViewUpload.setVisibility(View.INVISIBLE);
                lineViewPing.setVisibility(View.INVISIBLE);
                break;
            case 1:
                lineViewType.setVisibility(View.INVISIBLE);
                lineViewTime.setVisibility(View.VISIBLE);
                lineViewDownload.setVisibility(View.INVISIBLE);
                lineViewUpload.setVisibility(View.INVISIBLE);
                lineViewPing.setVisibility(View.INVISIBLE);
                break;
            case 2:
                lineViewType.setVisibility(View.INVISIBLE);
                lineViewTime.setVisibility(View.INVISIBLE);
                lineViewDownload.setVisibility(View.VISIBLE);
                lineViewUpload.setVisibility(View.INVISIBLE);
                lineViewPing.setVisibility(View.INVISIBLE);
                break;
            case 3:
                lineViewType.setVisibility(View.INVISIBLE);
                lineViewTime.setVisibility(View.INVISIBLE);
                lineViewDownload.setVisibility(View.INVISIBLE);
                lineViewUpload.setVisibility(View.VISIBLE);
                lineViewPing.setVisibility(View.INVISIBLE);
                break;
            case 4:
                lineViewType.setVisibility(View.INVISIBLE);
                lineViewTime.setVisibility(View.INVISIBLE);
                lineViewDownload.setVisibility(View.INVISIBLE);
                lineViewUpload.setVisibility(View.INVISIBLE);
                lineViewPing.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Orders result maps by the String at key in natural String order; both maps must hold a value
     * for key, since compareTo is called on it directly.
     */
    class MapComparatorTypes implements Comparator<Map<String, String>> {
        private final String key;

        private MapComparatorTypes(String key) {
            this.key = key;
        }

        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            // TODO: Null checking, both for maps and values
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            return firstValue.compareTo(secondValue);
        }
    }

    /**
     * Orders result maps by the date text at key, parsed with the "yyyy/MM/dd hh:mm a" pattern. A
     * new formatter is made on every call, so no parse state is shared between comparisons.
     */
    class MapComparatorDate implements Comparator<Map<String, String>> {
        private final String key;

        private MapComparatorDate(String key) {
            this.key = key;
        }

        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            // TODO: Null checking, both for maps and values
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
            int result;
            try {
                Date firstValue = formatter.parse(first.get(key));
                Date secondValue = formatter.parse(second.get(key));
                result = firstValue.compareTo(secondValue);
            } catch (ParseException e) {
                e.printStackTrace();
                // When either value fails to parse, the pair compares by its text, so swapping the
                // pair flips the sign.
                result = first.get(key).compareTo(second.get(key));
            }
            return result;
        }
    }

    /**
     * Orders result maps by the value at key parsed as a Double. Each value must be a decimal
     * string, because Double.valueOf throws NumberFormatException for any other text.
     */
    class MapComparator implements Comparator<Map<String, String>> {
        private final String key;

        private MapComparator(String key) {
            this.key = key;
        }

        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            // TODO: Null checking, both for maps and values
            Double firstValue = Double.valueOf(first.get(key));
            Double secondValue = Double.valueOf(second.get(key));
            return firstValue.compareTo(secondValue);
        }
    }

    /**
     * Binds each result map to a results_adapter row and reuses rows through a ViewHolder kept in
     * the view's tag. It reads highLight from the enclosing activity on every bind, so the redraw
     * after a sort restyles every visible row.
     */
    private class Datadapter extends BaseAdapter {

        Context mContext;
        /**
         * Same list object as Results.resultsArray.
         */
        ArrayList arrayList;
        private LayoutInflater layoutInflater;

        public Datadapter(Context context, ArrayList<HashMap<String, String>> arrayList) {

            this.mContext = context;
            this.arrayList = arrayList;
            this.layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click handler reads the ID from the row's text view
            // instead.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) throws IllegalArgumentException {

            // Each item must be a HashMap of String to String; the cast is unchecked.
            HashMap<String, String> hashMap = (HashMap<String, String>) arrayList.get(position);
            ViewHolder viewHolder;

            // View Holder pattern
            if (convertView == null) {
                viewHolder = new Results.ViewHolder();
                convertView = this.layoutInflater.inflate(R.layout.results_adapter, parent, false);
                viewHolder.contype = convertView.findViewById(R.id.contype);
                viewHolder.date = convertView.findViewById(R.id.date);
                viewHolder.time = convertView.findViewById(R.id.time);
                viewHolder.downloadSpeed = convertView.findViewById(R.id.downloadSpeed);
                viewHolder.uploadSpeed = convertView.findViewById(R.id.uploadSpeed);
                viewHolder.pingSpeed = convertView.findViewById(R.id.pingSpeed);
                viewHolder.result_ID = convertView.findViewById(R.id.result_ID);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Results.ViewHolder) convertView.getTag();
            }


            // Any type other than "wifi" gets the mobile icon. The filled variant shows that the
            // list is sorted by type, since no text column is tinted for that case.
            if (hashMap.get("type").equals("wifi")) {
                if (highLight == 0) {
                    viewHolder.contype.setImageDrawable(getResources().getDrawable(R.drawable.wifi_fill));
                } else {
                    viewHolder.contype.setImageDrawable(getResources().getDrawable(R.drawable.wifi));
                }
            } else {
                if (highLight == 0) {
                    viewHolder.contype.setImageDrawable(getResources().getDrawable(R.drawable.mobile_data_fill));
                } else {
                    viewHolder.contype.setImageDrawable(getResources().getDrawable(R.drawable.mobile_data));
                }
            }

            try {
                // Splits the stored date text on spaces. With three parts, such as a date, "10:05"
                // and "PM", the date view gets the first part and the time view shows "10:05 PM".
                // With two parts, the time view shows the second part alone.
                String[] dateTime = hashMap.get("Date")
                        .split(" ");
                viewHolder.date.setText(dateTime[0]);
                if (dateTime.length > 2) {
                    viewHolder.time.setText(String.format("%s%s", dateTime[1] + " ", dateTime[2]));
                } else {
                    viewHolder.time.setText(dateTime[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Tints the sorted column in colorPrimary and the others gray. Every case sets all
            // four colors because a recycled row may still carry an earlier tint.
            switch (highLight) {
                case 0:
                    viewHolder.date.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.downloadSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.uploadSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.pingSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    break;
                case 1:
                    viewHolder.date.setTextColor(getResources().getColor(R.color.colorPrimary));
                    viewHolder.downloadSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.uploadSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.pingSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    break;
                case 2:
                    viewHolder.date.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.downloadSpeed.setTextColor(getResources().getColor(R.color.colorPrimary));
                    viewHolder.uploadSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.pingSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    break;
                case 3:
                    viewHolder.date.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.downloadSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.uploadSpeed.setTextColor(getResources().getColor(R.color.colorPrimary));
                    viewHolder.pingSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    break;
                case 4:
                    viewHolder.date.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.downloadSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.uploadSpeed.setTextColor(getResources().getColor(R.color.colorGray));
                    viewHolder.pingSpeed.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;

            }
            viewHolder.downloadSpeed.setText(hashMap.get("Download"));
            viewHolder.uploadSpeed.setText(hashMap.get("Upload"));
            viewHolder.pingSpeed.setText(hashMap.get("Ping"));
            // The ID is written into the row so the item click handler can read it back from the
            // view.
            viewHolder.result_ID.setText(hashMap.get("ID"));
            return convertView;
        }
    }

    /**
     * Holds the child views of one row, stored as that row's tag.
     */
    private class ViewHolder {
        private ImageView contype;
        private TextView date;
        private TextView time;
        private TextView downloadSpeed;
        private TextView uploadSpeed;
        private TextView result_ID;
        private TextView pingSpeed;
    }
}
