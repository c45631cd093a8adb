/*
 * Decides the launch path before MainActivity opens. Without Google Play Services a non-cancelable
 * dialog appears, and its OK button finishes the activity. With Play Services, a preference flag
 * chooses the path: if sales keys were already sent, goToNextScreen runs at once. Otherwise
 * checkForOldData copies the non-empty SALES_KEY values from the PRODUCT table of the local
 * "melnolio-db" database into a JSON array string preference, then calls goToNextScreen. The
 * shared mydb field is opened and closed separately by isTableExists and checkForOldData.
 * completeTask and parseResult handle a server reply, update the same flag and may also call
 * goToNextScreen.
 */
package com.melnolio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melnolio.networkhandler.CompleteTaskListner;
import com.melnolio.utils.FilterValueChangeListener;
import com.melnolio.utils.MapTypeListener;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.RecordOrWalking;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity implements CompleteTaskListner, FilterValueChangeListener, MapTypeListener,
        DialogInterface.OnCancelListener {

    private PrefHandler pref;
    private JSONArray keyArray;
    private SQLiteDatabase mydb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Only an exact SUCCESS status passes; any other result, such as missing or outdated
        // services, takes the dialog branch.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            pref = new PrefHandler(Splash.this);
            boolean isSalesKeysSend = pref.getWasSalesKeysSent();

            if (isSalesKeysSend) {
                goToNextScreen();
            } else {
                checkForOldData();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
            builder.setCancelable(false);
            builder.setMessage("No Play Services");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }


    }

    public void checkForOldData() {
        File dbFile = getDatabasePath("melnolio-db");
        // Without the old database file nothing is read, and the flow goes straight to
        // goToNextScreen below.
        if (dbFile.exists()) {
            // Old database present: collect the stored sales keys
            if (isTableExists("PRODUCT")) {
                mydb = openOrCreateDatabase("melnolio-db",
                        Context.MODE_PRIVATE,
                        null);
                Cursor c = mydb.rawQuery("SELECT * FROM PRODUCT", null);
                keyArray = new JSONArray();
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            String key = c.getString(c.getColumnIndex("SALES_KEY"));
                            Log.i("SALES_KEY", "SALES_KEY found");
                            // Null or empty keys are skipped, so rows holding "a", "" and "b"
                            // yield ["a","b"].
                            if (!TextUtils.isEmpty(key))
                                keyArray.put(key);
                        } while (c.moveToNext());

                    } else {
                        Log.i("SALES_KEY NOT AVAILABLE", "SALES_KEY NOT AVAILABLE");
                    }
                } else {
                    Log.i("DATA NOT AVAILABLE", "DATA NOT AVAILABLE");
                }
                c.close();
                mydb.close();
            } else {
                Log.i("Table NOT FOUNDDDDD", "Table NOT FOUNDDDDD");
            }
            // keyArray stays null when the PRODUCT table is absent and no earlier call filled it.
            // The preference is written only when at least one key was found.
            if (keyArray != null && keyArray.length() > 0) {

                pref.setSalesKeyArray(keyArray.toString());
            }

        }
        goToNextScreen();
    }

    public boolean isTableExists(String tableName) {
        mydb = openOrCreateDatabase("melnolio-db",
                Context.MODE_PRIVATE, null);
        // The table name is bound as a parameter; any returned row means a table with that name
        // exists in the schema.
        Cursor cursor = mydb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                mydb.close();
                return true;
            }
            cursor.close();
            mydb.close();
        }
        return false;
    }

    public void goToNextScreen() {
        // The wait runs on a new thread so onCreate can return and the splash layout can show.
        // After about 2000 ms the splash is finished and MainActivity is started, both from that
        // thread. If the sleep is interrupted, the trace is printed and the switch happens at
        // once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
                startActivity(new Intent(Splash.this, MainActivity.class));
            }
        }).start();
    }

    public void writedata(String data) {
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File file = new File(root, "response.txt");
        // The file at the root of external storage is overwritten with the whole string. getBytes
        // uses the platform default charset, and any failure is printed and ignored.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void completeTask(String result, int requestCode) {
        // A null result changes nothing. Otherwise the flag is set to true before parsing, so
        // parseResult can still turn it back to false.
        if (result != null) {
            pref.setWasSalesKeysSent(true);
            writedata(result);
            parseResult(result);
        }
    }

    @Override
    public void completeTaskFile(String result, int requestCode, String fileName) {

    }

    @Override
    public void onFilterValueChange() {

    }

    @Override
    public void onDialogEarnDismissed(String routeCode, RecordOrWalking recordOrWalking) {

    }

    @Override
    public void mapTypeChange() {

    }

    @Override
    public void setupScreenWhenAsyncNotComplete() {

    }

    @Override
    public void onDialogInfoDismissed() {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Expects an object shaped like {"response":"ok","data":{"keys":"ok"}}. When response is
     * anything but "ok", nothing further happens and no screen change is triggered here. A "keys"
     * value of "ok" in any case shows the toast and keeps the flag true; any other value sets it
     * false. Both paths then call goToNextScreen. A missing field throws JSONException, which is
     * only logged.
     */
    public void parseResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String response = json.getString("response");
            if (response.equals("ok")) {

                JSONObject jsonData = json.getJSONObject("data");
                String keysData = jsonData.getString("keys");
                if (keysData.equalsIgnoreCase("ok")) {
                    Toast.makeText(getApplicationContext(), "Old purchase keys retrived successfully!", Toast.LENGTH_SHORT).show();


                    pref.setWasSalesKeysSent(true);
                    goToNextScreen();
                } else {
                    pref.setWasSalesKeysSent(false);
                    goToNextScreen();
                }

            }

        } catch (JSONException e) {
            Log.e("Exception: ", "JsonException " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
