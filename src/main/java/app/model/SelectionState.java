/*
 * Mutable record of the current police station, chowki and village choice, each kept as an id and
 * name pair. Each field is set on its own, so choosing a new police station does not reset the
 * chowki or village below it; the caller has to do that.
 */
package app.model;

/** Starts as "nothing selected": ids "0", names empty. */
public class SelectionState {
    /**
     * Id "0" with an empty name means unset, so callers test for "0", not for null.
     */
    private String policeStationId = "0";
    private String policeStationName = "";
    private String chowkiId = "0";
    private String chowkiName = "";
    private String villageId = "0";
    private String villageName = "";

    public SelectionState() {
    }

    public String getPoliceStationId() {
        return policeStationId;
    }

    /**
     * Any string is accepted, null included, and nothing keeps the id and name in step.
     */
    public void setPoliceStationId(String policeStationId) {
        this.policeStationId = policeStationId;
    }

    public String getPoliceStationName() {
        return policeStationName;
    }

    public void setPoliceStationName(String policeStationName) {
        this.policeStationName = policeStationName;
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

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }
}
