package com.melbeno.internet.speedcheck.speedtest.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.melbeno.internet.speedcheck.speedtest.free.utils.SQLiteHandler;

import java.util.HashMap;

/**
 * Shows the stored result whose id Results hands on as the extra "resultId", and deletes it.
 */
public class ResultDetails extends AppCompatActivity {
    SQLiteHandler db;
    int resultId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_details);

        db = new SQLiteHandler(getBaseContext());
        resultId = Integer.parseInt(getIntent().getStringExtra("resultId"));
        HashMap<String, String> result = db.GetResultDetails(resultId).get(0);

        ((TextView) findViewById(R.id.networkType)).setText(result.get("type"));
        ((TextView) findViewById(R.id.date)).setText(result.get("Date"));
        ((TextView) findViewById(R.id.download)).setText(String.format("%s Mbps", result.get("Download")));
        ((TextView) findViewById(R.id.upload)).setText(String.format("%s Mbps", result.get("Upload")));
        ((TextView) findViewById(R.id.ping)).setText(String.format("%s ms", result.get("Ping")));
        ((TextView) findViewById(R.id.server)).setText(result.get("Location"));
    }

    public void deleteResult(View view) {
        db.deleteCurrentResult(resultId);
        // Results reads the table only in onCreate, so the list below is replaced by a new one.
        Intent i = new Intent(this, Results.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
