/*
 * Stand-in for the "more games" catalogue screen. The catalogue cannot be had here: this screen
 * only says so, shows the member state it was told, and leads back to the game.
 */
package jp.co.sega.cword.google.monthly;

public class MoreGames extends GoogleSubscriptions {

	@Override
	protected String getMessage() {
		return "ほかのゲームの紹介はここでは利用できません。\n(MEMBER=" + getIntent().getBooleanExtra("MEMBER", false)
				+ ", START_KEY=" + getIntent().getStringExtra("START_KEY") + ")";
	}
}
