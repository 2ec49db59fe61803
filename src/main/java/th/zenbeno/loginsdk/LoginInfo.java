/*
 * Holds one login type's settings as public fields filled once by the constructor. Every field
 * stays writable afterwards, so any code sharing an instance sees later changes, such as a cleared
 * forgot-password URL.
 */
package th.zenbeno.loginsdk;

// One login type of raw/setupurl.
public class LoginInfo {
	public String strName;
	/**
	 * The type code that the open-login check matches; the tests use id, gu and fb.
	 */
	public String strTpye;
	public String strLoginUrl;
	public String strRegisUrl;
	public String strForgotUrl;
	public boolean bDefaultLogin;
	public String strRegisRequireEmail;
	public String strAccountIs;
	// Set when the open-login check names this type.
	public boolean bOpenSystem;

	public LoginInfo(String strName, String strTpye, String strLoginUrl, String strRegisUrl, String strForgotUrl,
			boolean bDefaultLogin, String strRegisRequireEmail, String strAccountIs, boolean bOpenSystem) {
		this.strName = strName;
		this.strTpye = strTpye;
		this.strLoginUrl = strLoginUrl;
		this.strRegisUrl = strRegisUrl;
		this.strForgotUrl = strForgotUrl;
		this.bDefaultLogin = bDefaultLogin;
		this.strRegisRequireEmail = strRegisRequireEmail;
		this.strAccountIs = strAccountIs;
		this.bOpenSystem = bOpenSystem;
	}
}
