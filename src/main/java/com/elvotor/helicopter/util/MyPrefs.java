/*
 * Collects constants shared across the program: the name of one SharedPreferences file, the key
 * strings stored in it, and a few plain values. Content opens PREFS in private mode and reads
 * LANG_ID to choose which text asset to load.
 */
package com.elvotor.helicopter.util;

public class MyPrefs {
	/**
	 * Content looks its keys up in the preference file with this name; a key absent from it yields
	 * the default passed to the getter, as "en" does for LANG_ID.
	 */
	public final static String PREFS = "settings";
	
	public final static String GAME_MUSIC = "gameMusicBool";
	public final static String SOUND_EFFECTS = "soundEffectsBool";
	
	/**
	 * Its stored value forms the asset name texts/strings_<value>.properties, so a value with no
	 * matching asset makes loading throw and leaves the text map unchanged.
	 */
	public final static String LANG_ID = "localeString";
	public final static String BEST_SCORE = "bestScoreInt";
	public final static String BEST_DISTANCE = "bestDistanceInt";
	public final static String BEST_SCORE_BOOL = "bestScoreBool";
	public final static String BEST_DIST_BOOL = "bestDistBool";
	public final static String SHARE_BOOL = "shareFbBool";
	public final static String LIKE_BOOL = "likeBool";
	
	public final static String CHAR_BOOL = "char";
	public final static String RUN_COUNTER = "runCounter";
	public final static String EVERY_CHAR_BOOL = "everyCharBool";
	public final static String PLAY_10_BOOL = "play10Bool";
	public final static String PLAY_50_BOOL = "play50Bool";
	public final static String PLAY_100_BOOL = "play100Bool";
	public final static String SCORE_5000_BOOL = "score5000Bool";
	public final static String DIST_5000_BOOL = "dist5000Bool";
	public final static String CRASH_COUNTER = "crashCounter";
	public final static String CRASH_5_BOOL = "crash5Bool";
	public final static String CRASH_25_BOOL = "crash25Bool";
	public final static String CRASH_100_BOOL = "crash100Bool";
	public final static int RATE = 15;
	public final static String RATE_COUNTER = "rateCounterInt";
	public final static String RATE_BOOLEAN = "isRatedBool";
	
	public final static String CONNECTED_BOOL = "isConnectedBool";
	
	public final static String SPRITE_PACK_ID = "spritePackIdInt";
	public final static String SPRITE_PACK = "spritePackString";
	
	public final static String WEB_LINK = "http://www.studio.example";
	public final static String TWITTER_LINK = "https://twitter.com/sample_dev";
	
	public static final int RC_REQUEST = 10001;
	
	public static final String SKU_PREMIUM = "unlock_app";
	public static final String UNLOCKED_APP = "unlockedBool";
	
	public static final String RESET_RUN = "resetRunBool";
}
