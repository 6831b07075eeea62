/*
 * Shared constants for the boost feature, grouped into nested interfaces. The groups are a
 * package-name filter list, a preferences file name and its keys, memory and temperature
 * thresholds and mode flags, message codes by task, and stop-flow levels. Fields declared in an
 * interface are implicitly public, static and final, so each nested interface works only as a
 * namespace.
 */
package com.lorvaria.wifi.boost.consts;

import java.util.ArrayList;

/**
 * 
 * <p>
 * IBoostConsts
 * </p>
 */
public interface IBoostConsts {

    /**
     * Filled through an anonymous ArrayList subclass with an instance initializer. Only the
     * reference is final; the list itself stays mutable and is shared by every reader.
     */
    ArrayList<String> FILTER_PKGNAMES = new ArrayList<String>(){
		{
            add("com.lorvaria.wifi");
        }
    };
	
	interface SharedPreferences{
		 String SHAREDPREFERENCES_NAME = "boost_sp";
	}
	
	interface Key{
		String KEY_TOTAL_MEMORY = "key_total_memory";
		String KEY_AVAIL_MEMORY = "key_avail_memory";
		String KEY_TOTAL_ROM = "key_total_rom";
		String KEY_AVAIL_ROM = "key_avail_rom";
		String KEY_SHOW_POWERBOOSTDIALOG_COUNT = "key_show_powerboostdialog_count";
		String KEY_RUNNING_APPINFOS = "key_running_appinfos";
		String KEY_HASSTOP_APPINFOS = "key_hasstop_appinfos";
	}
	
	interface Value{  
		/**
		 * Computed in int arithmetic and then widened to double: 1024 * 1024 * 100 = 104,857,600
		 * bytes, which is well inside the int range.
		 */
		double VALUE_RAM_LEVEL1 = 1024 * 1024 * 100;//100M
		/**
		 * 1024 * 1024 * 300 = 314,572,800 bytes, still below Integer.MAX_VALUE (2,147,483,647), so
		 * the int product does not overflow before widening.
		 */
		double VALUE_RAM_LEVEL2 = 1024 * 1024 * 300;//300M
		double VALUE_CPU_TEMPERATURE_LEVEL1 = 40;
		double VALUE_CPU_TEMPERATURE_LEVEL2 = 60;
		int VALUE_TEMPERATURE_CELSIUS = 0x01;
		int VALUE_TEMPERATURE_FAHRENHEIT = 0x02;
		
		int VALUE_FORCE_STOP = 0x01;
		int VALUE_NORMAL_STOP = 0x02;
		
		int ARGUE_ACCESS = 0x01;
		int ARGUE_NORMAL = 0x02;
	}
	
	interface What{ 
		/**
		 * Message codes are grouped by hundreds per task, such as 301xx for loading and 302xx for
		 * stopping, so codes from different tasks do not collide.
		 */
		final int WHAT_LOAD_RUNNING_APP_START = 30100;  
		final int WHAT_LOAD_RUNNING_APP_BATCH_FINISH = 30101;
		final int WHAT_LOAD_RUNNING_APP_FINISH = 30102;
		
		final int WHAT_STOP_APP_START = 30200;
		final int WHAT_STOP_APP_FINISH = 30201;
		final int WHAT_STOP_APP_PROGRESS = 30202;
		
		final int WHAT_GET_CPU_TEMPERATURE_START = 30300;
		final int WHAT_GET_CPU_TEMPERATURE_FINISH = 30301;
		
		final int WHAT_GET_RAM_AND_ROM_INFO_START = 30400;
		final int WHAT_GET_RAM_AND_ROM_INFO_FINISH = 30401;
		final int WHAT_UPDATE_JUNK_CLEAN_ITEM_WITH_JUNK = 30402;
		final int WHAT_RESET_JUNK_CLEAN_ITEM = 30403;
		
		final int WHAT_JUNK_CLEAN_STOP_APP_MEMORY = 30600;
		
		final int WHAT_CHECK_APPS_STOP_START = 30700;
		final int WHAT_CHECK_APPS_STOP_FINISH = 30701;
		
 		/**
 		 * The exit-related codes use the 305xx block, separate from the other task groups.
 		 */
 		final int WHAT_BOOST_EXIT = 30504;
 		final int WHAT_BOOST_ACTIVITY_EXIT = 30505;
 		final int WHAT_JUNK_CLIEAN_ANIMATE_EXIT = 30506;
 		final int WHAT_BOOST_ANIMATE_EXIT = 30507;
	}
	
	 public interface StopLevel {
		 final int STOP_LEVEL_GOTO_SETTING = 0x01;
		 final int STOP_LEVEL_CLICK_FORCESTOP = 0x02;
		 final int STOP_LEVEL_CONFRIM = 0x03;
		 final int STOP_LEVEL_EXIT = 0x04;
	}
 
	 
}
