package th.zenbeno.loginsdk;

// One remembered account of the file under Consts.CATCH_DIR.
public class RememberObject {
	public String strUsername;
	public String strPassword;
	public String strUserType;

	public RememberObject(String strUsername, String strPassword, String strUserType) {
		this.strUsername = strUsername;
		this.strPassword = strPassword;
		this.strUserType = strUserType;
	}
}
