/*
 * Local stand-in for the app's API server (/api/*.php) and for the store page of the update check.
 * The real server can't be had here: this one keeps a district's data in memory, loaded at start from
 * stubs/server/seed.json, and computes every reply from the request and that data (see API.md).
 * Replies are JSON objects with non-ASCII text written as \\uXXXX escapes; requests need HTTP Basic
 * credentials equal to the system properties cplan.apiUser / cplan.apiPassword (a request without
 * them is challenged with 401, as loopj expects).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /**
     * Every table lives only in these arrays, filled once from the seed file; changes made by the
     * create, delete and sync endpoints last until the process stops and are never written back to
     * the file.
     */
    private final JsonArray districts, stations, chowkis, villages, persons, officers, admins, users;
    private final Set<String> favourites = new HashSet<>();
    private final Map<String, String> otps = new HashMap<>();
    public final List<JsonObject> callLogs = new ArrayList<>();
    /** Each request as endpoint name + "?" + its raw URL query (null when none), in arrival order. */
    public final List<String> queries = new ArrayList<>();
    /**
     * The version the store page reports; it stays the seed's value until setStoreVersion changes
     * it, which lets a run make the update check see a newer version.
     */
    private String storeVersion;
    private int nextId = 1000;

    /** Starts on 127.0.0.1 at the given port (0 = a free one) with the data of the seed file. */
    public StubServer(int port, Path seed) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        districts = data.getAsJsonArray("districts");
        stations = data.getAsJsonArray("stations");
        chowkis = data.getAsJsonArray("chowkis");
        villages = data.getAsJsonArray("villages");
        persons = data.getAsJsonArray("persons");
        officers = data.getAsJsonArray("officers");
        admins = data.getAsJsonArray("admins");
        users = data.getAsJsonArray("users");
        storeVersion = data.get("storeVersion").getAsString();
        // Bound to the loopback address only; port 0 lets the system pick a free port, which
        // base() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in and points the app at it (the settings read by AppConstants and ApiCredentials). */
    public static StubServer startForApp() throws IOException {
        System.setProperty("cplan.apiUser", System.getProperty("cplan.apiUser", "cplan"));
        System.setProperty("cplan.apiPassword", System.getProperty("cplan.apiPassword", "stand-in"));
        StubServer stub = new StubServer(Integer.getInteger("cplan.stubPort", 0), Paths.get(SEED));
        System.setProperty("cplan.apiBase", stub.base() + "api/");
        System.setProperty("cplan.storeUrl", stub.base() + "store/apps/details?id=");
        return stub;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * No message is ever delivered for sendDeviceOTP, so this gives the last code made for a
     * number, or null when none was asked for, letting a run type it in.
     */
    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    public synchronized void setStoreVersion(String version) {
        storeVersion = version;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = startForApp();
        System.out.println("stand-in server at " + stub.base());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // The store page is a minimal HTML fragment holding just the Current Version label and
            // value, not a full store listing, and it is answered before any credential check.
            if (path.startsWith("/store/")) {
                String page;
                synchronized (this) {
                    page = "<html><body><div><span>Current Version</span><span>" + storeVersion + "</span></div></body></html>";
                }
                send(exchange, 200, "text/html; charset=utf-8", page);
                return;
            }
            // Credentials are read from the system properties on every request, so a change to
            // them applies at once.
            if (!authorized(exchange)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cplan\"");
                send(exchange, 401, "application/json", "{\"success\":\"false\",\"message\":\"unauthorized\"}");
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonObject reply;
            // All reads and writes of the tables go through this one lock, so requests are
            // answered one at a time.
            synchronized (this) {
                queries.add(name + "?" + exchange.getRequestURI().getRawQuery());
                reply = answer(name, params);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "no such endpoint");
            } else {
                send(exchange, 200, "application/json", escape(reply.toString()));
            }
        } catch (RuntimeException e) {
            // Any runtime failure, such as a malformed number in limit or bad JSON in an upload,
            // comes back as a 500 with the exception text instead of a JSON failure reply.
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = System.getProperty("cplan.apiUser", "") + ":" + System.getProperty("cplan.apiPassword", "");
        return header != null && header.startsWith("Basic ")
                && expected.equals(new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8));
    }

    private JsonObject answer(String name, Map<String, String> p) {
        switch (name) {
            case "getAlldistrict.php": {
                JsonArray list = new JsonArray();
                for (JsonObject d : all(districts)) list.add(pick(d, "id", "district_name"));
                return ok().add("districts", list).obj;
            }
            case "getalldatabydistrict.php": {
                JsonObject tables = new JsonObject();
                List<JsonObject> st = where(stations, s -> str(s, "district_id").equals(p.get("dist_id")));
                tables.add("policestation", stationsJson(st));
                tables.add("chowki", chowkisJson(where(chowkis, c -> st.contains(byId(stations, str(c, "police_station_id"))))));
                tables.add("village", villagesJson(where(villages, v -> st.contains(byId(stations, str(v, "police_station_id"))))));
                return ok().add("tables", tables).obj;
            }
            case "getAllchowki.php":
                return ok().add("chowki", chowkisJson(where(chowkis, c -> str(c, "police_station_id").equals(p.get("police_station_id")))))
                        .add("village", villagesJson(where(villages, v -> str(v, "police_station_id").equals(p.get("police_station_id"))))).obj;
            case "getAllvillage.php": {
                String chowkiId = p.getOrDefault("chowki_id", "0");
                return ok().add("village", villagesJson(where(villages, v -> "0".equals(chowkiId)
                        ? str(v, "police_station_id").equals(p.get("police_station_id")) : str(v, "chowki_id").equals(chowkiId)))).obj;
            }
            case "getSearchviilage.php": return searchVillages(p);
            case "registeredusers.php": return account(users, p.get("mobile"));
            case "registeredAdmins.php": return account(admins, p.get("mobile"));
            case "sendDeviceOTP.php": {
                // The code is four random digits padded with zeros (nextInt giving 42 yields
                // 0042); it is stored under the given number and also returned in the reply, and
                // no SMS is sent.
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(p.get("Number"), otp);
                JsonObject model = new JsonObject();
                model.addProperty("OTP", otp);
                return ok().add("resultModel", model).obj;
            }
            case "createpin.php":
            case "changepin.php": {
                JsonObject account = byKey("admin".equals(p.get("usertype")) ? admins : users, "mobile", p.get("mobile"));
                if (account == null) return fail("मोबाइल नंबर पंजीकृत नहीं है");
                String pin = p.getOrDefault("pin", "");
                if (!pin.matches("\\d{4}")) return fail("पिन 4 अंकों का होना चाहिए");
                account.addProperty("userpin", pin);
                return ok().put("district_name", districtName(str(account, "districtid"))).obj;
            }
            case "syncWithAdmin.php": return sync(p);
            case "createPolicestation.php": return createStations(p);
            case "createChowki.php": return createNamed(p, chowkis, "chowki", "chowki_name", "police_station_id", p.get("policestationid"));
            case "createVillage.php": return createVillages(p);
            case "createS10Person.php": return createPersons(p);
            case "createuser.php": return createUsers(p);
            case "readUser.php": {
                List<JsonObject> list = where(users, u -> str(u, "districtid").equals(p.get("district_id")));
                int limit = Integer.parseInt(p.getOrDefault("limit", "50")), page = Integer.parseInt(p.getOrDefault("page", "1"));
                JsonArray records = new JsonArray();
                for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) records.add(pick(list.get(i), "mobile"));
                return ok().put("lastpage", Math.max(1, (list.size() + limit - 1) / limit)).add("records", records).obj;
            }
            case "projected_villages.php": {
                JsonObject district = byId(districts, p.get("distid"));
                if (district == null) return fail("जनपद नहीं मिला");
                district.addProperty("projected_villages", p.get("projected_villages"));
                return ok().obj;
            }
            case "getVillageInfoById.php": {
                JsonObject village = byId(villages, p.get("village_id"));
                return village == null ? fail("गाँव नहीं मिला") : ok().add("policeInfo", policeInfo(village)).obj;
            }
            case "getAlls10Person.php": {
                JsonArray list = new JsonArray();
                for (JsonObject person : where(persons, x -> str(x, "village_id").equals(p.get("village_id")))) {
                    JsonObject item = pick(person, "id", "name", "mobile", "padname", "isPolice");
                    // Favourites are kept in memory as phone|id strings, so a mark made with
                    // FavouriteS10Person shows up here only until the process stops.
                    item.addProperty("IsFav", favourites.contains(p.get("curr_user_phone") + "|" + str(person, "id")) ? "1" : "0");
                    list.add(item);
                }
                return ok().add("s10persons", list).obj;
            }
            case "FavouriteS10Person.php": {
                String key = p.get("curr_user_phone") + "|" + p.get("s10_id");
                if (byId(persons, p.get("s10_id")) == null) return fail("सदस्य नहीं मिला");
                if ("add".equals(p.get("action"))) favourites.add(key); else favourites.remove(key);
                return ok().obj;
            }
            case "calllogs.php": {
                JsonObject log = JsonParser.parseString(p.getOrDefault("call_logs", "{}")).getAsJsonObject();
                if (byId(persons, str(log, "s10_id")) == null) return fail("सदस्य नहीं मिला");
                callLogs.add(log);
                return ok().obj;
            }
            case "getallPoliceOfficerByVillage.php": {
                JsonObject village = byId(villages, p.get("village_id"));
                if (village == null) return fail("गाँव नहीं मिला");
                JsonArray list = new JsonArray();
                for (JsonObject officer : where(officers, o -> str(o, "village_id").equals(p.get("village_id")))) {
                    JsonObject item = pick(officer, "id", "Name", "Mobile_Number", "Pad_Name");
                    item.addProperty("padname", str(officer, "Pad_Name"));
                    list.add(item);
                }
                return ok().add("PoliceOfficer", list).add("policeInfo", policeInfo(village)).obj;
            }
            // An endpoint name not listed here gives null, which handle turns into a 404.
            default:
                return null;
        }
    }

    private JsonObject account(JsonArray accounts, String mobile) {
        JsonObject account = byKey(accounts, "mobile", mobile);
        if (account == null) return fail("मोबाइल नंबर पंजीकृत नहीं है");
        JsonObject model = pick(account, "mobile", "userpin", "districtid");
        model.addProperty("usertype", accounts == admins ? "admin" : "user");
        model.addProperty("district_name", districtName(str(account, "districtid")));
        if (accounts == admins) model.addProperty("projected_villages", str(byId(districts, str(account, "districtid")), "projected_villages"));
        return ok().add("resultModel", model).obj;
    }

    private JsonObject searchVillages(Map<String, String> p) {
        String query = p.getOrDefault("village_name", "").trim().toLowerCase();
        List<JsonObject> found = where(villages, v -> str(v, "village_name").toLowerCase().contains(query));
        if (found.isEmpty()) return fail("कोई गाँव नहीं मिला");
        int limit = Integer.parseInt(p.getOrDefault("limit", "50")), page = Integer.parseInt(p.getOrDefault("page", "1"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            JsonObject v = found.get(i), station = byId(stations, str(v, "police_station_id"));
            JsonObject item = pick(v, "id", "village_name");
            item.addProperty("police_station_name", str(station, "police_station_name"));
            item.addProperty("police_station_number", str(station, "police_station_number"));
            item.addProperty("district_id", str(station, "district_id"));
            item.addProperty("district_name", districtName(str(station, "district_id")));
            item.addProperty("chowki", str(byId(chowkis, str(v, "chowki_id")), "chowki_name"));
            list.add(item);
        }
        return ok().put("lastpage", (found.size() + limit - 1) / limit).add("Search_Village", list).obj;
    }

    /** Applies the uploaded offline changes, then answers with the district's whole tree. */
    private JsonObject sync(Map<String, String> p) {
        String districtId = p.get("distid");
        if (districtId == null || byId(districts, districtId) == null) return fail("जनपद नहीं मिला");
        if (p.get("jsonarray") != null) {
            JsonObject upload = JsonParser.parseString(p.get("jsonarray")).getAsJsonObject();
            // Sync only adds rows whose id is unknown and removes rows flagged as deleted; a row
            // whose id already exists is left as it was, so edits to its fields are not applied.
            apply(upload, "policestation", stations, s -> s.addProperty("district_id", districtId), "police_station_name", "police_station_number");
            apply(upload, "chowki", chowkis, null, "chowki_name", "police_station_id");
            apply(upload, "village", villages, v -> {
                JsonObject chowki = byId(chowkis, str(v, "chowki_id"));
                if (chowki != null) v.addProperty("police_station_id", str(chowki, "police_station_id"));
            }, "village_name", "chowki_id", "police_station_id");
            apply(upload, "CPlanperson", persons, null, "name", "padname", "mobile", "isPolice", "village_id");
            if (upload.has("adduser")) {
                for (JsonElement e : upload.getAsJsonArray("adduser")) {
                    JsonObject row = e.getAsJsonObject();
                    JsonObject known = byKey(users, "mobile", str(row, "mobile"));
                    if (deleted(row)) { if (known != null) users.remove(known); }
                    else if (known == null) users.add(account(str(row, "mobile"), districtId));
                }
            }
        }
        JsonArray tree = new JsonArray();
        for (JsonObject s : where(stations, x -> str(x, "district_id").equals(districtId))) {
            JsonObject station = pick(s, "id", "police_station_name", "police_station_number", "district_id");
            station.addProperty("district_name", districtName(districtId));
            JsonArray chowkiList = new JsonArray();
            for (JsonObject c : where(chowkis, x -> str(x, "police_station_id").equals(str(s, "id")))) {
                JsonObject chowki = pick(c, "id", "chowki_name", "police_station_id");
                chowki.addProperty("police_station_name", str(s, "police_station_name"));
                chowki.add("villages", syncVillages(where(villages, v -> str(v, "chowki_id").equals(str(c, "id")))));
                chowkiList.add(chowki);
            }
            station.add("Chokies", chowkiList);
            station.add("Villages_without_chowkies", syncVillages(where(villages,
                    v -> str(v, "police_station_id").equals(str(s, "id")) && "0".equals(str(v, "chowki_id")))));
            tree.add(station);
        }
        JsonArray registered = new JsonArray();
        for (JsonObject u : where(users, x -> str(x, "districtid").equals(districtId))) registered.add(pick(u, "mobile", "districtid"));
        int personCount = 0;
        for (JsonObject v : villagesOfDistrict(districtId)) personCount += where(persons, x -> str(x, "village_id").equals(str(v, "id"))).size();
        return ok().put("S10person_count", String.valueOf(personCount)).add("Police_stations", tree).add("RegisterUsers", registered).obj;
    }

    private void apply(JsonObject upload, String key, JsonArray table, java.util.function.Consumer<JsonObject> fill, String... fields) {
        if (!upload.has(key)) return;
        for (JsonElement e : upload.getAsJsonArray(key)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject known = byId(table, str(row, "id"));
            if (deleted(row)) {
                if (known != null) table.remove(known);
            } else if (known == null) {
                JsonObject added = pick(row, "id");
                for (String field : fields) added.addProperty(field, str(row, field));
                if (fill != null) fill.accept(added);
                table.add(added);
            }
        }
    }

    private static boolean deleted(JsonObject row) {
        String flag = str(row, "IsDeleted").isEmpty() ? str(row, "deleted") : str(row, "IsDeleted");
        return "1".equals(flag) || "true".equals(flag);
    }

    private JsonArray syncVillages(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject v : list) {
            JsonObject village = villagesJson(List.of(v)).get(0).getAsJsonObject();
            JsonArray members = new JsonArray();
            for (JsonObject person : where(persons, x -> str(x, "village_id").equals(str(v, "id")))) {
                JsonObject member = pick(person, "id", "name", "padname", "isPolice", "mobile", "village_id");
                // In the sync tree every member carries IsFav 0, whatever the favourites set
                // holds.
                member.addProperty("IsFav", "0");
                members.add(member);
            }
            village.add("Users", members);
            out.add(village);
        }
        return out;
    }

    private JsonObject createStations(Map<String, String> p) {
        if (p.containsKey("keydelete")) return delete(stations, p.get("keydelete"));
        String districtId = p.get("dist_id");
        JsonArray added = new JsonArray(), existing = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.getOrDefault("keyarray", "[]")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String name = str(item, "police_station_name");
            if (!where(stations, s -> str(s, "district_id").equals(districtId) && str(s, "police_station_name").equals(name)).isEmpty()) {
                existing.add(name);
                continue;
            }
            JsonObject station = new JsonObject();
            // Ids made by the create endpoints come from one counter shared by stations, chowkis,
            // villages and persons; it starts again at 1000 with each new instance.
            station.addProperty("id", String.valueOf(nextId++));
            station.addProperty("police_station_name", name);
            station.addProperty("police_station_number", str(item, "police_station_number"));
            station.addProperty("district_id", districtId);
            stations.add(station);
            added.add(pick(station, "id", "police_station_name", "police_station_number"));
        }
        return ok().add("exists", exists(existing)).add("policestation", added).obj;
    }

    private JsonObject createVillages(Map<String, String> p) {
        if (p.containsKey("keydelete")) return delete(villages, p.get("keydelete"));
        String chowkiId = p.getOrDefault("chowkiid", "0");
        JsonObject chowki = byId(chowkis, chowkiId);
        String stationId = chowki != null ? str(chowki, "police_station_id") : p.getOrDefault("policeid", "0");
        if (chowki == null && byId(stations, stationId) == null) return fail("थाना नहीं मिला");
        JsonObject reply = createNamed(p, villages, "village", "village_name", chowki != null ? "chowki_id" : "police_station_id",
                chowki != null ? chowkiId : stationId);
        for (JsonElement e : reply.getAsJsonArray("village")) {
            JsonObject stored = byId(villages, str(e.getAsJsonObject(), "id"));
            stored.addProperty("chowki_id", chowki != null ? chowkiId : "0");
            stored.addProperty("police_station_id", stationId);
        }
        return reply;
    }

    /** Adds each name of keyarray under its parent unless the parent already has it. */
    private JsonObject createNamed(Map<String, String> p, JsonArray table, String key, String nameField, String parentField, String parentId) {
        if (p.containsKey("keydelete")) return delete(table, p.get("keydelete"));
        if (parentId == null || parentId.isEmpty()) return fail("कृपया पुन: प्रयास करें");
        JsonArray added = new JsonArray(), existing = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.getOrDefault("keyarray", "[]")).getAsJsonArray()) {
            String name = e.getAsString().trim();
            if (!where(table, x -> str(x, parentField).equals(parentId) && str(x, nameField).equals(name)).isEmpty()) {
                existing.add(name);
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(nextId++));
            row.addProperty(nameField, name);
            row.addProperty(parentField, parentId);
            table.add(row);
            added.add(pick(row, "id", nameField));
        }
        return ok().add("exists", exists(existing)).add(key, added).obj;
    }

    private JsonObject createPersons(Map<String, String> p) {
        if (p.containsKey("keydelete")) return delete(persons, p.get("keydelete"));
        String villageId = p.get("villageid");
        if (byId(villages, villageId) == null) return fail("गाँव नहीं मिला");
        JsonArray added = new JsonArray(), existing = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.getOrDefault("jsonarray", "[]")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (!where(persons, x -> str(x, "village_id").equals(villageId) && str(x, "mobile").equals(str(item, "mobile"))).isEmpty()) {
                existing.add(str(item, "mobile"));
                continue;
            }
            JsonObject person = pick(item, "name", "padname", "mobile", "isPolice");
            person.addProperty("id", String.valueOf(nextId++));
            person.addProperty("village_id", villageId);
            persons.add(person);
            added.add(pick(person, "id", "name", "padname", "mobile", "isPolice"));
        }
        return ok().add("exists", exists(existing)).add("s10persons", added).obj;
    }

    private JsonObject createUsers(Map<String, String> p) {
        String districtId = p.get("distid");
        if (byId(districts, districtId) == null) return fail("जनपद नहीं मिला");
        if (p.containsKey("keydelete")) {
            JsonObject user = byKey(users, "mobile", p.get("keydelete"));
            if (user == null || !str(user, "districtid").equals(districtId)) return fail("मोबाइल नंबर नहीं मिला");
            users.remove(user);
            return ok().obj;
        }
        JsonArray inserted = new JsonArray(), existing = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.getOrDefault("jsonarray", "[]")).getAsJsonArray()) {
            String mobile = str(e.getAsJsonObject(), "mobile");
            if (byKey(users, "mobile", mobile) != null) existing.add(mobile);
            else {
                users.add(account(mobile, districtId));
                inserted.add(mobile);
            }
        }
        return ok().add("exists", existing).add("insertedNumber", inserted).obj;
    }

    private static JsonObject account(String mobile, String districtId) {
        JsonObject user = new JsonObject();
        user.addProperty("mobile", mobile);
        user.addProperty("userpin", "0");
        user.addProperty("districtid", districtId);
        return user;
    }

    private JsonObject delete(JsonArray table, String id) {
        JsonObject row = byId(table, id);
        if (row == null) return fail("रिकॉर्ड नहीं मिला");
        table.remove(row);
        return ok().obj;
    }

    private static JsonObject exists(JsonArray names) {
        JsonObject exists = new JsonObject();
        exists.addProperty("exists", names.size() > 0 ? "true" : "false");
        exists.add("existValue", names);
        return exists;
    }

    private JsonObject policeInfo(JsonObject village) {
        JsonObject station = byId(stations, str(village, "police_station_id"));
        JsonObject info = new JsonObject();
        info.addProperty("district_name", districtName(str(station, "district_id")));
        info.addProperty("police_station_name", str(station, "police_station_name"));
        if (!str(station, "police_station_number").isEmpty()) info.addProperty("police_station_number", str(station, "police_station_number"));
        JsonObject chowki = byId(chowkis, str(village, "chowki_id"));
        if (chowki != null) info.addProperty("chowki_name", str(chowki, "chowki_name"));
        return info;
    }

    private JsonArray stationsJson(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject s : list) {
            JsonObject item = pick(s, "id", "police_station_name", "police_station_number", "district_id");
            item.addProperty("district_name", districtName(str(s, "district_id")));
            out.add(item);
        }
        return out;
    }

    private JsonArray chowkisJson(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            JsonObject item = pick(c, "id", "chowki_name", "police_station_id");
            item.addProperty("police_station_name", str(byId(stations, str(c, "police_station_id")), "police_station_name"));
            out.add(item);
        }
        return out;
    }

    private JsonArray villagesJson(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject v : list) {
            JsonObject item = pick(v, "id", "village_name", "chowki_id", "police_station_id");
            item.addProperty("chowki_name", str(byId(chowkis, str(v, "chowki_id")), "chowki_name"));
            item.addProperty("police_station_name", str(byId(stations, str(v, "police_station_id")), "police_station_name"));
            out.add(item);
        }
        return out;
    }

    private List<JsonObject> villagesOfDistrict(String districtId) {
        return where(villages, v -> districtId.equals(str(byId(stations, str(v, "police_station_id")), "district_id")));
    }

    private String districtName(String id) {
        return str(byId(districts, id), "district_name");
    }

    private static List<JsonObject> all(JsonArray table) {
        return where(table, x -> true);
    }

    private static List<JsonObject> where(JsonArray table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject byId(JsonArray table, String id) {
        return byKey(table, "id", id);
    }

    private static JsonObject byKey(JsonArray table, String key, String value) {
        List<JsonObject> found = where(table, x -> str(x, key).equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) out.addProperty(key, str(o, key));
        return out;
    }

    private static Reply ok() {
        return new Reply().put("success", "true");
    }

    private static JsonObject fail(String message) {
        return new Reply().put("success", "false").put("message", message).obj;
    }

    private static final class Reply {
        final JsonObject obj = new JsonObject();

        Reply put(String key, Object value) {
            if (value instanceof Number) obj.addProperty(key, (Number) value);
            else obj.addProperty(key, String.valueOf(value));
            return this;
        }

        Reply add(String key, JsonElement value) {
            obj.add(key, value);
            return this;
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** JSON with every non-ASCII character as a \\uXXXX escape (it only occurs inside strings). */
    private static String escape(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) out.append(c);
            else out.append(String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
