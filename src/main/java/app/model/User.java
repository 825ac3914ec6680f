/*
 * User record that Gson maps from keys id, district_id and mobile, plus the IsSync text flag and
 * the IsDeleted boolean. The id has a getter and no setter, so it is filled only by
 * deserialization or stays null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("id")
    private String id;

    @SerializedName("district_id")
    private String districtId;

    @SerializedName("mobile")
    private String mobileNo;

    @SerializedName("IsSync")
    private String isSync;

    /**
     * Decoded directly as a JSON boolean, unlike the text IsSync flag.
     */
    @SerializedName("IsDeleted")
    private boolean deleted;

    /**
     * Transient, so Gson skips it; it holds only in-memory state.
     */
    private transient boolean checked;

    public User() {
    }

    public String getId() {
        return id;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getIsSync() {
        return isSync;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }

    /**
     * True when IsSync is "1" or "true" in any case, which in the local tables marks a row waiting
     * for upload.
     */
    public boolean isPendingSync() {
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
