/*
 * Holds one observation record as plain mutable fields with getters and setters, with no checks on
 * the values set. Observation_list copies rows from ExternalDatabase.getObservationList into new
 * instances of it and passes newly built ones to addObservationDetails. The strings start as ""
 * and the numbers at zero, so a model given only a uuid, scheme code and date still has a non-null
 * observation type. That matters because the list's row labels call trim() on it. The fields are
 * package-private, so code in the same package can also read them directly.
 */
package np.com.softwel.rwssfdb_monitoring;

public class Observation_Model {
    /**
     * Sent to the edit screen as the "id" extra after conversion to a string.
     */
    int obs_id = 0;
    String observation_type = "";
    String location = "";
    String observation_notes = "";
    String quality_rating = "";
    String scheme_code = "";
    String date = "";
    /**
     * Observation_list builds it as device id, underscore and millisecond timestamp; deletes look
     * records up by this value.
     */
    String uuid = "";
    double latitude = 0.0;
    double longitude = 0.0;
    double elevation = 0.0;


    public String getDate() {
        return date;
    }

    public double getElevation() {
        return elevation;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getObs_id() {
        return obs_id;
    }

    public String getObservation_notes() {
        return observation_notes;
    }

    public String getObservation_type() {
        return observation_type;
    }

    public String getQuality_rating() {
        return quality_rating;
    }

    public String getScheme_code() {
        return scheme_code;
    }


    public String getUuid() {
        return uuid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setObs_id(int obs_id) {
        this.obs_id = obs_id;
    }

    public void setObservation_notes(String observation_notes) {
        this.observation_notes = observation_notes;
    }

    public void setObservation_type(String observation_type) {
        this.observation_type = observation_type;
    }

    public void setQuality_rating(String quality_rating) {
        this.quality_rating = quality_rating;
    }

    public void setScheme_code(String scheme_code) {
        this.scheme_code = scheme_code;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
