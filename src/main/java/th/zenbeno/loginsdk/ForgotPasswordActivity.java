package th.zenbeno.loginsdk;

// Shows a login type's forgot-password page under the game's name.
public class ForgotPasswordActivity extends NoticesActivity {

	@Override
	String getHeader() {
		return getIntent().getStringExtra(Consts.KEY_GAME_NAME);
	}

	@Override
	String getUrl() {
		return getIntent().getStringExtra(Consts.KEY_FORGOT_PASSWORD_FOR_ACTIVITY);
	}
}
