/*
 * Plain holder of the codes and labels that GLAds.trackEvent writes to the log.
 */
package com.solsatra.glads;

class AdTrackingEvent {
	int appCode;
	int eventCode;
	int actionCode;
	int creativeId;
	int campaignId;
	int locationId;
	int duration;
	String adType;
	String extra;
}
