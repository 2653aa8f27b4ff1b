package com.brabevex.quizking.ui.fragment;

/**
 * An enumeration for nearby WOKers on map.
 * 
 */
enum NearbyWokersFilter {
	/**
	 * DEFAULT is the unfiltered view and has no radio button.
	 */
	DEFAULT,YOUR_WOKERS, OTHER_WOKERS, ONLINE
}
