/*
 * Holds one district's id, code and name through plain getters and setters. The strings stay null,
 * and the id stays 0, until they are set.
 */
package np.com.softwel.rwssfdb_monitoring;

public class District_Model {
    int id;
    String district_code, district_name;

    public String getDistrict_code() {
        return district_code;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public int getId() {
        return id;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public void setId(int id) {
        this.id = id;
    }
}
