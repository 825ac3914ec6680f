/*
 * Plain mutable holder for one person row: id, name, mobile, padName, and favourite and police
 * flags kept as text and read as booleans through Person.isTrue.
 */
package app.model;

public class CplanItem {
    private String id;
    private String name;
    private String mobile;
    private String padName;
    private String isFav;
    private String isPolice;

    public CplanItem() {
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPadName() {
        return padName;
    }

    public void setPadName(String padName) {
        this.padName = padName;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    /**
     * True only for "1" or "true" in any case, so "0", "yes" and null all read as false.
     */
    public boolean isFavorite() {
        return Person.isTrue(isFav);
    }

    public void setIsPolice(String isPolice) {
        this.isPolice = isPolice;
    }

    /**
     * Follows the same text-to-boolean rule as isFavorite.
     */
    public boolean isPolice() {
        return Person.isTrue(isPolice);
    }
}
