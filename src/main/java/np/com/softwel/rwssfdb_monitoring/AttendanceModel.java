/*
 * Holds one attendance record: user name, latitude, longitude, elevation, selfie image bytes and a
 * date-time string, plus an id and a uuid. AttendanceDatabase.getAttendance fills it through the
 * setters. Each field starts at a non-null default, so a getter returns 0, 0.0, an empty string or
 * an empty array until a value is set.
 */
package np.com.softwel.rwssfdb_monitoring;

public class AttendanceModel {
    int id = 0;
    String username = "";
    double latitude = 0.0;
    double longitude = 0.0;
    double elevation = 0.0;
    /**
     * This is a zero-length array, so callers get an empty array rather than null when no photo
     * was set.
     */
    byte  [] selfie_photo = "".getBytes();
    String date_time = "";
    /**
     * The attendance table has no uuid column, so getAttendance never sets this field.
     */
    String uuid = "";

    public String getDate_time() {
        return date_time;
    }

    public double getElevation() {
        return elevation;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public byte [] getSelfie_photo() {
        return selfie_photo;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSelfie_photo(byte[] selfie_photo) {
        this.selfie_photo = selfie_photo;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
