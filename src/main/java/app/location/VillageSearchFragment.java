/*
 * Lets the user type a village name and posts it, with a page number and page size, to a search
 * endpoint on a background AsyncTask. The parsed villages appear in a RecyclerView that asks for
 * further pages as the user scrolls to its end. One SearchTask class serves three request kinds: a
 * first search from the search icon, a refresh from swipe-to-refresh or the no-internet retry
 * button, and a next-page load from the scroll listener. The UI callbacks and the task's
 * onPostExecute share the fields page, loading, lastPageReached, villages, adapter and searchTask,
 * and onPostExecute decides whether paging goes on. Tapping a row opens CPlanMemberDetails with
 * that village's id, district id and name.
 */
package app.location;

import app.core.AppConstants;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.user.CPlanMemberDetails;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.AdvanceAdapter;
import app.core.HttpJsonClient;
import app.core.LocalDataStore;
import app.sync.DebugLog;

public class VillageSearchFragment extends Fragment {

    ConstraintLayout mainLayout;
    AppCompatEditText searchEditText;
    ProgressBar progressBar;
    AppCompatTextView noVillageText;
    RecyclerView recyclerView;
    Context context;
    SwipeRefreshLayout swipeRefresh;
    AdvanceAdapter adapter;
    /**
     * Rows on screen. First and refresh replies replace this field with a newly parsed list, so
     * the adapter has to be given the new list through setItems or a new adapter. Load-more
     * replies append to it in place.
     */
    ArrayList<Village> villages;
    /**
     * One-based page sent with each request; reset to 1 by setupList and fetchVillages,
     * advanced by loadMore before its request starts and stepped back when that request fails.
     */
    int page = 1;
    /**
     * Set from the server's lastpage after each successful load, and set true when a load-more
     * page comes back empty. While it is true the scroll listener starts no page loads. Only
     * setupList resets it to false.
     */
    boolean lastPageReached;
    /**
     * True from loadMore until the task's onPostExecute runs or a new search drops the task, so
     * scrolling cannot start a second page request in between.
     */
    boolean loading;
    /**
     * Row count just before a load-more page is appended, used as the start index for
     * notifyItemRangeInserted.
     */
    int previousSize;
    /**
     * Sent as limit with every request. On first and refresh loads, a page with fewer rows than
     * this makes onPostExecute advance page by one before comparing it with lastpage.
     */
    int pageLimit = 50;
    /**
     * The request in flight, if any. onPostExecute clears it, and setupList and fetchVillages
     * cancel it before starting a new one.
     */
    SearchTask searchTask = null;
    /**
     * Swipe-to-refresh handler. With a non-blank query and a network it stops the spinner, redraws
     * the current rows and reloads page 1 as an "Update" request. Otherwise it only stops the
     * spinner, and with no network it also shows the retry dialog.
     */
    private void onRefresh(){
        if(!TextUtils.isEmpty(searchEditText.getEditableText().toString().trim())) {
            if (isNetworkAvailable()) {
                noVillageText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                if(villages != null && villages.size() > 0){
                    // Clearing the pool of recycled row views makes the redraw that follows create
                    // fresh row views instead of reusing pooled ones.
                    recyclerView.getRecycledViewPool().clear();
                    adapter.notifyDataSetChanged();
                }
                fetchVillages();
            }
            else {
                swipeRefresh.setRefreshing(false);
                showNoInternetDialog();
            }
        }
        else {
            swipeRefresh.setRefreshing(false);
        }
    }
    /**
     * Search icon handler: it redraws the current rows, then starts a first search. The string
     * handed to search is only logged there, because SearchTask reads the text field again and
     * trims it.
     */
    private void onSearchClick(View v){
        if(searchEditText != null){
            if(recyclerView != null && adapter != null){
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            search(searchEditText.getEditableText().toString());
        }
    }
    /**
     * Reads the villages field at tap time, so it uses whatever list that field holds now. A bad
     * position throws inside the try and is only logged.
     */
    private void onVillageClick(View v, int position){
        try {
            Village village = villages.get(position);

            Intent intent = new Intent(context, CPlanMemberDetails.class);
            intent.putExtra("VillageID",village.getId());
            intent.putExtra("dist_id", String.valueOf(village.getDistrictId()));
            intent.putExtra("VillageName",village.getVillageName());

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Retry button of the no-internet dialog. It reruns the current query as a refresh (page 1,
     * "Update") without checking the network first.
     */
    private void onRetryClick(DialogInterface dialog,int which){
        fetchVillages();
    }
    /**
     * Checks the network again even though search has just checked it, then starts a fresh first
     * search through setupList.
     */
    private void startSearch() {
        try {
            swipeRefresh.setRefreshing(false);
            if (isNetworkAvailable()) {
                setupList();
            } else {
                showNoInternetDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the scroll listener. It sets loading first so later scroll events skip it. page
     * is incremented before execute because doInBackground reads page only when it runs. For
     * example, after page 1 is shown, page becomes 2 and the request asks for page 2 with limit
     * 50. Every failure branch in onPostExecute steps page back down.
     */
    private void loadMore() {
        try {
            loading = true;
            page++;
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // From API 17 on, the bar gets an ALIGN_BASELINE rule, and on older versions it is
            // pinned to the parent's bottom. In both cases it is centred horizontally with
            // 10-pixel margins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rlp.addRule(RelativeLayout.ALIGN_BASELINE);
            }
            else {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.setMargins(10, 10, 10, 10);
            progressBar.setLayoutParams(rlp);

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);
            DebugLog.logError("URL is :",AppConstants.apiBase + "getSearchviilage.php");
            // The "LoadMore" kind makes onPostExecute append the reply to the existing list
            // instead of replacing it.
            searchTask = (SearchTask) new SearchTask().execute(AppConstants.apiBase + "getSearchviilage.php", "LoadMore");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads page 1 for refresh and retry. Unlike setupList it does not clear villages or reset
     * lastPageReached, so the old rows stay until a reply replaces them. The progress bar hidden
     * here is shown again by the new task's onPreExecute.
     */
    private void fetchVillages(){
        try {
            noVillageText.setVisibility(View.GONE);
            progressBar.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            page = 1;
            // A request still running is dropped, so its late page is not added to the new list.
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            // loading is cleared here because a cancelled AsyncTask gets onCancelled instead of
            // onPostExecute. A cancelled load-more would therefore never clear it, and paging
            // would stay blocked.
            loading = false;
            searchTask = (SearchTask) new SearchTask().execute(AppConstants.apiBase + "getSearchviilage.php", "Update");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared view for empty and failed results. It hides the list, shows the no-village text and
     * stops both progress indicators, but leaves villages and the adapter unchanged.
     */
    private void showNoResults() {
        try {
            recyclerView.setVisibility(View.GONE);
            noVillageText.setVisibility(View.VISIBLE);
            progressBar.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh search: empties the list, resets page and lastPageReached, cancels any
     * running request, starts a "FirstTime" task and attaches a scroll listener that drives
     * paging.
     */
    private void setupList() {
        try {
            if (villages != null) {
                // The list is cleared in place, and because the adapter holds this same instance,
                // the rows disappear on its next redraw.
                villages.clear();
            }
            try {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                progressBar.setEnabled(true);
                page = 1;
                lastPageReached = false;
                // A request of the earlier search still running is dropped, so its late page is
                // not added to this search's list.
                if (searchTask != null) {
                    searchTask.cancel(true);
                }
                loading = false;

                DebugLog.logError("URL is :",AppConstants.apiBase + "getSearchviilage.php");
                searchTask = (SearchTask) new SearchTask().execute(AppConstants.apiBase + "getSearchviilage.php", "FirstTime");

                recyclerView.setVisibility(View.VISIBLE);
                // Scroll listener that starts loadMore when the last row comes into view.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int currentVisibleItems = layoutManager.getChildCount();
                        int totalItems = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                        // No page load starts while the swipe spinner is showing, nor while a
                        // request is loading or after the last page.
                        if (!swipeRefresh.isRefreshing()) {
                            if (!loading && !lastPageReached) {
                                // The end is reached when the first visible index plus the number
                                // of visible children covers the item count. For example, with 50
                                // rows, first visible 44 and 6 children on screen, 44 + 6 = 50 >=
                                // 50, so the next page loads.
                                if ((currentVisibleItems + pastVisibleItems) >= totalItems) {
                                    // findFirstVisibleItemPosition gives -1 when no row is laid
                                    // out. Lists of fewer than 5 rows never page.
                                    if (pastVisibleItems >= 0 && totalItems >= 5 && isNetworkAvailable()) {
                                        loadMore();
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the no-result text and the keyboard, then starts a first search if online. Offline it
     * shows the retry dialog, whose button later runs a refresh rather than a first search.
     */
    private void search(String s) {
        try {
            DebugLog.logError("STRING SEARCH : ",s);
            if(noVillageText != null){
                noVillageText.setVisibility(View.GONE);
            }
            hideKeyboard(searchEditText);
            if (isNetworkAvailable()) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                startSearch();
            }
            else {
                swipeRefresh.setRefreshing(false);
                showNoInternetDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and listeners. villages must already exist, because the adapter is built around
     * it and the text watcher clears it.
     */
    private void initViews(View view) {
        try {
            mainLayout = view.findViewById(R.id.mainLayout);

            AppCompatImageView searchIcon = view.findViewById(R.id.clickSearch);
            searchIcon.setImageResource(R.drawable.ic_search_advance);

            searchEditText = view.findViewById(R.id.editTextSearch);

            progressBar = view.findViewById(R.id.progress);
            progressBar.setVisibility(View.GONE);

            searchEditText.setSingleLine(true);
            // Every edit empties the shown list, so old results never stay on screen beside a
            // changed query. A non-blank trimmed text switches the icon to the arrow and makes it
            // clickable; blank text restores the search icon and makes it unclickable.
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if(s.toString().trim().length()>0){
                        searchIcon.setImageResource(R.drawable.ic_right_arrow);
                        searchIcon.setClickable(true);
                        villages.clear();
                        adapter.setItems(villages);
                        adapter.notifyDataSetChanged();

                    }
                    else{
                        villages.clear();
                        adapter.setItems(villages);
                        adapter.notifyDataSetChanged();
                        searchIcon.setImageResource(R.drawable.ic_search_advance);
                        searchIcon.setClickable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Setting a click listener makes the icon clickable, so before the first edit it can
            // be tapped with an empty field.
            searchIcon.setOnClickListener(this::onSearchClick);

            noVillageText = view.findViewById(R.id.noVillageName);
            noVillageText.setVisibility(View.GONE);

            swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
            // The swipe gesture runs onRefresh, which reloads page 1 of the current query.
            swipeRefresh.setOnRefreshListener(this::onRefresh);
            swipeRefresh.setColorSchemeResources(R.color.green, R.color.white, R.color.colorPrimary, R.color.colode_process);

            recyclerView = view.findViewById(R.id.villageRecycleview);
            // The adapter starts with the same list instance that onViewCreated created. Its click
            // callback is onVillageClick, until a refresh reply replaces this adapter.
            adapter = new AdvanceAdapter(context, villages, this::onVillageClick);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops a swipe spinner that is still showing when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if(swipeRefresh != null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a swipe spinner that is still showing when the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context is kept from onAttach and used for every system service, dialog, adapter and intent,
     * so the methods that use it assume the fragment has been attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.advance_search_fragment,container, false);
    }

    /**
     * A new empty list is created before initViews because the adapter and the text watcher
     * dereference villages.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            villages = new ArrayList<>();
            villages.clear();
            initViews(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Colours the whole string with colorPrimary and makes it bold. It is used for the no-internet
     * dialog's message.
     */
    protected SpannableString highlight(String data) {
        SpannableString spannable = new SpannableString(data);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        spannable.setSpan(colorSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Asks the input method manager to hide the soft keyboard for the given view's window. When no
     * view is given, a new View is used instead, and any exception is only logged.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(view == null){
                view = new View(context);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available. A missing ConnectivityManager or any exception gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            boolean flag = false;
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                    flag = true;
                }
                return flag;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a dialog that the back key and outside taps cannot dismiss, so its retry button is
     * the only way out, and that button reruns the query as a refresh.
     */
    public void showNoInternetDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.ic_vector_no_internet);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(highlight("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
            builder.setPositiveButton("  पुन: प्रयास ", this::onRetryClick);
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One request per instance. execute takes the URL and the request kind, and the task's
     * callbacks read and write the fragment's shared paging fields.
     */
    @SuppressLint("StaticFieldLeak")
    private class SearchTask extends AsyncTask<String, Integer, JSONObject> {
        HttpJsonClient client = new HttpJsonClient();
        // One of "FirstTime", "Update" or "LoadMore"
        String searchType;
        private JSONObject response;
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                String url = params[0];
                searchType = params[1];

                List<NameValuePair> locationValues = new ArrayList<>();
                locationValues.add(new BasicNameValuePair("page", String.valueOf(page)));
                locationValues.add(new BasicNameValuePair("limit", String.valueOf(pageLimit)));
                locationValues.add(new BasicNameValuePair("village_name", searchEditText.getEditableText().toString().trim()));
                response = client.requestJson(url, "POST", locationValues);
                // The reply is passed on as it is; onPostExecute branches on "success".
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread before every request kind, hiding the empty-result text and
         * showing the progress bar.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                noVillageText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(JSONObject res) {
            super.onPostExecute(res);
            Log.d("TAG", "progressbar visible");
            try {
                searchTask = null;
                loading = false;
                if (res != null) {
                    if (searchType.equalsIgnoreCase("FirstTime")) {
                        if (res.has("success") && res.getBoolean("success")) {
                            try {
                                JSONArray jsonArray = res.getJSONArray("Search_Village");
                                // getInt throws when lastpage is missing, and the inner catch
                                // turns that into the no-results view.
                                int lastPage = res.getInt("lastpage");
                                if (jsonArray != null) {
                                    if (jsonArray.length() > 0) {
                                        LocalDataStore store = new LocalDataStore(context);
                                        villages = store.parseVillages(jsonArray);
                                        // A page shorter than the limit bumps page, so the check
                                        // below sees the page after this one. With 30 rows and
                                        // lastpage 1, page becomes 2 and 2 >= 1 stops paging. With
                                        // 50 rows and lastpage 3, page stays 1 and 1 >= 3 is
                                        // false, so scrolling will load page 2.
                                        if (villages.size() < pageLimit) {
                                            page++;
                                        }
                                        lastPageReached = page >= lastPage;
                                         // The parsed list has replaced the field, so the adapter
                                         // has to be given the new instance.
                                         adapter.setItems(villages);
                                        adapter.notifyDataSetChanged();
                                        recyclerView.setAdapter(adapter);

                                        recyclerView.setVisibility(View.VISIBLE);
                                        noVillageText.setVisibility(View.GONE);

                                        progressBar.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefresh.setRefreshing(false);
                                        Log.d("TAG", "progressbar gone");

                                    } else {
                                        // On page 1 the adapter is handed an empty list before the
                                        // no-results view, so no rows from an earlier search
                                        // remain behind it.
                                        if(page == 1){
                                            villages = new ArrayList<>();
                                            adapter.setItems(villages);
                                            adapter.notifyDataSetChanged();
                                            showNoResults();
                                        }
                                        else{
                                            showNoResults();
                                        }
                                    }
                                }
                                else {
                                    showNoResults();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showNoResults();
                            }
                        } else if (res.has("message") && !res.isNull("message")) {
                            showNoResults();
                            Snackbar snackbar = Snackbar.make(mainLayout, res.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", snack -> snackbar.dismiss());
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                        } else {
                            showNoResults();
                        }
                    } else if (searchType.equalsIgnoreCase("Update")) {
                        if (res.has("success") && res.getBoolean("success")) {
                            try {
                                JSONArray jsonArray = res.getJSONArray("Search_Village");
                                if (jsonArray != null) {
                                    int lastPage = res.getInt("lastpage");
                                    if (jsonArray.length() > 0) {
                                        LocalDataStore store = new LocalDataStore(context);
                                        villages.clear();
                                        villages = new ArrayList<>();
                                        villages = store.parseVillages(jsonArray);

                                        if (villages.size() < pageLimit) {
                                            page++;
                                        }
                                        lastPageReached = page >= lastPage;

                                        // The click lambda reads the villages field at tap time
                                        // and opens the same details screen with the same extras
                                        // as onVillageClick.
                                        adapter = new AdvanceAdapter(context, villages, (view, i) -> {
                                            try {
                                                Village village = villages.get(i);

                                                Intent intent = new Intent(context, CPlanMemberDetails.class);
                                                intent.putExtra("VillageID",village.getId());
                                                intent.putExtra("dist_id",String.valueOf(village.getDistrictId()));
                                                intent.putExtra("VillageName",village.getVillageName());
                                                startActivity(intent);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        });

                                        recyclerView.setAdapter(adapter);

                                        recyclerView.setVisibility(View.VISIBLE);
                                        noVillageText.setVisibility(View.GONE);

                                        progressBar.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefresh.setRefreshing(false);
                                       } else {
                                        // An empty refresh result hides the list through
                                        // showNoResults, while the adapter keeps the rows it
                                        // already held.
                                        showNoResults();
                                    }
                                }
                                else {
                                    showNoResults();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showNoResults();
                            }
                        } else if (res.has("message") && !res.isNull("message")) {
                            showNoResults();
                            Snackbar snackbar = Snackbar.make(mainLayout, res.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", snack -> snackbar.dismiss());
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                        } else {
                            showNoResults();
                        }
                    } else if (searchType.equalsIgnoreCase("LoadMore")) {
                        if (res.has("success") && res.getBoolean("success")) {
                            try {
                                previousSize = villages.size();
                                JSONArray jsonArray = res.getJSONArray("Search_Village");
                                int lastPage = res.getInt("lastpage");
                                // An empty page leaves the list as it is, hides the progress
                                // indicator and ends paging.
                                if (jsonArray.length() > 0) {

                                    LocalDataStore store = new LocalDataStore(context);
                                    ArrayList<Village> newVillages = store.parseVillages(jsonArray);
                                    // page was advanced in loadMore, so reaching the
                                    // server's lastpage stops further loads.
                                    lastPageReached = page >= lastPage;
                                    villages.addAll(newVillages);
                                    adapter.notifyItemRangeInserted(previousSize, newVillages.size());

                                    recyclerView.setVisibility(View.VISIBLE);
                                    noVillageText.setVisibility(View.GONE);

                                    progressBar.setEnabled(false);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefresh.setRefreshing(false);
                                }
                                else {
                                    lastPageReached = true;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noVillageText.setVisibility(View.GONE);

                                    progressBar.setEnabled(false);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefresh.setRefreshing(false);
                                }
                            } catch (Exception e) {
                                // A missing field or parse error undoes loadMore's increment and
                                // shows the no-results view, which also hides the rows already
                                // loaded.
                                e.printStackTrace();
                                page--;
                                showNoResults();
                            }
                        } else if (res.has("message") && !res.isNull("message")) {
                            // Undoes loadMore's increment so the next scroll asks for the same
                            // page again.
                            page--;
                            showNoResults();
                            Snackbar snackbar = Snackbar.make(mainLayout, res.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("  पुन: प्रयास ", snack -> snackbar.dismiss());
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                        } else {
                            page--;
                            showNoResults();
                        }
                    } else {
                        // A request kind other than the three known ones only hides the progress
                        // bar.
                        if (searchType.equalsIgnoreCase("FirstTime") || searchType.equalsIgnoreCase("Update")) {
                            showNoResults();
                        }
                        progressBar.setEnabled(false);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A failed first or refresh load shows no results; a failed next-page load
                    // keeps the existing rows and steps page back, so the next scroll asks for
                    // the same page again.
                    if (searchType.equalsIgnoreCase("FirstTime") || searchType.equalsIgnoreCase("Update")) {
                        showNoResults();
                    } else {
                        page--;
                    }
                    progressBar.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception outside the inner catches, such as a non-boolean success value, is
                // only logged, and the progress indicators stay as they were.
                e.printStackTrace();
            }
        }
    }
}
