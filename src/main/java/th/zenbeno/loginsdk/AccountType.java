package th.zenbeno.loginsdk;

// Account types that the verified-account page takes.
public class AccountType {
	public static final String ACCOUNT_TYPE_T1 = "t1";
}
