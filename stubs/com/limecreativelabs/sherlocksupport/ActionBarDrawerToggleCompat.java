/*
 * Stand-in for ActionBarDrawerToggleCompat, which no registry serves: support-v4's
 * ActionBarDrawerToggle with the overload that takes ActionBarSherlock's MenuItem.
 */
package com.limecreativelabs.sherlocksupport;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.view.MenuItem;

public class ActionBarDrawerToggleCompat extends ActionBarDrawerToggle {
	private final DrawerLayout drawerLayout;

	public ActionBarDrawerToggleCompat(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.drawerLayout = drawerLayout;
	}

	/**
	 * The home item opens or closes the drawer while the indicator is shown.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null || item.getItemId() != android.R.id.home || !isDrawerIndicatorEnabled()) {
			return false;
		}
		if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			drawerLayout.openDrawer(GravityCompat.START);
		}
		return true;
	}
}
