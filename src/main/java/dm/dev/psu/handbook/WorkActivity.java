/*
 * Hosts the app's single fragment container behind a navigation drawer. onCreate wires the
 * toolbar, drawer toggle and drawer menu, then shows the title fragment, and each drawer item
 * swaps in another fragment by class through switchFragment. The timetable and rating screens are
 * gated on a stored login and password read through AccountManager, which must be initialised with
 * this activity before those reads. The BACK key is intercepted so that leaving from the task root
 * asks for confirmation first.
 */
package dm.dev.psu.handbook;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import dm.dev.psu.helpers.AccountManager;
import dm.dev.psu.helpers.Constants;
import dm.dev.psu.helpers.NetworkManager;

public class WorkActivity extends AppCompatActivity {

	private View fragContainer = null;
	private Toolbar toolbar = null;
	private DrawerLayout drawerLayout = null;
	private ActionBarDrawerToggle drawerToggle = null;
	private NavigationView drawerNavigationView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both helpers keep this activity for later static calls; the preference reads in loggedIn
		// and selectDrawerItem depend on this having run.
		AccountManager.init(this);
		NetworkManager.init(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    // The toggle is given the toolbar, so it shows the drawer indicator there and opens or
	    // closes the drawer from it.
	    drawerToggle = new ActionBarDrawerToggle(this,  drawerLayout,  toolbar, R.string.drawer_open, R.string.drawer_close);
	    drawerLayout.setDrawerListener(drawerToggle);
	    ActionBar ab = getSupportActionBar();
	    ab.setHomeAsUpIndicator(R.drawable.logo);
        ab.setDisplayHomeAsUpEnabled(true);
	    
	    drawerNavigationView = (NavigationView) findViewById(R.id.nvView);
	    drawerNavigationView.setNavigationItemSelectedListener(
    			new NavigationView.OnNavigationItemSelectedListener() {
    	            @Override
    	            public boolean onNavigationItemSelected(MenuItem menuItem) {
    	               selectDrawerItem(menuItem);
    	               return true;
    	            }
    	        });
	    
	    // The first screen is added without addToBackStack, unlike switchFragment, so it is the
	    // base of the container's back stack.
	    Fragment_Title newFragment = new Fragment_Title();
    	FragmentTransaction transaction = getFragmentManager().beginTransaction();
    	transaction.replace(R.id.frag_container, newFragment);
    	transaction.commit();
	}

	/**
	 * Maps a drawer item id to a fragment class. For the timetable and rating items a failed
	 * loggedIn check returns early: the item is not checked, the title is kept and the drawer
	 * stays open, with only loggedIn's toast shown. The account item opens account info when both
	 * login and password are stored, and the login screen otherwise.
	 */
	public void selectDrawerItem(MenuItem menuItem) {
		switch(menuItem.getItemId())
	    {
	    case R.id.mi_rings:
	    	switchFragment(Fragment_Rings.class);
	    	break;
	    case R.id.mi_timetable:
	    	if(loggedIn())
	    		switchFragment(Fragment_Timetable.class);
	    	else
	    		return;
	    	break;
	    case R.id.mi_rating:
	    	if(loggedIn())
	    		switchFragment(Fragment_Rating.class);
	    	else
	    		return;
	    	break;
	    case R.id.mi_structure:
	    	switchFragment(Fragment_Departments.class);
	    	break;
	    case R.id.mi_information:
	    	switchFragment(Fragment_HTML.class);
	    	break;
	    case R.id.mi_account:
	    	if(AccountManager.isLogPassAvailable())
	    		switchFragment(Fragment_Account_Info.class);
	    	else
	    		switchFragment(Fragment_LogIn.class);
	    	break;
	    case R.id.mi_contacts:
	    	switchFragment(Fragment_Contacts.class);
	    	break;
	    }
	    menuItem.setChecked(true);
	    setTitle(menuItem.getTitle());
	    drawerLayout.closeDrawers();
	  }
	
	/**
	 * Builds the fragment by reflection, so the class must be a Fragment with a public no-argument
	 * constructor. Otherwise the exception is printed, nothing is committed and false is returned.
	 * Each successful swap replaces the container and is pushed onto the back stack without a
	 * name.
	 */
	private boolean switchFragment(Class classReference)
	{
		boolean success = true;
		try {
			Fragment fragment = (Fragment)classReference.newInstance();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.frag_container, fragment).addToBackStack(null).commit();
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Every BACK key-down is consumed by returning true. At the task root a yes/no dialog
			// appears, where yes finishes the activity and no just dismisses it; elsewhere the key
			// does nothing.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Ask for confirmation before leaving the app
				if (isTaskRoot()) 
				{
					new AlertDialog.Builder(this)
						.setIcon(R.drawable.exit)
						.setTitle(R.string.string_title_exit)
						.setMessage(R.string.string_title_do_you_want_to_exit)
						.setPositiveButton(R.string.string_title_yes, new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
							   finish();       
						   }})
						.setNegativeButton(R.string.string_title_no, null).show();
				}
				
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Applies the same non-empty test on login and password as AccountManager.isLogPassAvailable,
	 * but also shows a short toast when either is missing. An absent key reads as an empty string.
	 */
	private boolean loggedIn() {
		boolean result = false;
		String log = AccountManager.getItem(Constants.LOGIN);
		String pass = AccountManager.getItem(Constants.PASSWORD);
		if(!"".equals(log) && !"".equals(pass))
			result = true;
		else {
			Toast.makeText(this, R.string.error_you_are_not_logged_in, Toast.LENGTH_SHORT).show();
		}
		return result;
	}
}
