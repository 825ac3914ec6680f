/*
 * Runs a four-level location picker (district, police station, chowki, village) inside its host
 * activity and fills each level from server lookups. onViewCreated binds the buttons, builds one
 * reusable searchable list dialog per level and starts the district fetch. Picking a district,
 * police station or chowki restyles the lower buttons, tells the host through SelectionListener
 * and starts a fetch that refills the lower levels' lists. Each fetch is an AsyncTask:
 * onPreExecute puts up the shared progressDialog, and onPostExecute closes it, checks the
 * "success" flag and swaps new lists into the fields and adapters. The chosen district id, village
 * id and village name unlock the two buttons that open the member and officer screens, and most
 * offline paths show a non-cancelable alert whose retry button runs the same step again.
 */
package app.location;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.user.CPlanMemberDetails;
import com.velrivia.up.cplan.user.Home_User_Activity;
import com.velrivia.up.cplan.user.PoliceOfficer_User_Activity;

import app.adapter.DistrictAdapter;
import app.adapter.NormalSpinnerAdapter;
import app.adapter.PoliceStationListAdapter;
import app.adapter.VillageListAdapter;
import app.api.ApiCredentials;
import app.core.AppConstants;
import app.core.BaseActivity;
import app.core.HttpJsonClient;
import com.loopj.android.http.RequestParams;
import app.sync.AppPreferences;
import app.sync.DrawableLoader;
import app.sync.RecyclerTapListener;
import app.sync.ViewUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import app.model.Chowki;
import app.model.District;
import app.model.PoliceStation;
import app.model.Village;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attaching Context must implement SelectionListener, and several paths also cast it to
 * BaseActivity for shared dialogs. Clicks from all four level buttons, the S10 button and the
 * officer button come through onClick, because this class is the listener for each of them.
 */
public class LocationSelectFragment extends Fragment implements View.OnClickListener {

    /**
     * Each button opens its level's dialog from onClick. ViewUtils.applyStatusStyle rewrites their
     * labels after a selection, and resetSelections restores the default prompts.
     */
    AppCompatButton districtButton;
    AppCompatButton policeStationButton;
    AppCompatButton chowkiButton;
    AppCompatButton villageButton;

    /**
     * A showXDialog method recreates each adapter around the current list instance. The parse
     * methods and DistrictFetchTask then push replacement lists in with setItems, so an adapter
     * can hold a newer list than the one it was built with.
     */
    NormalSpinnerAdapter districtAdapter;
    PoliceStationListAdapter policeAdapter;
    DistrictAdapter chowkiAdapter;
    VillageListAdapter villageAdapter;

    LinearLayout mainLayout;

    /**
     * Set in onAttach and null before that. It is used to build dialogs, check connectivity and
     * cast to BaseActivity.
     */
    Context context;
    /**
     * Text form of a District id. onViewCreated first reads it from the "admindistrictid"
     * preference, and a district tap or a saved-district match replaces it. onClick needs it,
     * together with villageID and villageName, before launching either screen.
     */
    String districtId;
    /**
     * Assigned only in onVillageSelected, so both launch buttons stay inert until a village has
     * been tapped.
     */
    String villageID;
    String villageName;

    /**
     * Backing lists for the four dialogs. initLists creates them, and the parse methods replace
     * them wholesale, so code must read them through the fields each time rather than keep old
     * references.
     */
    ArrayList<District> districts;
    ArrayList<PoliceStation> policeStations;
    ArrayList<Chowki> chowkis;
    ArrayList<Village> villageList;

    /**
     * Built once by the showXDialog methods during onViewCreated but displayed only from onClick.
     * Keeping them lets every button tap reuse the same dialog and adapter.
     */
    Dialog districtDialog;
    Dialog policeStationDialog;
    Dialog chowkiDialog;
    Dialog villageDialog;
    /**
     * Shared by all four AsyncTasks. Each onPreExecute closes the current one before storing a new
     * one, so dismissProgress and the lifecycle callbacks only ever close the latest.
     */
    public ProgressDialog progressDialog;
    /**
     * The host activity, cast in onAttach. It is called after every selection and reset so the
     * host can read this fragment's state.
     */
    private SelectionListener listener;

    // S10 Members Button
    AppCompatButton s10Members;

    /**
     * Receives the fragment itself rather than a value, so the host pulls whatever state it needs.
     */
    public interface SelectionListener {
        void onSelectionChanged(LocationSelectFragment fragment);
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----------------------------------- Dialog Setup ----------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    private void bindSearchToggle(Dialog dialog) {
        // Looks up views inside the dialog's content view, so it must run after setContentView. If
        // a lookup fails, the exception is printed and the toggle stays unbound.
        try {
            LinearLayout searchLayout = dialog.findViewById(R.id.searchLayout);
            AppCompatImageView clickShowSearch = dialog.findViewById(R.id.clickShowSearch);

            clickShowSearch.setOnClickListener(v -> toggleSearchLayout(searchLayout, clickShowSearch, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the dialogs are built, because each adapter is constructed around these
     * exact list instances.
     */
    private void initLists() {
        districts = new ArrayList<>();
        policeStations = new ArrayList<>();
        chowkis = new ArrayList<>();
        villageList = new ArrayList<>();
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----------------------------------- Selection Dialogs ------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    private void showDistrictDialog() {
        // Builds and wires the district dialog without showing it. onClick shows it later, once
        // the districts list is non-empty.
        try {
            if (districtDialog == null) {
                // Reuses an existing dialog, so a second call only reapplies the content and
                // listeners.
                districtDialog = new Dialog(context, R.style.DialogTheme);
            }

            if (districtDialog.getWindow() != null) {
                districtDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }

            // Android requires window features to be requested before content is set, so this call
            // has to come ahead of setContentView.
            districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            districtDialog.setContentView(R.layout.district_dialog_recycler_view);
            // Back press closes the dialog, but taps outside it do not.
            districtDialog.setCancelable(true);
            districtDialog.setCanceledOnTouchOutside(false);

            AppCompatTextView tvDialogTitle = districtDialog.findViewById(R.id.tv_dialog_title);
            tvDialogTitle.setText(" जिला चुनें ");

            RecyclerView recyclerView = districtDialog.findViewById(R.id.recycler_view);
            // A new adapter wraps the current districts list. DistrictFetchTask later feeds it the
            // fetched items through setItems.
            districtAdapter = new NormalSpinnerAdapter(getContext(), districts);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(districtAdapter);

            bindSearchToggle(districtDialog);

            final AppCompatEditText edtSearchText = districtDialog.findViewById(R.id.edt_search_text);
            // Starts with an empty query so the full list shows the first time.
            edtSearchText.setText("");

            final AppCompatImageView ivClearText = districtDialog.findViewById(R.id.iv_clear_text);
            // The clear icon empties the query, which fires the watcher below and resets the
            // filter.
            ivClearText.setOnClickListener(v -> clearDistrictText(edtSearchText, v));

            edtSearchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on every keystroke. The null check on the adapter guards against
                    // text changes before the adapter exists.
                    if (districtAdapter != null && s != null) {
                        districtAdapter.filter(String.valueOf(s));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the clear icon only while there is query text. For example, typing "ल"
                    // shows it, and deleting the last character hides it.
                    if (s.length() > 0) {
                        ivClearText.setVisibility(View.VISIBLE);
                    } else {
                        ivClearText.setVisibility(View.GONE);
                    }
                }
            });

            // RecyclerTapListener reports the tapped row's position, and onDistrictSelected uses
            // it as an index into the districts field.
            recyclerView.addOnItemTouchListener(new RecyclerTapListener(getContext(), (view, position) -> onDistrictSelected(ivClearText, view, position)));

            AppCompatButton btnCancel = districtDialog.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            // Cancel empties the query before dismissing, so the list opens unfiltered next time.
            btnCancel.setOnClickListener(v -> clearDistrictSearch(edtSearchText, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the district dialog but for police stations. Here the dialog is only created
     * while a context is attached.
     */
    private void showPoliceStationDialog() {
        try {
            if (policeStationDialog == null) {
                if (context != null) {
                    policeStationDialog = new Dialog(context, R.style.DialogTheme);
                }
            }

            if (policeStationDialog.getWindow() != null) {
                policeStationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }

            policeStationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            policeStationDialog.setContentView(R.layout.district_dialog_recycler_view);
            policeStationDialog.setCancelable(true);
            policeStationDialog.setCanceledOnTouchOutside(false);

            AppCompatTextView tvDialogTitle = policeStationDialog.findViewById(R.id.tv_dialog_title);
            tvDialogTitle.setText(" थाना चुनें ");

            RecyclerView recyclerView = policeStationDialog.findViewById(R.id.recycler_view);
            // Wraps the policeStations list that is current now. parsePoliceStations later
            // supplies fetched stations through setItems.
            policeAdapter = new PoliceStationListAdapter(getContext(), policeStations);

            bindSearchToggle(policeStationDialog);

            final AppCompatEditText edtSearchText = policeStationDialog.findViewById(R.id.edt_search_text);
            edtSearchText.setText("");

            final AppCompatImageView ivClearText = policeStationDialog.findViewById(R.id.iv_clear_text);
            ivClearText.setOnClickListener(v -> clearPoliceStationText(edtSearchText, v));

            edtSearchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The adapter's own filter narrows the rows for the query text.
                    if (policeAdapter != null && s != null) {
                        policeAdapter.filter(String.valueOf(s));
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        ivClearText.setVisibility(View.VISIBLE);
                    } else {
                        ivClearText.setVisibility(View.GONE);
                    }
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(policeAdapter);

            // A tapped position indexes into the policeStations field in onPoliceStationSelected.
            recyclerView.addOnItemTouchListener(new RecyclerTapListener(getContext(), (view, position) -> onPoliceStationSelected(ivClearText, view, position)));

            AppCompatButton btnCancel = policeStationDialog.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(v -> clearPoliceStationSearch(edtSearchText, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the chowki/halka dialog. It has the same search, clear and cancel wiring as the other
     * levels.
     */
    private void showChowkiDialog() {
        try {
            if (chowkiDialog == null) {
                chowkiDialog = new Dialog(context, R.style.DialogTheme);
            }

            if (chowkiDialog.getWindow() != null) {
                chowkiDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }

            chowkiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chowkiDialog.setContentView(R.layout.district_dialog_recycler_view);
            chowkiDialog.setCancelable(true);
            chowkiDialog.setCanceledOnTouchOutside(false);

            AppCompatTextView tvDialogTitle = chowkiDialog.findViewById(R.id.tv_dialog_title);
            tvDialogTitle.setText(" चौकी/हल्का चुने ");

            RecyclerView recyclerView = chowkiDialog.findViewById(R.id.recycler_view);
            AppCompatEditText edtSearchText = chowkiDialog.findViewById(R.id.edt_search_text);
            edtSearchText.setText("");

            AppCompatImageView ivClearText = chowkiDialog.findViewById(R.id.iv_clear_text);
            // A DistrictAdapter serves the chowki list here, and parseChowkis refreshes it with
            // setItems.
            chowkiAdapter = new DistrictAdapter(getContext(), chowkis);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(chowkiAdapter);

            // Taps go to onChowkiSelected, which indexes the chowkis field by position.
            recyclerView.addOnItemTouchListener(new RecyclerTapListener(getContext(), (view, position) -> onChowkiSelected(ivClearText, view, position)));

            bindSearchToggle(chowkiDialog);

            ivClearText.setOnClickListener(v -> clearChowkiText(edtSearchText, v));

            edtSearchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters the chowki rows by the typed text.
                    if (chowkiAdapter != null && s != null) {
                        chowkiAdapter.filter(String.valueOf(s));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        ivClearText.setVisibility(View.VISIBLE);
                    } else {
                        ivClearText.setVisibility(View.GONE);
                    }
                }
            });

            Button btnCancel = (AppCompatButton) chowkiDialog.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(v -> clearChowkiSearch(edtSearchText, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the village dialog. The adapter is set before the layout manager here, but both are
     * in place before the dialog can show.
     */
    private void showVillageDialog() {
        try {
            if (villageDialog == null) {
                villageDialog = new Dialog(context, R.style.DialogTheme);
            }

            if (villageDialog.getWindow() != null) {
                villageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            }

            villageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            villageDialog.setContentView(R.layout.district_dialog_recycler_view);
            villageDialog.setCancelable(true);
            villageDialog.setCanceledOnTouchOutside(false);

            AppCompatTextView tvDialogTitle = villageDialog.findViewById(R.id.tv_dialog_title);
            tvDialogTitle.setText(" गाँव/मोहल्ला चुने ");

            RecyclerView recyclerView = villageDialog.findViewById(R.id.recycler_view);
            AppCompatEditText edtSearchText = villageDialog.findViewById(R.id.edt_search_text);
            edtSearchText.setText("");

            AppCompatImageView ivClearText = villageDialog.findViewById(R.id.iv_clear_text);
            // Wraps the current villageList. parseVillages later replaces its items.
            villageAdapter = new VillageListAdapter(getContext(), villageList);
            recyclerView.setAdapter(villageAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            // Taps go to onVillageSelected, the last step that records the chosen village.
            recyclerView.addOnItemTouchListener(new RecyclerTapListener(getContext(), (view, position) -> onVillageSelected(ivClearText, view, position)));

            bindSearchToggle(villageDialog);

            ivClearText.setOnClickListener(v -> clearVillageText(edtSearchText, v));

            edtSearchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters the village rows by the typed text.
                    if (villageAdapter != null && s != null) {
                        villageAdapter.filter(String.valueOf(s));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        ivClearText.setVisibility(View.VISIBLE);
                    } else {
                        ivClearText.setVisibility(View.GONE);
                    }
                }
            });

            Button btnCancel = (AppCompatButton) villageDialog.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(v -> clearVillageSearch(edtSearchText, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----------------------------------- Search Clear ----------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    private static void clearDistrictText(AppCompatEditText editText, View view) {
        // Setting empty text fires the dialog's TextWatcher, which refilters with an empty query
        // and hides the clear icon. The view argument only matches the click-listener signature.
        editText.setText("");
    }

    private static void clearPoliceStationText(AppCompatEditText editText, View view) {
        editText.setText("");
    }

    private static void clearChowkiText(AppCompatEditText editText, View view) {
        editText.setText("");
    }

    private static void clearVillageText(AppCompatEditText editText, View view) {
        editText.setText("");
    }

    /**
     * Used by the Cancel button. It resets the query first, then closes the dialog only if it is
     * showing.
     */
    private void clearDistrictSearch(AppCompatEditText edtSearchText, View v) {
        edtSearchText.setText("");
        if (districtDialog != null && districtDialog.isShowing()) {
            districtDialog.dismiss();
        }
    }

    private void clearPoliceStationSearch(AppCompatEditText edtSearchText, View v) {
        edtSearchText.setText("");
        if (policeStationDialog != null && policeStationDialog.isShowing()) {
            policeStationDialog.dismiss();
        }
    }

    private void clearChowkiSearch(AppCompatEditText edtSearchText, View v) {
        edtSearchText.setText("");
        if (chowkiDialog != null && chowkiDialog.isShowing()) {
            chowkiDialog.dismiss();
        }
    }

    private void clearVillageSearch(AppCompatEditText edtSearchText, View v) {
        edtSearchText.setText("");
        if (villageDialog != null && villageDialog.isShowing()) {
            villageDialog.dismiss();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----------------------------------- Search Click/Clear  ---------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    private void toggleSearchLayout(LinearLayout searchLayout, AppCompatImageView clickShowSearch, View v) {
        // Fades the search row out and marks it GONE, or fades it in and marks it VISIBLE, with
        // the visibility change applied when the alpha animation ends. Each call replaces the
        // animator's previous end listener.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    searchLayout.setVisibility(View.GONE);
                }
            });

            // The icon shows search while the row is hidden and clear while it is shown, so it
            // always offers the opposite action.
            clickShowSearch.setImageResource(R.drawable.ic_search_white);
        } else {
            searchLayout.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    searchLayout.setVisibility(View.VISIBLE);
                }
            });

            // Switches the toggle icon to the clear image, matching the now-visible search row.
            clickShowSearch.setImageResource(R.drawable.ic_clear_white);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----------------------------------- All Adapter Events ----------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    private void onDistrictSelected(AppCompatImageView ivClearText, View view, int position) {
        // Position comes from the tap listener and is used directly as an index into the districts
        // field.
        District district = districts.get(position);

        // Puts the district name on its button and writes prompts naming that district onto the
        // three lower buttons, which wipes any earlier lower-level choice from the labels.
        ViewUtils.applyStatusStyle(getContext(), districtButton, district.getName(), AppConstants.primaryColor);
        ViewUtils.applyStatusStyle(getContext(), policeStationButton, district.getName() + " में थाना चुने ", AppConstants.accentColor);
        ViewUtils.applyStatusStyle(getContext(), chowkiButton, district.getName() + " में चौकी/हल्का चुने", AppConstants.primaryColor);
        ViewUtils.applyStatusStyle(getContext(), villageButton, district.getName() + " में ग्राम/मोहल्ला चुने ", AppConstants.accentColor);

        // The S10 button stays dimmed to 0.3 alpha and disabled until a village is picked again.
        s10Members.setEnabled(false);
        s10Members.setAlpha(0.3f);

        // A static flag on the home activity, shared with that screen. Every selection sets it to
        // true, and resetSelections and resetButtonLabels set it back to false.
        Home_User_Activity.locationSelected = true;
        districtId = String.valueOf(district.getId());

        // The host is notified before the lower-level data is reloaded, so at that moment it still
        // sees the previous district's lists.
        listener.onSelectionChanged(this);

        // enable all buttons
        districtButton.setEnabled(true);
        // Keeps every level clickable; onClick decides per level whether a list exists to show.
        policeStationButton.setEnabled(true);
        chowkiButton.setEnabled(true);
        villageButton.setEnabled(true);

        // load the district's police stations, chowkis and villages
        fetchDistrictTablesOrWarn(districtId);

        // clears the search text
        ivClearText.performClick();
        // ivClearText.performClick just above emptied the query, and only then is the dialog
        // closed, so it reopens unfiltered.
        if (districtDialog != null && districtDialog.isShowing()) {
            districtDialog.dismiss();
        }
    }

    private void onPoliceStationSelected(AppCompatImageView ivClearText, View view, int position) {
        // The police station at the tapped position supplies the labels and the id used for the
        // chowki fetch.
        PoliceStation policeStation = policeStations.get(position);

        // Marks the station in green and writes prompts naming the station onto the chowki and
        // village buttons. The district label is left as it was.
        ViewUtils.applyStatusStyle(getContext(), policeStationButton, policeStation.getPoliceStationName(), getResources().getColor(R.color.green));
        ViewUtils.applyStatusStyle(getContext(), chowkiButton, policeStation.getPoliceStationName() + " में चौकी/हल्का चुने", getResources().getColor(R.color.colorPrimary));
        ViewUtils.applyStatusStyle(getContext(), villageButton, policeStation.getPoliceStationName() + " में ग्राम/मोहल्ला चुने ", getResources().getColor(R.color.green));

        Home_User_Activity.locationSelected = true;
        // The host is told before the chowki fetch below starts.
        listener.onSelectionChanged(this);

        // enable all buttons
        policeStationButton.setEnabled(true);
        districtButton.setEnabled(true);
        chowkiButton.setEnabled(true);
        villageButton.setEnabled(true);

        // clears the search text
        ivClearText.performClick();
        // Closes the station dialog after its search text has been cleared.
        if (policeStationDialog != null && policeStationDialog.isShowing()) {
            policeStationDialog.dismiss();
        }

        // A new station invalidates any village choice, so S10 is disabled again.
        s10Members.setEnabled(false);
        s10Members.setAlpha(0.3f);

        // fetchChowkis refreshes both the chowki and the village lists from one response.
        fetchChowkis(policeStation);
    }

    private void onChowkiSelected(AppCompatImageView ivClearText, View view, int position) {
        // The chowki at the tapped position drives the labels and the village request.
        Chowki chowki = chowkis.get(position);

        // Shows the chowki name and puts a chowki-specific prompt on the village button. The
        // upper-level labels are untouched.
        ViewUtils.applyStatusStyle(getContext(), chowkiButton, chowki.getName(), AppConstants.primaryColor);
        ViewUtils.applyStatusStyle(getContext(), villageButton, chowki.getName() + " में ग्राम/मोहल्ला चुने ", AppConstants.accentColor);

        Home_User_Activity.locationSelected = true;
        listener.onSelectionChanged(this);

        // enable all buttons
        policeStationButton.setEnabled(true);
        districtButton.setEnabled(true);
        chowkiButton.setEnabled(true);
        villageButton.setEnabled(true);

        // clears the search text
        ivClearText.performClick();

        // S10 stays disabled until a village in this chowki is chosen.
        s10Members.setEnabled(false);
        s10Members.setAlpha(0.3f);

        // Dismisses only if the dialog is still showing, after the clear-text click above.
        if (chowkiDialog != null && chowkiDialog.isShowing()) {
            chowkiDialog.dismiss();
        }

        // Sends the chowki id with the literal "0" as police_station_id, so this path never
        // carries the selected station's id.
        loadVillages(chowki.getId(), "0");
    }

    private void onVillageSelected(AppCompatImageView ivClearText, View view, int position) {
        // Reads the village at the tapped position; its id and name become the launch extras.
        Village village = villageList.get(position);

        // The host is notified before the village button label and the stored ids change.
        Home_User_Activity.locationSelected = true;
        listener.onSelectionChanged(this);

        // Trims surrounding whitespace from the name for the button label only; villageName below
        // keeps the untrimmed value.
        ViewUtils.applyStatusStyle(getContext(), villageButton, village.getName().trim(), AppConstants.accentColor);

        // enable all buttons
        policeStationButton.setEnabled(true);
        districtButton.setEnabled(true);
        chowkiButton.setEnabled(true);
        villageButton.setEnabled(true);

        // The only place S10 becomes usable, because a village id and name now exist for its
        // intent.
        s10Members.setAlpha(1.0f);
        s10Members.setEnabled(true);

        // These two fields, plus districtId, are exactly what onClick checks before opening either
        // the member screen or the officer screen.
        villageID = village.getId();
        villageName = village.getName();

        // clears the search text
        ivClearText.performClick();
        // Closes the village dialog after its search text has been cleared.
        if (villageDialog != null && villageDialog.isShowing()) {
            villageDialog.dismiss();
        }
    }

    /**
     * Online, it loads the district's police stations, chowkis and villages. Offline, it shows a
     * retry alert, which needs a context; without one nothing is shown.
     */
    private void fetchDistrictTablesOrWarn(String districtId) {
        if (isNetworkAvailable()) {
            // The id arrives as text and is parsed back to int, for example "7" becomes 7, then
            // sent as the dist_id form value.
            fetchDistrictTables(Integer.parseInt(districtId));
        } else {
            if (context != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                alertDialogBuilder.setIcon(R.drawable.network_error);
                alertDialogBuilder.setTitle("इंटरनेट कनेक्शन!");
                alertDialogBuilder.setMessage(styledMessage("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));

                // The retry button runs retryDistrictTables, which refetches directly without
                // checking connectivity again.
                alertDialogBuilder.setPositiveButton("  पुन: प्रयास ", (dialog, id) -> retryDistrictTables(districtId, dialog, id));
                final Dialog dialog1 = alertDialogBuilder.create();
                // The alert can only be closed through its retry button.
                dialog1.setCancelable(false);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.show();
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------- Saved District Selection --------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    private void selectSavedDistrict() {

        // Starts as null so a missing match can be detected after the loop.
        District district = null;
        // A linear scan over districts, stopping at the first id that matches the saved one.
        for (int i = 0; i < districts.size(); i++) {
            District candidate = districts.get(i);
            String districtid = String.valueOf(candidate.getId());
            // Compares the two ids as text. With districtId null, String.valueOf gives "null",
            // which matches no numeric id, so nothing is selected.
            if (districtid.contentEquals(String.valueOf(districtId))) {
                district = candidate;
                break;
            }
        }

        // nothing to select when the saved district is not in the list
        if (district == null) {
            // With no match, the buttons keep the default labels that resetSelections set.
            return;
        }

        // Applies the same labels as a manual district tap, so a saved district looks as if the
        // user had picked it.
        ViewUtils.applyStatusStyle(getContext(), districtButton, district.getName(), AppConstants.primaryColor);
        ViewUtils.applyStatusStyle(getContext(), policeStationButton, district.getName() + " में थाना चुने ", AppConstants.accentColor);
        ViewUtils.applyStatusStyle(getContext(), chowkiButton, district.getName() + " में चौकी/हल्का चुने", AppConstants.primaryColor);
        ViewUtils.applyStatusStyle(getContext(), villageButton, district.getName() + " में ग्राम/मोहल्ला चुने ", AppConstants.accentColor);

        // S10 stays disabled because a saved district does not include a village.
        s10Members.setEnabled(false);
        s10Members.setAlpha(0.3f);

        // The flag is set even before the district's tables arrive.
        Home_User_Activity.locationSelected = true;
        districtId = String.valueOf(district.getId());

        // Skips both the fetch and the offline notice when no context is attached.
        if (context != null) {
            // Unlike a manual tap, the offline case here uses the activity's showNoInternetDialog
            // instead of a retry alert.
            if (isNetworkAvailable()) {
                districtId = String.valueOf(district.getId());
                // Called with the int id directly, with no text round trip.
                fetchDistrictTables(district.getId());
            } else {
                ((BaseActivity) context).showNoInternetDialog();
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* --------------------------------- Fetch Assets Data  ------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    private void fetchDistricts() {
        // Runs DistrictFetchTask against the getAlldistrict.php endpoint. Its result refills
        // districts and may auto-select the saved district.
        try {
            // Endpoint URLs are built by appending the script name to AppConstants.apiBase.
            String url = AppConstants.apiBase + "getAlldistrict.php";
            DistrictFetchTask districtFetchTask = new DistrictFetchTask();
            // execute runs onPreExecute at once on this thread, so the progress dialog is up
            // before this method returns.
            districtFetchTask.execute(url);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the request whose "tables" object fills police stations, chowkis and villages
     * together.
     */
    private void fetchDistrictTables(int districtID) {
        try {
            String url = AppConstants.apiBase + "getalldatabydistrict.php";
            DistrictTablesFetchTask fetchTask = new DistrictTablesFetchTask();
            // Parameters are ordered as URL then district id, matching the index comment in
            // DistrictTablesFetchTask.
            fetchTask.execute(url, String.valueOf(districtID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches chowkis for one police station. The same response also refreshes villages, through
     * ChowkiFetchTask.onPostExecute.
     */
    private void fetchChowkis(PoliceStation policeStation) {
        try {
            // Checks connectivity again on every call, so the retry button below loops until the
            // device is online.
            if (isNetworkAvailable()) {
                String url = AppConstants.apiBase + "getAllchowki.php";
                ChowkiFetchTask fetchTask = new ChowkiFetchTask();
                // Passes the station's id as the second parameter, which the task posts as
                // police_station_id.
                fetchTask.execute(url, policeStation.getId());
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                alertDialogBuilder.setIcon(R.drawable.network_error);
                alertDialogBuilder.setTitle("इंटरनेट कनेक्शन!");
                alertDialogBuilder.setMessage(styledMessage("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));

                // Retrying closes this alert and calls fetchChowkis again with the same station.
                alertDialogBuilder.setPositiveButton("  पुन: प्रयास ", (dialog, id) -> retryChowkis(policeStation, dialog, id));
                final Dialog dialog1 = alertDialogBuilder.create();
                dialog1.setCancelable(false);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts chowki_id and police_station_id to getAllvillage.php. Callers handle the connectivity
     * check.
     */
    private void fetchVillages(String chowkiID, String policeStationID) {
        try {
            String url = AppConstants.apiBase + "getAllvillage.php";
            VillageFetchTask fetchTask = new VillageFetchTask();
            // The order matters: URL, chowki id, then police station id, as VillageFetchTask reads
            // them by index.
            fetchTask.execute(url, chowkiID, policeStationID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ---------------------------------- JSON Parse Data --------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    private void parseVillages(JSONObject jsonObj) {
        // Accepts the response root or the nested "tables" object, because both carry the list
        // under the "village" key.
        try {
            // A missing "village" key empties the list; the last else branch handles that.
            if (jsonObj.has("village")) {
                JSONArray jsonArray = jsonObj.getJSONArray("village");
                // An empty array also empties the list, so a chowki with no villages leaves the
                // village dialog with no rows.
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Village>>() {
                    }.getType();

                    // Clearing the old instance also empties any adapter still holding it, before
                    // the field points at the new list.
                    if (villageList != null) {
                        villageList.clear();
                    }
                    // Gson maps each array element onto a Village through TypeToken, because the
                    // list's element type is erased at runtime.
                    villageList = gson.fromJson(jsonArray.toString(), type);
                    if (villageAdapter != null) {
                        // The adapter is given the new list instance, because the field now points
                        // somewhere else.
                        villageAdapter.setItems(villageList);
                        villageAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Empty array: the same list instance is cleared and handed back to the
                    // adapter.
                    if (villageList != null) {
                        villageList.clear();
                    }
                    if (villageAdapter != null) {
                        villageAdapter.setItems(villageList);
                        villageAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Missing "village" key: the list is cleared the same way as for an empty array.
                if (villageList != null) {
                    villageList.clear();
                }
                if (villageAdapter != null) {
                    villageAdapter.setItems(villageList);
                    villageAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three-way handling as parseVillages, under the "chowki" key. It assumes chowkis is not
     * null, which holds once initLists has run.
     */
    private void parseChowkis(JSONObject jsonObj) {
        try {
            if (jsonObj.has("chowki")) {
                JSONArray jsonArray = jsonObj.getJSONArray("chowki");
                // Only a non-empty array replaces the list; an empty array or a missing key leaves
                // it empty.
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Chowki>>() {
                    }.getType();

                    chowkis.clear();
                    // The field gets a new list from Gson, so the adapter must be told about it
                    // through setItems.
                    chowkis = gson.fromJson(jsonArray.toString(), type);
                    if (chowkiAdapter != null) {
                        chowkiAdapter.setItems(chowkis);
                        chowkiAdapter.notifyDataSetChanged();
                    }
                } else {
                    chowkis.clear();
                    if (chowkiAdapter != null) {
                        chowkiAdapter.setItems(chowkis);
                        chowkiAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // A missing "chowki" key empties both the list and the adapter.
                chowkis.clear();
                if (chowkiAdapter != null) {
                    chowkiAdapter.setItems(chowkis);
                    chowkiAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as the other parse methods, under the "policestation" key.
     */
    private void parsePoliceStations(JSONObject jsonObj) {
        try {
            // A response without this key leaves the station dialog empty, and onClick then shows
            // the "not available" snackbar.
            if (jsonObj.has("policestation")) {
                JSONArray jsonArray = jsonObj.getJSONArray("policestation");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PoliceStation>>() {
                    }.getType();

                    policeStations.clear();
                    // Replaces the policeStations field; onPoliceStationSelected reads positions
                    // from this new instance.
                    policeStations = gson.fromJson(jsonArray.toString(), type);
                    if (policeAdapter != null) {
                        policeAdapter.setItems(policeStations);
                        policeAdapter.notifyDataSetChanged();
                    }
                } else {
                    policeStations.clear();
                    if (policeAdapter != null) {
                        policeAdapter.setItems(policeStations);
                        policeAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                policeStations.clear();
                if (policeAdapter != null) {
                    policeAdapter.setItems(policeStations);
                    policeAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----------------------------------- Retry Fetch Data -------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    private void retryDistrictTables(String districtId, DialogInterface dialog, int id) {
        // Closes the alert first, then fetches directly. fetchDistrictTables does not check the
        // network, so an offline retry goes straight to the request.
        dialog.dismiss();
        // Turns the stored text id back into an int for the request.
        fetchDistrictTables(Integer.parseInt(districtId));
    }

    /**
     * Closes the alert, then goes back through fetchChowkis, which checks the network again and
     * may show another alert.
     */
    private void retryChowkis(PoliceStation policeStation, DialogInterface dialog, int id) {
        dialog.dismiss();
        // Reruns the same chowki fetch path, including its connectivity check.
        fetchChowkis(policeStation);
    }

    /**
     * Closes the alert, then calls loadVillages with the same ids, which checks the network again.
     */
    private void retryVillages(String chowkiID, String policeStationID, DialogInterface dialog, int id) {
        dialog.dismiss();
        // Reruns the same village load path with the ids from the original call.
        loadVillages(chowkiID, policeStationID);
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----------------------------------- Inner AsyncTask Class -------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    @SuppressLint("StaticFieldLeak")
    public class DistrictFetchTask extends AsyncTask<String, Integer, String> {

        // Fetches the district list from the server
        @Override
        protected String doInBackground(String... params) {
            // Given parameters order wise
            // 0. URL

            HttpClient httpclient = new DefaultHttpClient();
            // Kept outside the try block so the finally clause can close the stream.
            InputStream inputStream = null;
            String result = null;

            try {
                // A plain GET with no query parameters; the whole district list comes back at
                // once.
                HttpGet httpget = new HttpGet(params[0]);

                // Sends HTTP Basic authorization using the encoded credentials from
                // ApiCredentials.
                httpget.setHeader("Authorization", "Basic " + ApiCredentials.getInstance().getEncodedCredentials());

                // Runs on the background thread, so the network call never blocks the UI.
                HttpResponse response = httpclient.execute(httpget);

                // Get the response entity
                HttpEntity entity = response.getEntity();

                // Get entity content from response
                inputStream = entity.getContent();

                // Decodes the body as UTF-8 so the Devanagari district names arrive intact. The 8
                // is the reader's buffer size in characters.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")), 8);
                StringBuilder stringBuilder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line is re-terminated with a newline; that extra whitespace does not
                    // affect the JSON parse.
                    stringBuilder.append(line).append("\n");
                }
                // Reached only when the whole body was read; an IOException leaves result null.
                result = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Null means the request or read failed, and onPostExecute shows the retry toast.
            return result;
        }

        // After receiving result from server
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it can safely change lists, adapters and dialogs.
            super.onPostExecute(result);

            try {
                JSONObject jsonObject;
                // Every failure branch below both closes the progress dialog and shows the retry
                // toast.
                if (result != null) {
                    if (isValidJson(result)) {
                        jsonObject = new JSONObject(result);

                        // Only a success value that reads as the string "true" reaches parsing; a
                        // missing key throws JSONException and lands in the catch below.
                        final boolean isSuccess = jsonObject.getString("success").contentEquals("true");
                        if (isSuccess) {
                            // Clears the existing list instance in place, so the adapter that
                            // wraps it stays valid.
                            if (districts != null && districts.size() > 0) {
                                districts.clear();
                            }

                            // A new district list resets every lower level, so stale stations,
                            // chowkis or villages never show against it.
                            policeStations.clear();
                            chowkis.clear();
                            villageList.clear();

                            // Each element must have "id" and "district_name"; a missing field
                            // throws and ends up in the retry-toast catch.
                            JSONArray jsonArray = jsonObject.getJSONArray("districts");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    // The id is read as text and parsed to int, so {"id":"12"}
                                    // produces a District with id 12.
                                    String id = object.getString("id");
                                    String districtName = object.getString("district_name");

                                    District district = new District();
                                    district.setId(Integer.parseInt(id));
                                    district.setName(districtName);
                                    districts.add(district);
                                }

                                // Items reach the dialog only if showDistrictDialog has built the
                                // adapter; otherwise the retry toast is shown.
                                if (districtAdapter != null && districts.size() > 0) {
                                    districtAdapter.setItems(districts);
                                    districtAdapter.notifyDataSetChanged();

                                    // The progress dialog is closed before selectSavedDistrict,
                                    // which may start DistrictTablesFetchTask and open its own
                                    // progress dialog.
                                    dismissProgress();
                                    // Automatically picks the district whose id matches
                                    // districtId, if there is one.
                                    selectSavedDistrict();
                                } else {
                                    // Also reached when the adapter is null; then the parsed
                                    // districts stay in the field but the dialog shows no rows.
                                    dismissProgress();
                                    ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                                }
                            } else {
                                dismissProgress();
                                ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");

                            }
                        } else {
                            dismissProgress();
                            ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                        }
                    } else {
                        dismissProgress();
                        ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                    }
                } else {
                    dismissProgress();
                    ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                }
            } catch (JSONException e) {
                // JSON errors are reported with the same toast as the other failures.
                dismissProgress();
                ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                e.printStackTrace();
            }
        }

        /**
         * Runs synchronously inside execute on the caller's thread, before any network work
         * starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Closes a dialog left open by an earlier task before the field is replaced.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The district fetch builds its own spinner dialog, unlike the other three tasks,
                // which use the activity's processing dialog.
                progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);

                progressDialog.setIcon(R.drawable.network_error);
                progressDialog.setMessage(styledMessage(" कृपया प्रतीक्षा करें..... "));
                // The user cannot dismiss it; only dismissProgress or a lifecycle callback closes
                // it.
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCanceledOnTouchOutside(false);

                // The isShowing check avoids a second show call on the same instance.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches chowkis for one police station and uses the same response to refresh the village
     * list.
     */
    @SuppressLint("StaticFieldLeak")
    public class ChowkiFetchTask extends AsyncTask<String, Integer, String> {

        /**
         * Created per task instance in the constructor; each execute gets its own client.
         */
        HttpJsonClient httpJsonClient;

        /**
         * Creating the client here keeps doInBackground limited to the request itself.
         */
        public ChowkiFetchTask() {
            httpJsonClient = new HttpJsonClient();
        }

        /**
         * Returns the response JSON as text, or null on any exception or empty response.
         */
        @Override
        protected String doInBackground(String... params) {
            // Given parameters order wise
            // 0. URL, 1. police station id

            String result;

            try {
                List<NameValuePair> postData = new ArrayList<>();
                // Sends the station id as the police_station_id form field.
                postData.add(new BasicNameValuePair("police_station_id", String.valueOf(params[1])));

                // requestJson sends a POST and returns a parsed JSONObject, so a non-JSON response
                // never reaches onPostExecute as text.
                JSONObject responseJSON = httpJsonClient.requestJson(params[0], "POST", postData);

                // A null response falls through to the final return null.
                if (responseJSON != null) {
                    result = responseJSON.toString();
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null signals failure, and onPostExecute shows the retry toast.
            return null;
        }

        /**
         * Closes the progress dialog first, so every branch below finishes with it closed.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                dismissProgress();

                JSONObject jsonObject;
                // Treats null and "" as the same failure.
                if (result != null && !TextUtils.isEmpty(result)) {
                    if (isValidJson(result)) {
                        jsonObject = new JSONObject(result);

                        // Anything other than a success value that reads as "true" falls to the
                        // retry toast.
                        final boolean isSuccess = jsonObject.getString("success").contentEquals("true");
                        if (isSuccess) {
                            if (isValidJson(jsonObject.toString())) {
                                // parseChowkis refills the chowki list from "chowki" and
                                // parseVillages reads "village" from the same object; if that key
                                // is absent, the village list is emptied.
                                parseChowkis(jsonObject);
                                parseVillages(jsonObject);
                            }
                        } else {
                            // A response that is not a success shows the retry toast and leaves
                            // the lists unchanged.
                            ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                        }
                    } else {
                        ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                    }
                } else {
                    ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                }
            } catch (JSONException e) {
                ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                e.printStackTrace();
            }
        }


        /**
         * Runs on the calling thread before doInBackground, so the wait dialog appears
         * immediately.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Closes any earlier task's dialog so only the latest one stays referenced.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
                progressDialog.setTitle(" कृपया प्रतीक्षा करें..... ");
                progressDialog.setIcon(R.drawable.logo_icon);
                progressDialog.setMessage(styledMessage("डेटा प्रोसेस हो रहा हे ..."));

                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCanceledOnTouchOutside(false);

                // With a context attached, the field is replaced by the dialog from the activity's
                // createProcessingDialog, and that is the one shown and later closed by
                // dismissProgress.
                if (context != null) {
                    progressDialog = ((BaseActivity) context).createProcessingDialog();
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads villages for a chowki and police station. Only the village list changes.
     */
    @SuppressLint("StaticFieldLeak")
    public class VillageFetchTask extends AsyncTask<String, Integer, String> {

        HttpJsonClient httpJsonClient;

        public VillageFetchTask() {
            httpJsonClient = new HttpJsonClient();
        }

        @Override
        protected String doInBackground(String... params) {
            // Given parameters order wise
            // 0. URL, 1. chowki id, 2. police station id

            String result;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // The form fields are chowki_id and police_station_id, taken from parameters 1 and
                // 2.
                nameValuePairs.add(new BasicNameValuePair("chowki_id", String.valueOf(params[1])));
                nameValuePairs.add(new BasicNameValuePair("police_station_id", String.valueOf(params[2])));

                // Same POST helper as the other HttpJsonClient tasks, returning parsed JSON or
                // null.
                JSONObject responseJSON = httpJsonClient.requestJson(params[0], "POST", nameValuePairs);

                if (responseJSON != null) {
                    result = responseJSON.toString();
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after an exception or a null response, and reported by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Closed first, so the failure branches only need to show the toast.
                dismissProgress();

                JSONObject jsonObject;
                if (result != null) {
                    if (isValidJson(result)) {
                        jsonObject = new JSONObject(result);

                        final boolean isSuccess = jsonObject.getString("success").contentEquals("true");
                        if (isSuccess) {
                            if (isValidJson(jsonObject.toString())) {
                                // Refills villageList from the response's "village" array. If the
                                // key is missing or the array is empty, the list ends up empty.
                                parseVillages(jsonObject);
                            }
                        } else {
                            ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                        }
                    } else {
                        ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                    }
                } else {
                    ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                }
            } catch (JSONException e) {
                ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                e.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
                progressDialog.setTitle(" कृपया प्रतीक्षा करें..... ");
                progressDialog.setIcon(R.drawable.logo_icon);
                progressDialog.setMessage(styledMessage("डेटा प्रोसेस हो रहा हे ..."));

                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCanceledOnTouchOutside(false);

                if (context != null) {
                    // Like ChowkiFetchTask, the dialog actually shown is the activity's processing
                    // dialog, stored in the shared field.
                    progressDialog = ((BaseActivity) context).createProcessingDialog();
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads all three lower levels for a district in one request and parses them from a nested
     * "tables" object.
     */
    @SuppressLint("StaticFieldLeak")
    public class DistrictTablesFetchTask extends AsyncTask<String, Integer, String> {

        HttpJsonClient httpJsonClient;
        long startedAt = 0;

        public DistrictTablesFetchTask() {
            httpJsonClient = new HttpJsonClient();
        }

        @Override
        protected String doInBackground(String... params) {
            // Given parameters order wise
            // 0. URL, 1. district id

            String result;

            try {
                List<NameValuePair> postData = new ArrayList<>();
                // Sends the district id as the dist_id form field.
                postData.add(new BasicNameValuePair("dist_id", String.valueOf(params[1])));

                // Returns parsed JSON, or null if the request failed.
                JSONObject responseJSON = httpJsonClient.requestJson(params[0], "POST", postData);

                if (responseJSON != null) {
                    result = responseJSON.toString();
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject jsonObject;
                if (result != null && !TextUtils.isEmpty(result)) {
                    if (isValidJson(result)) {
                        jsonObject = new JSONObject(result);

                        final boolean isSuccess = jsonObject.getString("success").contentEquals("true");
                        if (isSuccess) {
                            // The lists live under "tables" rather than at the root; a missing
                            // "tables" key throws and takes the retry-toast catch.
                            JSONObject object = jsonObject.getJSONObject("tables");
                            if (isValidJson(object.toString())) {
                                // All three lists are replaced from one response, so the police
                                // station, chowki and village dialogs stay in step for the
                                // district.
                                parsePoliceStations(object);
                                parseChowkis(object);
                                parseVillages(object);
                                // Closed only after all three parses, so the user cannot interact
                                // with half-filled lists.
                                dismissProgress();
                            } else {
                                dismissProgress();
                                ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                            }
                        } else {
                            dismissProgress();
                            ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                        }
                    } else {
                        dismissProgress();
                        ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                    }
                } else {
                    dismissProgress();
                    ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                }
            } catch (JSONException e) {
                dismissProgress();
                ViewUtils.showStyledToast(getContext(), "   कृपया पुन: प्रयास करें  ");
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
                progressDialog.setTitle(" कृपया प्रतीक्षा करें..... ");
                progressDialog.setIcon(R.drawable.logo_icon);
                progressDialog.setMessage(styledMessage("डेटा प्रोसेस हो रहा हे ..."));

                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCanceledOnTouchOutside(false);

                // Uses getActivity() instead of the stored context; if the fragment is detached,
                // the cast or call fails and the catch prints it.
                progressDialog = ((BaseActivity) getActivity()).createProcessingDialog();
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------- Public Access Event Methods ------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    public void reloadDistricts() {
        // Entry point for the host and for onViewCreated; exceptions from loading are printed, not
        // thrown.
        try {
            /* FETCH ASSETS EVENT */
            loadDistricts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, it starts the district fetch and resets every selection. Offline, it shows a retry
     * alert instead.
     */
    public void loadDistricts() {
        if (isNetworkAvailable()) {
            // onPreExecute runs now, but onPostExecute is queued on the UI thread, so
            // resetSelections below finishes clearing the lists before the new districts arrive.
            fetchDistricts();
            /* RESET ALL SELECTED VIEW DATA */
            resetSelections();
        } else {
            // The alert needs a context; without one the builder throws and the catch below prints
            // it.
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

                alertDialogBuilder.setIcon(R.drawable.network_error);
                alertDialogBuilder.setTitle("इंटरनेट कनेक्शन!");
                alertDialogBuilder.setMessage(styledMessage("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));

                // Retry calls loadDistricts again, which checks connectivity again.
                alertDialogBuilder.setPositiveButton("  पुन: प्रयास ", (dialog, id) -> retryLoadDistricts(dialog, id));

                final Dialog dialog = alertDialogBuilder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the alert and goes back through loadDistricts, so the connectivity check runs each
     * time.
     */
    private void retryLoadDistricts(DialogInterface dialog, int id) {
        dialog.dismiss();
        loadDistricts();
    }

    /**
     * Puts all four buttons back to their prompts, empties every list, clears the location flag
     * and tells the host. Each view is null-checked, so it can run before bindViews.
     */
    public void resetSelections() {
        try {
            if (districtButton != null) {
                districtButton.setText(" जिला चुनें ");
                districtButton.setEnabled(true);
            }

            if (policeStationButton != null) {
                policeStationButton.setText(" थाना चुनें ");
                policeStationButton.setEnabled(true);
            }

            if (chowkiButton != null) {
                chowkiButton.setText(" चौकी/हल्का चुने ");
                chowkiButton.setEnabled(true);
            }

            if (villageButton != null) {
                villageButton.setText(" गाँव/मोहल्ला चुने ");
                villageButton.setEnabled(true);
            }

            // Cleared here so the home screen no longer treats any location as chosen.
            Home_User_Activity.locationSelected = false;

            // Clearing in place keeps the adapters' list instances valid while the lists are
            // empty.
            if (districts != null) {
                districts.clear();
            }
            if (policeStations != null) {
                policeStations.clear();
            }
            if (chowkis != null) {
                chowkis.clear();
            }
            if (villageList != null) {
                villageList.clear();
            }

            // The host is notified after the lists are emptied, so it observes the reset state.
            if (listener != null) {
                listener.onSelectionChanged(this);
            }

            // The S10 button is disabled and dimmed because no village remains selected.
            if (s10Members != null) {
                s10Members.setEnabled(false);
                s10Members.setAlpha(0.3f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like resetSelections but keeps the district button and all lists, resetting only the lower
     * three labels, the flag and S10.
     */
    public void resetButtonLabels() {
        if (policeStationButton != null) {
            policeStationButton.setText(" थाना चुनें ");
            policeStationButton.setEnabled(true);
        }

        if (chowkiButton != null) {
            chowkiButton.setText(" चौकी/हल्का चुने ");
            chowkiButton.setEnabled(true);
        }

        if (villageButton != null) {
            villageButton.setText(" गाँव/मोहल्ला चुने ");
            villageButton.setEnabled(true);
        }

        // Clears the flag even though the district label stays as it was.
        Home_User_Activity.locationSelected = false;

        if (listener != null) {
            listener.onSelectionChanged(this);
        }

        if (s10Members != null) {
            s10Members.setEnabled(false);
            s10Members.setAlpha(0.3f);
        }
    }

    /**
     * Must run before resetSelections and the dialog builders in onViewCreated, because they use
     * the button fields set here.
     */
    public void bindViews(View rootView) {
        try {
            // All four level buttons must exist in the layout; a missing one causes a
            // NullPointerException at setOnClickListener, and the catch stops the binding there.
            districtButton = rootView.findViewById(R.id.onClickDistrict);
            policeStationButton = rootView.findViewById(R.id.onClickPoliceStation);
            chowkiButton = rootView.findViewById(R.id.onClickChowki);
            villageButton = rootView.findViewById(R.id.onClickVillage);

            // This fragment handles all clicks through onClick, which tells them apart by view id.
            districtButton.setOnClickListener(this);
            policeStationButton.setOnClickListener(this);
            chowkiButton.setOnClickListener(this);
            villageButton.setOnClickListener(this);

            // Adds the dropdown arrow at the end of each button through the shared DrawableLoader.
            DrawableLoader.getInstance().setEndDrawable(getContext(), districtButton, R.drawable.dropdown_icon);
            DrawableLoader.getInstance().setEndDrawable(getContext(), policeStationButton, R.drawable.dropdown_icon);
            DrawableLoader.getInstance().setEndDrawable(getContext(), chowkiButton, R.drawable.dropdown_icon);
            DrawableLoader.getInstance().setEndDrawable(getContext(), villageButton, R.drawable.dropdown_icon);

            // Initialize S10 Members Button
            s10Members = rootView.findViewById(R.id.s10Show);

            // Adding the button click listener
            s10Members.setOnClickListener(this);

            // Disable by default
            s10Members.setEnabled(false);
            // Starts dimmed because no village is chosen yet; onVillageSelected brings it back to
            // full alpha.
            s10Members.setAlpha(0.3f);

            // The officer button is not kept in a field; only its click handler is registered.
            rootView.findViewById(R.id.policeOfficeShow).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the text parses as either a JSON object or a JSON array.
     */
    public boolean isValidJson(String json) {
        try {
            // Null and "" return false before any parsing.
            if (json == null || json.contentEquals("")) {
                return false;
            }
            // Only the success of parsing matters; the object itself is thrown away.
            JSONObject jsonObject = new JSONObject(json);
        } catch (JSONException e1) {
            try {
                // Falls back to an array parse, so "[1,2]" passes here after failing as an object,
                // while "abc" fails both and returns false.
                JSONArray jsonArray = new JSONArray(json);
            } catch (JSONException e2) {
                return false;
            }
        }
        // Reached when either parse succeeded.
        return true;
    }

    /**
     * Routes every bound click by view id. The two launch buttons need a chosen district and
     * village; the four level buttons open their dialog when it exists, is not already showing and
     * has rows to show.
     */
    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            case R.id.policeOfficeShow:
                // All three values are needed for the extras; until a village is tapped the click
                // does nothing.
                if (districtId != null && villageID != null && villageName != null) {
                    in = new Intent(getContext(), PoliceOfficer_User_Activity.class);
                    in.putExtra("VillageID", villageID);
                    in.putExtra("dist_id", districtId);
                    in.putExtra("VillageName", villageName);
                    startActivity(in);
                }
                break;
            case R.id.onClickDistrict:
                // The district dialog opens only when it is not already showing and has rows.
                if (districtDialog != null && !districtDialog.isShowing()) {
                    if (districts != null && districts.size() > 0) {
                        districtDialog.show();
                    } else {
                        // With no districts loaded yet, the tap starts a load instead of opening
                        // an empty dialog.
                        loadDistricts();
                    }
                } else {
                    // Shown when the dialog was never built or is already on screen.
                    showSnackbar("कोई जिला उपलब्ध नहीं है ");
                }
                break;
            case R.id.onClickPoliceStation:
                // The police station level has no load-on-tap; an empty list only shows the
                // snackbar.
                if (policeStationDialog != null && !policeStationDialog.isShowing()) {
                    if (policeStations != null && policeStations.size() > 0) {
                        policeStationDialog.show();
                    } else {
                        showSnackbar("कोई थाना उपलब्ध नहीं है ");
                    }
                } else {
                    showSnackbar("कोई थाना उपलब्ध नहीं है ");
                }
                break;
            case R.id.onClickChowki:
                if (chowkiDialog != null && !chowkiDialog.isShowing()) {
                    if (chowkis != null && chowkis.size() > 0) {
                        chowkiDialog.show();
                    } else {
                        showSnackbar("कोई चौकी/हल्का उपलब्ध नहीं है ");
                    }

                } else {
                    showSnackbar("कोई चौकी/हल्का उपलब्ध नहीं है ");
                }
                break;
            case R.id.onClickVillage:
                if (villageDialog != null && !villageDialog.isShowing()) {
                    if (villageList != null && villageList.size() > 0) {
                        villageDialog.show();
                    } else {
                        showSnackbar("कोई ग्राम/मोहल्ला उपलब्ध नहीं है ");
                    }
                } else {
                    showSnackbar("कोई ग्राम/मोहल्ला उपलब्ध नहीं है ");
                }
                break;
            case R.id.s10Show:
                // Same check as the officer button, launching the member screen with the same
                // three extras.
                if (districtId != null && villageID != null && villageName != null) {
                    in = new Intent(getContext(), CPlanMemberDetails.class);
                    in.putExtra("VillageID", villageID);
                    in.putExtra("dist_id", districtId);
                    in.putExtra("VillageName", villageName);
                    startActivity(in);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates without attaching to the container, because the fragment system adds the view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_normal_fragment, container, false);
    }

    /**
     * Sets things up in a fixed order: read the saved district, bind views, create lists, reset
     * labels, build the four dialogs, then load districts.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mainLayout = view.findViewById(R.id.main_layout);

            // Read before anything else, so the first district response can auto-select it through
            // selectSavedDistrict.
            districtId = AppPreferences.getInstance(getContext()).getString("admindistrictid");

            /* INITIALIZED VIEW */
            bindViews(view);

            /* LIST INITIALIZED */
            initLists();

            // Buttons logic
            resetSelections();

            // Init Dialogs
            showDistrictDialog();
            // The dialogs are built after initLists so each adapter wraps a real list. They are
            // only built here, not shown.
            showPoliceStationDialog();
            showChowkiDialog();
            showVillageDialog();

            /* FETCH ASSETS EVENT */
            reloadDistricts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until mainLayout has been found in onViewCreated.
     */
    public void showSnackbar(String message) {
        // The snackbar anchors to mainLayout; the null check covers calls made before the view
        // exists.
        if (mainLayout != null) {
            final Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.blackshow));

            TextView textView = (AppCompatTextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            snackbar.show();
        }
    }

    /**
     * Makes the whole message bold and colored with colorPrimary; for a 10-character message both
     * spans cover indices 0 to 10.
     */
    public SpannableString styledMessage(String message) {
        SpannableString spannable = new SpannableString(message);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the style from spreading to text inserted at either edge.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Public so other code can trigger a village reload. Online, it runs fetchVillages; offline,
     * it shows a retry alert.
     */
    public void loadVillages(String chowkiID, String policeStationID) {
        try {
            // Checks the network again on each call, including calls coming from the retry button.
            if (isNetworkAvailable()) {
                RequestParams params = new RequestParams();
                params.put("chowki_id", chowkiID);
                params.put("police_station_id", policeStationID);
                // The request is built inside VillageFetchTask from these two ids.
                fetchVillages(chowkiID, policeStationID);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                alertDialogBuilder.setIcon(R.drawable.network_error);
                alertDialogBuilder.setTitle("इंटरनेट कनेक्शन!");
                alertDialogBuilder.setMessage(styledMessage("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));

                // Retry reruns this same method with the same ids after closing the alert.
                alertDialogBuilder.setPositiveButton("  पुन: प्रयास ", (dialog, id) -> retryVillages(chowkiID, policeStationID, dialog, id));
                final Dialog dialog = alertDialogBuilder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if an active network is both connected and available, but returns true
     * with no context so callers still try the request.
     */
    protected boolean isNetworkAvailable() {
        boolean isAvailable = false;
        // With no attached context, the check is skipped and isAvailable is set to true.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network, for example with airplane mode on, counts as offline.
                return networkInfo != null && networkInfo.isConnected()
                        && networkInfo.isAvailable();
            } else {
                return false;
            }
        } else {
            // The no-context case reports true, so fetch paths run instead of trying to build
            // alerts without a context.
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Closes whichever dialog the shared field holds; it is safe to call when none is showing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps the context for dialogs and connectivity checks and casts it to the host listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.context = context;
            // If the host does not implement SelectionListener, the cast fails, the exception is
            // printed and listener stays null.
            listener = (SelectionListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any leftover progress dialog when the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        dismissProgress();
    }

    /**
     * Closes the progress dialog so it does not stay on screen while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissProgress();
    }

    /**
     * Last chance to close the shared dialog before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

}
