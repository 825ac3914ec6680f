/*
 * Police station record that Gson maps into name, number and district fields, alongside the IsSync
 * text flag and the IsDeleted boolean. isCreatedOffline reads IsSync through Person.isTrue.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PoliceStation {
    @SerializedName("id")
    private String id;

    @SerializedName("police_station_name")
    private String policeStationName;

    @SerializedName("police_station_number")
    private String policeStationNumber;

    @SerializedName("district_id")
    private String districtId;

    @SerializedName("district_name")
    private String districtName;

    /**
     * Text, so that "1" or "true" in any case can both be read as set.
     */
    @SerializedName("IsSync")
    private String isSync;

    /**
     * Decoded directly as a JSON boolean rather than as text.
     */
    @SerializedName("IsDeleted")
    private boolean deleted;

    /**
     * Transient, so it never reaches or comes from JSON.
     */
    private transient boolean checked;

    public PoliceStation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getIsSync() {
        return isSync;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }

    /**
     * Simply the IsSync flag: true for "1" or "true" in any case, false for null or "0".
     */
    public boolean isCreatedOffline() {
        return Person.isTrue(isSync);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
