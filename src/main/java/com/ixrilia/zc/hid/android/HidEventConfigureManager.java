package com.ixrilia.zc.hid.android;

import android.app.Application;
import android.util.Log;

import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** 
 * The manager class which loads event configurations for input devices.<br>
 * This class supplies functionality to load input event configurations from setting files.<br>
 * <br>
 * Two default setting files are supported. One is bundled in the application's assets, 
 * the other is shared by QSApp.<br>
 * If you want to load non-default setting file, please use loadConfigurationFromInputStream() method.<br>
 * <br>
 * To load default settings, call loadDefaultConfiguration() method. This method loads both files. 
 * Which of them is used for a device is decided by their file version numbers and the 
 * EnableOverride setting of the default file.<br>
 * <br>
 * This class is also responsible for findForInputDeviceName() method which is used to get HidEventConfigure 
 * entry which is corresponding to the device name<br>
 */
public class HidEventConfigureManager {
	// Logger TAG
	private static final String TAG = HidEventConfigureManager.class.getSimpleName();
	
	/** 
	 * Default configuration name for a controller.<br>
	 */
	public static final String DEFAULT_CONFIG_NAME = "default";
	
	/**
	 * One file name is used both for the bundled asset and for the file shared by QSApp.
	 */
	static final String _DEFAULT_SETTINGS_FILENAME = "defaultSettings.xml";
	
	private static final String _TAG_NAME_HIDCONFIGURATIONS = "HIDConfigurations";
	private static final String _TAG_NAME_FILEVERSIONNUMBER = "FileVersionNumber";
	private static final String _TAG_NAME_HIDDEVICECONFIG = "HIDDeviceConfig";
	private static final String _TAG_NAME_ENABLEOVERRIDE = "EnableOverride";
	private static final String _TAG_NAME_DEVICENAME = "DeviceName";
	private static final String _TAG_NAME_BUTTONLIST = "ButtonList";
	private static final String _TAG_NAME_JOYSTICKLIST = "JoystickList";
	private static final String _TAG_NAME_BUTTON = "Button";
	private static final String _TAG_NAME_JOYSTICK = "Joystick";
	private static final String _TAG_NAME_XAXIS = "XAxis";
	private static final String _TAG_NAME_YAXIS = "YAxis";
	
	private static final String _TAG_PROP_NAME_BUTTONCODE = "buttonCode";
	private static final String _TAG_PROP_NAME_ANDROIDKEYCODE = "androidKeyCode";
	private static final String _TAG_PROP_NAME_BUTTONLABEL = "label";
	private static final String _TAG_PROP_NAME_AXISID = "axisId";
	private static final String _TAG_PROP_NAME_MAX = "max";
	private static final String _TAG_PROP_NAME_MIN = "min";
	private static final String _TAG_PROP_NAME_FLAT = "flat";
	private static final String _TAG_PROP_NAME_VALUE = "value";
	
	private static final int _T_ERR = 0;
	private static final int _T_WRN = 1;
	private static final int _T_INF = 2;
	
	/**
	 * Holds entries added by the user or loaded from a caller's stream. Setting-file entries are
	 * kept in the separate sets below.
	 */
	private static final Set<HidEventConfigure> configures_ 
		= Collections.synchronizedSet(new HashSet<HidEventConfigure>());
	private static final Set<HidEventConfigure> configuresProxy_ 
		= Collections.unmodifiableSet(configures_);
	
	/**
	 * Stays null until the default file loads successfully, and is reset to null on failure.
	 */
	private static Set<HidEventConfigure> defaultConfigures_ = null;
	/**
	 * Version read from the default file, or -1 if the file has none. Reset to 0 when loading
	 * fails.
	 */
	private static int defaultConfiguresFileVersionNumber_;
	private static Set<HidEventConfigure> qsappConfigures_ = null;
	private static int qsappConfiguresFileVersionNumber_;
	
	/**
	 * This class is for overriding check.<br>
	 */
	private static class _OverridableHidEventConfigure extends HidEventConfigure {
		/**
		 * Defaults to true, so a <HIDDeviceConfig> without <EnableOverride> allows a newer QSApp
		 * entry to replace it.
		 */
		private boolean EnableOverride = true;
		private Set<String> DeviceNameSet = null;
		private List<HidButton> ButtonList = null;
		private List<HidJoystick> JoystickList = null;
		
		public _OverridableHidEventConfigure(Set<String> deviceNameSet,
				List<HidButton> buttonList,
				List<HidJoystick> joystickList,
				boolean enableOverride) {
			// The given collections are stored as they are, not copied.
			this.DeviceNameSet = deviceNameSet;
			this.ButtonList = buttonList;
			this.JoystickList = joystickList;
			this.EnableOverride = enableOverride;
		}

		@Override
		public Set<String> getInputDeviceNameSet() {
			return DeviceNameSet;
		}
		
		@Override
		public List<HidButton> getButtonList() {
			return ButtonList;
		}
		
		@Override
		public List<HidJoystick> getJoystickList() {
			return JoystickList;
		}
		
		public boolean isEnableOverride() {
			return EnableOverride;
		}
	}
	
	/**
	 *  Adds user edited HidEventConfigure entry to manager for later use (findForInputDeviceName()).<br>
	 * 
	 * @param configure
	 * 			HidEventConfigure entry
	 */
    public static void addConfigure(HidEventConfigure configure) {
        // check for illegal argument
        if (configure == null) {
            throw new IllegalArgumentException("configure is null.");
        }
        
        // check for duplication
        if (!configures_.add(configure)) {
            // A duplicate is rejected by the set's own equality check, and the existing entry is
            // kept.
            throw new IllegalArgumentException(configure.toString()
                    + " already exists in manager");
        }
    }
    
    /**
     *  Removes a HidEventConfigure entry from manager.<br> 
     *  If the confiure is not found, this does nothing.
     * 
     * @param configure
     *          a configure to remove.
     */
    public static void removeConfigure(HidEventConfigure configure) {
        // illegal argument, throw IllegalArgumentException
        if (configure == null) {
            throw new IllegalArgumentException("configure is null.");
        }
        
        // Removing an entry that is not present does nothing.
        configures_.remove(configure);
    }
    
    /**
     * Returns an unmodifiable Set of HidEventConfigure entries which are added with 
     * addConfigure() or loaded with loadConfigurationFromInputStream().<br>
     * It reflects the future changes made with these methods.<br>
     * <br>
     * Entries loaded with loadDefaultConfiguration() are not stored in this set.<br>
     * 
     * @return a set of HidEventConfigure entries.
     */
    public static Set<HidEventConfigure> getConfigures() {
        // A live read-only view: later additions and removals show through it. To iterate it
        // safely, hold the lock of configures_.
        return configuresProxy_;
    }
    
    /** 
     * Finds a HidEventConfigure whose DeviceName set contains inputDeviceName.<br>
     * This search targets both user edited entries and those loaded from setting files.<br>
     * <br>
     * Detailed search order is, 
     * <br><ol>
     * <li>configures which are added by user or loaded with loadConfigurationFromInputStream().</li>
     * <br><li>configures loaded from the setting file of QSApp and from the default setting file. 
     * If both have an entry, the QSApp's one is used only when its file version number is greater 
     * and the default entry enables override.</li></ol><br>
     * The setting files are searched only after loadDefaultConfiguration() has loaded them.<br>
     * <br>
     * This does not add inputDeviceName to the DeviceName field of a HidEventConfigure entry 
     * which is found for inputDeviceName.<br> 
     * 
     * @param inputDeviceName name of input device to find configure for
     * @return the configure whose name set has inputDeviceName, or null if there is none
     */
	public static HidEventConfigure findForInputDeviceName(String inputDeviceName) {
		
		Log.i(TAG, "findForInputDeviceName(" + inputDeviceName + ")");
		
		if (inputDeviceName == null) {
			throw new IllegalArgumentException("name is null.");
		}
		
		HidEventConfigure configureOfUserEdits = null;
		HidEventConfigure configureOfDefaultFile = null;
		HidEventConfigure configureOfQSApp = null;
		
		// Search from edit by user. user uses "addConfigure()" function. 
		synchronized (configures_) {
			// Collections.synchronizedSet requires callers to hold the set's lock while iterating,
			// so the whole scan runs inside synchronized (configures_).
			Iterator<HidEventConfigure> iter = configures_.iterator();
			
			while (iter.hasNext()) {
				HidEventConfigure configure = iter.next();
				Log.i(TAG, "configure devicename set = " + configure.getInputDeviceNameSet());
				
				Set<String> set = configure.getInputDeviceNameSet();
				Iterator<String> iter2 = set.iterator();
				
				while (iter2.hasNext()) {
					String deviceName = iter2.next();
					Log.i(TAG, "configure devicename = " + deviceName);
					
					if (inputDeviceName.equals(deviceName)) {
						configureOfUserEdits = configure;
						
						// find it. return it.
						Log.i(TAG, "return user configure devicename = " + deviceName);
						// User entries take priority over both setting files: the first match
						// returns at once and the files are not searched.
						return configureOfUserEdits;
					}
				}
			}
		}
		
		// Search from QSApp settings
		if (qsappConfigures_ != null) {
			// find out
			synchronized (qsappConfigures_) {
				Iterator<HidEventConfigure> iter = qsappConfigures_.iterator();
				while (iter.hasNext()) {
					HidEventConfigure configure = iter.next();
					Log.i(TAG, "qsappConfigure devicename set = "
							+ configure.getInputDeviceNameSet());

					Set<String> set = configure.getInputDeviceNameSet();
					Iterator<String> iter2 = set.iterator();

					while (iter2.hasNext()) {
						String deviceName = iter2.next();
						Log.i(TAG, "qsappConfigure devicename = " + deviceName);

						if (inputDeviceName.equals(deviceName)) {
							// Match QSApp entry
							configureOfQSApp = configure;
							Log.i(TAG, "match qsappConfigure devicename = " + deviceName);
							break;
						}
					}
					
					if (configureOfQSApp != null) {
						break;
					}
				}
			}
		}
	
		// Search from default settings
		if (defaultConfigures_ != null) {
			// find out
			synchronized (defaultConfigures_) {
				Iterator<HidEventConfigure> iter = defaultConfigures_.iterator();
				while (iter.hasNext()) {
					HidEventConfigure configure = iter.next();
					Log.i(TAG, "defaultConfigure devicename set = "
							+ configure.getInputDeviceNameSet());

					Set<String> set = configure.getInputDeviceNameSet();
					Iterator<String> iter2 = set.iterator();

					while (iter2.hasNext()) {
						String deviceName = iter2.next();
						Log.i(TAG, "defaultConfigure devicename = " + deviceName);
						
						if (inputDeviceName.equals(deviceName)) {
							// Match Default entry
							configureOfDefaultFile = configure;
							Log.i(TAG, "match defaultConfigure devicename = " + deviceName);
							break;
						}
					}
					
					if (configureOfDefaultFile != null) {
						break;
					}
				}
			}
		}
		
		// Both files matched the name. The QSApp entry wins only if its file version is strictly
		// greater and the default entry allows override. For example, default version 3 and QSApp
		// version 5 with EnableOverride true picks QSApp; equal versions (3 and 3) or
		// EnableOverride false pick the default entry.
		if (configureOfQSApp != null && configureOfDefaultFile != null) {
			// Found configures both from QSApp and Default.
			if (qsappConfiguresFileVersionNumber_ > defaultConfiguresFileVersionNumber_
					&& configureOfDefaultFile instanceof _OverridableHidEventConfigure
					&& ((_OverridableHidEventConfigure) configureOfDefaultFile).isEnableOverride()) {
				// QSApp version is new and override is enabled. Use QSApp's.
				Log.i(TAG, "return QSApp configure because QSApp's version is new and override is enabled");
				return configureOfQSApp;
			}
		
			// QSApp version is old or override is disabled. Use default.
			Log.i(TAG, "return default configure because QSApp's version is old or override is disabled.");
			return configureOfDefaultFile;
		} 
		
		// Return configure in QSApp or Default or ...
		if (configureOfQSApp != null) {
			Log.i(TAG, "return QSApp configure.");
			return configureOfQSApp;
		} 
		
		if (configureOfDefaultFile != null) {
			Log.i(TAG, "return default configure.");
			return configureOfDefaultFile;
		}
		
		Log.i(TAG, "DeviceName (" + inputDeviceName + ") not found. return null.");
		
		// No configure for this inputDeviceName
		// Return null.
		return null;
	}
    
    /**
     * Loads the default setting file and the setting file of QSApp.<br>
     * 
     * @return true if both files are loaded.
     */
    public static boolean loadDefaultConfiguration() {
    	// First, load "defaultSettings.xml" bundled in the application's assets.
    	boolean isLoadOk = _loadDefaultConfigurationFromSettingFile();
    	
    	// Second, load the setting file shared by QSApp.
    	boolean isLoadOk2 = _loadConfigurationFromQSApp();
    	
    	// Both loaders are called before combining the results, so a failure of the first file
    	// never skips loading the second.
    	return (isLoadOk && isLoadOk2);
    }
	
    /**
     * Loads defaultSettings.xml from the application's assets into defaultConfigures_ and records
     * its file version. Returns false and clears both fields if the file cannot be opened or
     * parsed.
     */
    private static boolean _loadDefaultConfigurationFromSettingFile() {
    	Log.i(TAG, "Load default configuration from setting file.");
    	// Load default setting file from the application's assets
    	if (defaultConfigures_ != null) {
    		// already loaded
    		return true;
    	}
    	
    	// A non-null set marks the file as loaded, and later calls return true without reading it
    	// again.
    	defaultConfigures_ = Collections.synchronizedSet(new HashSet<HidEventConfigure>());
    	
    	InputStream stream = null;
    	boolean ret_ = true;
    	int configureVersion = 0;
    	
    	try {
    		Application appcontext = AndroidLibUtil.getApplication();
    		if (appcontext == null) {
    			Log.e(TAG, "appcontext is null");
    			// Dropped, so the next call tries the file again.
    			defaultConfigures_ = null;
    			return false;
    		}
    			
    		stream =  
    			appcontext.getResources().getAssets().open(_DEFAULT_SETTINGS_FILENAME);
    		
    		// Returns -1 when the file lacks <FileVersionNumber>. Any positive version in the
    		// QSApp file then counts as newer.
    		configureVersion = _loadConfigurationFromInputStream(defaultConfigures_, stream);
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    		_outErr(_T_ERR, null, null, null, "Default configuration file load error.");
    		ret_ = false;
    	}
    	catch (IllegalArgumentException e) {
        	// first argument or second is null
    		e.printStackTrace();
    		_outErr(_T_ERR, null, null, null, "Default configuration file open error.");
			ret_ = false;
		}
    	finally {
    		if (stream != null) {
    			try {
    				stream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	// On failure the cached set is dropped, discarding any entries parsed before the error, so
    	// the next loadDefaultConfiguration() call tries the file again.
    	if (!ret_) {
    		defaultConfigures_ = null;
    		defaultConfiguresFileVersionNumber_ = 0;
    	}
    	else {
    		defaultConfiguresFileVersionNumber_ = configureVersion;
    	}
    	
		return ret_;
    }
    
    /**
     * Loads the shared copy of defaultSettings.xml into qsappConfigures_ and records its version.
     * Returns false and clears both fields on failure.
     */
    private static boolean _loadConfigurationFromQSApp() {
    	Log.i(TAG, "Load configuration from QSApp.");
    	// Load setting file shared by QSApp.
        if (qsappConfigures_ != null) {
    		// already loaded
    		return true;
    	}
    	
    	// A non-null set marks the shared file as loaded, and later calls return true without
    	// reading it again.
    	qsappConfigures_ = Collections.synchronizedSet(new HashSet<HidEventConfigure>());
    	
    	InputStream stream = null;
    	boolean ret_ = true;
    	int configureVersion = 0;

    	try {
    		// A null stream means the shared file could not be opened, and the load is reported as
    		// failed.
    		stream = AndroidLibUtil.getSharedInputFile(_DEFAULT_SETTINGS_FILENAME);
    		if (stream != null) {
    			configureVersion = _loadConfigurationFromInputStream(qsappConfigures_, stream);
    		}
    		else {
    			_outErr(_T_ERR, null, null, null, "loadConfigurationFromQSApp() Get InputStream failed.");
    			ret_ = false;
    		}
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    		_outErr(_T_ERR, null, null, null, "Configuration file of QSApp load error.");
    		ret_ = false;
    	}
    	finally {
    		if (stream != null) {
    			try {
    				stream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	// Same as for the default file: clearing the cache on failure lets a later call retry the
    	// shared file.
    	if (!ret_) {
    		qsappConfigures_ = null;
    		qsappConfiguresFileVersionNumber_ = 0;
    	}
    	else {
    		qsappConfiguresFileVersionNumber_ = configureVersion;
    	}
        
		return ret_;
    }
    
    /**
     *  Loads settings from Input Stream.<br>
     *  
     *  The loaded entries are added to the set returned by getConfigures().<br>
     *  <br>
     *  @param stream InputStream of setting file
     *  @throws IOException if the stream can't be read or the setting file is invalid
     *  @throws IllegalArgumentException if stream is null
     */
	public static void loadConfigurationFromInputStream(InputStream stream) throws IOException {
		try {
			// Exceptions pass through unchanged. Entries parsed before a failure remain in
			// configures_ and appear in getConfigures().
			_loadConfigurationFromInputStream(configures_, stream);
		} catch (IOException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}
	
	/**
	 * Parses a setting file and adds the configurations in it to configTargetSet.<br>
	 * 
	 * @return the value of &lt;FileVersionNumber&gt;, or -1 if there is none or no parser is available.
	 */
	private static int _loadConfigurationFromInputStream(Set<HidEventConfigure> configTargetSet, InputStream stream) throws IOException
	{
		// Both arguments are required. The stream is read but not closed here; closing it is left
		// to the caller.
		if (configTargetSet == null 
		 || stream == null) {
			throw new IllegalArgumentException();
		}

		// -1 means that no <FileVersionNumber> has been read.
		int fileVersionNumber_ = -1;
		
		XmlPullParser xpp_ = null;
		try {
			// With no parser available, nothing is added and -1 is returned rather than thrown, so
			// the callers treat the load as successful with version -1.
			xpp_ = XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException e) {
			// can't create a parser!
			return -1;
		}
		
		try {
			// A null encoding lets the parser detect the encoding from the document itself.
			xpp_.setInput(stream, null);
		} catch (XmlPullParserException e) {
			// can't use!
			throw new IOException();
		}
		
		// Collects every device name accepted in this file, across all <HIDDeviceConfig> entries.
		Set<String> allDeviceNameSet_ = Collections.synchronizedSet(new HashSet<String>());
		Set<String> curDeviceNameSet_ = null;
		List<HidButton> buttonList_ = null;
		List<HidJoystick> joystickList_ = null;
		
		try {
			int ev_ = xpp_.getEventType();
			boolean isInHidConfigurations_ = false;
			boolean isInHidDeviceConfig_ = false;
			boolean isEnableOverrideFound_ = false;
			boolean isEnableOverride_ = true;
			boolean isInButtonList_ = false;
			boolean isInJoystickList_ = false;
			boolean isInJoystick_ = false;
			boolean isButtonPending_ = false;
			
			String buttonLabel_ = null;
			int buttonCode_ = 0;
			int buttonAndroidKeyCode_ = 0;
			int buttonId_ = 0;
			
			int joystickId_ = 0;
			// Axis ids use -1 as "not read yet". These initial values are replaced whenever a
			// <Joystick> opens.
			int joyXAxisId_ = -1;
			float joyXAxisMax_ = 1;
			float joyXAxisMin_ = -1;
			float joyXAxisFlat_ = 0;
			int joyYAxisId_ = -1;
			float joyYAxisMax_ = 1;
			float joyYAxisMin_ = -1;
			float joyYAxisFlat_ = 0;
			
			// Depth of the current <HIDDeviceConfig> element
			int depthOfHidDevConfTags = 0;
			
			while (ev_ != XmlPullParser.END_DOCUMENT)
			{
				// Set to false by any branch that rejects the current event, which ends the parse
				// after the switch.
				boolean isValidTag_ = true;
				
				// Process Event by each Type
				switch (ev_) {
				case XmlPullParser.START_TAG:
				{
					String tagname_ = xpp_.getName();
					if (tagname_.equals(_TAG_NAME_HIDCONFIGURATIONS)) {
						// The pull parser reports the root element at depth 1, so
						// <HIDConfigurations> must be the document root. Below it,
						// <HIDDeviceConfig> is at 2, its child lists at 3, <Button>/<Joystick> at
						// 4 and <XAxis>/<YAxis> at 5.
						int currentDepth_ = xpp_.getDepth();
						if (currentDepth_ != 1) {
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_HIDCONFIGURATIONS, null, 
									"Element depth error.");
							isValidTag_ = false; // detect an error. Stop interpretation.
						}
						else {
							isInHidConfigurations_ = true;
						}
					}
					else if (tagname_.equals(_TAG_NAME_FILEVERSIONNUMBER)) {
						// <FileVersionNumber> must be a child of <HIDConfigurations> element.
						if (isInHidConfigurations_ && xpp_.getDepth() == 2) {
							if (fileVersionNumber_ == -1) {
								try {
									// A missing value attribute also ends up in the "not a number"
									// branch, because Integer.valueOf rejects null with a
									// NumberFormatException. Only positive numbers are accepted,
									// and only the first <FileVersionNumber> is allowed.
									fileVersionNumber_ = Integer.valueOf(xpp_.getAttributeValue(null, _TAG_PROP_NAME_VALUE));
									if (fileVersionNumber_ <= 0) {
										isValidTag_ = false;
										_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_FILEVERSIONNUMBER, 
												_TAG_PROP_NAME_VALUE, "\"" 
												+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_VALUE) + "\" is less than 0.");
									}
								}
								catch (NumberFormatException e) {
									isValidTag_ = false;
									_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_FILEVERSIONNUMBER, 
											_TAG_PROP_NAME_VALUE, "\"" 
											+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_VALUE) + "\" is not a number.");
								}
							}
							else {
								isValidTag_ = false; // duplicated FileVersionNumber tag.
								_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_FILEVERSIONNUMBER, null, 
										"Duplication.");
							}
						}
						else {
							isValidTag_ = false;
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_FILEVERSIONNUMBER, null, 
									"Element depth error.");
						}
					}
					else if (tagname_.equals(_TAG_NAME_HIDDEVICECONFIG)) {
						if (isInHidConfigurations_ && xpp_.getDepth() == 2) {
							// The depth is 2. It means this entry is <HIDDeviceConfig>
							
							// Init entries with default value.
							depthOfHidDevConfTags = xpp_.getDepth();
							buttonList_ = null;
							joystickList_ = null;
							curDeviceNameSet_ = null;
							isInHidDeviceConfig_ = true;
							isEnableOverrideFound_ = false;
							isEnableOverride_ = true;
						}
						else {
							isValidTag_ = false;
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_HIDDEVICECONFIG, null, 
									"Element depth error.");
						}
					}
					else if (tagname_.equals(_TAG_NAME_ENABLEOVERRIDE)) {
						// <EnableOverride> must be a child of <HIDDeviceConfig> element.
						if (isInHidDeviceConfig_ && (depthOfHidDevConfTags + 1) == xpp_.getDepth()) {
							if (!isEnableOverrideFound_) {
								if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_VALUE) != null) {
									// Boolean.valueOf gives true only for "true", in any letter
									// case. Any other present value, such as "yes" or "1", turns
									// override off.
									isEnableOverride_ 
										= Boolean.valueOf(xpp_.getAttributeValue(null, _TAG_PROP_NAME_VALUE));
									isEnableOverrideFound_ = true;
								}
								else {
									isValidTag_ = false;
									_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_ENABLEOVERRIDE, 
											_TAG_PROP_NAME_VALUE, "not found.");
								}
							}
							else {
								isValidTag_ = false;
								_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_ENABLEOVERRIDE, 
										null, "Duplication.");
							}
						}
						else {
							isValidTag_ = false; // This is an invalid tag. Stop interpretation.
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_ENABLEOVERRIDE, 
									null, "Element depth error.");
						}
					}
					else if (tagname_.equals(_TAG_NAME_DEVICENAME)) {
						// <DeviceName> must be a child of <HIDDeviceConfig> element.
						if (isInHidDeviceConfig_ && (depthOfHidDevConfTags + 1) == xpp_.getDepth()) {
							// This is a part of valid xml file
							String deviceName_ = xpp_.getAttributeValue(null, _TAG_PROP_NAME_VALUE);
							if (deviceName_ == null) {
								// DeviceName tag doesn't have "value" attribute
								isValidTag_ = false; 
								_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_DEVICENAME, 
										_TAG_PROP_NAME_VALUE, "not found.");
							}
							else {
								// Device names are unique across the whole file. A name already
								// claimed by an earlier <HIDDeviceConfig> is dropped with a
								// warning and stays with the first entry.
								if (allDeviceNameSet_.add(deviceName_)) {
									String dbgStr_ = "Device name \"" + deviceName_ + "\" repeated. Ignore.";
									if (curDeviceNameSet_ == null) {
										curDeviceNameSet_ = new HashSet<String>();
									}
									if (curDeviceNameSet_.add(deviceName_) == false) {
										_outErr(_T_WRN, xpp_.getPositionDescription(), _TAG_NAME_DEVICENAME, 
												_TAG_PROP_NAME_VALUE, dbgStr_);
									}
								}
								else {
									// same device name is found.
									String dbgStr_ = "Device name \"" + deviceName_ + "\" repeated. Ignore.";
									_outErr(_T_WRN, xpp_.getPositionDescription(), _TAG_NAME_DEVICENAME, 
											_TAG_PROP_NAME_VALUE, dbgStr_);
								}
							}
						}
						else {
							isValidTag_ = false; // This is an invalid tag. Stop interpretation.
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_DEVICENAME, 
									null, "Element depth error.");
						}
					}
					else if (tagname_.equals(_TAG_NAME_BUTTONLIST)) {
						// <ButtonList> must be a child of <HIDDeviceConfig> element.
						if (isInHidDeviceConfig_ && (depthOfHidDevConfTags + 1) == xpp_.getDepth()) {
							// This is a part of valid xml file
							if (buttonList_ == null) {
								buttonList_ = new ArrayList<HidButton>();
								isInButtonList_ = true;
								// Counters restart for each list. They number the entries only in
								// the log output.
								buttonId_ = 0;
							}
							else {
								isValidTag_ = false;
								_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_BUTTONLIST, 
										null, "Duplication.");
							}
						}
						else {
							isValidTag_ = false; // This is an invalid tag. Stop interpretation.
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_BUTTONLIST, 
									null, "Element depth error.");
						}
					}
					else if (tagname_.equals(_TAG_NAME_BUTTON)) {
						// <Button> must be the child tag of <ButtonList> element.
						if (isInButtonList_ && xpp_.getDepth() == (depthOfHidDevConfTags + 2)) {
							if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_BUTTONCODE) != null) {
								try {
									// buttonCode must name a public static int field of
									// com.ixrilia.zc.event.ButtonEvent, read by reflection. A name
									// with no such field fails the file.
									Class<?> c = Class.forName("com.ixrilia.zc.event.ButtonEvent");
									Field f = c.getField(xpp_.getAttributeValue(null, _TAG_PROP_NAME_BUTTONCODE));
									buttonCode_ = f.getInt(null);
									
									if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_ANDROIDKEYCODE) != null) {
										// Android KeyCode
										try {
											// androidKeyCode must name a public int constant of
											// android.view.KeyEvent, such as KEYCODE_BUTTON_A.
											c = Class.forName("android.view.KeyEvent");
											f = c.getField(xpp_.getAttributeValue(null, _TAG_PROP_NAME_ANDROIDKEYCODE));
											buttonAndroidKeyCode_ = f.getInt(null);
											buttonLabel_ = xpp_.getAttributeValue(null, _TAG_PROP_NAME_BUTTONLABEL);
											
											// Marks the button as parsed so its closing tag stores
											// it. Without this flag the closing tag stores
											// nothing.
											isButtonPending_ = true;
										}
										catch (NoSuchFieldException e) {
											isValidTag_ = false;
											_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_BUTTON, 
													_TAG_PROP_NAME_ANDROIDKEYCODE, "\"" 
													+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_ANDROIDKEYCODE) + "\" cannot be used.");
										}
									}
									else {
										isValidTag_ = false; // androidKeyCode attribute is necessary.
										_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_BUTTON, 
												_TAG_PROP_NAME_ANDROIDKEYCODE, "not found.");
									}
								}
								catch (ClassNotFoundException e) {
									e.printStackTrace();
									isValidTag_ = false;
								}
								catch (SecurityException e) {
									e.printStackTrace();
									isValidTag_ = false;
								}
								catch (NoSuchFieldException e) {
									isValidTag_ = false;
									_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_BUTTON, 
											_TAG_PROP_NAME_BUTTONCODE, "\"" 
											+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_BUTTONCODE) + "\" cannot be used.");
								}	
								catch (IllegalArgumentException e) {
									// can't use
									e.printStackTrace();
									isValidTag_ = false;
								} 
								catch (IllegalAccessException e) {
									// can't use
									e.printStackTrace();
									isValidTag_ = false;
								}
							}
							else {
								isValidTag_ = false; // buttonCode attribute is necessary.
								_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_BUTTON, 
										_TAG_PROP_NAME_BUTTONCODE, "not found.");
							}
						}
						else {
							isValidTag_ = false; // This is an invalid tag. Stop interpretation.
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_BUTTON, 
									null, "Element depth error.");
						}
					}
					else if (tagname_.equals(_TAG_NAME_JOYSTICKLIST)) {
						// <JoystickList> must be a child of <HIDDeviceConfig> element.
						if (isInHidDeviceConfig_ && (depthOfHidDevConfTags + 1) == xpp_.getDepth()) {
							// This is a part of valid xml file
							if (joystickList_ == null) {
								joystickList_ = new ArrayList<HidJoystick>();
								isInJoystickList_ = true;
								joystickId_ = 0;
							}
							else {
								isValidTag_ = false;
								_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_JOYSTICKLIST, 
										null, "Duplication.");
							}
						}
						else {
							isValidTag_ = false; // This is an invalid tag. Stop interpretation.
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_JOYSTICKLIST, 
									null, "Element depth error.");
						}
					}
					else if (tagname_.equals(_TAG_NAME_JOYSTICK)) {
						// <Joystick> must be the child tag of <JoystickList> element.
						if (isInJoystickList_ && xpp_.getDepth() == (depthOfHidDevConfTags + 2)) {
							isInJoystick_ = true;
							// Defaults for an axis the joystick omits: id -1, range -1 to 1, flat
							// 0.
							joyXAxisId_ = -1;
							joyXAxisMax_ = 1;
							joyXAxisMin_ = -1;
							joyXAxisFlat_ = 0;
							joyYAxisId_ = -1;
							joyYAxisMax_ = 1;
							joyYAxisMin_ = -1;
							joyYAxisFlat_ = 0;
						}
						else {
							isValidTag_ = false; // This is an invalid tag. Stop interpretation.
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_JOYSTICK, 
									null, "Element depth error.");
						}
					}
					else if (tagname_.equals(_TAG_NAME_XAXIS)){
						// <XAxis> must be the child tag of <Joystick> element.
						if (isInJoystick_ && xpp_.getDepth() == (depthOfHidDevConfTags + 3)) {
							// -1 means no <XAxis> has been read for this joystick yet, so a second
							// one is reported as a duplicate.
							if (joyXAxisId_ == -1) {
								if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_AXISID) != null) {
									try {
										// axisId must name a public int constant of
										// android.view.MotionEvent, such as AXIS_X. max, min and
										// flat are all required once the axis is present.
										Class<?> c = Class.forName("android.view.MotionEvent");
										Field f = c.getField(xpp_.getAttributeValue(null, _TAG_PROP_NAME_AXISID));
										joyXAxisId_ = f.getInt(null);
										
										if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_MAX) != null) {
											try {
												joyXAxisMax_ = Float.valueOf(
														xpp_.getAttributeValue(null, _TAG_PROP_NAME_MAX));
												
												if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_MIN) != null) {			
													try {
														joyXAxisMin_ = Float.valueOf(
																xpp_.getAttributeValue(null, _TAG_PROP_NAME_MIN));
														
														if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_FLAT) != null) {
															try {
																joyXAxisFlat_ = Float.valueOf(
																		xpp_.getAttributeValue(null, _TAG_PROP_NAME_FLAT));
															}
															catch (NumberFormatException e) {
																isValidTag_ = false;
																_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
																		_TAG_PROP_NAME_FLAT, "\"" 
																		+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_FLAT) + "\" is not a number.");
															}
														}
														else {
															isValidTag_ = false; // flat attribute is necessary.
															_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
																	_TAG_PROP_NAME_FLAT, "not found.");
														}
													} catch (NumberFormatException e) {
														isValidTag_ = false;
														_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
																_TAG_PROP_NAME_MIN, "\"" 
																+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_MIN) + "\" is not a number.");
													}
												} else {
													isValidTag_ = false;
													_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
															_TAG_PROP_NAME_MIN, "not found.");
												}
											} catch(NumberFormatException e) {
												isValidTag_ = false;
												_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
														_TAG_PROP_NAME_MAX, "\"" 
														+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_MAX) + "\" is not a number.");
											}
										} else {
											isValidTag_ = false;
											_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
													_TAG_PROP_NAME_MAX, "not found.");
										}
									}
									catch (ClassNotFoundException e) {
										e.printStackTrace();
										isValidTag_ = false;
									}
									catch (SecurityException e) {
										e.printStackTrace();
										isValidTag_ = false;
									}
									catch (NoSuchFieldException e) {
										isValidTag_ = false;
										_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
												_TAG_PROP_NAME_AXISID, "\"" 
												+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_AXISID) + "\" cannot be used.");
									}
									catch (IllegalArgumentException e) {
										// can't use
										e.printStackTrace();
										isValidTag_ = false;
									} 
									catch (IllegalAccessException e) {
										// can't use
										e.printStackTrace();
										isValidTag_ = false;
									}
								} else {
									isValidTag_ = false; // axisId attribute is necessary.
									_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
											_TAG_PROP_NAME_AXISID, "not found.");
								}
							}
							else {
								isValidTag_ = false; // This is an invalid tag. Stop interpretation.
								_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
										null, "Duplication.");
							}
						}
						else {
							isValidTag_ = false; // This is an invalid tag. Stop interpretation.
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_XAXIS, 
									null, "Element depth error.");
						}
					}
					else if (tagname_.equals(_TAG_NAME_YAXIS)) {
						// <YAxis> must be the child tag of <Joystick> element.
						if (isInJoystick_ && xpp_.getDepth() == (depthOfHidDevConfTags + 3)) {
							if (joyYAxisId_ == -1) {
								if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_AXISID) != null) {
									try {
										Class<?> c = Class.forName("android.view.MotionEvent");
										Field f = c.getField(xpp_.getAttributeValue(null, _TAG_PROP_NAME_AXISID));
										joyYAxisId_ = f.getInt(null);
										
										if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_MAX) != null) {
											try {
												joyYAxisMax_ = Float.valueOf(
														xpp_.getAttributeValue(null, _TAG_PROP_NAME_MAX));
												
												if (xpp_.getAttributeValue(null, _TAG_PROP_NAME_MIN) != null) {
													try {
														joyYAxisMin_ = Float.valueOf(
																xpp_.getAttributeValue(null, _TAG_PROP_NAME_MIN));
														
														if (xpp_.getAttributeValue(null, "flat") != null) {
															try {
																joyYAxisFlat_ = Float.valueOf(
																		xpp_.getAttributeValue(null, _TAG_PROP_NAME_FLAT));
															}
															catch (NumberFormatException e) {
																isValidTag_ = false;
																_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
																		_TAG_PROP_NAME_FLAT, "\"" 
																		+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_FLAT) + "\" is not a number.");
															}
														}
														else {
															isValidTag_ = false; // flat attribute is necessary.
															_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
																	_TAG_PROP_NAME_FLAT, "not found.");
														}
													} catch (NumberFormatException e) {
														isValidTag_ = false;
														_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
																_TAG_PROP_NAME_MIN, "\"" 
																+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_MIN) + "\" is not a number.");
													}
												} else {
													isValidTag_ = false;
													_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
															_TAG_PROP_NAME_MIN, "not found.");
												}
											} catch(NumberFormatException e) {
												isValidTag_ = false;
												_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
														_TAG_PROP_NAME_MAX, "\"" 
														+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_MAX) + "\" is not a number.");
											}
										} else {
											isValidTag_ = false;
											_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
													_TAG_PROP_NAME_MAX, "not found.");
										}
									}
									catch (ClassNotFoundException e) {
										e.printStackTrace();
										isValidTag_ = false;
									}
									catch (SecurityException e) {
										e.printStackTrace();
										isValidTag_ = false;
									}
									catch (NoSuchFieldException e) {
										isValidTag_ = false;
										_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
												_TAG_PROP_NAME_AXISID, "\"" 
												+ xpp_.getAttributeValue(null, _TAG_PROP_NAME_AXISID) + "\" cannot be used.");
									}
									catch (IllegalArgumentException e) {
										// can't use
										e.printStackTrace();
										isValidTag_ = false;
									} 
									catch (IllegalAccessException e) {
										// can't use
										e.printStackTrace();
										isValidTag_ = false;
									}
								} else {
									isValidTag_ = false; // axisId attribute is necessary.
									_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
											_TAG_PROP_NAME_AXISID, "not found.");
								}
							}
							else {
								isValidTag_ = false; // This is an invalid tag. Stop interpretation.
								_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
										null, "Duplication.");
							}
						}
						else {
							isValidTag_ = false; // This is an invalid tag. Stop interpretation.
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_YAXIS, 
									null, "Element depth error.");
						}
					}
					else {
						// Any element name not listed above fails the whole file.
						isValidTag_ = false;
						_outErr(_T_ERR, xpp_.getPositionDescription(), null, null, 
								"Unknown tag name.");
					}
				}
				break; // switch
				
				case XmlPullParser.TEXT:
				{
					// Character data inside a <Button> replaces the label attribute read at its
					// start tag. A self-closing <Button .../> produces no TEXT event and keeps the
					// attribute value. Whitespace between other tags is ignored because
					// isButtonPending_ is false there.
					if (isButtonPending_) {
						buttonLabel_ = xpp_.getText();
					}
				}
				break; // switch
				
				case XmlPullParser.END_TAG:
				{
					String tagname_ = xpp_.getName();
					if (tagname_.equals(_TAG_NAME_HIDCONFIGURATIONS)) {
						if (!isInHidConfigurations_) {
							isValidTag_ = false;
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_HIDCONFIGURATIONS, 
									null, "Element depth error.");
						}
						// Cleared so a later <FileVersionNumber> or <HIDDeviceConfig> after the
						// root closes fails the depth check.
						isInHidConfigurations_ = false; // the end of HIDConfigurations tag.
					}
					else if (tagname_.equals(_TAG_NAME_FILEVERSIONNUMBER)) {
						// no processing necessary.
					}
					else if (tagname_.equals(_TAG_NAME_HIDDEVICECONFIG)) {
						// On END_TAG the parser reports the same depth as the matching start tag,
						// so this confirms the element being closed is the <HIDDeviceConfig> that
						// was opened.
						if (!isInHidDeviceConfig_ || xpp_.getDepth() != depthOfHidDevConfTags) {
							isValidTag_ = false;
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_HIDDEVICECONFIG, 
									null, "Element depth error.");
						}
						else {
							// Jump up 1 depth from HIDDEviceConfig tag. Clear temporary data.
							if (curDeviceNameSet_ == null || curDeviceNameSet_.size() == 0) {
								// no device name is specified.
								_outErr(_T_WRN, xpp_.getPositionDescription(), _TAG_NAME_HIDDEVICECONFIG, 
										null, "This <HIDDeviceConfig> entry does not have a valid device name. Ignore this entry.");
							}
							else {
								// An entry with no <ButtonList> or <JoystickList> gets empty
								// lists, so parsed entries never return null from their list
								// getters.
								if (buttonList_ == null) {
									buttonList_ = new ArrayList<HidButton>();
								}
								if (joystickList_ == null) {
									joystickList_ = new ArrayList<HidJoystick>();
								}
								// Entries are added only when </HIDDeviceConfig> closes. An entry
								// left with no device name is skipped with a warning above instead
								// of failing the file.
								configTargetSet.add(new _OverridableHidEventConfigure(curDeviceNameSet_, buttonList_, joystickList_, isEnableOverride_));
								Log.i(TAG, "<" + _TAG_NAME_HIDDEVICECONFIG + "> <" + _TAG_NAME_DEVICENAME + "> = " + curDeviceNameSet_
										+ ", <" + _TAG_NAME_BUTTONLIST + "> size = " + buttonList_.size()
										+ ", <" + _TAG_NAME_JOYSTICKLIST + "> size = " + joystickList_.size()
										+ ", <" + _TAG_NAME_ENABLEOVERRIDE + "> = " + isEnableOverride_);
							}
							
							// Reset so the next <HIDDeviceConfig> cannot reuse this entry's
							// collections, which the stored configure now holds.
							curDeviceNameSet_ = null;
							buttonList_ = null;
							joystickList_ = null;
							
							depthOfHidDevConfTags = 0;
							isInHidDeviceConfig_ = false;
						}
					}
					else if (tagname_.equals(_TAG_NAME_ENABLEOVERRIDE)) {
						// no processing necessary.
					} else if (tagname_.equals(_TAG_NAME_DEVICENAME)) {
						// no processing necessary.
					}
					else if (tagname_.equals(_TAG_NAME_BUTTONLIST)) {
						if (!isInHidDeviceConfig_ 
							|| xpp_.getDepth() != (depthOfHidDevConfTags + 1)) {
							isValidTag_ = false;
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_BUTTONLIST, 
									null, "Element depth error.");
						}
						else {
							// Jump up 1 depth from ButtonList tag.
							isInButtonList_ = false;
						}
					}
					else if (tagname_.equals(_TAG_NAME_BUTTON)) {
						// Only a button whose start tag parsed fully is stored. buttonList_ is
						// non-null here because <Button> is accepted only inside a <ButtonList>.
						if (isButtonPending_ && xpp_.getDepth() == (depthOfHidDevConfTags + 2)) {
							// Jump up 1 depth from Button tag. Store the button.
							buttonList_.add(new HidButton(buttonCode_, buttonLabel_, buttonAndroidKeyCode_));
							
							Log.i(TAG, "<" + _TAG_NAME_BUTTON + " " + _TAG_PROP_NAME_BUTTONCODE + "=" + buttonCode_
								+ " " + _TAG_PROP_NAME_BUTTONLABEL + "=" + buttonLabel_
								+ " " + _TAG_PROP_NAME_ANDROIDKEYCODE + "=" + buttonAndroidKeyCode_
								+ ">"
								+ "  " + "buttonId=" + buttonId_);
							
							// Cleared so text after </Button> does not overwrite the stored label.
							buttonId_++;
							isButtonPending_ = false;
						}
					}
					else if (tagname_.equals(_TAG_NAME_JOYSTICKLIST)) {
						if (!isInHidDeviceConfig_ 
							|| xpp_.getDepth() != (depthOfHidDevConfTags + 1)) {
							isValidTag_ = false;
							_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_JOYSTICKLIST, 
									null, "Element depth error.");
						}
						else {
							// Jump up 1 depth from JoystickList tag.
							isInJoystickList_ = false;
						}
					}
					else if (tagname_.equals(_TAG_NAME_JOYSTICK)) {
						if (isInJoystick_ && xpp_.getDepth() == (depthOfHidDevConfTags + 2)) {
							// A joystick needs at least one of <XAxis> or <YAxis>. An axis that is
							// left out is passed on with id -1 and the default range.
							if (joyXAxisId_ == -1 && joyYAxisId_ == -1) {
								// Neither <XAxis> nor <YAxis> was given.
								isValidTag_ = false;
								_outErr(_T_ERR, xpp_.getPositionDescription(), _TAG_NAME_JOYSTICK, 
										null, "<" + _TAG_NAME_JOYSTICK + "> element requires a child element.");
							}
							else {
								joystickList_.add(new HidJoystick(joyXAxisId_, joyXAxisMax_,
										joyXAxisMin_, joyXAxisFlat_, joyYAxisId_, joyYAxisMax_,
										joyYAxisMin_, joyYAxisFlat_));
								
								Log.i(TAG, "<" + _TAG_NAME_JOYSTICK + ">"
										+ "  " + "joystickId=" + joystickId_
										+ ", <" + _TAG_NAME_XAXIS + " " + _TAG_PROP_NAME_AXISID + "=" + joyXAxisId_
											+ " " + _TAG_PROP_NAME_MAX + "=" + joyXAxisMax_
											+ " " + _TAG_PROP_NAME_MIN + "=" + joyXAxisMin_
											+ " " + _TAG_PROP_NAME_FLAT + "=" + joyXAxisFlat_ + ">"
										+ " " + "<" + _TAG_NAME_YAXIS + " " + _TAG_PROP_NAME_AXISID + "=" + joyYAxisId_
											+ " " + _TAG_PROP_NAME_MAX + "=" + joyYAxisMax_
											+ " " + _TAG_PROP_NAME_MIN + "=" + joyYAxisMin_
											+ " " + _TAG_PROP_NAME_FLAT + "=" + joyYAxisFlat_ + ">");
											
								joystickId_++;
								isInJoystick_ = false;
							}
						}
					}
					else if (tagname_.equals(_TAG_NAME_XAXIS)) {
						// no processing necessary.
					}
					else if (tagname_.equals(_TAG_NAME_YAXIS)) {
						// no processing necessary.
					}
					else {
						isValidTag_ = false;
						_outErr(_T_ERR, xpp_.getPositionDescription(), null, null, 
								"Unknown tag name.");
					}
				}
				break;
				
				// Events other than start tags, end tags and text, such as START_DOCUMENT, are
				// skipped.
				default:
				{
					// other events are ignored.
				}
				break;
				} // switch
				
				// Any rejected element aborts the whole parse through the catch-all below, which
				// turns it into an IOException. Entries already added to configTargetSet by an
				// earlier closing </HIDDeviceConfig> stay there, so a file that fails halfway
				// still leaves its leading entries in the target set.
				if (!isValidTag_) {
					throw new Exception();
				}
				
				ev_ = xpp_.next();
			}	
		} catch (XmlPullParserException e) {
			// Parser errors are reported with the parser position and rethrown as a plain
			// IOException, so callers only ever see IOException from a malformed file.
			e.printStackTrace();
			_outErr(_T_ERR, xpp_.getPositionDescription(), null, null, "XML Parser Error.");
			throw new IOException();
		} catch (IOException e) {
			e.printStackTrace();
			_outErr(_T_ERR, null, null, null, "InputStream read error.");
			throw e;
		} catch (Exception e) {
			// Reached from the throw on an invalid tag. The reason has already been logged through
			// _outErr where the tag was rejected.
			throw new IOException();
		}
		
		// version number.
		return fileVersionNumber_;
	}

	/**
	 * Writes a parse message to the log. Unknown iType values are dropped without logging.
	 */
	private static void _outErr(int iType, String xmlPos, String tagName, String propertyName, String message) {
		String typestr;
		String xmldesc = "";
		
		if (xmlPos != null) {
			xmldesc = "[ " + xmlPos + " ] ";
		}
		
		switch(iType) {
			case _T_ERR:
				typestr = "Error";
				break;
			case _T_WRN:
				typestr = "Warning";
				break;
			case _T_INF:
				typestr = "Info";
				break;
			default:
				// unknown types are not logged
				return;
		}
		
		// Errors, warnings and info are all written at error level, formatted as "Error. [
		// position ] : message".
		Log.e(TAG, typestr + ". " + xmldesc + ": " + message);
	}
}
