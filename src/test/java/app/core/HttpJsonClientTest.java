/*
 * Sends real HTTP requests from HttpJsonClient to local servers: the stub from AppTestSupport and
 * a one-off server from answerWith. The tests check JSON parsing of GET and POST replies, decoding
 * of Hindi text both as escapes and as raw UTF-8, and a null result once the server is gone.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrivia.up.cplan.AppTestSupport;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpJsonClientTest extends AppTestSupport {

    @Test
    public void getsAndPostsThroughTheStandInAndAFailureYieldsNoOldReply() throws Exception {
        HttpJsonClient client = new HttpJsonClient();
        // For GET, these pairs form the query; the reply's resultModel must carry the admin's
        // district.
        List<NameValuePair> query = List.of(new BasicNameValuePair("mobile", "9999900001"), new BasicNameValuePair("usertype", "admin"));
        JSONObject admin = client.requestJson(AppConstants.apiBase + "registeredAdmins.php", "GET", query);
        assertEquals("true", admin.getString("success"));
        // The stand-in sends Hindi text as \\u escapes.
        assertEquals("लखनऊ", admin.getJSONObject("resultModel").getString("district_name"));

        // With POST, dist_id is sent in the body, and the reply's tables object lists two police
        // stations.
        JSONObject tables = client.requestJson(AppConstants.apiBase + "getalldatabydistrict.php", "POST",
                List.of(new BasicNameValuePair("dist_id", "1"))).getJSONObject("tables");
        assertEquals(2, tables.getJSONArray("policestation").length());

        // Once the stub is stopped, the same request must return null instead of any earlier
        // reply.
        stub.stop();
        assertNull(client.requestJson(AppConstants.apiBase + "registeredAdmins.php", "GET", query));
    }

    @Test
    public void readsHindiSentAsRawUtf8() throws Exception {
        HttpServer server = answerWith(new String[] {"{\"district_name\":\"लखनऊ\"}"});
        try {
            // Posting to the base URL with no parameters; the reply body's bytes are UTF-8, and
            // the Hindi must decode intact.
            JSONObject reply = new HttpJsonClient().requestJson(AppConstants.apiBase, "POST", List.of());
            assertEquals("लखनऊ", reply.getString("district_name"));
        } finally {
            server.stop(0);
        }
    }
}
