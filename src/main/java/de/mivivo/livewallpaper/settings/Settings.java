package de.mivivo.livewallpaper.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.mivivo.livewallpaper.R;
import de.mivivo.livewallpaper.common.Props;
import de.mivivo.livewallpaper.image.ImageFileManager;
import de.mivivo.livewallpaper.settings.multiphotoselect.MultiPhotoSelect;
import de.mivivo.livewallpaper.settings.preference.PreferenceWithButton;

import java.util.ArrayList;

public class Settings extends PreferenceActivity {
	
	private static final int FILEDIALOG_REQUEST = 1;
	private static final int MULTIPHOTO_REQUEST = 2;
	
	private PreferenceScreen pathScreen;
	
	private ArrayList<PreferenceWithButton>pathList = new ArrayList<PreferenceWithButton>();
	
	public static int NumOfPath = 5; //Number of available "individual" paths
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (Props.AppContext == null) {
        	Props.AppContext = this.getApplicationContext();
        }
        
        //Load settings from xml resource
        getPreferenceManager().setSharedPreferencesName(Props.PREF_NAME);
		addPreferencesFromResource(R.xml.settings);

		//Open SharedPreferences for editing
		Props.sharedPreferences = getSharedPreferences(Props.PREF_NAME, MODE_PRIVATE);
		Props.editor = Props.sharedPreferences.edit();
		
		sharedPreferences = Props.sharedPreferences;
		editor = Props.editor;
		
		//Create a new instance of the ImageFileManager class for frequent use
		if (Props.ImgFileManager == null) {
			Props.ImgFileManager = new ImageFileManager();
		}
		
		//Initialize the ImageLoader Library for caching the bitmaps on disk / in memory.
		// One time initialization of image loader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		        .threadPoolSize(3) //max 3 concurrent threads for background image loading.
		        .threadPriority(Thread.NORM_PRIORITY - 1)
		        .memoryCacheSize(1500000) //use up to 1.5MB of memory (accross all bitmaps) as memory cache
		        .denyCacheImageMultipleSizesInMemory()
		        .discCacheFileNameGenerator(new Md5FileNameGenerator())
		        .build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
        
        
        //Register the directory chooser
        Preference filepicker = findPreference(getString(R.string.key_filePicker));
        filepicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				//Create Intent
				Intent intent = new Intent(getBaseContext(), FileDialog.class);
				
				//Set start directory
				intent.putExtra(FileDialog.START_PATH, Environment.getExternalStorageDirectory().getPath());
				
				
				//can user select directories or not
		        intent.putExtra(FileDialog.CAN_SELECT_DIR, true);

		        
		        startActivityForResult(intent, FILEDIALOG_REQUEST);

				//The click has been handled
				return true;
			}
		});
        
        //Create the individual path stuff
        pathScreen = (PreferenceScreen)findPreference(getString(R.string.key_individual_path_prefscreen));
        for (int i=1; i<=NumOfPath; i++) {

			pathList.add((PreferenceWithButton)findPreference("key_path"+i));
		}
        
        //Set up the path click listeners 
        PreferenceWithButton.PreferenceWithButtonEventListener eventListener = 
				new PreferenceWithButton.PreferenceWithButtonEventListener() {

					@Override
					public void onDeleteClicked(PreferenceWithButton path) {
						final PreferenceWithButton preference = path;
						//Show an alertdialog
						AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
						
						builder.setTitle(R.string.dialog_delPath_title);
						builder.setMessage(R.string.dialog_delPath_text);
						//Yes clean path
						builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								preference.setTitle("");
								editor.putString(preference.getKey(), "");
								editor.apply();
								
								pathScreen.removePreference(preference);
							}
						});
						//No do not clean path
						builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.show();		
						
					}

					@Override
					public void onButtonClicked(PreferenceWithButton path) {
						Intent intent = new Intent(getBaseContext(), MultiPhotoSelect.class);

						//Set the group ID
						intent.putExtra(MultiPhotoSelect.GROUP, (String) path.getTitle());
						
						//Start the intent
				        startActivityForResult(intent, MULTIPHOTO_REQUEST);
						
					}
		};
		
		//For each preference in pathlist add add the event listener, get the saved string for the current preference from sharedpreferences and add it to the pathscreen
        for (PreferenceWithButton path:pathList) {
        	path.setPreferenceWithButtonEventListener(eventListener);
        	
        	String tmpStringValue = sharedPreferences.getString(path.getKey(), "");
        	if (tmpStringValue.equals("")) {
        		pathScreen.removePreference(path);
        		path.setTitle("");
        	} else {
        		path.setTitle(tmpStringValue);
        	}
        }
        
        
        //Set the activate-button onclicklistener. Here we let the user chose the folder his camera is saving pictures to
        Preference cameraSelect = findPreference(getString(R.string.key_camera_select));
        cameraSelect.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getBaseContext(), MultiPhotoSelect.class);

				//Set the group ID
				intent.putExtra(MultiPhotoSelect.GROUP, ImageFileManager.CAMERA);
				
				//Start MultiPhotoSelect
		        startActivityForResult(intent, MULTIPHOTO_REQUEST);
				
				return true;
			}
		});       
        
        
        updateSettingView();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	private void updateSettingView() {
		
		//Enable all preference categories
		PreferenceScreen prefScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.key_prefScreen));
		Preference cameraPref = findPreference(getString(R.string.key_camera));
		cameraPref.setEnabled(true);
		Preference individualPrefScreen = findPreference(getString(R.string.key_individual_path_prefscreen));
		individualPrefScreen.setEnabled(true);
		Preference linearPref = findPreference(getString(R.string.key_linear));
		linearPref.setEnabled(true);
		Preference shakePref = findPreference(getString(R.string.key_shaking));
		shakePref.setEnabled(true);
	}
	
	
	@Override
	protected void onResume() {
		

		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//If the startActivityForResult request has been successful, put the returned string in the preference
		if (resultCode == RESULT_OK) {
	        if (requestCode == FILEDIALOG_REQUEST) {
	            String pathReceived = data.getStringExtra(FileDialog.RESULT_PATH);
	            
	            //Check if the received string value (path) is already becoming displayed somewhere else. If so, dont allow the same path in the path-preferences
	            boolean pathIsAlreadyListed = false;
	            for (Preference path:pathList) {
	            	if (sharedPreferences.getString(path.getKey(), "").equals(pathReceived)) {
	            		pathIsAlreadyListed = true;
	            		break;
	            	}
	            }
	            
	            //If the path is not becoming displayed right now, then write it in the next free path-preference (each represents the actual path)
	            //A list (max length 5) with max 5 paths is becoming displayed in the preferences. We simply take the first from the list
	            boolean pathAssigned = false;
	            if (!pathIsAlreadyListed) {
		            for (Preference path:pathList) {
		            	if (sharedPreferences.getString(path.getKey(), "").equals("")) {
		            		path.setTitle(pathReceived);
		            		
		            		editor.putString(path.getKey(), pathReceived);
		         
							editor.commit();
							
							
							//add new path button
							
							pathScreen.addPreference(path);
		            		
		            		pathAssigned = true;
		            		break;
		            	}
		            }
	            }
	            
	            //Display a dialog in case the "max" number of 5 paths is already taken
	            if (!pathIsAlreadyListed && !pathAssigned) {
	            	//Show an alertdialog
					AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
					
					builder.setTitle(R.string.dialog_pathListFull_title);
					builder.setMessage(R.string.dialog_pathListFull_text);
					
					builder.show();	 
	            }
	        }
	        
			
		} else if (resultCode == MultiPhotoSelect.MPS_RESULT) {
			editor.putBoolean(getString(R.string.key_multiphotoselect), !sharedPreferences.getBoolean(getString(R.string.key_multiphotoselect), false));
			editor.commit();
		}
		    
	    
	    
	    super.onActivityResult(requestCode, resultCode, data);
	}
	

	

	
	
}
