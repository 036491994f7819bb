/*
 * A dialog-themed login screen for the home-screen widget. It reads a name and password, wraps
 * them in a User and stores it on the XMLOperation singleton. It then starts XMLOperation's login.
 * The callback saves the returned user to Config and refreshes the widget through
 * PWAppWidgetProvider, then closes the dialog.
 */
package com.peltevio.postwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.config.Config;
import com.peltevio.model.User;
import com.peltevio.postwallpaper.appwidget.PWAppWidgetProvider;
import com.peltevio.pwhttp.XMLOperation;

public class AppWidgetActivity extends Activity {
	private EditText userName; // 用户名
	private EditText userPassword; // 密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.setTheme(R.style.dialog);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_widget_login);
		initComponent();
		AppContext.setCurActivity(this);
	}
	private void initComponent() {
		userName = (EditText) findViewById(R.id.userName);
		userPassword = (EditText) findViewById(R.id.userPwd);
		findViewById(R.id.signin).setOnClickListener(loginClickListener);

	}
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Fields are not checked here, so empty input is sent on as empty strings.
			String username = userName.getText().toString();
			String userpassword = userPassword.getText().toString();
			User user = new User();
			user.setUserName(username);
			user.setUserPwd(userpassword);
			XMLOperation.getInstance().setUser(user);
		// login takes no credentials itself, so the user must be stored on XMLOperation first. A
		// null or rejected user leaves the dialog open so the user can try again.
		XMLOperation.getInstance().login(new XMLOperation.LoginCallBack() {			
				@Override
				public void login(User user) {
					if (user != null && XMLOperation.getInstance().checkLogin(user)) {
						Config.setUserInfo(getApplicationContext(), user);
						PWAppWidgetProvider.updateWidget(getApplicationContext());
						finish();
					}
					
				}
			});
		}
	};
}
