package util;

/**
 * The backend's addresses, all built from Constants.WebServerDomain (host:port), which the start
 * command and the tests assign before this class loads. pic_url and file_url end with a slash so a
 * file name can be appended; grouppic_url does not, because the stored group picture path begins
 * with "/". SmsUrl ends with "?" for the "to=...&message=..." the caller appends.
 */
public class Webservices {

    public static String Base_url = "http://" + Constants.WebServerDomain + "/";

    public static String SmsUrl = Base_url + "sms?";
    public static String Registration_url = Base_url + "register.json";
    public static String FetchContacts = Base_url + "contacts.json";
    public static String Profile_Update_url = Base_url + "profile.json";
    public static String Privacy_url = Base_url + "privacy.json";
    public static String Privacy_Location_URL = Base_url + "privacylocation.json";
    public static String Delete_Account_URL = Base_url + "deleteaccount.json";
    public static String UPDATE_LAST_SEEN_DATETIME_URL = Base_url + "lastseen.json";

    public static String file_upload_url = Base_url + "upload.json";
    public static String file_url = Base_url + "files/";
    public static String pic_url = Base_url + "pics/";
    public static String grouppic_url = Base_url + "files";

    public static String Create_Group_URL = Base_url + "group_create.json";
    public static String Get_User_Groups_URL = Base_url + "groups.json";
    public static String Add_Group_Members_URL = Base_url + "group_add.json";
    public static String Remove_Group_Members_URL = Base_url + "group_remove.json";
    public static String Make_As_Admin_URL = Base_url + "group_admin.json";
    public static String Dismiss_As_Admin_URL = Base_url + "group_dismiss.json";
    public static String Change_Group_Status_URL = Base_url + "group_subject.json";

    public static String Get_User_Alias_Groups_URL = Base_url + "aliasgroups.json";
    public static String Add_Alias_Group_Members_URL = Base_url + "aliasgroup_add.json";
    public static String Remove_Alias_Group_Members_URL = Base_url + "aliasgroup_remove.json";
    public static String Make_As_Alias_Admin_URL = Base_url + "aliasgroup_admin.json";
    public static String Dismiss_As_Alias_Admin_URL = Base_url + "aliasgroup_dismiss.json";
    public static String Change_Alias_Group_Status_URL = Base_url + "aliasgroup_subject.json";

    public static String SaveLocation = Base_url + "savelocation.json";
    public static String Snapshots = Base_url + "snapshots.json";
    public static String TrackUser = Base_url + "track.json";
    public static String AlertUser = Base_url + "alert.json";
}
