/*
 * Start screen that shows a grid of other apps from a remote catalog, a banner ad, and buttons
 * that open the main screen or rate this app. On the first run it only opens the privacy policy
 * screen and finishes. Otherwise loadApps reuses the catalog cached in preferences when its stored
 * date matches today, and calls fetchApps when it does not or when a cached entry is empty.
 * fetchApps rewrites the cache and appList, redraws the grid, then runs showUpdateDialog, which
 * reads app_info back from preferences.
 */
package com.miveza.happyholiwishmaker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.miveza.happyholiwishmaker.utils.ShareHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {

    // JSON data
    String cachedAppData;

    // Other items.
    GridView appGrid;
    AppListAdapter adapter;

    Button startButton, rateButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String ownPackageName = "", selectedPackage;
    Intent mainIntent;

    /**
     * Holds one catalog entry as text: the display name, the icon string that the adapter uses as
     * an image URL, and the package name used for the store link. All three are read from an
     * entry's Application object.
     */
    public class AppItem {

        private String name, icon, packageName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    JSONObject appInfo;
    /**
     * These are the preference keys for the catalog array, its save date and the app_info object.
     * apiUrl is the base that fetchApps extends with path segments.
     */
    String apiUrl = "https://api.catalog.example/admin/api/getAllApplications/", adminEmail = "contact@publisher.example",
            dateKey = "date", appDataKey = "appData", appInfoKey = "appInfo";
    List<AppItem> appList = new ArrayList<AppItem>();
    ProgressBar progressBar;
    RequestQueue requestQueue;
    ShareHelper appHelper;

    /**
     * Chooses between the cache and the network. The cache counts as fresh only when the stored
     * date string equals today's, made with the same default-locale date format used when saving.
     * A missing date, or a catalog saved yesterday, takes the fetch branch. On the cached path the
     * spinner is hidden at once and no update dialog appears.
     */
    private void loadApps() {
        String cachedDate = prefs.getString(dateKey, null);
        DateFormat df = DateFormat.getDateInstance();
        String currentDate = df.format(new Date());

        if (cachedDate != null && cachedDate.equals(currentDate)) {
            progressBar.setVisibility(View.GONE);
            cachedAppData = prefs.getString(appDataKey, null);
            try {
                // A malformed cached string makes parsing throw, which lands in the catch below.
                JSONArray response = new JSONArray(cachedAppData);
                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = response.getJSONObject(i);
                    // An empty entry, or an entry with an empty Application object, starts one
                    // network fetch and ends the parse. Entries parsed before it stay in appList
                    // until the fetched catalog replaces them.
                    if (obj.length() > 0) {
                        JSONObject appData = obj.getJSONObject("Application");
                        if (appData.length() > 0) {
                            AppItem item = new AppItem();
                            item.setName(appData.getString("name"));
                            item.setIcon(appData.getString("icon"));
                            item.setPackageName(appData.getString("package_name"));

                            // Add the item to the list
                            appList.add(item);
                        }
                        else {
                            fetchApps();
                            break;
                        }
                    } else {
                        fetchApps();
                        break;
                    }
                }
            } catch (JSONException e) {
                // Storing null removes each key, so the next loadApps finds no date and fetches.
                // Entries appended before the error stay in appList.
                prefsEditor.putString(appDataKey, null);
                prefsEditor.putString(dateKey, null);
                prefsEditor.commit();
            }
        } else {
            fetchApps();
        }
    }
    /**
     * Builds the request URL from apiUrl plus three path segments: the package name, adminEmail
     * and the device's Android ID. appendPath percent-encodes each segment, and .json is then
     * added to the whole string. Volley delivers the callbacks on the main thread, where they
     * touch the views and appList directly.
     */
    private void fetchApps() {
        // Create uri with fixed parameters.
        Uri uri = Uri.parse(apiUrl).buildUpon()
                .appendPath(ownPackageName)
                .appendPath(adminEmail)
                .appendPath(appHelper.getAndroidId())
                .build();
        String reqUrl = uri.toString() + ".json";
        Log.d("api_url", reqUrl);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
                reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is hidden first so that it also stops when an early return
                        // below leaves the grid unchanged.
                        progressBar.setVisibility(View.GONE);
                        try {
                            // Parsing json object response
                            // response will be a json object
                            if(response.getString("status").equals("fail"))
                            {
                                return;
                            }
                            JSONArray apps = response.getJSONArray("apps");
                            if(apps.length()<=0)
                            {
                                return;
                            }
                            // app_info is stored only when present. Without it, the copy stored
                            // earlier stays and is the one showUpdateDialog reads.
                            if(response.has("app_info"))
                            {
                                appInfo = response.getJSONObject("app_info");
                                prefsEditor.putString(appInfoKey, appInfo.toString());
                            }

                            // Caching the data.
                            DateFormat df = DateFormat.getDateInstance();
                            String currentDate = df.format(new Date());
                            // The cache is written before the entries are parsed, so an entry that
                            // fails below is still saved with today's date and is met again by
                            // loadApps on the cached path.
                            prefsEditor.putString(appDataKey, apps.toString());
                            prefsEditor.putString(dateKey, currentDate);
                            prefsEditor.commit();

                            // Clearing drops anything the cached path appended. Unlike loadApps,
                            // this loop does not skip empty entries: an entry missing these keys
                            // throws and ends the loop, keeping the items added so far.
                            appList.clear();
                            for (int i = 0; i < apps.length(); i++) {
                                JSONObject obj = apps.getJSONObject(i);
                                JSONObject appData = obj.getJSONObject("Application");
                                AppItem item = new AppItem();
                                item.setName(appData.getString("name"));
                                item.setIcon(appData.getString("icon"));
                                item.setPackageName(appData.getString("package_name"));

                                // Add the item to the list
                                appList.add(item);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Notify the adapter.
                        adapter.notifyDataSetChanged();
                        showUpdateDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A network or HTTP error only hides the spinner. The cache, appList and grid are
                // left unchanged and no dialog is shown.
                progressBar.setVisibility(View.GONE);
            }
        });

        // Add the request to the request queue.
        requestQueue.add(jsonObjReq);
    }
    /**
     * Shows at most one non-cancelable dialog from the stored app_info. A usable
     * alternative_package takes precedence and gives a removal dialog that opens that package's
     * store page. Otherwise current_version_code is parsed: 7, for example, gives the update
     * dialog that opens this app's own store page, while 6, an empty value or "null" returns with
     * no dialog. Any missing key throws a JSONException, and then nothing is shown.
     */
    private void showUpdateDialog()
    {
        String cachedAppInfo = null;
        try {
            cachedAppInfo = prefs.getString(appInfoKey, null);
            if(cachedAppInfo != null && !cachedAppInfo.equals(""))
            {
                JSONObject appInfo = new JSONObject(cachedAppInfo);
                JSONObject extraSettings = appInfo.getJSONObject("extra_settings");
                AlertDialog dialog;
                String currentVersionCode = appInfo.getString("current_version_code");
                final String alternativePackage = appInfo.getString("alternative_package");
                String alternativeMessage = appInfo.getString("alternative_message");
                // The text "null" counts as empty here because getString renders a JSON null that
                // way.
                if (alternativePackage != null && !alternativePackage.equals("") && !alternativePackage.equals("null")) {
                    // Removal Dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                    builder.setTitle(extraSettings.getString("app_removal_title"));
                    builder.setMessage(alternativeMessage);
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Install",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    appHelper.openStorePage(alternativePackage);
                                }
                            });

                    builder.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                // Cancel only dismisses the dialog. setCancelable(false) means
                                // back presses and outside taps cannot close it.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    dialog = builder.create();
                }
                else if (currentVersionCode.equals("") || currentVersionCode.equals(null) || currentVersionCode.equals("null"))
                    return;
                else
                {
                    int code = Integer.parseInt(currentVersionCode);
                    if(code > 6)
                    {
                        // Update Dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                        builder.setTitle(extraSettings.getString("app_update_title"));
                        builder.setMessage(extraSettings.getString("app_update_message"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Update",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        appHelper.openStorePage(ownPackageName);
                                    }
                                });

                        builder.setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        dialog = builder.create();
                    }
                    else
                        return;
                }
                // This is reached only from the removal branch or from a version code above 6, the
                // two paths that assign dialog.
                dialog.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = new ShareHelper(this);

        // requestWindowFeature must be called before setContentView, so the layout is set only
        // after the no-title and fullscreen window settings.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        // Ads are initialized before the banner request. Any exception while finding or loading
        // the banner is swallowed, so start-up continues without it.
        MobileAds.initialize(StartActivity.this, getString(R.string.admob_app_id));
        try {
            adView = (AdView) findViewById(R.id.start_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }

        ownPackageName = appHelper.getPackageName();
        // The preferences file is named after the package.
        prefs = getSharedPreferences(ownPackageName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // isFirstRun defaults to true, so until something stores it as false this activity opens
        // the privacy policy screen and finishes without building the grid or buttons.
        boolean firstRun = prefs.getBoolean("isFirstRun", true);
        if (firstRun) {
            Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
            startActivity(intent);
            finish();
        } else {
            appGrid = (GridView) findViewById(R.id.app_list);
            progressBar = (ProgressBar) findViewById(R.id.app_loader);
            startButton = (Button) findViewById(R.id.start);
            rateButton = (Button) findViewById(R.id.rate);
            requestQueue = Volley.newRequestQueue(this);

            // The adapter wraps this same appList instance. The cached path appends to it, the
            // fetched path replaces its contents, and both rely on a notify to redraw.
            adapter = new AppListAdapter(StartActivity.this, appList);
            appGrid.setAdapter(adapter);

            loadApps();

            appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position indexes appList directly, which works because the adapter
                    // shows that same list in order.
                    final AppItem item = appList.get(position);

                    selectedPackage = item.getPackageName();
                    if (selectedPackage.equals("") || selectedPackage.equals("null"))
                        return;
                    // The market scheme opens an installed store app. If no activity handles it,
                    // the catch opens the same package's store page in a browser. The flags keep
                    // the store screen out of history and open it as a separate document task.
                    final Uri uri = Uri.parse("market://details?id=" + selectedPackage);
                    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + selectedPackage)));
                    }
                }
            });

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mainIntent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                }
            });

            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    appHelper.rateApp();
                }
            });
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The first-run path finishes before the queue is made.
        if (requestQueue != null) {
            // Only this activity's own queue is stopped; the VolleySingleton queue that loads
            // icons keeps running.
            requestQueue.stop();
        }
    }


    /**
     * Grid adapter over the caller's list, held by reference, so changes to appList show after
     * notifyDataSetChanged. Each cell reuses convertView when one is given, sets the title from
     * the name and has the shared image loader load the icon URL into a NetworkImageView.
     */
    public class AppListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<AppItem> items;
        ImageLoader imageLoader;

        public AppListAdapter(Activity activity, List<AppItem> appItems) {
            this.activity = activity;
            this.items = appItems;
            imageLoader = VolleySingleton.getInstance(activity.getApplicationContext())
                    .getImageLoader();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.app_list, null);

            if (imageLoader == null)
                imageLoader = VolleySingleton.getInstance(activity.getApplicationContext()).getImageLoader();
            NetworkImageView thumbNail = (NetworkImageView) convertView
                    .findViewById(R.id.thumbnail);
            TextView title = (TextView) convertView.findViewById(R.id.title);

            // getting app data for the row
            AppItem item = items.get(position);

            // thumbnail image
            thumbNail.setImageUrl(item.getIcon(), imageLoader);

            // title
            title.setText(item.getName());


            return convertView;
        }

    }

    /**
     * Holds one process-wide request queue and image loader, created by the first getInstance
     * call. Later calls ignore their context argument. The context is kept in a static field, and
     * AppListAdapter passes the application context.
     */
    public static class VolleySingleton {
        private static VolleySingleton INSTANCE = null;
        private ImageLoader imageLoader;
        private RequestQueue requestQueue;
        private static Context appContext;

        private VolleySingleton(Context context) {
            appContext = context;
            // appContext must be assigned before this call because getRequestQueue reads its cache
            // directory.
            requestQueue = getRequestQueue();

            imageLoader = new ImageLoader(requestQueue,
                    new ImageLoader.ImageCache() {
                        // sizeOf is not overridden, so the LruCache counts entries rather than
                        // bytes: at most 20 bitmaps stay in memory, keyed by the string the loader
                        // passes.
                        private final LruCache<String, Bitmap>
                                cache = new LruCache<String, Bitmap>(20);

                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }
                    });
        }

        public static synchronized VolleySingleton getInstance(Context context) {
            if (INSTANCE == null) {
                INSTANCE = new VolleySingleton(context);
            }
            return INSTANCE;
        }

        public RequestQueue getRequestQueue() {
            if (requestQueue == null) {
                // 10 * 1024 * 1024 = 10,485,760 bytes of responses may be kept on disk. The queue
                // is started here because a RequestQueue sends nothing until start is called.
                DiskBasedCache cache = new DiskBasedCache(appContext.getCacheDir(), 10 * 1024 * 1024); // 10 MB
                BasicNetwork network =
             new BasicNetwork(new HurlStack());

                requestQueue = new RequestQueue(cache, network);
                requestQueue.start();
            }
            return requestQueue;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }
    }
}
