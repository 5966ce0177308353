/*
 * Holds the app-wide constants: the intent extra key for a category, category indices, request
 * codes for exercise screens, preference keys and score ids, answer counts per game round, and
 * codes for sounds, animations, rounds, image slots and medals. ActionSelector reads the category
 * extra with PARAMETER_ID_CATEGORY, treats UNKNOWN_ID as missing, and uses the ACTIVITY_ values as
 * request codes.
 */
package com.ls.utalk;

public class Constants {
	/**
	 * getSimpleName() gives "Constants", so the key is "Constants.categoryID"; renaming the class
	 * changes the key, which stays consistent because sender and receiver both read this field.
	 */
	public static final String PARAMETER_ID_CATEGORY = Constants.class.getSimpleName() + ".categoryID";
	
	/**
	 * Used as the default when reading the category extra, so it must lie outside the category
	 * indices 0 to 8.
	 */
	public static final int UNKNOWN_ID = -1;

	public static int CATEGORY_FIRST_WORDS = 0;
	public static int CATEGORY_FOOD = 1;
	public static int CATEGORY_COLOURS = 2;
	public static int CATEGORY_PHRASES = 3;
	public static int CATEGORY_BODY = 4;
	public static int CATEGORY_NUMBERS = 5;
	public static int CATEGORY_TIME = 6;
	public static int CATEGORY_SHOPPING = 7;
	public static int CATEGORY_COUNTRIES = 8;
	
	/**
	 * Passed to startActivityForResult as request codes; distinct values keep each launched
	 * screen's result apart from the others.
	 */
	public static final int ACTIVITY_LEARNING = 0;
	public static final int ACTIVITY_WORD_PRACTICE = 1;
	public static final int ACTIVITY_EASY_GAME = 2;
	public static final int ACTIVITY_EASY_GAME_PLUS = 3;
	public static final int ACTIVITY_HARD_GAME = 4;
	public static final int ACTIVITY_SETTINGS = 5;
	public static final int ACTIVITY_SETTINGS_LANGUAGE = 6;
	public static final int ACTIVITY_SCORE_MEDAL = 7;

	public static final String RES_WORD_PRACTICE = "wp";
	public static final String RES_EASY_GAME = "eg";
	public static final String RES_HARD_GAME = "hg";
	
	public static final int GAME_EASY = 0;
	public static final int GAME_EASY_PLUS = 1;
	public static final int GAME_HARD = 2;
	
	public static final int EGP_ROUND_1_ANSWER_COUNT = 4;
	public static final int EGP_ROUND_2_ANSWER_COUNT = 5;
	public static final int EGP_ROUND_3_ANSWER_COUNT = 6;
	public static final int EGP_ROUND_4_ANSWER_COUNT = 7;
	public static final int EGP_ROUND_5_ANSWER_COUNT = 8;
	/**
	 * Index 0 holds round 1's count, and the counts rise by one per round from 4 to 8.
	 */
	public static final int[] EGP_ANSWER_COUNTS = {
		EGP_ROUND_1_ANSWER_COUNT,
		EGP_ROUND_2_ANSWER_COUNT,
		EGP_ROUND_3_ANSWER_COUNT,
		EGP_ROUND_4_ANSWER_COUNT,
		EGP_ROUND_5_ANSWER_COUNT
	};

	public static final int HG_ROUND_1_ANSWER_COUNT = 2;
	public static final int HG_ROUND_2_ANSWER_COUNT = 3;
	public static final int HG_ROUND_3_ANSWER_COUNT = 4;
	public static final int HG_ROUND_4_ANSWER_COUNT = 5;
	public static final int HG_ROUND_5_ANSWER_COUNT = 6;
	/**
	 * Same layout as EGP_ANSWER_COUNTS but running from 2 to 6, so HG_ANSWER_COUNTS[ROUND_3 - 1]
	 * is 4.
	 */
	public static final int[] HG_ANSWER_COUNTS = {
		HG_ROUND_1_ANSWER_COUNT,
		HG_ROUND_2_ANSWER_COUNT,
		HG_ROUND_3_ANSWER_COUNT,
		HG_ROUND_4_ANSWER_COUNT,
		HG_ROUND_5_ANSWER_COUNT
	};

	public static final int ACTION_PLAY_WORD = 0x04;
	public static final int ACTION_PLAY_YES = 0x06;
	public static final int ACTION_PLAY_NO = 0x07;
	public static final int ACTION_PLAY_RIGHT_IMAGE_ON_START = 0x08;
	public static final int ACTION_PLAYBACK = 0x09;
	
	public static final int ANIMATION_SHAKE = 0x00;
	public static final int ANIMATION_FADE = 0x01;
	public static final int ANIMATION_DISAPPEAR = 0x02;
	public static final int ANIMATION_SPREAD = 0x03;
	/**
	 * These share numbers with the ANIMATION_ kinds above (ANIMATION_FADE and ANIMATION_TYPE_START
	 * are both 1), so a value alone does not say which group it belongs to.
	 */
	public static final int ANIMATION_TYPE_START = 0x01;
	public static final int ANIMATION_TYPE_END = 0x02;
	public static final int ANIMATION_TYPE_SHUFFLE = 0x03;
	public static final int ANIMATION_TYPE_NEXT_QUESTION = 0x05;
	
	public static final String PREF_LOCALE_LANGUAGE = "preferences.language.locale";
	public static final String PREF_LOCALE_LANGUAGE_DEFAULT = "000";
	public static final String PREF_SOURCE_LANGUAGE = "preferences.language.source";
	public static final String PREF_TARGET_LANGUAGE = "preferences.language.target";
	public static final String PREF_VOLUME = "preferences.volume";
	public static final String PREF_VIBRATION = "preferences.vibration";
	public static final String PREF_MEDAL_SHOWN = "preferences.medal.shown";
	public static final String PREF_USE_SCRIPT_IMAGES = "preferences.language.scriptimage";
	public static final String PREF_SOURCE_PHRASES_VERSION_UPDATE = "preferences.language.sources.update";
	public static final String PREF_SOURCE_PHRASES_VERSION = "preferences.language.sources.version";
	public static final String PREF_SOURCE_PHRASES_LAST_UPDATE = "preferences.language.sources.lastupdate";
	/**
	 * Each score id below matches its RES_CAT_ counterpart character for character, e.g. food is
	 * "fd" in both lists, so the two sets can stand in for each other only while they are kept
	 * equal.
	 */
	public static final String PREF_SCORE_PREFIX = "preferences.score.";
	public static final String PREF_SCORE_FIRST_WORDS = "fw";
	public static final String PREF_SCORE_FOOD = "fd";
	public static final String PREF_SCORE_COLORS = "co";
	public static final String PREF_SCORE_PHRASES = "use";
	public static final String PREF_SCORE_BODY = "fg";
	public static final String PREF_SCORE_NUMBERS = "nu";
	public static final String PREF_SCORE_TIME = "t";
	public static final String PREF_SCORE_SHOPPING = "sh";
	public static final String PREF_SCORE_COUNTRIES = "cy";
	public static final int PREF_VALUE_DEFAULT_SCORE = 0;
	
	public static final String RES_CAT_FIRST_WORDS = "fw";
	public static final String RES_CAT_FOOD = "fd";
	public static final String RES_CAT_COLORS = "co";
	public static final String RES_CAT_PHRASES = "use";
	public static final String RES_CAT_BODY = "fg";
	public static final String RES_CAT_NUMBERS = "nu";
	public static final String RES_CAT_TIME = "t";
	public static final String RES_CAT_SHOPPING = "sh";
	public static final String RES_CAT_COUNTRIES = "cy";

	/**
	 * Ordered like the CATEGORY_ indices, so PREF_SCORE_IDS[CATEGORY_FOOD] is "fd" and
	 * PREF_SCORE_IDS[CATEGORY_COUNTRIES] is "cy"; the nine entries cover indices 0 to 8.
	 */
	public static final String[] PREF_SCORE_IDS = {
		PREF_SCORE_FIRST_WORDS, PREF_SCORE_FOOD,
		PREF_SCORE_COLORS, PREF_SCORE_PHRASES,
		PREF_SCORE_BODY, PREF_SCORE_NUMBERS,
		PREF_SCORE_TIME, PREF_SCORE_SHOPPING,
		PREF_SCORE_COUNTRIES
	};

	/**
	 * Rounds count from 1, while the answer-count arrays start at index 0, so ROUND_2 reads index
	 * 1.
	 */
	public static final int ROUND_1 = 0x01;
	public static final int ROUND_2 = 0x02;
	public static final int ROUND_3 = 0x03;
	public static final int ROUND_4 = 0x04;
	public static final int ROUND_5 = 0x05;
	
	public static final int ID_SWAP_01_02 = 0x01;
	public static final int ID_SWAP_01_03 = 0x02;
	public static final int ID_SWAP_01_04 = 0x03;
	public static final int ID_SWAP_02_03 = 0x04;
	public static final int ID_SWAP_03_04 = 0x05;
	public static final int ID_SWAP_02_04 = 0x06;
	
	public static final int DIALOG_RESET_SCORE = 0;
	
	public static final String MEDAL_TYPE = "medal.type";
	
	/**
	 * Values rise from no medal to gold, so a higher number means a better medal.
	 */
	public static final int MEDAL_NONE = 0;
	public static final int MEDAL_BRONZE = 1;
	public static final int MEDAL_SILVER = 2;
	public static final int MEDAL_GOLD = 3;
	
	public static final int CURRENT_SOURCE_PHRASES_VERSION = 7;

	public static final String ID_IMAGE_01 = "id.image.01";
	public static final String ID_IMAGE_02 = "id.image.02";
	public static final String ID_IMAGE_03 = "id.image.03";
	public static final String ID_IMAGE_04 = "id.image.04";
	
	/**
	 * The IMAGE_ slots are numbered 1 to 4 while the ID_IMAGE_ keys are strings, so the two forms
	 * of a slot are not interchangeable.
	 */
	public static final int IMAGE_01 = 0x01;
	public static final int IMAGE_02 = 0x02;
	public static final int IMAGE_03 = 0x03;
	public static final int IMAGE_04 = 0x04;
	
	public static final String SETTINGS_LANGUAGE_CHANGE = "setting.language.change";
	public static final String SETTINGS_LANGUAGE_CHANGED = "setting.language.changed";
}
