/*
 * Loads a JSON list of background categories, either from the copy held by BackgroundLoader or by
 * a GET request, and parses it into parallel lists where one index is one category. It then builds
 * one tab page per category, and for the visible page shows a purchase button, a download button
 * or nothing, depending on stored preferences and on the files in DCIM/.Background/<category>. A
 * download starts one DownloadImageTask for each image that is not already on disk. Each task
 * saves a JPEG and broadcasts its outcome to downloadCheckReceiver, which offers a retry when any
 * image failed; a task that finds the folder complete records the category in preferences and
 * finishes the activity with it as the result. The fields selectedCategory and selectedIndex are
 * shared by the pager callbacks, the download code and the tasks, and both receivers are
 * registered in onCreate and removed in onDestroy.
 */
package com.dorvinia.photomixer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.apps.tool.picmaker.photoseditor.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists background categories as swipeable tabs and lets the user buy a category or
 * download its images into shared storage.
 */
public class BackgroundTabsActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Both values are joined into the request URL path, between the server URL and the data table
     * name.
     */
    String appId = "YOUR_BACKENDLESS_APP_ID";
    String restKey = "YOUR_BACKENDLESS_REST_KEY";

    /**
     * Holds the raw JSON array of category rows once it has been fetched or read from
     * BackgroundLoader.
     */
    String responseJson = null;
    InAppPurchaseManager billingHelper;
    /**
     * Parallel lists filled by ParseCategoriesTask in the order of the JSON rows, so index i in
     * each list describes the category on tab i.
     */
    ArrayList<String> categoryNames;
    ArrayList<String> categoryImagePaths;
    ArrayList<String> backgroundNames;
    ArrayList<String> backgroundPaths;
    ArrayList<String> thumbnailPaths;
    ArrayList<String> categorySkus;
    /**
     * Image names of the category being downloaded, rebuilt by each downloadCategory call; its
     * size is the number of files a complete folder must hold.
     */
    ArrayList<String> downloadQueue;
    /**
     * Scratch list rebuilt by countBackgroundsAt and isCategoryComplete each time they split a
     * name list.
     */
    ArrayList<String> pendingNames;
    /**
     * One entry per finished DownloadImageTask, in the order their broadcasts arrive.
     */
    ArrayList<Boolean> downloadResults;

    FetchBackgroundsTask fetchTask;
    ParseCategoriesTask parseTask;
    private ProgressDialog progressDialog;
    ProgressBar progressBar;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Typeface customTypeface;
    RelativeLayout downloadLayout;
    TextView countText;
    TextView appNameText;
    Button downloadButton;
    Button purchaseButton;
    Animation slideUpAnimation;
    /**
     * Shared by the purchase button, the page listener, downloadCategory and the download tasks;
     * its value when a task saves or counts files decides which folder is used.
     */
    String selectedCategory;
    Boolean downloadComplete = false;
    /**
     * Number of DownloadImageTask instances started by the current downloadCategory call;
     * downloadCheckReceiver compares it with the number of results received.
     */
    int pendingDownloads;
    int backgroundCount;
    /**
     * Number of names in the current category, used as the maximum of the progress dialog.
     */
    int totalToDownload;
    /**
     * Pager position of the category being downloaded; DownloadImageTask uses it to choose the
     * base URL from backgroundPaths.
     */
    int selectedIndex;

    /**
     * Passes every activity result to the billing helper so that it can finish a purchase flow
     * started by launchPurchase.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        billingHelper.handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Cancels at most one task: fetchTask is checked first, and parseTask only when fetchTask is
     * not running.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(fetchTask.getStatus() == AsyncTask.Status.RUNNING)
            fetchTask.cancel(true);
        else if (parseTask.getStatus() == AsyncTask.Status.RUNNING)
            parseTask.cancel(true);
    }

    /**
     * Sets up views, fonts, lists, billing and receivers, then starts loading categories; the
     * lists must exist before parsing begins, because ParseCategoriesTask only appends to them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // removing title bar

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_background_tabs);

        // Loads the font from the app assets; it is applied to the buttons, texts and every tab
        // label.
        customTypeface = Typeface.createFromAsset(this.getAssets(), "Aspergit.otf");

        // initializing view's

        downloadButton = (Button) findViewById(R.id.download_btn);
        purchaseButton = (Button) findViewById(R.id.in_app);
        countText = (TextView) findViewById(R.id.noof_stckrtxt);
        downloadLayout = (RelativeLayout) findViewById(R.id.download_lay);
        appNameText = (TextView) findViewById(R.id.appname);
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slideup);
        // Billing is set up here so that the purchase button and onActivityResult always have a
        // helper to use.
        billingHelper = new InAppPurchaseManager();
        billingHelper.initBilling(this, getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        // Applying font's

        countText.setTypeface(customTypeface, Typeface.BOLD);
        purchaseButton.setTypeface(customTypeface, Typeface.BOLD);
        downloadButton.setTypeface(customTypeface, Typeface.BOLD);
        appNameText.setTypeface(customTypeface, Typeface.BOLD);

        // Initializing Array List's

        categoryNames = new ArrayList<>();
        categoryImagePaths = new ArrayList<>();
        categorySkus = new ArrayList<>();
        backgroundNames = new ArrayList<>();
        backgroundPaths = new ArrayList<>();
        thumbnailPaths = new ArrayList<>();
        downloadQueue = new ArrayList<>();
        downloadResults = new ArrayList<>();

        // registering broadcast receivers for download status and category purchase

        registerReceiver(downloadCheckReceiver, new IntentFilter("Download_Check"));
        registerReceiver(categoryReceiver, new IntentFilter("Category_Intent"));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //Hiding action bar

        getSupportActionBar().hide();

        //enabling back button on action bar

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initializing view pager and tab layout

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // background fetch and background parsing async tasks

        fetchTask = new FetchBackgroundsTask();
        parseTask = new ParseCategoriesTask();

        // Using the cached JSON if present, otherwise querying Backendless

        responseJson = BackgroundLoader.getBackgroundJson();

        // A stored JSON string skips the network; otherwise fetchBackgroundList requests it, and
        // its callback runs its own ParseCategoriesTask.
        if(responseJson != null)
            parseTask.execute(responseJson);
        else
            fetchBackgroundList();

        // set listener for category download button

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The page shown in the pager is the category index, matching the order of
                // categoryNames.
                int index = viewPager.getCurrentItem();
                Log.e("currentcitem", "" + index);
                downloadCategory(index);

            }
        });


        // set listener for in-app purchase button

        purchaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Remembers the category being bought and passes its SKU string from the JSON row
                // to the billing helper.
                int index  = viewPager.getCurrentItem();
                selectedCategory = categoryNames.get(index);
                billingHelper.launchPurchase(categorySkus.get(index), selectedCategory);
            }
        });

        // checking view pager status

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Recomputes the image count and the button state for the newly selected page.
            @Override
            public void onPageSelected(int position) {
                backgroundCount = countBackgroundsAt(position);
                updateCategoryView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Runs on every scroll step while a page moves, with position being the leftmost
            // visible page, so the controls follow the drag.
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                backgroundCount = countBackgroundsAt(position);
                updateCategoryView(position);
            }
        });

    }

    /**
     * Unregisters the two receivers registered in onCreate; each register has a matching
     * unregister.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadCheckReceiver);
        unregisterReceiver(categoryReceiver);
    }

    /**
     * The home arrow enabled in onCreate closes the screen; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns DCIM/.Background/<selectedCategory>, using whatever category is selected at the time
     * of the call.
     */
    private File getBackgroundDir() {

        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File backgroundDir = new File (path, "/.Background/" + selectedCategory);

        return backgroundDir;
    }

    /**
     * Returns true only when file, after both paths are made canonical (resolving '..' and links),
     * lies strictly below base; an IOException counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            // Adding the separator means a sibling such as .Background2 does not match
            // .Background, and base does not count as inside itself.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Collects the outcome of each download and, once every started task has reported, shows the
     * retry dialog if any one failed; a fully successful run is handled in
     * DownloadImageTask.onPostExecute instead.
     */
    private BroadcastReceiver downloadCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as a failed download.
            Boolean downloadStatus = intent.getBooleanExtra("isDownloaded", false);
            downloadResults.add(downloadStatus);
            Log.e("isDownloaded", "" + downloadStatus);
            // Example: five names with two files already present give pendingDownloads 3, so the
            // check runs on the third result; results arrive after downloadCategory returns, so
            // the count is final by then.
            if(pendingDownloads == downloadResults.size()) {
                Boolean checkComplete = true;
                for (int i = 0; i < downloadResults.size(); i++) {
                    if(!downloadResults.get(i)) {
                        checkComplete = false;
                    }
                }
                // On failure the retry dialog appears and the progress dialog is closed so that
                // the retry dialog can be used.
                if(!checkComplete) {
                    Log.e("is check", "" + checkComplete);
                    showRetryDialog();
                    progressDialog.dismiss();
                }
            }

        }
    };

    /**
     * Another part of the app sends this broadcast when a category is unlocked; the page then
     * offers a download in place of a purchase.
     */
    private  BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            downloadButton.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.GONE);
        }
    };

    /**
     * Returns true only when there is an active network that reports itself connected; no active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the number of comma separated names for the category at position and leaves them in
     * pendingNames.
     */
    private int countBackgroundsAt(int position) {
        pendingNames = new ArrayList<>();
        // String.split drops trailing empty parts, so "a,b," gives 2 names, while an empty string
        // still yields one empty name.
        String[] names = backgroundNames.get(position).split(",");

        for (String s : names) {
            pendingNames.add(s);
        }
        return pendingNames.size();
    }

    /**
     * Prepares the folder for the category at position and starts a download task for each image
     * not yet saved, or finishes at once when the folder already holds as many files as there are
     * names.
     */
    private void downloadCategory(int position) {

        try {
            selectedIndex = position;
            selectedCategory = categoryNames.get(position);
            // start from a clean state so a retry does not accumulate earlier entries
            downloadQueue.clear();
            downloadResults.clear();
            pendingDownloads = 0;
            // The comma separated names in the category row become the download queue, in order.
            String[] names = backgroundNames.get(position).split(",");

            for (String s : names) {
                downloadQueue.add(s);
            }

            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
            // A category name containing path parts could point outside .Background; the isWithin
            // check below turns that case into no download.
            File backgroundDir = new File (path, ".Background/" + selectedCategory);

            boolean bool;

            // bool ends up true only when the folder lies under .Background and either exists
            // already or was created.
            if (!isWithin(new File(path, ".Background"), backgroundDir)) {
                bool = false;
            }
            else if (!backgroundDir.exists()) {
                if (!backgroundDir.mkdirs()) {
                    Log.d("", "Can't create directory to save image");
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.directory_not), Toast.LENGTH_SHORT).show();
                    bool = false;
                }
                else {
                    bool = true;
                }
            }
            else
                bool = true;
            // Nothing below runs when the folder check failed, so no dialog or task is started in
            // that case.
            if (bool) {

                Log.d("Size", "" + downloadQueue.size());
                // The dialog counts images, so its maximum is the number of names; for example 12
                // names give a 0 to 12 bar.
                totalToDownload = downloadQueue.size();
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.downloading));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(totalToDownload);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                File path1 = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM);
                File mediaDir = new File(path1, ".Background/" + selectedCategory);
                // A missing folder goes straight to the else branch, which starts a task for every
                // name.
                if (mediaDir.exists()) {
                    // Compares the number of entries in the folder, of any kind, with the number
                    // of names; equal counts mean the category is treated as already downloaded.
                    if (mediaDir.listFiles().length == downloadQueue.size()) {
                        progressDialog.dismiss();
                        Toast.makeText(this, getResources().getString(R.string.downloaded), Toast.LENGTH_SHORT).show();
                        // These keys record that the category is on the device and how many images
                        // it has; the image count is written as an int.
                        String downloadCount = "noofBackground_" + selectedCategory;
                        prefsEditor.putInt(downloadCount, downloadQueue.size());
                        String isDownlaoded = "isDownloaded_" + selectedCategory;
                        prefsEditor.putBoolean(isDownlaoded, true);
                        prefsEditor.commit();
                        // The caller receives the category name with RESULT_OK, and the activity
                        // closes.
                        Intent result = new Intent();
                        result.putExtra("category", selectedCategory);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                    else {
                        // Names whose JPEG exists only move the progress bar to i + 1; every
                        // missing one gets its own task with its index passed as a string.
                        for (int i = 0; i < downloadQueue.size(); i++) {
                            File currentfile = new File(path1, "/.Background/" + selectedCategory + "/" + downloadQueue.get(i) + ".jpg");
                            if (currentfile.exists()) {
                                progressDialog.setProgress(i + 1);
                            }
                            else {
                                // The task gets the image name and the index as text, which it
                                // turns back into a progress value.
                                new DownloadImageTask().execute(downloadQueue.get(i), i+"");
                                pendingDownloads++;
                            }
                        }
                    }
                }
                else {
                    // Same per name loop as above, for a folder that does not exist yet;
                    // saveBitmap creates the folder when the first image is written.
                    for (int j = 0; j < downloadQueue.size(); j++) {
                        File currentfile = new File(path1, "/.Background/" + selectedCategory + "/" + downloadQueue.get(j) + ".jpg");
                        if (currentfile.exists()) {
                            progressDialog.setProgress(j + 1);
                        }
                        else {
                            new DownloadImageTask().execute(downloadQueue.get(j), j+"");
                            pendingDownloads++;
                        }
                    }
                }
            }
        }catch (Exception e){
            // A failure here (a category path that is no folder, say) ends the download with a
            // message, and the dialog shown above no longer blocks the screen.
            e.printStackTrace();
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.directory_not), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets selectedCategory from position and chooses one of three layouts: purchase button if not
     * bought, download button if bought but the folder is missing or incomplete, and no controls
     * if complete.
     */
    private void updateCategoryView(int position) {
        selectedCategory = categoryNames.get(position);
        // Purchase state is read from the preference key "isPurchase_" followed by the category
        // name, defaulting to not bought.
        String isPurchased = "isPurchase_" + selectedCategory;
        if(prefs.getBoolean(isPurchased, false)) {

            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
            File mediaDir = new File(path, ".Background/" + selectedCategory);
            if (mediaDir.exists()) {
                int fileCount = mediaDir.listFiles().length;
                String noofBackgrounds = "noofBackground_" + selectedCategory;
                // The file count is compared with the number of names for this page; for example 8
                // files for 8 names hides all controls.
                downloadComplete = isCategoryComplete(fileCount, position);
                if(downloadComplete) {
                    downloadLayout.setVisibility(View.GONE);
                    countText.setVisibility(View.GONE);
                    purchaseButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                }
                else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadLayout.startAnimation(slideUpAnimation);
                    countText.setVisibility(View.GONE);
                    purchaseButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                downloadLayout.setVisibility(View.VISIBLE);
                downloadLayout.startAnimation(slideUpAnimation);
                countText.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            downloadLayout.setVisibility(View.VISIBLE);
            downloadLayout.startAnimation(slideUpAnimation);
            countText.setVisibility(View.GONE);
            purchaseButton.setVisibility(View.VISIBLE);
            // The label shows the price stored under "<category>_price", or $0.99 when no price
            // has been stored.
            purchaseButton.setText(getResources().getString(R.string.purchase) + " (" + prefs.getString(selectedCategory + "_price", "$0.99") + ")");
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Built as non-cancelable, so the user must either retry the current page or leave the screen.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
        builder.setTitle(getResources().getString(R.string.no_internet))
                .setMessage(getResources().getString(R.string.check_internet))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    // The retry uses the page shown now, and downloadCategory clears the queue,
                    // results and counter before starting again.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        int index = viewPager.getCurrentItem();
                        Log.e("currentcitem", "" + index);
                        downloadCategory(index);
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ok1), new DialogInterface.OnClickListener() {
                    // Closing the dialog with this button also closes the activity.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Downloads one image from the category's base URL, saves it as a JPEG and broadcasts whether
     * it succeeded; params are the image name and its queue index.
     */
    private class DownloadImageTask extends AsyncTask<String, String, Boolean> {

        int progressIndex = 0;

        @Override
        protected Boolean doInBackground(String... params) {

            String backgroundName = params[0];
            Log.e("backgroundName", "" + backgroundName);
            // The index is zero based, so the progress value is one higher; index 0 shows as 1 of
            // the total.
            progressIndex = Integer.parseInt(params[1]) + 1;
            progressDialog.setProgress(progressIndex);
            // The URL is the base path of the category followed by the name and .jpg; base path P
            // and name sunset give P + "sunset.jpg".
            String url = backgroundPaths.get(selectedIndex) + backgroundName + ".jpg";
            Bitmap bitmap = null;
            // Any failure to open, read or decode the stream, or a null bitmap, ends with false.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return saveBitmap(bitmap, backgroundName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * On success it recounts the folder and, once it holds as many files as there are names,
         * saves the completion keys and returns the category; every outcome is also broadcast for
         * downloadCheckReceiver.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result) {

                File path1 = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM);
                // The folder is rebuilt from selectedCategory at the time this runs.
                File mediaDir = new File(path1, ".Background/" + selectedCategory);
                int fileCount = mediaDir.listFiles().length;
                // Only the task whose save brings the count to the number of names finishes the
                // screen; earlier tasks just report.
                if (fileCount == downloadQueue.size()) {
                    Toast.makeText(BackgroundTabsActivity.this, getResources().getString(R.string.downloaded), Toast.LENGTH_SHORT).show();
                    String downloadCount = "noofBackground_" + selectedCategory;
                    prefsEditor.putInt(downloadCount, downloadQueue.size());
                    String isDownlaoded = "isDownloaded_" + selectedCategory;
                    prefsEditor.putBoolean(isDownlaoded, true);
                    prefsEditor.commit();
                    Intent results = new Intent();
                    results.putExtra("category", selectedCategory);
                    setResult(RESULT_OK, results);
                    progressDialog.dismiss();
                    finish();
                }
                // The broadcast is sent even after finish so that downloadCheckReceiver counts
                // this result too.
                Intent i = new Intent("Download_Check");
                i.putExtra("isDownloaded", result);
                sendBroadcast(i);
            }
            else {
                Intent i = new Intent("Download_Check");
                i.putExtra("isDownloaded", result);
                sendBroadcast(i);
            }
        }

        /**
         * Writes the bitmap as name + ".jpg" in the category folder and returns whether compress
         * reported success.
         */
        private boolean saveBitmap(Bitmap bitmap, String backgroundName) {
            boolean flag = false;
            File mediaDir = getBackgroundDir();
            File baseDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), ".Background");

            String fileName = backgroundName + ".jpg";
            File pictureFile = new File(mediaDir, fileName);
            // Both the folder and the file must resolve below their parent, so a name or category
            // that leads elsewhere is not written.
            if (!isWithin(baseDir, mediaDir) || !isWithin(mediaDir, pictureFile)) {
                return false;
            }
            // mkdirs creates the folder if needed; its result is not checked, and a failure shows
            // up as an exception when opening the stream.
            mediaDir.mkdirs();
            // Any existing file of that name is removed first, so the new JPEG replaces it.
            if (pictureFile.exists()) {
                pictureFile.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // Quality 100 is the highest JPEG setting; a false result from compress becomes
                // the return value.
                flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("testing", "Exception" + e.getMessage());
                flag = false;
            }
            return flag;
        }

    }

    /**
     * Returns true only when currentCount equals the number of comma separated names for index;
     * for example 6 files for "a,b,c,d,e,f" gives true.
     */
    private Boolean isCategoryComplete(int currentCount, int index) {
        Boolean flag = false;
        pendingNames = new ArrayList<>();
        String[] names = backgroundNames.get(index).split(",");

        for (String s : names) {
            pendingNames.add(s);
        }
        // Any difference, either more or fewer files, gives false.
        if(currentCount == pendingNames.size()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Creates one ImageGridFragment per category in list order, giving it that category's name
     * list and thumbnail path and the category name as its title.
     */
    private void setupPager(ViewPager viewPager) {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
        if (categoryNames.size() > 0) {
            // Using the same index in every list relies on ParseCategoriesTask filling all of them
            // together.
            for (int i = 0; i < categoryNames.size(); i++) {
                ImageGridFragment imageGridFragment = new ImageGridFragment();
                imageGridFragment.addImages(backgroundNames.get(i), thumbnailPaths.get(i));
                adapter.addFragment(imageGridFragment, categoryNames.get(i));
            }
        }
        viewPager.setAdapter(adapter);
    }

    /*
      Shows the no internet dialog
     */
    public void showNoInternetDialog(){
        // A non-cancelable dialog whose only button closes the activity.
        final AlertDialog dialog=new AlertDialog.Builder(BackgroundTabsActivity.this).create();
        dialog.setMessage(getResources().getString(R.string.check_internet));
        dialog.setCancelable(false);
        dialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                dialogInterface.dismiss();
                finish();
            }
        });

        dialog.show();
    }


    /*
        fetching categories and backgrounds to make tab
     */

    private void fetchBackgroundList() {

        /*
        Created Url to query data
         */
        String url=BackgroundLoader.serverUrl()
                + appId + "/"
                + restKey +"/data/Backgrounds"+
                "?pageSize=100&sortBy=Order%20asc";

        /*
        passing url to String Request with volley listener and adding it to a new request queue,
        whose threads stop once the answer is in
         */
        final RequestQueue queue = Volley.newRequestQueue(BackgroundTabsActivity.this);
        // Both callbacks stop the queue before doing anything else, so this queue serves one
        // request.
        queue.add(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success the JSON is stored in BackgroundLoader and parsed by a new
                        // ParseCategoriesTask.
                        queue.stop();
                        // store response
                        responseJson = response;

                        if(responseJson != null) {
                            BackgroundLoader.setBackgroundJson(responseJson);
                            new ParseCategoriesTask().execute(responseJson);
                        }

                        Log.i("Background response", responseJson);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error dialog appears only when there is no network; other failures
                        // are only logged and the screen stays on the progress bar.
                        queue.stop();
                        // error in getting json
                        if(!isNetworkAvailable()){
                            showNoInternetDialog();
                        }
                        Log.i("Background response","Failed to get Background response");
                    }
                }));
    }

    // AsyncTask to parse background categories from the JSON response

    class ParseCategoriesTask extends AsyncTask<String, String, Void> {

        /**
         * Keeps the JSON string passed to execute.
         */
        String jsonText = null;

        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("GetDataInListAsyncTask", "preExecute");

        }

        /**
         * Appends one entry to each of the six lists for every object in the JSON array, so all
         * lists stay the same length; a null string cancels the task, and then onPostExecute does
         * not run.
         */
        protected Void doInBackground(String... json) {
            Log.i("GetDataInListAsyncTask", "doInBackground");
            jsonText = json[0];
            // On a JSONException the loop stops, and the rows already read stay in the lists.
            if(jsonText != null){
                JSONArray backgroundData= null;
                try {
                    backgroundData= new JSONArray(jsonText);

                    // Example: an array of 3 objects adds 3 entries to each list, and tab 0 reads
                    // index 0 of every list.
                    for(int i=0;i<backgroundData.length();i++){
                        JSONObject obj=backgroundData.getJSONObject(i);

                        // optString returns an empty string for a missing key, so a row without a
                        // field still adds an entry and the lists stay aligned.
                        categoryNames.add(obj.optString("CategoryName"));
                        categoryImagePaths.add(obj.optString("CategoryImagePath"));
                        categorySkus.add(obj.optString("SKUs"));
                        backgroundNames.add(obj.optString("BackgroundName"));
                        backgroundPaths.add(obj.optString("BackgroundsPath"));
                        thumbnailPaths.add(obj.optString("ThumbnailsPath"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
                cancel(true);
            return null;
        }

        /**
         * Builds the pager and tabs only when at least one category was parsed; with none, the
         * progress bar stays visible.
         */
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            Log.i("GetDataInListAsyncTask", "postExecute");
            // setupPager must come before setupWithViewPager, because the tabs are created from
            // the adapter's page titles.
            if(categoryNames.size()>0) {
                setupPager(viewPager);

                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                for(int i=0; i<categoryNames.size(); i++) {
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item,null);
                    TextView textView = (TextView) view.findViewById(R.id.textView);
                    textView.setTypeface(customTypeface, Typeface.BOLD);
                    textView.setText(categoryNames.get(i));
                    // Each tab gets a label in the custom font, which replaces the default title
                    // view; hiding the progress bar inside the loop has the same effect as hiding
                    // it once.
                    tabLayout.getTabAt(i).setCustomView(view);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Requests the same category list with the Apache HTTP client on a background thread and,
     * after a status 200 response, stores and parses it like fetchBackgroundList does.
     */
    class FetchBackgroundsTask extends AsyncTask<String, String, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("GetResponseAsyncTask", "preExecute");
            // Only shows the dialog; the task still goes on to doInBackground.
            if(!isNetworkAvailable()) {
                showNoInternetDialog();
            }
        }

        /**
         * Only a status 200 response sets responseJson; other codes and exceptions leave it as it
         * was.
         */
        protected Void doInBackground(String... url) {
            Log.i("GetResponseAsyncTask", "doInBackground");
            try {
                String url_data=BackgroundLoader.serverUrl()
                        + appId + "/"
                        + restKey +"/data/Backgrounds"+
                        "?pageSize=100&sortBy=Order%20asc";

                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet=new HttpGet(url_data);
                HttpResponse response= httpClient.execute(httpGet);

                // The whole response body is read into a string as the JSON to parse.
                if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
                    responseJson= EntityUtils.toString(response.getEntity());
                    Log.i("Interstitial response", responseJson);
                }
                else {
                    Log.i("Interstitial response","Failed to get Interstitial response");
                    showNoInternetDialog();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread: a non-null response is stored in BackgroundLoader and parsed by
         * a new task.
         */
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            Log.i("GetResponseAsyncTask", "postExecute");

            // A failed request leaves responseJson null, so no parse task is started.
            if(responseJson != null) {
                BackgroundLoader.setBackgroundJson(responseJson);
                new ParseCategoriesTask().execute(responseJson);
            }
        }
    }

    /**
     * Pager adapter that keeps fragments and titles in two lists kept in step by addFragment.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends to both lists together, so position i gives the fragment and title added i-th.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return fragmentTitles.get(position);
        }
    }


}
