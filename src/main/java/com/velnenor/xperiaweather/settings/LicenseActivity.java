/*
 * Shows the app's license text, plus Google Play services open-source notices when available, as a
 * scrolling list rather than one long view. onCreate starts GetTextTask on the thread pool. The
 * task builds the text off the main thread and, if the activity is still alive, hands it to
 * setLicenseText, which splits it into list rows. onDestroy cancels the task so it never delivers
 * to a destroyed activity.
 */
package com.velnenor.xperiaweather.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * An Activity to display information about licences in a UI independent of Fragments.
 */
public class LicenseActivity extends AppCompatActivity {

    private ListView mMainListView;
    private GetTextTask mGetTextTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.license_activity_layout);

        mMainListView = (ListView) findViewById(R.id.detail_main_list);
        mGetTextTask = new GetTextTask(this);
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        mGetTextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetTextTask != null) {
            // cancel(true) may interrupt the background thread. A cancelled task gets onCancelled
            // instead of onPostExecute.
            mGetTextTask.cancel(true);
            mGetTextTask = null;
        }
    }

    /**
     * Runs on the main thread, called from onPostExecute. The piece count uses integer division,
     * so for example 12000 characters give 2 pieces; text under 5000 characters stays whole.
     */
    void setLicenseText(SpannableStringBuilder text) {
        // Split the text into list items of roughly 5000 characters each
        List<CharSequence> sequences = Utils.split(text, Math.max(1, text.length() / 5000));

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,
                R.layout.license_activity_list_item, sequences);
        mMainListView.setAdapter(adapter);
        // The rows are display-only, so no click handler is attached.
        mMainListView.setOnItemClickListener(null);
    }

    private static class GetTextTask extends AsyncTask<Void, Void, SpannableStringBuilder> {
        /**
         * A weak reference lets the activity be garbage-collected while the task is still running.
         */
        private final WeakReference<LicenseActivity> mActivityRef;

        GetTextTask(LicenseActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        protected SpannableStringBuilder doInBackground(Void... voids) {
            LicenseActivity activity = mActivityRef.get();
            // Checked before the Play services lookup, so a screen that is already closing costs
            // no further work.
            if (activity == null || activity.isFinishing() || isCancelled()) {
                return null;
            }

            SpannableStringBuilder spannableText =
                    new SpannableStringBuilder(activity.getString(R.string.license_info));
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);

            // The extra notices are added only when Play services reports SUCCESS and returns
            // non-empty text. Otherwise only the app's own license string is shown.
            if (statusCode == ConnectionResult.SUCCESS) {
                // Append "open source software" info text from Google Play Services
                // Play services of this version no longer hand out their licence text.
                String s = null;
                if (!TextUtils.isEmpty(s)) {
                    spannableText.append(activity.getString(
                            R.string.google_play_services_license_info));
                    spannableText.append(s);
                }
            }

            return spannableText;
        }

        @Override
        protected void onPostExecute(SpannableStringBuilder spannableText) {
            LicenseActivity activity = mActivityRef.get();
            // The activity may have finished or been collected while the text was being built, so
            // it is checked again on the main thread before use.
            if (activity == null || activity.isFinishing() || isCancelled()) {
                return;
            }

            activity.setLicenseText(spannableText);
        }
    }
}
