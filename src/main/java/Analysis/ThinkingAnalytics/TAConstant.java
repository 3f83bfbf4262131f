/*
 * Holds the fixed string keys for analytics data, along with one channel value that is fetched
 * from native code. The keys fall into three groups: user property names, event names and event
 * property names. The user property and event name strings all start with "mk_", while event
 * property strings have no prefix. getChannel is the only logic in the class. It calls
 * jniGetChannel at most once per non-null result and keeps that result in the static kChannel
 * field, which every caller in the process shares.
 */
package Analysis.ThinkingAnalytics;

/**
 * All members are static, so the class is used only through its constants and getChannel, never
 * through an instance.
 */
public class TAConstant {
    /**
     * Lazily filled cache for getChannel. It is null until the first call to getChannel gets a
     * non-null string from native code, and after that it is never reassigned.
     */
    private static String kChannel;
    /**
     * The body of this method comes from native code, not Java. The matching native library must
     * be loaded and linked before the first call, or the JVM throws UnsatisfiedLinkError when
     * getChannel first reaches this line.
     */
    public static native String jniGetChannel();

    /**
     * Returns the channel string, going through the native side only while nothing has been cached
     * yet. Callers should prefer this method to jniGetChannel so the value is fetched once and the
     * same string is reused.
     */
    public static String getChannel() {
        // The null check alone decides whether a native call happens. If jniGetChannel returns
        // null, kChannel stays null, so the next getChannel call asks native code again instead of
        // caching the failure.
        if (kChannel == null) {
            kChannel = TAConstant.jniGetChannel();
        }

        // Once kChannel holds a non-null value, every later call returns that same string without
        // any native call, even if the native side would now report something different.
        return kChannel;
    }
    /*
     * 用户属性
    */
    public static final String TA_USER_PROPERTY_LANGUAGE = "mk_language";
    /**
     * Each of these fields is a compile-time constant, because it is static final and set from a
     * string literal. Java copies such values into every class that reads them, so changing a
     * value here reaches other classes only after they are recompiled too.
     */
    public static final String TA_USER_PROPERTY_CHANNEL = "mk_channel";
    public static final String TA_USER_PROPERTY_FIRST_GAME_TIME = "mk_first_game_time";
    public static final String TA_USER_PROPERTY_LAST_GAME_TIME = "mk_last_game_time";
    public static final String TA_USER_PROPERTY_PAY_TOTAL = "mk_pay_total";
    public static final String TA_USER_PROPERTY_PAY_TIMES = "mk_pay_times";
    public static final String TA_USER_PROPERTY_FIRST_PAY_TIME = "mk_first_pay_time";
    public static final String TA_USER_PROPERTY_FIRST_PAY_PRODUCT = "mk_first_pay_product";
    public static final String TA_USER_PROPERTY_FIRST_PAY_LEVEL = "mk_first_pay_level";
    public static final String TA_USER_PROPERTY_LAST_PAY_TIME = "mk_last_pay_time";
    public static final String TA_USER_PROPERTY_LAST_PAY_LEVEL = "mk_last_pay_level";
    public static final String TA_USER_PROPERTY_IS_VIDEO_COMPLETED = "mk_is_video_completed";
    /**
     * mk_ab_test_level, mk_ab_test_1 to mk_ab_test_3 and mk_ab_test further down are all different
     * strings. A value stored under one of these keys is not visible under any of the others.
     */
    public static final String TA_USER_PROPERTY_AB_TEST_LEVEL = "mk_ab_test_level";

    /**
     * The three numbered AB test slots share one naming pattern, and only the trailing digit tells
     * them apart. Any new slot must use a string that is not already taken in this class.
     */
    public static final String TA_USER_PROPERTY_AB_TEST_1 = "mk_ab_test_1";//AB testing property 1
    public static final String TA_USER_PROPERTY_AB_TEST_2 = "mk_ab_test_2";//AB testing property 2
    public static final String TA_USER_PROPERTY_AB_TEST_3 = "mk_ab_test_3";//AB testing property 3
    /**
     * mk_town_level is a user property key. The event property key town_level further down is a
     * different string, so the two are never interchangeable.
     */
    public static final String TA_USER_PROPERTY_TOWN_LEVEL = "mk_town_level";//Town Level
    public static final String TA_USER_PROPERTY_UNLOCK_LEVEL = "mk_unlock_level";//Unlocked Level
    public static final String TA_USER_PROPERTY_IS_PREVIOUS = "mk_is_previous";//Is the previous user
    /**
     * mk_coins is the user property for coins. The event property keys coins and user_coins are
     * separate strings.
     */
    public static final String TA_USER_PROPERTY_COINS = "mk_coins";//User Coins
    public static final String TA_USER_PROPERTY_AB_TEST = "mk_ab_test";//AB Testing Group

    public static final String TA_USER_PROPERTY_TEST_DAILY_BONUS = "mk_test_daily_bonus";//Daily Bonus Test
 
    /*
    * Event
    */
    public static final String TA_EVENT_APP_START = "mk_app_start";
    /**
     * Evaluates to 30 * 60 * 1000 = 1,800,000. The multiplication is done in int, which fits
     * easily below 2,147,483,647, and the result is then widened to double. The constant is a
     * number and not a key, unlike every other field in this block.
     */
    public static final double TA_APP_LAUNCH_COOL_TIME = 30 * 60 * 1000;

    /**
     * Event name strings follow the same "mk_" prefix rule as the user property names. Keeping the
     * prefix distinguishes event names from the unprefixed event property keys.
     */
    public static final String TA_EVENT_VIDEO_COMPLETED = "mk_video_completed";//视频完播
    public static final String TA_EVENT_PAY = "mk_pay";//支付
    public static final String TA_EVENT_LEVEL_START = "mk_level_start";//关卡开始（含关卡复活）
    public static final String TA_EVENT_LEVEL_END = "mk_level_end";//关卡结束或关卡跳过（含关卡失败）
    public static final String TA_EVENT_RAVE_REVIEWS = "mk_rave_reviews";//评星
    public static final String TA_EVENT_COINS_CHANGED = "mk_coins_changed";//金币变化
    public static final String TA_EVENT_MISSION_OPEN = "mk_mission_open";//Mission  打开
    public static final String TA_EVENT_MISSION_COMPLETED = "mk_mission_completed";//完成Mission
    public static final String TA_EVENT_MISSION_BOX = "mk_mission_box";//Mission Box
    public static final String TA_EVENT_MERGE_ORDER = "mk_merge_order";//Merge Order

    public static final String TA_EVENT_BINGO_PARTY = "mk_bingo_party";//Bingo Party

    public static final String TA_EVENT_RACE_CHALLENGE = "mk_race_challenge";//Race Challenge

    public static final String TA_EVENT_DISCO_PARTY = "mk_disco_party";//Disco Party

    public static final String TA_EVENT_COLLECTION = "mk_collection";//Collection
    /**
     * mk_collection_redeem sits alongside mk_collection, mk_collection_complete and
     * mk_collection_card_pack. Each of the four is a different event name, not one event with
     * variants.
     */
    public static final String TA_EVENT_COLLECTION_REDEEM = "mk_collection_redeem";
    public static final String TA_EVENT_COLLECTION_COMPLETE = "mk_collection_complete";//Complete Collection Round

    public static final String TA_EVENT_COLLECTION_CARD_PACK = "mk_collection_card_pack";//Open Card Pack

    public static final String TA_EVENT_PINATA_PARTY = "mk_pinata_party";//Pinata Party

    public static final String TA_EVENT_ICE_FISHING = "mk_ice_fishing";//Ice Fishing

    public static final String TA_EVENT_LUCKY_COUPON = "mk_lucky_coupon";//Lucky Coupon

    public static final String TA_EVENT_TOWN_BUILDING = "mk_town_building";
    public static final String TA_EVENT_TOWN_LEVEL_UP = "mk_town_level_up";//Town Level Up

    public static final String TA_EVENT_MONOPOLY = "mk_monopoly";//Monopoly
    public static final String TA_EVENT_SUMMER_GARDEN = "mk_summer_garden";//Summer Garden

    public static final String TA_EVENT_WELCOME_BONUS = "mk_welcome_bonus";//Welcome Bonus

    public static final String TA_EVENT_PURCHASE_ENERGY = "mk_purchase_energy";//Purchase Energy

    public static final String TA_EVENT_TREASURE_SEASON = "mk_treasure_season";//Treasure Season
    /**
     * mk_treasure_season and mk_treasure_season_purchase are two separate event names. The second
     * string simply extends the first with a suffix.
     */
    public static final String TA_EVENT_TREASURE_SEASON_PURCHASE = "mk_treasure_season_purchase";//Unlock Treasure Season

    public static final String TA_EVENT_JUNGLE_QUEST = "mk_jungle_quest";

    /*
    * Event 属性
    */
    public static final String TA_EVENT_PROPERTY_COINS = "coins";
    public static final String TA_EVENT_PROPERTY_DAY = "day";//天数(值)
    public static final String TA_EVENT_PROPERTY_VIDEO_SCENE = "video_scene";//入口场景
    /**
     * The string value is the key itself. The constant name only refers to it in Java, so renaming
     * the constant leaves the key unchanged, while editing the string produces a new key.
     */
    public static final String TA_EVENT_PROPERTY_REWARD_INDEX = "reward_index";//视频广告 日志，1开始，递增
    public static final String TA_EVENT_PROPERTY_CLAIM_REWARD = "claim_reward";
    public static final String TA_EVENT_PROPERTY_BONUS_SCENE = "bonus_scene";
    public static final String TA_EVENT_PROPERTY_CONSUME_SCENE = "consume_scene";
    public static final String TA_EVENT_PROPERTY_PAY_SCENE = "pay_scene";
    public static final String TA_EVENT_PROPERTY_BOOSTER_VIDEO = "booster_video";//与coins对应

    public static final String TA_EVENT_PROPERTY_PRODUCT_NAME = "product_name";//产品名称
    public static final String TA_EVENT_PROPERTY_PAY_COINS = "pay_coins";//金币数量
    public static final String TA_EVENT_PROPERTY_PAY_MONEY = "pay_money";//支付金额
    public static final String TA_EVENT_PROPERTY_PRODUCT_ID = "product_id";//商品id
    public static final String TA_EVENT_PROPERTY_TRANSACTION_ID = "transaction_id";//交易id
    public static final String TA_EVENT_PROPERTY_MAX_PAID_USD = "max_paid_usd";//历史最大充值档
    public static final String TA_EVENT_PROPERTY_LEVEL_TYPE = "level_type";//关卡类型
    public static final String TA_EVENT_PROPERTY_LEVEL_ID = "level_id";//关卡ID
    public static final String TA_EVENT_PROPERTY_PLAYON_DISPLAY = "playon_display";//继续游戏展示
    public static final String TA_EVENT_PROPERTY_FAIL_CLOSE = "fail_close";//失败后关闭
    public static final String TA_EVENT_PROPERTY_END_STATUS = "end_status";//关卡结束状态
    public static final String TA_EVENT_PROPERTY_STARS = "stars";//通关星星数量
    public static final String TA_EVENT_PROPERTY_PLAYON_FREE = "playon_free";//是否消耗继续游戏功能
    public static final String TA_EVENT_PROPERTY_PLAYON_FREE_DISPLAY = "playon_free_display";//继续游戏免费
    public static final String TA_EVENT_PROPERTY_PLAYON_NUM = "playon_num";//继续游戏消耗道具数量
    public static final String TA_EVENT_PROPERTY_LEVEL_SCENE_ID = "level_scene_id";//对应JSON场景ID
    public static final String TA_EVENT_PROPERTY_IS_ALREADY_PASSED = "is_already_passed";//是否已经通过
    /**
     * The numbered prop, booster and card pack keys come in fixed series: 1 to 3 for props and
     * boosters, and 1 to 5 for card packs. Nothing in this class links the members of a series, so
     * each key is used on its own.
     */
    public static final String TA_EVENT_PROPERTY_USE_PROP_1_NUM = "use_prop_1_num";//使用道具数量（不包含首次通关奖励）
    public static final String TA_EVENT_PROPERTY_USE_PROP_2_NUM = "use_prop_2_num";//使用道具数量（不包含首次通关奖励）
    public static final String TA_EVENT_PROPERTY_USE_PROP_3_NUM = "use_prop_3_num";//使用道具数量（不包含首次通关奖励）
    public static final String TA_EVENT_PROPERTY_USE_PROP_1_FREE = "use_prop_1_free";//使用道具数量（不包含首次通关奖励）
    public static final String TA_EVENT_PROPERTY_USE_PROP_2_FREE = "use_prop_2_free";//使用道具数量（不包含首次通关奖励）
    public static final String TA_EVENT_PROPERTY_USE_PROP_3_FREE = "use_prop_3_free";//使用道具数量（不包含首次通关奖励）
    public static final String TA_EVENT_PROPERTY_IS_FIRST_PAY = "is_first_pay";//是否是该商品首次购买
    public static final String TA_EVENT_PROPERTY_IS_FIRST_TIME = "is_first_time";//是否是用户第一次进关卡
    public static final String TA_EVENT_PROPERTY_IS_RESUME = "is_resume";//是否是恢复内购
    public static final String TA_EVENT_PROPERTY_IS_CONSUMED = "is_consumed";
    public static final String TA_EVENT_PROPERTY_SEASON_LEVEL = "season_level";//关卡序号
    public static final String TA_EVENT_PROPERTY_USE_COINS = "use_coins";//使用金币数量（不包含首次通关奖励）
    public static final String TA_EVENT_PROPERTY_USE_BOOSTER_1 = "use_booster_1";//使用道具数量（不包含首次通关奖励）
    public static final String TA_EVENT_PROPERTY_USE_BOOSTER_2 = "use_booster_2";//使用道具数量（不包含首次通关奖励）
    public static final String TA_EVENT_PROPERTY_USE_BOOSTER_3 = "use_booster_3";//使用道具数量（不包含首次通关奖励）

    public static final String TA_EVENT_PROPERTY_ITEM_ID = "item_id";
    public static final String TA_EVENT_PROPERTY_ITEM_LEVEL = "item_level";
    public static final String TA_EVENT_PROPERTY_ORDER_ID = "order_id";
    /**
     * index is a generic key with no feature name in its string. Reusing it for different meanings
     * only works if readers of the data can tell those meanings apart by the event name.
     */
    public static final String TA_EVENT_PROPERTY_INDEX = "index";
    public static final String TA_EVENT_PROPERTY_ORDER_TYPE = "order_type";
    public static final String TA_EVENT_PROPERTY_ITEM_DIFFICULTY = "item_difficulty";
    public static final String TA_EVENT_PROPERTY_ORDER_DIFFICULTY = "order_difficulty";
    public static final String TA_EVENT_PROPERTY_BUILDING_STEP = "building_step";
    public static final String TA_EVENT_PROPERTY_BUILDING_ID = "building_id";
    public static final String TA_EVENT_PROPERTY_BUILDING_LEVEL = "building_level";
    public static final String TA_EVENT_PROPERTY_TOWN_LEVEL = "town_level";
    public static final String TA_EVENT_PROPERTY_CARD_PACK_SCENE = "card_pack_scene";
    public static final String TA_EVENT_PROPERTY_CARD_PACK_ID = "card_pack_id";
    public static final String TA_EVENT_PROPERTY_PINATA_ID = "pinata_id";
    public static final String TA_EVENT_PROPERTY_JOIN_NUM = "join_num";
    public static final String TA_EVENT_PROPERTY_COUPON_TYPE = "coupon_type";
    public static final String TA_EVENT_PROPERTY_TILE_INDEX = "tile_index";
    public static final String TA_EVENT_PROPERTY_CARD_SET_ID = "card_set_id";
    public static final String TA_EVENT_PROPERTY_CARD_PACK_COUNT = "card_pack_count";
    public static final String TA_EVENT_PROPERTY_FLOWER_LEVEL = "flower_level";
    /**
     * used_card_pack_1 through used_card_pack_5 stop at 5. A sixth slot would need a new constant
     * here.
     */
    public static final String TA_EVENT_PROPERTY_USED_CARD_PACK_1 = "used_card_pack_1";
    public static final String TA_EVENT_PROPERTY_USED_CARD_PACK_2 = "used_card_pack_2";
    public static final String TA_EVENT_PROPERTY_USED_CARD_PACK_3 = "used_card_pack_3";
    public static final String TA_EVENT_PROPERTY_USED_CARD_PACK_4 = "used_card_pack_4";
    public static final String TA_EVENT_PROPERTY_USED_CARD_PACK_5 = "used_card_pack_5";
    public static final String TA_EVENT_PROPERTY_DISCO_INDEX = "disco_index";
    //property definition for A/B Shuffle games
    public static final String TA_EVENT_PROPERTY_SHUFFLE = "shuffle";
    //Super user level
    public static final String TA_EVENT_PROPERTY_USER_LEVEL = "user_level";
    //shark properties
    public static final String TA_EVENT_PROPERTY_WIN_STREAK = "win_streak";
    /**
     * user_coins is a different key from coins and from the user property mk_coins. The three
     * strings never collide.
     */
    public static final String TA_EVENT_PROPERTY_USER_COINS = "user_coins";

    public static final String TA_EVENT_PROPERTY_RACE_STATUS = "race_status";
    public static final String TA_EVENT_PROPERTY_RACE_TYPE = "race_type";
    public static final String TA_EVENT_PROPERTY_RACE_RANKING = "race_ranking";
    public static final String TA_EVENT_PROPERTY_COLLECTION_ROUND = "collection_round";
    /**
     * race_round and collection_round share a suffix but are separate keys, and each is tied to
     * its own feature by name.
     */
    public static final String TA_EVENT_PROPERTY_RACE_ROUND = "race_round";
    public static final String TA_EVENT_PROPERTY_REDEEM_BOX_ID = "redeem_box_id";
    public static final String TA_EVENT_PROPERTY_BOX_ID = "box_id";
    public static final String TA_EVENT_PROPERTY_COLLECTION_ID = "collection_id";
    public static final String TA_EVENT_PROPERTY_SEASON_ID = "season_id";
    public static final String TA_EVENT_PROPERTY_MISSION_ID = "mission_id";

    //for treasure season
    public static final String TA_EVENT_PROPERTY_TODAY_COMPLETED = "today_completed";
    public static final String TA_EVENT_PROPERTY_QUEST_STATUS = "quest_status";
    /**
     * season_open_index and season_id are separate keys. Both are plain strings, and nothing here
     * limits the values paired with them.
     */
    public static final String TA_EVENT_PROPERTY_SEASON_OPEN_INDEX = "season_open_index";//The total number of seasons opened
}
