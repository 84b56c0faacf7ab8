/*
 * Holds one row of the file table (file_id, file name, file type and uuid), filled by
 * ExternalDatabase through fields and setters, with defaults of 0 and empty strings.
 */
package np.com.softwel.rwssfdb_monitoring;

public class File_Model {

	int id=0;
	String fileName="";
	String fileType="";
	String uuid="";

	public String getFile_name() {
		return fileName;
	}

	public String getFile_type() {
		return fileType;
	}

	public int getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setFile_name(String file_name) {
		this.fileName = file_name;
	}

	public void setFile_type(String file_type) {
		this.fileType = file_type;
	}

	public void setId(int id) {
		this.id = id;

	}

	public void setUuid(String uuid) {
		this.uuid = uuid;

	}

}
