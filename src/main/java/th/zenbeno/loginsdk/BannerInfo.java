/*
 * Holds one banner's fields as public, mutable strings. The constructor takes them in declaration
 * order, so callers must pass all nine values in that order.
 */
package th.zenbeno.loginsdk;

// One banner of the get-banner reply.
public class BannerInfo {
	/**
	 * Every field is kept as given, null included; nothing is parsed or checked.
	 */
	public String strBannerId;
	public String strGameId;
	public String strActionType;
	public String strCheckPackage;
	public String strPackageName;
	public String strPackageUrl;
	public String strImageUrl;
	public String strPosition;
	public String strAnim;

	public BannerInfo(String strBannerId, String strGameId, String strActionType, String strCheckPackage,
			String strPackageName, String strPackageUrl, String strImageUrl, String strPosition, String strAnim) {
		this.strBannerId = strBannerId;
		this.strGameId = strGameId;
		this.strActionType = strActionType;
		this.strCheckPackage = strCheckPackage;
		this.strPackageName = strPackageName;
		this.strPackageUrl = strPackageUrl;
		this.strImageUrl = strImageUrl;
		this.strPosition = strPosition;
		this.strAnim = strAnim;
	}
}
