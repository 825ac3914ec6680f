/*
 * Data holder for one village record. Gson's SerializedName annotations map each JSON key to a
 * String field: id, district id and name, village name, police station name and number, and
 * chowki. Each field has a plain getter and setter.
 */
package app.location;

import com.google.gson.annotations.SerializedName;

public class Village {
    @SerializedName("id")
    private String id;

    /**
     * Kept as a String. The search screen passes it through String.valueOf before putting it in an
     * intent, so a missing value reaches the details screen as the text "null".
     */
    @SerializedName("district_id")
    private String districtId;

    @SerializedName("district_name")
    private String districtName;

    @SerializedName("village_name")
    private String villageName;

    @SerializedName("police_station_name")
    private String policeStationName;

    /**
     * Held as text like every other field, so any leading zeros or non-digit characters in the
     * JSON value are kept.
     */
    @SerializedName("police_station_number")
    private String policeStationNumber;

    /**
     * Read from the "chowki" key.
     */
    @SerializedName("chowki")
    private String chowki;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getPoliceStationName() {
        return policeStationName;
    }

    public void setPoliceStationName(String policeStationName) {
        this.policeStationName = policeStationName;
    }

    public String getPoliceStationNumber() {
        return policeStationNumber;
    }

    public void setPoliceStationNumber(String policeStationNumber) {
        this.policeStationNumber = policeStationNumber;
    }

    public String getChowki() {
        return chowki;
    }

    public void setChowki(String chowki) {
        this.chowki = chowki;
    }

}
