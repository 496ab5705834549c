/*
 * Holds app-wide settings as static fields that other classes read directly, plus one builder that
 * returns a table mapping country names to dialling prefixes. Most fields are public static but
 * not final, so any caller can reassign them at run time and every later reader sees the new
 * value. Only the fields marked final, and those declared in the two nested interfaces, are fixed
 * at compile time. Some fields have no initializer and hold null or zero until something assigns
 * them. Nothing here needs an instance or a particular call order.
 */
package util;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class Constants {

    public  static  int GROUP_LIMIT = 50;
    /**
     * These host strings carry no scheme. LinePhonDomain already ends in a port after the colon
     * and the other two do not, so code that builds addresses from them must not add a second port
     * to that one.
     */
    public static String XMPPServerDomain = "203.0.113.1";
    public static String WebServerDomain = "203.0.113.2";
    public static String LinePhonDomain  = "203.0.113.3:5061";
    /**
     * Declared without a value, so it stays null until some caller assigns it. Any code that reads
     * it must run after that assignment; SecretSecAPIKEY below follows the same rule.
     */
    public static String AccessSecAPIKEY;

    public static String SecretSecAPIKEY;
    public static String BucketName = "buddyappstorage";


    public static String BROADCASTCHATS = "broadcastchats";

    /**
     * Ends with a slash so a file name can be appended directly to form a full path; DATABASEPATH
     * follows the same rule.
     */
    public static String SHAREDPREFERENCESPATH = "/data/net.calbenor/shared_prefs/";

    public static String CRYPTOCURRENCY = "Cryptocurrency";
    /**
     * The chat type codes 0 to 5 are distinct ints, so a type can be matched with ==. A new type
     * needs an unused number, and because these fields are not final, reassigning one would change
     * what every comparison matches.
     */
    public static  int CHAT_TYPE_TEXT = 0;
    public static  int CHAT_TYPE_VIDEO = 1;

    public static   int CHAT_TYPE_CONTACT = 2;

    public static  int CHAT_TYPE_AUDIO = 3;

    public static  int CHAT_TYPE_LOCATION = 4;

    public static  int CHAT_TYPE_IMAGE = 5;

    /**
     * VERIFY_CONTACTS and NON_VERIFY_CONTACTS reuse 0 and 1, the same numbers as CHAT_TYPE_TEXT
     * and CHAT_TYPE_VIDEO. A value from one set cannot be told apart from the other, so the two
     * sets must not share one field.
     */
    public static  int VERIFY_CONTACTS = 0;

    public static int NON_VERIFY_CONTACTS = 1;

    public static int Number_Of_attempt = 50;

    /**
     * An SQL ordering clause in which asc puts the oldest date first. It starts with no space, so
     * code that appends it to a query string must supply the separating space itself.
     */
    public static final String CHAT_ORDER_BY_DATE = "order by date asc";

    /**
     * Written with the f suffix because a bare decimal literal is a double and would not fit a
     * float field without a cast; MinZoomValue below uses the same suffix.
     */
    public static float LeftAnchor = 0.05f;

    public static float RightAnchor = 0.5f ;

    /**
     * The three demo strings share the same leading token. NORMAL_VIDEO_DEMO has no t parameter,
     * while FLASHER_VIDEO_DEMO adds t=3m07s and ALIAS_VIDEO_DEMO adds t=2m26s, so each points at a
     * different start offset.
     */
    public static String NORMAL_VIDEO_DEMO = "uUcz3u22M9c&feature=youtu.be";

    public static String FLASHER_VIDEO_DEMO = "uUcz3u22M9c&feature=youtu.be&t=3m07s";

    public static String ALIAS_VIDEO_DEMO =   "uUcz3u22M9c&feature=youtu.be&t=2m26s";

    public  static float MinZoomValue = 13f;

    public static boolean Panic_Default = false;


    /**
     * This is a static final int with a constant initializer, so the compiler inlines its value
     * into every class that reads it. Changing it means recompiling those classes too; the same
     * holds for CHOOSE_PRIVACY_MODE, LASTSEENTIME_DELEY and the final action strings.
     */
    public static final int SERVERSENDTIME = 15;

    public static  String CHATS = "chats";
    public static  String GROUPCHATS = "groupchats";

    public static  int POLY_LINE_WIDTH = 20;

    /**
     * MESSAGEINFO, DELIVERYDATETIME and SEENDATETIME are mixed-case strings. Any exact string
     * match against them is case-sensitive, so the capitals must be kept as written.
     */
    public  static  String MESSAGEINFO = "messageInfo";

    public static  String DELIVERYDATETIME = "deliveryDateTime";

    public  static  String SEENDATETIME = "seenDateTime";

    // 30 minutes in milliseconds
    public static long REALTIMEWAKEUP = 30 * 60 * 1000;

    /**
     * Unlike most of the int fields here, this one is final, so it cannot be reassigned at run
     * time.
     */
    public static final int CHOOSE_PRIVACY_MODE = 0 ;

    public static String PLAYMENTTYPE = "currency";
    /**
     * Host (and port) Flash_Me asks for reverse geocoding (/maps/api/geocode/json). Null means the
     * backend's WebServerDomain; tests and the launcher may set it from a system property.
     */
    public static String GeocodeDomain;

    public  static  String NOTIFICATION_SHAREDPREFERENCES = "NotificationsPreferences";

    public  static  String ALIASNOTIFICATION_SHAREDPREFERENCES = "AliasNotificationsPreferences";

    /**
     * CHAT_FAIL, CHAT_ONLINE and CHAT_OFFLINE are distinct lowercase strings. Matching them with
     * equals is case-sensitive, so "Online" would not equal CHAT_ONLINE.
     */
    public static  String CHAT_FAIL = "fail";

    public static  String CHAT_ONLINE = "online";

    public static String CHAT_OFFLINE = "offline";

    public static  String ALL = "All";

    public static  String CLASS_NAME = "ClassName";

    public static  String CITY_TEMP = "cityTemp";

    public static final int LASTSEENTIME_DELEY = 15;


    /**
     * The field name mentions distance, but its value is the text PanicService, the same class
     * name that appears inside the ACTION strings.
     */
    public static  String DYNAMIC_DISTANCE = "PanicService";

    public  static  String DATABASEPATH = "/data/net.calbenor/databases/";

    public static Pattern DocumentFilePattern = Pattern.compile(".*\\.pdf$" + "||" + ".*\\.txt$" + "||" + ".*\\.doc$" + "||" + ".*\\.csv$" );

   /**
    * Has no initializer, so it reads as 0 until something assigns it; SocketTimeout below is
    * likewise 0 until set.
    */
   public static int UploadType;

   public static int SocketTimeout;


    public  static  String USERINFO_SHAREDPREFERENCES = "user_info";

    /**
     * Every action string is distinct and shares the net.calbenor prefix. Intent actions match by
     * exact text, so a new action needs a new string.
     */
    public static final String INCOMING_CALL_ACTION = "net.calbenor.incomingCall";
    public static final String OUTGOING_CALL_ACTION = "net.calbenor.outgoingCall";
    public static final String CALL_BACK_ACTION = "net.calbenor.callBack";
    public static final String HANGUP_ACTION = "net.calbenor.hangup";
    public static final String ANSWER_ACTION = "net.calbenor.answer";
    public static final String MISSED_CALL_ACTION = "net.calbenor.missedCall";
    public static final String CHAT_REPLY_ACTION = "net.calbenor.chatReply";
    public static final String DECLINE_ACTION = "net.calbenor.decline";
    public static final String MISSED_ALIAS_CALL_ACTION = "net.calbenor.missedCallAlias";

    /**
     * Final like the action strings, so its value is fixed at compile time and inlined into the
     * classes that read it.
     */
    public static final String CHANNEL_ID = "CalbeNor_CH_ID";

    /**
     * Fields declared in an interface are implicitly public static final, so these two strings
     * cannot be reassigned, unlike most fields in the outer class. Their longer service prefix
     * keeps them unequal to every call action above.
     */
    public interface ACTION {
        public static String STARTFOREGROUND_ACTION = "net.calbenor.service.PanicService.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "net.calbenor.service.PanicService.action.stopforeground";
    }

    /**
     * FOREGROUND_SERVICE is also implicitly final. Android replaces a posted notification that has
     * the same id, so 101 must stay distinct from any other notification id that should show
     * alongside it.
     */
    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }







    /**
     * Builds and returns a new Hashtable on every call, keyed by country or territory name, with
     * the dialling prefix as a string that includes its leading plus sign. Because each call
     * allocates a fresh table, a caller can change its own copy without affecting others, but
     * every call repeats all the puts. Lookup uses the exact, case-sensitive name: get("Canada")
     * gives "+1", while get("canada") gives null. Hashtable iteration does not follow insertion
     * order, so callers do not see the alphabetical order used below.
     */
    public static Hashtable<String,String> getAllCountryCode() {
        // 300 is only the initial capacity; Hashtable grows on its own when needed, so adding
        // entries needs no change here.
        Hashtable<String,String> CountryCodeList = new Hashtable<String,String>(300);
        CountryCodeList.put("Afghanistan", "+93");
        CountryCodeList.put("Albania", "+355");
        CountryCodeList.put("Algeria", "+213");
        // Some prefixes are longer than three digits, as +1684 is here, so code that matches or
        // strips prefixes cannot assume a fixed length.
        CountryCodeList.put("American Samoa", "+1684");
        CountryCodeList.put("Andorra", "+376");
        CountryCodeList.put("Angola", "+244");
        CountryCodeList.put("Anguilla", "+1264");
        CountryCodeList.put("Antarctica", "+672");
        CountryCodeList.put("Antigua and Barbuda", "+1268");
        CountryCodeList.put("Argentina", "+54");
        CountryCodeList.put("Armenia", "+374");
        CountryCodeList.put("Aruba", "+297");
        CountryCodeList.put("Australia", "+61");
        CountryCodeList.put("Austria", "+43");
        CountryCodeList.put("Azerbaijan", "+994");
        CountryCodeList.put("Bahamas", "+1242");
        CountryCodeList.put("Bahrain", "+973");
        CountryCodeList.put("Bangladesh", "+880");
        CountryCodeList.put("Barbados", "+1246");
        CountryCodeList.put("Belarus", "+375");
        CountryCodeList.put("Belgium", "+32");
        CountryCodeList.put("Belize", "+501");
        CountryCodeList.put("Benin", "+229");
        CountryCodeList.put("Bermuda", "+1441");
        CountryCodeList.put("Bhutan", "+975");
        CountryCodeList.put("Bolivia", "+591");
        CountryCodeList.put("Bosnia and Herzegovina", "+387");
        CountryCodeList.put("Botswana", "+267");
        CountryCodeList.put("Brazil", "+55");
        CountryCodeList.put("British Virgin Islands", "+1284");
        CountryCodeList.put("Brunei", "+673");
        CountryCodeList.put("Bulgaria", "+359");
        CountryCodeList.put("Burkina Faso", "+226");
        CountryCodeList.put("Burma (Myanmar)", "+95");
        CountryCodeList.put("Burundi", "+257");
        CountryCodeList.put("Cambodia", "+855");
        CountryCodeList.put("Cameroon", "+237");
        // Canada shares +1 with Puerto Rico and United States, so the map cannot be inverted from
        // a prefix to a single country. Other shared prefixes include +7, +39, +44, +61, +381,
        // +672 and +970.
        CountryCodeList.put("Canada", "+1");
        CountryCodeList.put("Cape Verde", "+238");
        CountryCodeList.put("Cayman Islands", "+1345");
        CountryCodeList.put("Central African Republic", "+236");
        CountryCodeList.put("Chad", "+235");
        CountryCodeList.put("Chile", "+56");
        CountryCodeList.put("China", "+86");
        CountryCodeList.put("Christmas Island", "+61");
        CountryCodeList.put("Cocos (Keeling) Islands", "+61");
        CountryCodeList.put("Colombia", "+57");
        CountryCodeList.put("Comoros", "+269");
        CountryCodeList.put("Cook Islands", "+682");
        CountryCodeList.put("Costa Rica", "+506");
        CountryCodeList.put("Croatia", "+385");
        CountryCodeList.put("Cuba", "+53");
        CountryCodeList.put("Cyprus", "+357");
        CountryCodeList.put("Czech Republic", "+420");
        CountryCodeList.put("Democratic Republic of the Congo", "+243");
        CountryCodeList.put("Denmark", "+45");
        CountryCodeList.put("Djibouti", "+253");
        CountryCodeList.put("Dominica", "+1767");
        CountryCodeList.put("Dominican Republic", "+1809");
        CountryCodeList.put("Ecuador", "+593");
        CountryCodeList.put("Egypt", "+20");
        CountryCodeList.put("El Salvador", "+503");
        CountryCodeList.put("Equatorial Guinea", "+240");
        CountryCodeList.put("Eritrea", "+291");
        CountryCodeList.put("Estonia", "+372");
        CountryCodeList.put("Ethiopia", "+251");
        CountryCodeList.put("Falkland Islands", "+500");
        CountryCodeList.put("Faroe Islands", "+298");
        CountryCodeList.put("Fiji", "+679");
        CountryCodeList.put("Finland", "+358");
        CountryCodeList.put("France", "+33");
        CountryCodeList.put("French Polynesia", "+689");
        CountryCodeList.put("Gabon", "+241");
        CountryCodeList.put("Gambia", "+220");
        CountryCodeList.put("Gaza Strip", "+970");
        CountryCodeList.put("Georgia", "+995");
        CountryCodeList.put("Germany", "+49");
        CountryCodeList.put("Ghana", "+233");
        CountryCodeList.put("Gibraltar", "+350");
        CountryCodeList.put("Greece", "+30");
        CountryCodeList.put("Greenland", "+299");
        CountryCodeList.put("Grenada", "+1473");
        CountryCodeList.put("Guam", "+1671");
        CountryCodeList.put("Guatemala", "+502");
        CountryCodeList.put("Guinea", "+224");
        CountryCodeList.put("Guinea-Bissau", "+245");
        CountryCodeList.put("Guyana", "+592");
        CountryCodeList.put("Haiti", "+509");
        CountryCodeList.put("Holy See (Vatican City)", "+39");
        CountryCodeList.put("Honduras", "+504");
        CountryCodeList.put("Hong Kong", "+852");
        CountryCodeList.put("Hungary", "+36");
        CountryCodeList.put("Iceland", "+354");
        CountryCodeList.put("India", "+91");
        CountryCodeList.put("Indonesia", "+62");
        CountryCodeList.put("Iran", "+98");
        CountryCodeList.put("Iraq", "+964");
        CountryCodeList.put("Ireland", "+353");
        CountryCodeList.put("Isle of Man", "+44");
        CountryCodeList.put("Israel", "+972");
        CountryCodeList.put("Italy", "+39");
        CountryCodeList.put("Ivory Coast", "+225");
        CountryCodeList.put("Jamaica", "+1876");
        CountryCodeList.put("Japan", "+81");
        CountryCodeList.put("Jordan", "+962");
        CountryCodeList.put("Kazakhstan", "+7");
        CountryCodeList.put("Kenya", "+254");
        CountryCodeList.put("Kiribati", "+686");
        // Kosovo and Serbia both map to +381, so a reverse search for +381 can return either name,
        // depending on Hashtable iteration order.
        CountryCodeList.put("Kosovo", "+381");
        CountryCodeList.put("Kuwait", "+965");
        CountryCodeList.put("Kyrgyzstan", "+996");
        CountryCodeList.put("Laos", "+856");
        CountryCodeList.put("Latvia", "+371");
        CountryCodeList.put("Lebanon", "+961");
        CountryCodeList.put("Lesotho", "+266");
        CountryCodeList.put("Liberia", "+231");
        CountryCodeList.put("Libya", "+218");
        CountryCodeList.put("Liechtenstein", "+423");
        CountryCodeList.put("Lithuania", "+370");
        CountryCodeList.put("Luxembourg", "+352");
        CountryCodeList.put("Macau", "+853");
        CountryCodeList.put("Macedonia", "+389");
        CountryCodeList.put("Madagascar", "+261");
        CountryCodeList.put("Malawi", "+265");
        CountryCodeList.put("Malaysia", "+60");
        CountryCodeList.put("Maldives", "+960");
        CountryCodeList.put("Mali", "+223");
        CountryCodeList.put("Malta", "+356");
        CountryCodeList.put("Marshall Islands", "+692");
        CountryCodeList.put("Mauritania", "+222");
        CountryCodeList.put("Mauritius", "+230");
        CountryCodeList.put("Mayotte", "+262");
        CountryCodeList.put("Mexico", "+52");
        CountryCodeList.put("Micronesia", "+691");
        CountryCodeList.put("Moldova", "+373");
        CountryCodeList.put("Monaco", "+377");
        CountryCodeList.put("Mongolia", "+976");
        CountryCodeList.put("Montenegro", "+382");
        CountryCodeList.put("Montserrat", "+1664");
        CountryCodeList.put("Morocco", "+212");
        CountryCodeList.put("Mozambique", "+258");
        CountryCodeList.put("Namibia", "+264");
        CountryCodeList.put("Nauru", "+674");
        CountryCodeList.put("Nepal", "+977");
        CountryCodeList.put("Netherlands", "+31");
        CountryCodeList.put("Netherlands Antilles", "+599");
        CountryCodeList.put("New Caledonia", "+687");
        CountryCodeList.put("New Zealand", "+64");
        CountryCodeList.put("Nicaragua", "+505");
        CountryCodeList.put("Niger", "+227");
        CountryCodeList.put("Nigeria", "+234");
        CountryCodeList.put("Niue", "+683");
        CountryCodeList.put("Norfolk Island", "+672");
        CountryCodeList.put("North Korea", "+850");
        CountryCodeList.put("Northern Mariana Islands", "+1670");
        CountryCodeList.put("Norway", "+47");
        CountryCodeList.put("Oman", "+968");
        CountryCodeList.put("Pakistan", "+92");
        CountryCodeList.put("Palau", "+680");
        CountryCodeList.put("Panama", "+507");
        CountryCodeList.put("Papua New Guinea", "+675");
        CountryCodeList.put("Paraguay", "+595");
        CountryCodeList.put("Peru", "+51");
        CountryCodeList.put("Philippines", "+63");
        CountryCodeList.put("Pitcairn Islands", "+870");
        CountryCodeList.put("Poland", "+48");
        CountryCodeList.put("Portugal", "+351");
        CountryCodeList.put("Puerto Rico", "+1");
        CountryCodeList.put("Qatar", "+974");
        CountryCodeList.put("Republic of the Congo", "+242");
        CountryCodeList.put("Romania", "+40");
        CountryCodeList.put("Russia", "+7");
        CountryCodeList.put("Rwanda", "+250");
        CountryCodeList.put("Saint Barthelemy", "+590");
        CountryCodeList.put("Saint Helena", "+290");
        CountryCodeList.put("Saint Kitts and Nevis", "+1869");
        CountryCodeList.put("Saint Lucia", "+1758");
        CountryCodeList.put("Saint Martin", "+1599");
        CountryCodeList.put("Saint Pierre and Miquelon", "+508");
        CountryCodeList.put("Saint Vincent and the Grenadines", "+1784");
        CountryCodeList.put("Samoa", "+685");
        CountryCodeList.put("San Marino", "+378");
        CountryCodeList.put("Sao Tome and Principe", "+239");
        CountryCodeList.put("Saudi Arabia", "+966");
        CountryCodeList.put("Senegal", "+221");
        CountryCodeList.put("Serbia", "+381");
        CountryCodeList.put("Seychelles", "+248");
        CountryCodeList.put("Sierra Leone", "+232");
        CountryCodeList.put("Singapore", "+65");
        CountryCodeList.put("Slovakia", "+421");
        CountryCodeList.put("Slovenia", "+386");
        CountryCodeList.put("Solomon Islands", "+677");
        CountryCodeList.put("Somalia", "+252");
        CountryCodeList.put("South Africa", "+27");
        CountryCodeList.put("South Korea", "+82");
        CountryCodeList.put("Spain", "+34");
        CountryCodeList.put("Sri Lanka", "+94");
        CountryCodeList.put("Sudan", "+249");
        CountryCodeList.put("Suriname", "+597");
        CountryCodeList.put("Swaziland", "+268");
        CountryCodeList.put("Sweden", "+46");
        CountryCodeList.put("Switzerland", "+41");
        CountryCodeList.put("Syria", "+963");
        CountryCodeList.put("Taiwan", "+886");
        CountryCodeList.put("Tajikistan", "+992");
        CountryCodeList.put("Tanzania", "+255");
        CountryCodeList.put("Thailand", "+66");
        CountryCodeList.put("Timor-Leste", "+670");
        CountryCodeList.put("Togo", "+228");
        CountryCodeList.put("Tokelau", "+690");
        CountryCodeList.put("Tonga", "+676");
        CountryCodeList.put("Trinidad and Tobago", "+1868");
        CountryCodeList.put("Tunisia", "+216");
        CountryCodeList.put("Turkey", "+90");
        CountryCodeList.put("Turkmenistan", "+993");
        CountryCodeList.put("Turks and Caicos Islands", "+1649");
        CountryCodeList.put("Tuvalu", "+688");
        CountryCodeList.put("Uganda", "+256");
        CountryCodeList.put("Ukraine", "+380");
        CountryCodeList.put("United Arab Emirates", "+971");
        CountryCodeList.put("United Kingdom", "+44");
        CountryCodeList.put("United States", "+1");
        CountryCodeList.put("Uruguay", "+598");
        CountryCodeList.put("US Virgin Islands", "+1340");
        CountryCodeList.put("Uzbekistan", "+998");
        CountryCodeList.put("Vanuatu", "+678");
        CountryCodeList.put("Venezuela", "+58");
        CountryCodeList.put("Vietnam", "+84");
        CountryCodeList.put("Wallis and Futuna", "+681");
        CountryCodeList.put("West Bank", "+970");
        CountryCodeList.put("Yemen", "+967");
        CountryCodeList.put("Zambia", "+260");
        CountryCodeList.put("Zimbabwe", "+263");
        // Every put uses a distinct name, so no entry overwrites another; a repeated key added
        // later would silently replace the earlier value. Hashtable.put throws
        // NullPointerException on a null key or value, so every new entry needs both a name and a
        // prefix.
        return CountryCodeList;
    }
}
