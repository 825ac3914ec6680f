package app.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Imports a syncWithAdmin.php reply into the local tables in the background.
 * No progress dialog: the caller moves on to the admin home right away.
 */
public class SyncTask extends AsyncTask<Void, Void, Boolean> {
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final JSONObject response;

    public SyncTask(Context context, JSONObject response) {
        this.context = context;
        this.response = response;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return OfflineDataImporter.getInstance().importSyncResponse(null, context, response);
    }
}
