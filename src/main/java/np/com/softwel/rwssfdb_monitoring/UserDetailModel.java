package np.com.softwel.rwssfdb_monitoring;

/**
 * One row of the user_detail table: the account's username and password.
 */
public class UserDetailModel {
    String username = "";
    String password = "";
}
