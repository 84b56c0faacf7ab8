/*
 * Holds one set of opening report details as plain fields with getters and setters;
 * Initial_details fills one for ExternalDatabase.addInitialDetails and reads rows back through
 * getInitialDetail. The constructor sets every String to "", id to 0 and istestdata to false, so a
 * fresh object returns no nulls. getIstestdata returns a boxed Boolean that setFormData unboxes in
 * a condition, so setting it to null would make that check throw.
 */
package np.com.softwel.rwssfdb_monitoring;

public class Initial_details_Model {
	public String getScheme_code() {
		return schemeCode;
	}

	public void setScheme_code(String scheme_code) {
		this.schemeCode = scheme_code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getObserver_name() {
		return observerName;
	}

	public void setObserver_name(String observer_name) {
		this.observerName = observer_name;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getForm_id() {
		return formId;
	}

	public void setForm_id(String formId) {
		this.formId = formId;
	}

	public String getScheme_name() {
		return schemeName;
	}

	public void setScheme_name(String schemeName) {
		this.schemeName = schemeName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDyear() {
		return dyear;
	}

	public void setDyear(String dyear) {
		this.dyear = dyear;
	}

	public Boolean getIstestdata() {
		return istestdata;
	}

	public void setIstestdata(Boolean istestdata) {
		this.istestdata = istestdata;
	}

	// fields
	int id;
	String schemeCode;
	String date;
	String observerName;
	String designation;
	String formId;
	String schemeName;
	String username;
	String district;
	String dyear;
	String email;
	Boolean istestdata;

	// Empty constructor
	public Initial_details_Model() {
		this.id = 0;
		this.schemeCode = "";
		this.date = "";
		this.observerName = "";
		this.designation = "";
		this.formId = "";
		this.schemeName = "";
		this.username = "";
		this.district = "";
		this.dyear = "";
		this.email = "";
		this.istestdata = false;
	}
}
