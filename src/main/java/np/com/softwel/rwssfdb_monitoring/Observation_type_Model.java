/*
 * Holds an id and a type name, which start at 0 and "" until set.
 */
package np.com.softwel.rwssfdb_monitoring;

public class Observation_type_Model {
    int id = 0;
    String type = "";
    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
