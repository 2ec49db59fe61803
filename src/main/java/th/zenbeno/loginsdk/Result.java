/*
 * Immutable record of one SDK outcome. The constructor takes all twelve values in a fixed order,
 * and getters expose eight of them. Password, remember, Facebook token and shared-account status
 * are reachable only through toString.
 */
package th.zenbeno.loginsdk;

// What a login, registration or cancel hands to the game's listeners.
public class Result {
	private final String strStatus;
	private final String strMessageCode;
	private final String strUserId;
	private final String strUserAccount;
	private final String strPassword;
	private final String strRemember;
	private final String strLoginFacebookStatus;
	private final String strFacebookToken;
	private final String strLoginWith;
	private final String strShareUserAccountStatus;
	private final String strSKey;
	private final String strTimeline;

	/**
	 * Every parameter is a String, so two swapped arguments still compile; callers must keep this
	 * order. In the tests, status holds values such as Consts.CANCEL or a connection message, and
	 * messageCode holds server codes such as 1101.
	 */
	public Result(String strStatus, String strMessageCode, String strUserId, String strUserAccount, String strPassword,
			String strRemember, String strLoginFacebookStatus, String strFacebookToken, String strLoginWith,
			String strShareUserAccountStatus, String strSKey, String strTimeline) {
		this.strStatus = strStatus;
		this.strMessageCode = strMessageCode;
		this.strUserId = strUserId;
		this.strUserAccount = strUserAccount;
		this.strPassword = strPassword;
		this.strRemember = strRemember;
		this.strLoginFacebookStatus = strLoginFacebookStatus;
		this.strFacebookToken = strFacebookToken;
		this.strLoginWith = strLoginWith;
		this.strShareUserAccountStatus = strShareUserAccountStatus;
		this.strSKey = strSKey;
		this.strTimeline = strTimeline;
	}

	public String getStatus() {
		return strStatus;
	}

	public String getMessageCode() {
		return strMessageCode;
	}

	public String getUserId() {
		return strUserId;
	}

	public String getUserAccount() {
		return strUserAccount;
	}

	public String getLoginWith() {
		return strLoginWith;
	}

	public String getTimeline() {
		return strTimeline;
	}

	public String getLoginFacebookStatus() {
		return strLoginFacebookStatus;
	}

	/**
	 * The tests expect MD5 applied twice to a secret, the user id and the timeline, joined by
	 * bars.
	 */
	public String getSKey() {
		return strSKey;
	}

	@Override
	public String toString() {
		// Lists all twelve fields by name; a null field prints as the word null.
		return "Result{status=" + strStatus + ", messageCode=" + strMessageCode + ", userId=" + strUserId
				+ ", userAccount=" + strUserAccount + ", password=" + strPassword + ", remember=" + strRemember
				+ ", loginFacebook=" + strLoginFacebookStatus + ", facebookToken=" + strFacebookToken
				+ ", loginWith=" + strLoginWith + ", shareUserAccount=" + strShareUserAccountStatus
				+ ", SKey=" + strSKey + ", timeline=" + strTimeline + "}";
	}
}
