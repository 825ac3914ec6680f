/*
 * Plain mutable holder for an officer's id, name, padName and mobile, all null until set;
 * OfficerClickListener passes it to the tapped-call handler.
 */
package app.model;

public class OfficerItem {
    private String id;
    private String name;
    private String padName;
    private String mobile;

    public OfficerItem() {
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
}
