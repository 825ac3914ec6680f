package app.location;

import h5.c_2;

/**
 * One village search result; each field binds to the JSON key named in its annotation. All values,
 * including ids, are kept as strings.
 */
public class Village {
    @c_2(value = "id")
    private String id;

    @c_2(value = "district_id")
    private String districtId;

    @c_2(value = "district_name")
    private String districtName;

    @c_2(value = "village_name")
    private String villageName;

    @c_2(value = "police_station_name")
    private String policeStationName;

    @c_2(value = "police_station_number")
    private String policeStationNumber;

    /**
     * Read from the "chowki" key; it has a getter but no setter.
     */
    @c_2(value = "chowki")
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

}
