package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrivia.up.cplan.AppTestSupport;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.AppConstants;
import app.core.HttpJsonClient;
import app.core.LocalDataStore;
import app.data.DatabaseHelper;
import app.model.PoliceStation;

@RunWith(RobolectricTestRunner.class)
public class OfflineDataImporterTest extends AppTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper database = new DatabaseHelper(context);
    private final OfflineDataImporter importer = OfflineDataImporter.getInstance();

    @Before
    public void signIn() {
        AppPreferences.getInstance(context).putString("admindistrictid", "1");
    }

    /**
     * Posts distid 1, plus the upload as the jsonarray field when one is given, and returns the
     * parsed reply.
     */
    private JSONObject sync(JSONObject upload) {
        List<BasicNameValuePair> params = upload == null ? List.of(new BasicNameValuePair("distid", "1"))
                : List.of(new BasicNameValuePair("jsonarray", upload.toString()), new BasicNameValuePair("distid", "1"));
        return new HttpJsonClient().requestJson(AppConstants.apiBase + "syncWithAdmin.php", "POST", List.copyOf(params));
    }

    @Test
    public void importsTheDistrictTreeAndUploadsThePendingRows() throws Exception {
        assertTrue(importer.importSyncResponse(null, context, sync(null)));
        assertEquals(2, database.getRowCount("policestation"));
        assertEquals(2, database.getRowCount("chowki"));
        assertEquals(4, database.getRowCount("village"));
        assertEquals(3, database.getRowCount("CPlanperson"));
        assertEquals(2, database.getRowCount("adduser"));
        // Imported rows count as synced, so right after the first import nothing is collected for
        // upload.
        assertTrue("imported rows are not pending", database.isSynced());
        assertEquals(0, importer.collectUnsyncedData(context).length());

        PoliceStation added = new PoliceStation();
        added.setId("1-offline");
        added.setPoliceStationName("चिनहट");
        added.setPoliceStationNumber("");
        added.setDistrictId("1");
        added.setDistrictName("लखनऊ");
        added.setIsSync("true");
        new LocalDataStore(context).savePoliceStation(added);
        // Village 32 stays in the table but becomes pending; with the new station that gives one
        // row each, and a table with nothing pending, such as chowki, gets no key at all.
        database.markDeleted("32");
        JSONObject upload = importer.collectUnsyncedData(context);
        assertEquals(1, upload.getJSONArray("policestation").length());
        assertEquals(1, upload.getJSONArray("village").length());
        assertFalse(upload.has("chowki"));

        // The second round trip must add the offline station to the seed's two and remove the
        // deleted village row.
        assertTrue(importer.importSyncResponse(null, context, sync(upload)));
        assertEquals(3, database.getRowCount("policestation"));
        assertTrue(database.isRecordMissing("village", "id = '32'"));
        assertTrue(database.isSynced());
    }

    @Test
    public void aReplyThatCannotBeImportedFailsAndKeepsTheTables() throws Exception {
        assertTrue(importer.importSyncResponse(null, context, sync(null)));
        // Neither reply carries a district tree: one only says success true, the other success
        // false. Both must return false and leave the four villages in place.
        assertFalse(importer.importSyncResponse(null, context, new JSONObject("{\"success\":\"true\"}")));
        assertFalse(importer.importSyncResponse(null, context, new JSONObject("{\"success\":\"false\",\"S10person_count\":\"0\"}")));
        assertEquals(4, database.getRowCount("village"));

        // A full reply whose first user, under Police_stations, Chokies, villages and Users, has
        // no mobile field must also be refused.
        JSONObject personWithoutMobile = sync(null);
        personWithoutMobile.getJSONArray("Police_stations").getJSONObject(0).getJSONArray("Chokies").getJSONObject(0)
                .getJSONArray("villages").getJSONObject(0).getJSONArray("Users").getJSONObject(0).remove("mobile");
        assertFalse(importer.importSyncResponse(null, context, personWithoutMobile));
    }
}
