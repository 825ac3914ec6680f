/*
 * Plain id and name pair; the id is an int here, unlike the text ids of the other records, and
 * starts at 0.
 */
package app.model;

public class District {
    private int id;
    private String name;

    public District() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
