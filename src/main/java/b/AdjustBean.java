/*
 * Mutable holder for a single type string, set and read through its accessors.
 */
package b;

public class AdjustBean {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
