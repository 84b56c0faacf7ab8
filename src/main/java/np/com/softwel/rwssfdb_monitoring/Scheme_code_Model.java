/*
 * Holds one scheme record: an int id plus code, name, dyear and dcode strings. The strings start
 * as "" and the id at 0. It has plain getters and setters with no checks.
 */
package np.com.softwel.rwssfdb_monitoring;

public class Scheme_code_Model {
    int id;
    String scheme_code = "";
    String scheme_name = "";
    String dyear = "";
    String dcode = "";

    public String getDcode() {
        return dcode;

    }

    public String getDyear() {
        return dyear;
    }

    public int getId() {
        return id;
    }

    public String getScheme_code() {
        return scheme_code;
    }

    public String getScheme_name() {
        return scheme_name;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public void setDyear(String dyear) {
        this.dyear = dyear;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setScheme_code(String scheme_code) {
        this.scheme_code = scheme_code;
    }

    public void setScheme_name(String scheme_name) {
        this.scheme_name = scheme_name;
    }

}
