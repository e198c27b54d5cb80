/*
 * Splash-and-load base for activities started from the launcher. It shows a splash, sets up shared
 * app state, then fills BoxApp.data from the network, a private file or the bundled asset, and
 * finally swaps in the subclass's widgets. Loading runs on the UI thread's handler, except the
 * network fetch, which runs in an AsyncTask, and the file write, which runs in a plain thread.
 * Several paths can report success or failure, so isStarted makes the content view get built once,
 * and a 3-second timer falls back to the asset copy if nothing has arrived by then.
 */
package com.braberio.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.braberio.box.exceptions.NetworkUnavailableException;
import com.braberio.box.models.Table;
import com.braberio.box.services.JSONParser;
import com.braberio.box.utils.DataDeserializer;
import com.braberio.box.utils.DataSerializer;
import com.braberio.box.utils.NetworkUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseActivity extends Activity {

    /**
     * Created with the activity on the UI thread, so every runnable posted to it runs there and
     * may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Time of onCreate; dataReady uses it to keep the splash visible for at least 3 seconds.
     */
    private long startTime;
    private float scaleFactorX;
    private float scaleFactorY;
    /**
     * Flips to true the first time dataReady runs, so later successes do not rebuild the view and
     * dataUnavailable stops reading the asset.
     */
    private AtomicBoolean isStarted = new AtomicBoolean(false);
    protected int state;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Hide title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        startTime = System.currentTimeMillis();

        // Only launcher starts run the splash and loading path. Other starts never run
        // initAppConfig, so the scale factors stay 0 and scale returns 0.
        if (this.getIntent().getCategories() != null && this.getIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            onLaunch();
        }
    }

    /**
     * On launch routing.
     */
    private void onLaunch() {
        LinearLayout splash = new LinearLayout(this);
        splash.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        splash.setBackgroundResource(R.drawable.splash);

        setContentView(splash);

        // Must run before the loaders: it creates the table the list loads read, and it stores the
        // screen size and scale factors that buildWidgets later uses.
        initAppConfig();

        // If we don't load app data within 3 seconds, then use the default data on the assets folder.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This fires even when loading has already succeeded; dataUnavailable then does
                // nothing because isStarted is true. If a slow fetch finishes after this fallback,
                // it only replaces BoxApp.data and persists it.
                dataUnavailable();
            }
        }, 3000);

        // Runs 100 ms after launch on the UI thread; only the fetch itself leaves this thread,
        // inside GetAppDataAsyncTask.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    checkNetworkStatus();
                    prepareData();
                } catch (NetworkUnavailableException e) {
                    // Without a network the stored file is tried with false, so a missing file
                    // ends at the asset copy rather than a fetch.
                    Toast.makeText(BaseActivity.this, "没有检测到网络连接.", Toast.LENGTH_LONG).show();
                    //If network is unavailabe, then try to load data from local or default.
                    loadDataFromLocal(false);
                }
            }
        }, 100);

    }

    /**
     * Prepare app data for use.
     */
    private void prepareData() {
        // Auto sync defaults to on, the interval mode to 0, and the last-sync time to -1 when none
        // has been stored.
        SharedPreferences sp = getSharedPreferences("3gBox", MODE_PRIVATE);
        boolean autoAsync = sp.getBoolean("KEY_AUTO_SYNC", true);
        int syncMode = sp.getInt("KEY_AUTO_SYNC_INTERVAL", 0);
        long latestSyncAt = sp.getLong("KEY_LATEST_SYNC_AT", -1);
        Log.d("3gBoxDebug", "auto sync is----->" + autoAsync);
        Log.d("3gBoxDebug", "latest sync read from preferences is----->" + latestSyncAt);
        // Mode 0 fetches on every launch, mode 1 when more than a day has passed, and mode 2 when
        // more than a week has passed; a recent enough sync reads the stored file instead. With
        // the default -1, now minus -1 exceeds every threshold, so the first launch fetches.
        if (autoAsync) {
            boolean syncFlag = false;
            if (syncMode == 0) {
                new GetAppDataAsyncTask().execute();
                syncFlag = true;
            } else if (syncMode == 1) {
                if (System.currentTimeMillis() - latestSyncAt > 24 * 60 * 60 * 1000) { // 1 day
                    new GetAppDataAsyncTask().execute();
                    syncFlag = true;
                }else {
                    loadDataFromLocal(true);
                }
            } else if (syncMode == 2) {
                if (System.currentTimeMillis() - latestSyncAt > 7L * 24 * 60 * 60 * 1000) { // 1 week
                    new GetAppDataAsyncTask().execute();
                    syncFlag = true;
                }else {
                    loadDataFromLocal(true);
                }
            }
            // The sync time is stored when the fetch starts, not when it succeeds, so a failed
            // fetch still postpones the next one by the full interval.
            if (syncFlag) {
                Log.d("3gBoxDebug", "[autoSynFlag:true]latest sync at----->" + System.currentTimeMillis());
                sp.edit().putLong("KEY_LATEST_SYNC_AT", System.currentTimeMillis()).commit();
            }
        } else  { // Synchronize from online every 1 month when auto sync is disabled.
            // 30 days is 2,592,000,000 ms, past the int maximum, so the L suffix keeps this
            // product in long.
            if (System.currentTimeMillis() - latestSyncAt > 30L * 24 * 60 * 60 * 1000) { // 1 month
                new GetAppDataAsyncTask().execute();
                sp.edit().putLong("KEY_LATEST_SYNC_AT", System.currentTimeMillis()).commit();
                Log.d("3gBoxDebug", "[autoSynFlag:false]latest sync at----->" + System.currentTimeMillis());
            }else {
                loadDataFromLocal(true);
            }
        }
    }

    /**
     * Try to load data from local storage.
     *
     */
    private void loadDataFromLocal(boolean tryLoadFromNetwork) {
        FileInputStream fis = null;
        try {
            fis = openFileInput("boxApp.data");

            List<Table> tables = DataDeserializer.deserializeTables(fis);
            // A null or empty result counts as failure. With tryLoadFromNetwork true, the fetch is
            // started with true, so if it fails too it goes to the asset copy instead of back
            // here.
            if (tables != null && tables.size() != 0) {
                BoxApp app = (BoxApp)getApplication();
                app.data = tables;
                dataReady(true);
            } else {
                Log.i("3gBox", "Failed to deserialize app data from local storage.");
                if (tryLoadFromNetwork) new GetAppDataAsyncTask().execute(true);
                else dataUnavailable();
            }
        } catch (Exception e) {
            // Any exception, including a missing file on the first run, takes the same fallback as
            // an empty result.
            Log.i("3gBox", "Failed to open app data from local storage.");
            if (tryLoadFromNetwork) new GetAppDataAsyncTask().execute(true);
            else dataUnavailable();
        }finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Async task that try to get app data from the cloud, and if an error occurred,
     * the app will load local data.
     *
     */
    private class GetAppDataAsyncTask extends AsyncTask<Boolean, Void, String> {

        /** Indicating whether the async task has executed `loadDataFromLocal` */
        boolean isTriedAtLocal = false;

        /**
         * Any exception from the fetch is swallowed and returned as null, which onPostExecute
         * treats as failure.
         */
        @Override
        protected String doInBackground(Boolean... params) {
            if (params != null && params.length > 0) {
                isTriedAtLocal = params[0];
            }
            String ret = null;
            try {
                ret = JSONParser.getJson();
            } catch (Exception e) {
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {

            // The fallback depends on the flag. A task started from loadDataFromLocal goes to the
            // asset copy. A task started from prepareData tries the stored file once, with false,
            // so it cannot start another fetch.
            if (result == null) {
                // load data from local storage.
                Log.i("3gBox", "GetAppDataAsyncTask result is null.");
                if (!isTriedAtLocal) loadDataFromLocal(false);
                else dataUnavailable();
            } else {
                try {
                    // Parsing runs here on the UI thread, and a parse error takes the same
                    // fallback as a null result. dataReady is called without an argument, so the
                    // fresh tables are written to the file.
                    List<Table> list = JSONParser.parserJson(result);
                    BoxApp app = (BoxApp)getApplication();
                    app.data = list;
                    dataReady();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isTriedAtLocal) loadDataFromLocal(false);
                    else dataUnavailable();
                }
            }
            super.onPostExecute(result);
        }

    }

    /**
     * This function should be called when app data is ready.
     *
     * @param isFromLocal markup that indicate whether data is load from local storage.
     */
    private void dataReady(Boolean ...isFromLocal) {
        Log.i("3gBox", "data ready");
        boolean needPersist = true;
        // Only an explicit true skips persisting. No argument or false means network data, which
        // is written to the file on a separate thread.
        if (isFromLocal != null && isFromLocal.length > 0 && isFromLocal[0]) needPersist = false;
        if (needPersist) new Thread(new Runnable(){ @Override public void run() { persistAppData(); } }).start();
        // getAndSet checks and flips the flag in one step, so only the first caller builds the
        // view.
        if (!this.isStarted.getAndSet(true)) {
            FrameLayout root = new FrameLayout(this);
            root.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            root.setBackgroundColor(Color.rgb(247, 247, 247));

            this.buildWidgets(root);

            // Keeps the splash up for at least 3 seconds after onCreate. Data ready at 1200 ms
            // waits another 1800 ms; data ready at 3500 ms gives a negative value, so the view is
            // set at once.
            long timeLeft = 3000 - (System.currentTimeMillis() - this.startTime);
            if (timeLeft > 0) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.setContentView(root);
                    }
                }, timeLeft);
            } else {
                BaseActivity.this.setContentView(root);
            }
        }
    }

    /**
     * Persist app data.
     */
    private void persistAppData() {
        FileOutputStream out = null;
        BoxApp app = (BoxApp)this.getApplication();
        try {
            // Uses the same private file name that loadDataFromLocal reads, so the next launch can
            // start from this copy; the serialized tables are written in one block.
            out = openFileOutput("boxApp.data", MODE_PRIVATE);

            byte[] data = DataSerializer.serializeTables(app.data);
            out.write(data);
            out.flush();
            Log.i("3gBox", "Box app data has been persisted locally. data length->" + data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This function should be called when the data are unavailable (both from the cloud and local storage).
     * Note that the function should be ran in the UI thread.
     */
    private void dataUnavailable() {
        Log.i("3gBox", "data unavailable, use the default data from asset folder.");
        // Reads the asset only while no view has been built. It does not set isStarted itself;
        // dataReady does. An IOException leaves the splash in place with no data loaded.
        if (!this.isStarted.get()) {
            AssetManager assets = getAssets();
            try {
                InputStream is = assets.open("boxApp.data");
                List<Table> tables = DataDeserializer.deserializeTables(is);
                BoxApp app = (BoxApp)getApplication();
                app.data = tables;
                is.close();

                // The bundled tables are not persisted over a stored copy.
                dataReady(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check network status, and throws `NetworkUnavailableException` if network
     * is unavailable!
     *
     * @throws NetworkUnavailableException
     */
    private void checkNetworkStatus() throws NetworkUnavailableException {
        if (!NetworkUtils.isNetworkAvailable(this))
            throw new NetworkUnavailableException();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back opens an exit confirmation. Confirming finishes the activity and ends the
                // process, and cancelling only closes the dialog. Every other key returns false,
                // which marks it as not handled here.
                new AlertDialog.Builder(this).setTitle("是否退出？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                System.exit(0);
                            }
                        }).setNegativeButton("取消", null).show();
                returnValue = true;
            break;
            default:
            returnValue = false;
            break;
        }
        return returnValue;
    }

    /**
     * Init app config.
     */
    private void initAppConfig() {
        SQLiteDatabase db = this.openOrCreateDatabase("boxdb", Context.MODE_PRIVATE,null);
        // The one table holds both lists, told apart by type: BoxApp reads 0 as history and 1 as
        // favorites.
        db.execSQL("CREATE TABLE IF NOT EXISTS boxurls (id INTEGER PRIMARY KEY AUTOINCREMENT, icon VARCHAR, url VARCHAR, name VARCHAR, accessedAt TIMESTAMP, type INTEGER);");
        db.close();

        BoxApp app = (BoxApp) getApplication();
        BoxApp.main = this;

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel size of the default display; AboutActivity and the scale factors below depend on
        // these values.
        BoxApp.screenHeight = dm.heightPixels;
        BoxApp.screenWidth = dm.widthPixels;

        Log.i("3gBox", "Application initialized. ScreenSize[" + BoxApp.screenWidth +"," + BoxApp.screenHeight + "]");

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        BoxApp.deviceId = tm.getDeviceId();
        BoxApp.phoneNumber = tm.getLine1Number();
        BoxApp.deviceModel = android.os.Build.MODEL;

        // Preloads both lists from the table created above and caches them in BoxApp.
        app.getHistoryList();
        app.getFavoritesList();

        // Factors relative to a 480 by 854 reference; a 720 by 1280 screen gives 1.5 across and
        // about 1.499 down.
        scaleFactorX = BoxApp.screenWidth / 480.0f;
        scaleFactorY = BoxApp.screenHeight / 854.0f;
    }

    /**
     * Converts reference pixels to real pixels along the width, truncating: scale(15) is 22 at a
     * factor of 1.5.
     */
    protected int scale(int fullSize) {
        return (int) (fullSize * this.scaleFactorX);
    }

    protected int scaleY(int fullSize) {
        return (int) (fullSize * this.scaleFactorY);
    }

    /**
     * Called once, by the first dataReady, after BoxApp.data is set; subclasses add their views to
     * the given root, which becomes the content view.
     */
    protected abstract void buildWidgets(ViewGroup parent);

}
