/*
 * Shows the current user's detail screen in a single fragment, set to hide its back control and to
 * show the menu and search. Each onCreate overwrites the static field with the new fragment.
 */
package com.peltevio.postwallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.fragment.UserDetailFragment;
import com.peltevio.pwhttp.XMLOperation;

public class MoreActivity extends FragmentActivity {

	public static UserDetailFragment userDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);

		userDetailFragment = new UserDetailFragment();
		userDetailFragment.setId(XMLOperation.getInstance().getUser()
				.getUserId());
		userDetailFragment.setHideBack(true);
		userDetailFragment.setShowMenu(true);
		userDetailFragment.setShowSearch(true);

		// replace() removes any fragment already in the container, so a recreated activity does
		// not stack a second detail view.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, userDetailFragment).commit();

		AppContext.setCurActivity(this);
	}

}
