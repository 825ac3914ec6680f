/*
 * Village record that Gson maps with the same keys as the village table's columns. It carries the
 * ids and names of its chowki and police station. Its IsSync flag is text read through
 * Person.isTrue, and IsDeleted is a plain boolean.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class Village {
    @SerializedName("id")
    private String id;

    @SerializedName("village_name")
    private String name;

    @SerializedName("chowki_id")
    private String chowkiId;

    @SerializedName("chowki_name")
    private String chowkiName;

    @SerializedName("police_station_id")
    private String policeStationId;

    @SerializedName("police_station_name")
    private String policeStationName;

    /**
     * Text, so both "1" and "true" in any case can be read as set.
     */
    @SerializedName("IsSync")
    private String isSync;

    /**
     * Decoded directly as a JSON boolean rather than through Person.isTrue.
     */
    @SerializedName("IsDeleted")
    private boolean deleted;

    /**
     * Transient, so Gson neither writes nor reads it.
     */
    private transient boolean checked;

    public Village() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChowkiId() {
        return chowkiId;
    }

    public void setChowkiId(String chowkiId) {
        this.chowkiId = chowkiId;
    }

    public String getChowkiName() {
        return chowkiName;
    }

    public void setChowkiName(String chowkiName) {
        this.chowkiName = chowkiName;
    }

    public String getPoliceStationId() {
        return policeStationId;
    }

    public void setPoliceStationId(String policeStationId) {
        this.policeStationId = policeStationId;
    }

    public String getPoliceStationName() {
        return policeStationName;
    }

    public void setPoliceStationName(String policeStationName) {
        this.policeStationName = policeStationName;
    }

    public String getIsSync() {
        return isSync;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }

    /**
     * Returns the IsSync flag through Person.isTrue. In the local village table, that value being
     * 1 marks a row still waiting for upload, so true here means pending.
     */
    public boolean isSynced() {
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
