/*
 * Holds the app's shared constants: separators and short key letters for building and splitting
 * request and reply messages, command letters, server endpoints, cipher and storage names, and
 * timing, size and request-code values. The class is package-private and has no methods. Apart
 * from the two byte arrays, every member is a primitive or String compile-time constant, which
 * Java copies into each class that uses it, so a change here takes effect only once those classes
 * are rebuilt. Time values carry their unit in the name: MILLIS, SEC, or TS, and most TS values
 * are nanosecond counts built from VALUE_SEC2NANO, so callers must convert before mixing them.
 */
package com.cybelio.android;

/**
 * Static variables and constants
 */
class Configuration {
  //----------------------------------------------------
  // RELEASE
  static final boolean DEBUGEXT = false;
  /**
   * Both flags are compile-time constants set to false in this release block, so any branch tested
   * on them sees false in every user, and turning them on also means rebuilding the classes that
   * read them.
   */
  static final boolean DEBUG = false;
  //----------------------------------------------------
  static final byte[] VALUE_RE_GOOGLE = new byte[]{
    0x00, (byte) 0xff, 0x7f, (byte) 0xff, 0x00
  };
  /**
   * These two five-byte arrays are the only members that are not constants: final fixes the array
   * reference but not its elements, so a write to an element anywhere in the package changes the
   * value for every reader.
   */
  static final byte[] VALUE_RE_LOGIN = {
    0x00, 0x7f, (byte) 0xff, 0x7f, 0x00
  };
  /**
   * The content marker "@" has the same value as TOKEN_OWNER, so the two can only be told apart by
   * where they appear in a message.
   */
  static final String SEPARATOR_CONTENT_START = "@";
  static final String SEPARATOR_EVENT_START = "#";
  /**
   * The four separators are the ASCII control characters record separator, file separator, group
   * separator and unit separator, none of them printable. Splitting on them at the levels given by
   * the SEP0/SEP1/SEP2 notes works only while no field holds one of these characters.
   */
  static final String SEPARATOR_KEYVALUE = "\u001E";  //SEP0
  static final String SEPARATOR_KEYS_RAW = "\u001C"; //SEP1
  static final String SEPARATOR_KEYS = "\u001D"; //SEP1
  static final String SEPARATOR_VALUES = "\u001F"; //SEP2
  // thumbnail transfer
  static final String THUMBNAIL_GET = "=";
  static final String THUMBNAIL_PUT = "-";
  static final String VALUE_THUMBNAIL_SUFFIX = ".thumb";
  // global token passed as key to request/reply
  static final String TOKEN_ACTIVE = "W";
  static final String TOKEN_DATA = "L";
  static final String TOKEN_KEY = "U";
  static final String TOKEN_FREE_USERS = "C";
  static final String TOKEN_GIVE = "M";
  static final String TOKEN_OBTAINED = "N";
  static final String TOKEN_STATUS = "I";
  static final String TOKEN_TARGET = "T";
  static final String TOKEN_TOKEN = "P";
  static final String TOKEN_VALUE = "V";
  static final String TOKEN_PROVIDER = "9";
  static final String TOKEN_SILENT_LOGIN = "7";
  static final String TOKEN_VIEWONMAP_USER = "6";
  static final String TOKEN_SETTING_FREQUENCY_VALUE = "3";
  static final String TOKEN_SECRET_KEY_DATE = "1";
  static final String TOKEN_SECRET_KEY64 = "Y";
  static final String TOKEN_DATE = "X";
  static final String TOKEN_BLOCK = "Z";
  static final String TOKEN_GIVE_COUNT = "^";
  static final String TOKEN_OWNER = "@";
  // Commands
  static final String ACTION_REFRESH_CONTACT = "a";
  static final String ACTION_FCM_TOKEN_REFRESH = "d";
  static final String ACTION_SYSTEM = "e";
  static final String ACTION_LOCATION_REQUEST = "c";
  static final String ACTION_CONNECT = "r";
  static final String ACTION_LOGIN = "z";
  static final String ACTION_LOCATION = "w";
  static final String ACTION_NOTIFICATION = "x";
  static final String ACTION_TEST = "k";
  static final String ACTION_DELETE = "q";
  static final String ACTION_DELETE_CONTACT = "l";
  static final String ACTION_SIGNUP = "y";
  static final String ACTION_STATECHANGED = "u";
  static final String ACTION_PURCHASE = "p";
  static final String ACTION_PURCHASE_SKU = "m";
  static final String ACTION_PURCHASE_REFRESH = "n";
  static final String ACTION_PURCHASE_CONSUMED = "t";
  static final String ACTION_RENEWAL_CANCELLATION = "o";
  static final String ACTION_CONTACT = "v";
  static final String ACTION_GET_REWARDED = "+";
  static final String ACTION_PLACES_REFRESH = ">";
  static final String ACTION_PLACES_EDIT = "<";
  static final String ACTION_PLACES_DELETE = "_";
  static final String VALUE_PLACE_BROADCAST_TAG = "place_broadcast";
  /**
   * Place statuses run 0, 1, 2 with NA as zero, so an int place status that is never assigned
   * reads as NA.
   */
  static final int VALUE_PLACE_STATUS_NA = 0;
  static final int VALUE_PLACE_STATUS_LEFT = 1;
  static final int VALUE_PLACE_STATUS_ARRIVED = 2;
  static final String TOKEN_IS_ACCOUNT_CLOSURE = "0";
  /**
   * TOKEN_ISSIGNUP and TOKEN_WAKELOCK_TAG are both "8".
   */
  static final String TOKEN_ISSIGNUP = "8";
  static final String TOKEN_WAKELOCK_TAG = "8";
  static final String TOKEN_DATE_LOCATION_REQUEST = "s";
  static final String TOKEN_DATE_LOCATION = "J";
  static final String TOKEN_DATE_NOTIFICATION = "K";
  static final String TOKEN_DATE_STATECHANGED = "O";
  static final String TOKEN_DATE_SYSTEM = "r";
  static final String TOKEN_EMAIL = "A";
  static final String TOKEN_NEW_KEYSTORE_METHOD = "!";
  static final String TOKEN_NAME = "B";
  static final String TOKEN_LATITUDE = "Q";
  static final String TOKEN_LOCATION_UPDATE = "l";
  static final String TOKEN_LONGITUDE = "R";
  static final String TOKEN_ACCURACY = "S";
  static final String TOKEN_CONNECTED = "2";
  static final String TOKEN_FCM_TOKEN = "H";
  static final String TOKEN_HOSTNAME_FORWARD = "G";
  static final String TOKEN_HOSTNAME_FREE = "F";
  static final String TOKEN_HOSTNAME_PAID = "E";
  /**
   * The thirteen status letters are distinct from each other, but each one also appears as a token
   * key above. For example, R is also longitude, Q latitude and Y the 64 key, so a status is
   * recognised only by the field it is read from.
   */
  static final String TOKEN_STATUS_LIMIT = "R";
  static final String TOKEN_STATUS_ERROR = "Q";
  static final String TOKEN_STATUS_GOOGLE = "W";
  static final String TOKEN_STATUS_LOGIN = "X";
  static final String TOKEN_STATUS_LOCATIONS = "T";
  static final String TOKEN_STATUS_NA = "Z";
  static final String TOKEN_STATUS_NOT_FOUND = "U";
  static final String TOKEN_STATUS_NOTIFICATIONS = "S";
  static final String TOKEN_STATUS_OK = "Y";
  static final String TOKEN_STATUS_PLACE = "K";
  static final String TOKEN_STATUS_PURCHASE = "P";
  static final String TOKEN_STATUS_SETTING = "V";
  static final String TOKEN_STATUS_SYSTEM_VERSION = "L";
  /**
   * These three values are whole words rather than single letters, and "notification" is the same
   * string as VALUE_NOTIFICATION_DATABASE.
   */
  static final String TOKEN_FCM_NOTIFICATION_REQUEST = "notification";
  static final String TOKEN_FCM_LOCATION_REQUEST = "location";
  static final String TOKEN_FCM_SYSTEM_REQUEST = "system";
  static final String TOKEN_SKU = "z";
  static final String TOKEN_PURCHASE_END_TS = "v";
  static final String TOKEN_PURCHASE_SLOTS = "u";
  static final String TOKEN_PURCHASE_TERM = "t";
  static final String TOKEN_PURCHASE_RENEWABLE = "x";
  static final String TOKEN_PURCHASE_ORDER_ID = "y";
  static final String TOKEN_PURCHASE_START_TS = "w";
  static final String TOKEN_PLACE_STATUS = "m";
  static final String TOKEN_PLACE_NAME = "n";
  static final String TOKEN_WIFI_TAG = "10";
  static final String TOKEN_REWARD_AMOUNT = "j";
  static final String TOKEN_REWARD_CURRENCY = "k";
  static final String TOKEN_MINIMUM_VERSION = "q";
  static final String TOKEN_MINIMUM_VERSION_EXPIRY = "p";
  static final String TOKEN_MINIMUM_VERSION_SHOW_MILLIS = "o";
  // Broadcast action
  static final String VALUE_LOCATION_RETRIEVAL_BROADCAST_TAG = "LOCATION_UPDATE_BROADCAST";
  static final String VALUE_LOCATION_RETRIEVAL_STOP = "LOCATION_RETRIEVAL_STOP";
  static final String VALUE_LOCATION_MARKER_BROADCAST_TAG = "LOCATION_MARKER_BROADCAST";
  static final String VALUE_ALARM_ACTION_NAME = "LOCATION_UPDATE_ALARM";
  /**
   * The wakelock tags are the numeric strings "10", "11" and "12". "10" also equals
   * TOKEN_WIFI_TAG.
   */
  static final String VALUE_LOCATION_UPDATE_WAKELOCK = "10";
  static final String VALUE_PURCHASE_REVALIDATE_WAKELOCK = "11";
  static final String VALUE_PURCHASE_RECONSUME_WAKELOCK = "12";
  // common
  static final String VALUE_PADDING = "   ";
  static final String VALUE_DATABASE_NAME = "contact";
  static final String VALUE_DEFAULT_NAME = "Me";
  static final String VALUE_IV = "CQvhsiopvrQGG9oAtnR+FA==";
  static final String VALUE_SECURE_STORAGE = "storage";
  static final String VALUE_SECURE_STORAGE_PASS = "kvPass";
  static final String VALUE_NOTIFICATION_DATABASE = "notification";
  static final String VALUE_REWARD_DATABASE = "reward";
  static final String VALUE_PURCHASE_DATABASE = "purchase";
  static final String VALUE_SECURE_SECRET_KEY_TOKEN = "secretKey";
  /**
   * This value is in the algorithm/mode/padding form that javax.crypto.Cipher.getInstance takes.
   * VALUE_CIPHER_MODE and VALUE_SECURE_RSA are bare algorithm names, and VALUE_SECURE_RSA_PARAMS
   * is the full RSA transformation.
   */
  static final String VALUE_CIPHER_PARAMS = "AES/CBC/PKCS7Padding";
  static final String VALUE_CIPHER_MODE = "AES";
  static final String VALUE_SECURE_RSA = "RSA";
  static final String VALUE_SECURE_RSA_PARAMS = "RSA/NONE/PKCS1Padding";
  // server RSA public key, base64 encoded
  static final String VALUE_GTM_SERVER_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5d+0qy0icLTq+eH14DwKMDit2BKBP06sTmxAmFQ1Ht809PcWRJ0cjYMZeJV8nh76nnZcnEzli22T65cGCtEwd3+0CYTyGtC8F18u+24zsMO/RRrDZ5czq608ZPbsbVKvzM7po8dPqDdOD1TNgA2utEafwlN2GxhfoQf9vXLefadC/p3RBGhAnkYS3H9O5X4MbiUkvvVvMQJ1PHD8mdv19rQfwE4176k+ErcAVR/5GhVboUphLUXWuFayvaNCmWGmYCnNRl1XTT07Sipe6zbxZOWyoLyd2Bf5oUOgMcXABunk+vwMhk+C8Sm6vUZPN0N4R/opI+yL1SjZzy501qGmfQIDAQAB";
  static final int VALUE_CIPHER_SIZE = 256;
  static final int VALUE_NOTIFICATION_MULTIPLIER = 1;
  static final int VALUE_NOTIFICATION_PAID_MULTIPLIER = 2;
  static final int VALUE_MAP_FOCUS_ZOOM = 16;
  static final int VALUE_CONTACT_BUFFER_MAX = 500;
  /**
   * All three host and port pairs hold identical values, but they are separate constants, so
   * editing one leaves the others as they are.
   */
  static final String VALUE_FORWARD_HOSTNAME = "server.example";
  static final int VALUE_FORWARD_PORT = 6021;
  static final String VALUE_FREE_HOSTNAME = "server.example";
  static final int VALUE_FREE_PORT = 6021;
  static final String VALUE_PAID_HOSTNAME = "server.example";
  static final int VALUE_PAID_PORT = 6021;
  static final int VALUE_DEFAULT_FREE_FRIENDS = 3;
  /**
   * The two distances use different units according to their notes: 5 km is 5,000 m, which is 250
   * times the 20 m minimum, so compare them only after conversion.
   */
  static final double VALUE_DEFAULT_EXCLUSION_DISTANCE_UPDATE = 5d; //km
  static final double VALUE_DEFAULT_MIN_DISTANCE_UPDATE = 20d; //min distance to send coordinates, in m
  /**
   * 0.3 * 1e12 is the double 300,000,000,000. Unlike the other TS values it is a double and is not
   * built from VALUE_SEC2NANO, although it equals VALUE_LOCATION_REQUEST_COOLING_TS numerically.
   */
  static final double VALUE_DEFAULT_EXCLUSION_TS_UPDATE = 0.3 * 1e12;
  // Retrieval
  static final int VALUE_SETTING_FREQUENCY_NO_MILLIS = 0;
  static final int VALUE_SETTING_FREQUENCY_SLOWEST_MILLIS = 5 * 60 * 1000; //5 min
  static final int VALUE_SETTING_FREQUENCY_SLOW_MILLIS = 2 * 60 * 1000; // 2 min
  static final int VALUE_SETTING_FREQUENCY_MEDIUM_MILLIS = 60 * 1000; // 1 min
  static final int VALUE_SETTING_FREQUENCY_FAST_MILLIS = 30 * 1000; // 30 sec
  static final int VALUE_SETTING_FREQUENCY_FASTEST_MILLIS = 15 * 1000; //15 secs
  static final int VALUE_SETTING_FREQUENCY_FLEX_MILLIS = 30 * 1000;
  static final int VALUE_SETTING_FREQUENCY_DEFAULT_MILLIS = VALUE_SETTING_FREQUENCY_MEDIUM_MILLIS;
  static final String VALUE_SETTING_FREQUENCY_SLOWEST_TXT = "Slowest";
  static final String VALUE_SETTING_FREQUENCY_SLOW_TXT = "Slow";
  static final String VALUE_SETTING_FREQUENCY_MEDIUM_TXT = "Medium";
  static final String VALUE_SETTING_FREQUENCY_FAST_TXT = "Fast";
  static final String VALUE_SETTING_FREQUENCY_FASTEST_TXT = "Fastest";
  static final String VALUE_SETTING_FREQUENCY_NO_TXT = "Disable";
  static final long VALUE_MILLIS2NANO = 1000000L;
  static final int VALUE_SEC2MILLIS = 1000;
  /**
   * These conversion factors are long, so products such as 30 * VALUE_SEC2NANO are computed in
   * long. In int, 30,000,000,000 would overflow.
   */
  static final long VALUE_SEC2NANO = 1000000000L;
  // Mixed
  static final long VALUE_BLOCKED = 9199999999999999999L;
  // Icons settings
  static final int VALUE_ICON_HEIGHT_MAX = 100;
  static final int VALUE_ICON_WIDTH_MAX = 100;
  static final int VALUE_ICON_QUALITY = 100;
  static final int VALUE_ICON_MARKER_IMAGE_SIZE = 80; //px
  static final int VALUE_ICON_MARKER_PADDING_SIZE = 12; //px
  static final int VALUE_ICON_MARKER_BORDER_SIZE = 3; //px
  /**
   * The marker background is the 80 px image plus padding and border on both sides, plus a margin.
   * Width is 80 + 24 + 6 + 10 = 120 px, and height is 80 + 24 + 6 + 20 = 130 px.
   */
  static final int VALUE_ICON_MARKER_BGWIDTH_SIZE = VALUE_ICON_MARKER_IMAGE_SIZE + 2 * VALUE_ICON_MARKER_PADDING_SIZE + 2 * VALUE_ICON_MARKER_BORDER_SIZE + 10; //px
  static final int VALUE_ICON_MARKER_BGHEIGHT_SIZE = VALUE_ICON_MARKER_IMAGE_SIZE + 2 * VALUE_ICON_MARKER_PADDING_SIZE + 2 * VALUE_ICON_MARKER_BORDER_SIZE + 20; //px
  // secure location related
  static final long VALUE_LOCATION_UPDATE_MIN_IDLE_TS = (long) (30 * VALUE_SEC2NANO); // 30 secs on NANO
  /**
   * The update timeout of 45,000 ms is longer than the 30,000 ms wakelock timeout on the next
   * line.
   */
  static final long VALUE_LOCATION_UPDATE_TIMEOUT_MILLIS = 45L * VALUE_SEC2MILLIS; // 45 secs
  static final long VALUE_WAKELOCK_TIMEOUT_MILLIS = 30L * VALUE_SEC2MILLIS; // 30 secs
  static final long VALUE_LOCATION_UPDATE_MAX_IDLE_TS = (long) (30 * 60 * VALUE_SEC2NANO); // 30 minutes on NANO
  static final int VALUE_LOCATION_UPDATE_SCHEDULER = 10;
  static final long VALUE_LOCATION_UPDATE_FASTEST_MILLIS = 5 * VALUE_SEC2MILLIS; // 5 seconds on Millis
  /**
   * 5 * 60 * 10^9 gives 300,000,000,000 ns.
   */
  static final long VALUE_LOCATION_REQUEST_COOLING_TS = 5 * 60 * VALUE_SEC2NANO; // 5 minutes on NANO
  //Retrievel
  static final long VALUE_REWARD_DURATION_MILLIS = 1000 * 60 * 60 * 24; // 1000 * 60 * 60 * 24 = 86400000 one day
  static final int VALUE_LOCATION_RETRIEVAL_REQUEST_ID = 110;
  /**
   * The retry is the 60,000 ms medium frequency. The interval two lines down is the 30,000 ms fast
   * frequency, widened to long.
   */
  static final int VALUE_LOCATION_RETRIEVAL_REQUEST_RETRY = VALUE_SETTING_FREQUENCY_MEDIUM_MILLIS;
  static final long VALUE_LOCATION_RETRIEVAL_WAKELOCK_MILLIS = 20 * VALUE_SEC2MILLIS;
  static final long VALUE_LOCATION_RETRIEVAL_REQUEST_INTERVAL = VALUE_SETTING_FREQUENCY_FAST_MILLIS;
  static final int VALUE_LOCATION_RETRIEVAL_REQUEST_DISTANCE = 30; // meters
  static final int VALUE_LOCATION_RETRIEVAL_REQUEST_CODE = 11;
  static final int VALUE_LOCATION_RETRIEVAL_RESTART_REQUEST = 12;
  static final int VALUE_LOCATION_RETRIEVAL_RESTART_MILLIS = 1500;
  /**
   * ACCURACY_MIN is one above DESIRED_ACCURACY (101 against 100), and the tower minimum of 1,000
   * is ten times the desired value.
   */
  static final int VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN = 101;
  static final int VALUE_LOCATION_RETRIEVAL_TOWER_ACCURACY_MIN = 1000;
  static final int VALUE_LOCATION_RETRIEVAL_DESIRED_ACCURACY = 100;
  static final int VALUE_LOCATION_RETRIEVAL_COOLING_MILLIS = 5 * VALUE_SEC2MILLIS;
  /**
   * 5 * 10 s gives 50,000 ms for the GPS window and 5 * 5 s gives 25,000 ms for the network
   * window. Network validity is 30,000 ms.
   */
  static final long VALUE_LOCATION_RETRIEVAL_GPS_MILLIS = 5 * 10 * VALUE_SEC2MILLIS;
  static final long VALUE_LOCATION_RETRIEVAL_NETWORK_MILLIS = 5 * 5 * VALUE_SEC2MILLIS;
  static final long VALUE_LOCATION_RETRIEVAL_NETWORK_VALIDITY_MILLIS = 30 * VALUE_SEC2MILLIS;
  static final String VALUE_LOCATION_NOTIFICATION_ID = "9";
  static final int VALUE_SERVICE_PAUSE_ID = 15;
  static final int VALUE_SERVICE_RESUME_ID = 16;
  //Alarm
  static final int VALUE_ALARM_REQUEST_CODE = 0;
  /**
   * The product is computed in double, then truncated to the exact long 60,000,000,000 ns.
   */
  static final long VALUE_ALARM_TS = (long) (1.0 * 60 * VALUE_SEC2NANO); //1 minute in nanosecond
  //Retrievel
  static final int VALUE_SCHEDULER_INACTIVE_SEC = 300;
  /**
   * Integer division gives 300 / 30 = 10 and 20 / 4 = 5. If a divisor does not divide evenly the
   * result is truncated, for example 20 / 3 = 6.
   */
  static final int VALUE_SCHEDULER_INACTIVE_FLEX_SEC = 300 / 30;
  static final int VALUE_SCHEDULER_ACTIVE_SEC = 20;
  static final int VALUE_SCHEDULER_ACTIVE_FLEX_SEC = 20 / 4;
  static final long VALUE_SCHEDULER_MILLIS = 8000L;
  /**
   * The revalidate timeout is 360,000 ms, and the minimum idle is 600 s, or 600,000,000,000 ns.
   */
  static final long VALUE_PURCHASE_REVALIDATE_TIMEOUT_MILLIS = 6 * 60 * VALUE_SEC2MILLIS;
  static final long VALUE_PURCHASE_REVALIDATE_MIN_IDLE_TS = 10 * 60 * VALUE_SEC2NANO;
  /**
   * Retry waits 60,000 ms, and the notification timeout is 900,000 ms.
   */
  static final long VALUE_NOTIFICATION_RETRY_MIN_IDLE_MILLIS = 60 * 1000;
  static final long VALUE_NOTIFICATION_TIMEOUT_MILLIS = 15 * 60 * 1000; // 15 min
  static final long VALUE_PURCHASE_WAKELOCK_MILLIS = 50 * 1000;
  /**
   * Computed in int, this gives 43,200,000 ms before widening to long.
   */
  static final long VALUE_MINIMUM_VERSION_SHOW_MILLIS_TIMEOUT = 12 * 60 * 60 * 1000; // 12 hrs
  /**
   * The request codes 1, 2, 3, 5, 6, 7, 8, 9 and 99 are all distinct, so a result handler can
   * branch on them in one switch. A new code must not reuse any of them.
   */
  static final int VALUE_REQUEST_SETTING_DETAILS_ACTIVITY = 1;
  static final int VALUE_REQUEST_FINE_LOCATION = 2;
  static final int VALUE_REQUEST_GPS_RESOLUTION = 3;
  static final int VALUE_REQUEST_NOTIFICATION_ACTIVITY = 5;
  static final int VALUE_REQUEST_CONTACTS_ACTIVITY = 6;
  static final int VALUE_REQUEST_ACCOUNT_CLOSURE = 7;
  static final int VALUE_REQUEST_ACCESS_BACKGROUND_LOCATION = 99;
  static final int VALUE_IMAGE_PICKER = 8;
  static final int VALUE_SIGNIN_REQUEST = 9;
  static final int VALUE_NOTIFICATION_ID = 21;
  static final int VALUE_PURCHASE_CONSUMED_TMP = 99998;
  static final int VALUE_PLACES_NOTIFICATION_ID = 3999;
  static final int VALUE_PURCHASE_RECONSUME_SCHEDULER = 12;
  /**
   * The reconsume timeout and the retry are each 60,000 ms, and the reconsume minimum idle is
   * 300,000,000,000 ns.
   */
  static final long VALUE_PURCHASE_RECONSUME_TIMEOUT_MILLIS = 60 * VALUE_SEC2MILLIS;
  static final long VALUE_PURCHASE_RECONSUME_MIN_IDLE_TS = 5 * 60 * VALUE_SEC2NANO;
  static final long VALUE_PURCHASE_RETRY_MILLIS = 1 * 60 * VALUE_SEC2MILLIS;
  //socket related
  static final String VALUE_MAIN_PAGE_URL = "http://server.example/";
  static final String VALUE_GOOGLE_SERVER_TOKEN = "YOUR_GOOGLE_SERVER_CLIENT_ID";
  // udp tcp
  static final String VALUE_SOCKET_UDP = "UDP";
  static final String VALUE_SOCKET_TCP = "TCP";
  static final String VALUE_SOCKET_MIX = "MIX";
  /**
   * The receive maximum equals the 1,500-byte UDP buffer, and the image receive buffer is ten TCP
   * buffers, or 50,000 bytes. The idle timeouts are 25 s for UDP, 55 s for TCP and 5 s for
   * connecting.
   */
  static final int VALUE_SOCKET_UDP_BUFFER_SIZE = 1500;
  static final int VALUE_SOCKET_TCP_BUFFER_SIZE = 5000;
  static final int VALUE_SOCKET_UDP_TIMEOUT_MILLIS = 25000; //25 secs if no data received then close socket
  static final int VALUE_SOCKET_TCP_TIMEOUT_MILLIS = 55000; //55 secs if no data received then close socket
  static final int VALUE_SOCKET_CONNECT_TIMEOUT_MILLIS = 5000; //5 seconds connection time out
  static final int VALUE_SOCKET_RECV_BUFFER_MAX = VALUE_SOCKET_UDP_BUFFER_SIZE;
  static final int VALUE_SOCKET_RECV_BUFFER_IMAGE = VALUE_SOCKET_TCP_BUFFER_SIZE * 10; // images from user camera
  /**
   * The 550-byte send limit stays 26 bytes under the 576-byte guaranteed size noted on the next
   * line.
   */
  static final int VALUE_SOCKET_SEND_BUFFER_MAX = 550;
  static final int VALUE_SOCKET_GUARANTEED_SIZE = 576; //576 mininum guaranteed udp buffer size
  // secret keys
  static final long VALUE_SECRET_KEY_EXPIRY_MILLIS = 180L * 24 * 60 * 60 * VALUE_SEC2MILLIS; //6 months
}
