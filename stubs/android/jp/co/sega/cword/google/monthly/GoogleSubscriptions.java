/*
 * Stand-in for the monthly subscription (billing) screen. The billing service cannot be had
 * here: this screen only says so and leads back to the game. The subscription always answers
 * unpaid; only a test's own call to setMember may make the player a member.
 */
package jp.co.sega.cword.google.monthly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GoogleSubscriptions extends Activity {

	private static boolean sMember = false;

	/** 会員か（定期購入済みか）。代役なので常に未購入、テスト自身の呼び出しだけが変えられる */
	public static boolean isMember(Context context) {
		return sMember;
	}

	/** テスト専用 */
	public static void setMember(boolean member) {
		sMember = member;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(getMessage());
	}

	protected String getMessage() {
		return "定期購入はここでは利用できません。\n(PURCHASE=" + getIntent().getBooleanExtra("PURCHASE", false) + ")";
	}

	/** メッセージと、ゲームに戻るボタンだけの画面 */
	private void show(String message) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(message);
		text.setTextSize(20);
		layout.addView(text);
		Button back = new Button(this);
		back.setText("ゲームに戻る");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				startActivity(intent);
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}
}
