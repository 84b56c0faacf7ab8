/*
 * Holds a report name and update status for a list row. Both start as null, unlike the other
 * models, whose strings start empty.
 */
package np.com.softwel.rwssfdb_monitoring;

public class ReportListviewModel {
    String reportName;
    String updateStatus;

    public String getReport_name() {
        return reportName;
    }

    public String getUpdate_status() {
        return updateStatus;
    }

    public void setReport_name(String report_name) {
        this.reportName = report_name;
    }

    public void setUpdate_status(String update_status) {
        this.updateStatus = update_status;
    }
}
