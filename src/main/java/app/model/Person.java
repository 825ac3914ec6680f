/*
 * Person record that Gson maps from keys id, name, padname, mobile, village_id and three text
 * flags. IsFav, isPolice and IsSync are read as booleans through isTrue, which the other model
 * classes reuse for their own flags. IsDeleted is a plain boolean, and checked is never
 * serialized.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class Person {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("padname")
    private String padName;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("village_id")
    private String villageId;

    @SerializedName("IsFav")
    private String isFav;

    @SerializedName("isPolice")
    private String isPolice;

    @SerializedName("IsSync")
    private String isSync;

    /**
     * Decoded directly as a JSON boolean, not through isTrue like the other flags.
     */
    @SerializedName("IsDeleted")
    private boolean deleted;

    /**
     * Transient, so Gson skips it in both directions; it only carries in-memory state.
     */
    private transient boolean checked;

    public Person() {
    }

    /**
     * Shared flag parser. "1" and "true" in any case are true; "0", "false", "", null and anything
     * else are false. For example, "TRUE" gives true, while " 1" with a leading space gives false.
     */
    static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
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

    public String getPadName() {
        return padName;
    }

    public void setPadName(String padName) {
        this.padName = padName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVillageId() {
        return villageId;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public boolean isFav() {
        return isTrue(isFav);
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    public boolean isPolice() {
        return isTrue(isPolice);
    }

    public void setIsPolice(String isPolice) {
        this.isPolice = isPolice;
    }

    public String getIsSync() {
        return isSync;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }

    /**
     * The raw IsSync flag as a boolean; in the local tables, 1 marks a row waiting for upload.
     */
    public boolean isSync() {
        return isTrue(isSync);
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
