/*
 * Main tabbed screen with five pages: playlist, device, folder, bookmark and settings. Action bar
 * tabs and a ViewPager are kept in step both ways. A swipe selects the tab, and a tab selection
 * moves the pager and rebuilds the options menu. curTabNum records the current tab and decides
 * which menu is inflated. Drawer clicks pass the chosen playlist item to PlaylistDao.checkPlay and
 * then open it in PlayControllerActivity.
 */
package com.lorlato.autorepeat.file.list.activity.list;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.activity.drawer.DrawerActivity;
import com.lorlato.autorepeat.common.activity.drawer.listener.OnDrawerItemClickListener;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.list.activity.edit.BookmarkEditorActivity;
import com.lorlato.autorepeat.file.list.activity.edit.PlaylistEditorActivity;
import com.lorlato.autorepeat.file.list.fragment.FileLstViewFragment;
import com.lorlato.autorepeat.player.PlayControllerActivity;
import com.lorlato.autorepeat.setting.SettingFragment;
import com.lorlato.autorepeat.util.HooniUtils;

/**
 *
 * 첫실행시 보여주는 화면으로써 device, folder, playlist, bookmark 화면으로의 Tabing 기능을 수행한다.
 *
 */
public class FileLstViewActivity extends DrawerActivity implements ActionBar.TabListener {

	/**
	 * These values are tab positions, and AppSectionsPagerAdapter.getItem builds its pages in
	 * this order.
	 */
	private static final int TABNUM_PLAYLIST = 0;
	private static final int TABNUM_DEVICE = 1;
	private static final int TABNUM_FOLDER = 2;
	private static final int TABNUM_BOOKMARK = 3;
	/**
	 * No menu case exists for this tab, so only the player menu appears on it.
	 */
	private static final int TABNUM_SETTINGS = 4;
	
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	ViewPager mViewPager;

	/**
	 * Read by onCreateOptionsMenu; 0 means the playlist tab.
	 */
	private int curTabNum = 0;

	public FileLstViewActivity(){
		// Sets an inherited flag before onCreate runs.
		showQuickPopup = true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

		// Uses the framework FragmentManager, which the v13 FragmentPagerAdapter requires.
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getFragmentManager());
		final ActionBar actionBar = getSupportActionBar();
		// Puts the bar into tab navigation before the tabs are added below.
		setActionBar(actionBar);

		// Set up the ViewPager, attaching the adapter and setting up a listener for when the
		// user swipes between sections.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// A swipe selects the matching tab, and onTabSelected then moves the pager to the same
		// position, so neither side drifts.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different app sections, select the corresponding tab.
				// We can also use ActionBar.Tab#select() to do this if we have a reference to the
				// Tab.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by the adapter.
			// Also specify this Activity object, which implements the TabListener interface, as the
			// listener for when this tab is selected.
			actionBar.addTab(
					actionBar.newTab()
					.setText(mAppSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
		// ActionBar selects the first tab added, so getSelectedTab is non-null here.
		setByTabNum(actionBar.getSelectedTab().getPosition());

		setDrawer();
		setOnDrawerItemClickListener(new OnDrawerItemClickListener(){
			@Override
			public void onDrawerItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Assumes the drawer adapter returns ItemVo objects.
                ItemVo item = (ItemVo) ((Adapter)parent.getAdapter()).getItem(position);

                PlaylistDao dao = new PlaylistDao(FileLstViewActivity.this.getApplicationContext());
                dao.checkPlay(item);
                // The DAO call finishes and the DAO is closed before the player is launched.
                dao.close();

                Intent i = new Intent(FileLstViewActivity.this, PlayControllerActivity.class);
				i.setAction(android.content.Intent.ACTION_VIEW);
				// The MIME type is fixed as audio/mp3 whatever the file's real type is.
				i.setDataAndType(Uri.fromFile(item.getFile()), "audio/mp3");
				FileLstViewActivity.this.startActivity(i);
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause for the Facebook app event log.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	private void setActionBar(final ActionBar actionBar) {
		// Show the Up button in the action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(R.drawable.icon2);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	private void setByTabNum(int tabNum){
		this.curTabNum = tabNum;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
    	// Runs again after each invalidateOptionsMenu, so the menu always matches curTabNum.
    	switch( curTabNum ){
    		case TABNUM_PLAYLIST:
    			getSupportMenuInflater().inflate(R.menu.main_playlist, menu);
    			break;
    		case TABNUM_DEVICE:
    			getSupportMenuInflater().inflate(R.menu.main_device, menu);
    			break;
    		case TABNUM_FOLDER:
    			getSupportMenuInflater().inflate(R.menu.main_folder, menu);
    			break;
    		case TABNUM_BOOKMARK:
    			getSupportMenuInflater().inflate(R.menu.main_bookmark, menu);
    			break;
    	}
    	if("KR".equals(HooniUtils.getLocale(this))){

            // findItem returns null when the inflated menu has no edit item, for example on the
            // settings tab, where no tab menu was inflated.
            if(menu.findItem(R.id.menu_main_edit) != null){
                int editMenuResId = R.drawable.list_edit_kr;
                menu.findItem(R.id.menu_main_edit).setIcon(editMenuResId);
            }
    	}
    	
        // The player menu is appended after any tab menu on every tab.
        getSupportMenuInflater().inflate(R.menu.player, menu);
                
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {      

    	// Only the two edit items are handled here; every other id goes to the superclass.
    	switch(item.getItemId()) {
	        case R.id.menu_main_edit:
	        	Intent i = new Intent(this, PlaylistEditorActivity.class);
				startActivity(i);
	            break;
	        case R.id.menu_bookmark_edit:
	        	Intent i1 = new Intent(this, BookmarkEditorActivity.class);
				startActivity(i1);
	            break;
            default:
	            return super.onOptionsItemSelected(item);
		}
	    
	    return true;
    }


	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// curTabNum is updated before invalidateOptionsMenu so that the rebuilt menu sees the new
		// tab.
		setByTabNum(tab.getPosition());
		mViewPager.setCurrentItem(tab.getPosition());
        
        invalidateOptionsMenu();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
	
	    public AppSectionsPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	    /* (non-Javadoc)
	     * @see android.support.v13.app.FragmentPagerAdapter#getItem(int)
	     * playlist, device, folder, bookmark 중 하나의 Fragment 를 반환한다.
	     */
	    @Override
	    public Fragment getItem(int i) {
			// Built on each call; FragmentPagerAdapter calls getItem only for a page whose
			// fragment it does not already hold.
			FileLstViewFragment baseFragment = new FileLstViewFragment();
	    	switch (i) {
				case TABNUM_PLAYLIST:
					baseFragment.setListStyle(FileLstViewFragment.ListStyle.PLAYLIST);
					break;
				case TABNUM_DEVICE:
					baseFragment.setListStyle(FileLstViewFragment.ListStyle.DEVICE);
					break;
				case TABNUM_FOLDER:
					baseFragment.setListStyle(FileLstViewFragment.ListStyle.FOLDER);
					break;
				case TABNUM_BOOKMARK:
					baseFragment.setListStyle(FileLstViewFragment.ListStyle.BOOKMARK);
					break;
				case TABNUM_SETTINGS:
					// The settings page returns a different fragment type, and baseFragment is
					// discarded.
					return new SettingFragment();
				// An unknown position returns a FileLstViewFragment with no list style set.
				default:

			}
			return baseFragment;
	    }
	
	    @Override
	    public int getCount() {
	        // Must match the TABNUM constants 0 to 4, because onCreate adds one tab per page.
	        return 5;
	    }
	
	    @Override
	    public CharSequence getPageTitle(int position) {
	        String title;
	    	// Titles are literal lowercase strings, not resources, so they are not localized.
	    	switch (position) {
				case TABNUM_PLAYLIST:
					title = "playlist";
					break;
				case TABNUM_DEVICE:
					title = "device";
					break;
				case TABNUM_FOLDER:
					title = "folder";
					break;
				case TABNUM_BOOKMARK:
					title = "bookmark";
					break;
				case TABNUM_SETTINGS:
					title = "settings";
					break;
				default:
					title = "";
			}
	        return title;
	    }
	}

	@Override
	protected LinearLayout getAdsLayout() {
		// Supplies the base class with the layout found by R.id.fickerAds in activity_list.
		return (LinearLayout) findViewById(R.id.fickerAds);
	}
}
