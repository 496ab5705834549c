/*
 * Holds one user record as a plain mutable bean: a flat set of String and int fields, each reached
 * through a getter and setter pair that reads or overwrites the field with no checks, conversion
 * or defaulting. Several fields come as a base and alias_ pair, such as username and
 * alias_username or status and alias_status, and each is an independent value with nothing tying
 * one to the other. No constructor sets anything, so every String field reads null and every int
 * field reads 0 until its setter runs, and callers must fill the object before reading it.
 */
package model;

public class UserInfo {
   /**
    * The fields have package access, so other classes in package model can read and write them
    * directly and bypass the setters; any check later added to a setter would not cover those
    * writes. All of these are Strings and start as null.
    */
   String username,country_code,buddyid_flash,image,image2,password,profilepicValue,statuseenValue,lastseenValue,image3,image4,title,
           flash_username,category,type,duration,url,paymentType,description,location,alias_id,alias_username,
           alias_sex,alias_status,alias_hashtag,buddy_id,groupinfo,privacyinfo,image_url,flash_id,alias_profile_pic,status,hide_chat_password,alias_hide_chat_password;
   /**
    * These int fields start at 0, so a getter cannot tell an unset value from an explicit 0; if
    * that difference matters, it has to be tracked outside this class.
    */
   int version,login,readrecipts,flash_status,fst,ast,alias_old_age,flasherUpdate,alias_age;


    /**
     * Each accessor pair below works the same way: the getter returns the field as stored and the
     * setter replaces it, accepting null for String fields and any int value, with no trimming,
     * range check or change notification.
     */
    public String getHide_chat_password() {
        return hide_chat_password;
    }

    public void setHide_chat_password(String hide_chat_password) {
        this.hide_chat_password = hide_chat_password;
    }

    public String getAlias_hide_chat_password() {
        return alias_hide_chat_password;
    }

    public void setAlias_hide_chat_password(String alias_hide_chat_password) {
        this.alias_hide_chat_password = alias_hide_chat_password;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAlias_username() {
        return alias_username;
    }

    public void setAlias_username(String alias_username) {
        this.alias_username = alias_username;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getBuddyid_flash() {
        return buddyid_flash;
    }

    public void setBuddyid_flash(String buddyid_flash) {
        this.buddyid_flash = buddyid_flash;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Stored as an int rather than a boolean, so any value passes through unchanged; what
     * particular values mean is decided by the callers.
     */
    public int getReadrecipts() {
        return readrecipts;
    }

    public void setReadrecipts(int readrecipts) {
        this.readrecipts = readrecipts;
    }

    public int getFlash_status() {
        return flash_status;
    }

    public void setFlash_status(int flash_status) {
        this.flash_status = flash_status;
    }

    public String getProfilepicValue() {
        return profilepicValue;
    }

    public void setProfilepicValue(String profilepicValue) {
        this.profilepicValue = profilepicValue;
    }

    public String getStatuseenValue() {
        return statuseenValue;
    }

    public void setStatuseenValue(String statuseenValue) {
        this.statuseenValue = statuseenValue;
    }

    /**
     * The name field is declared further down, after the lastseenValue accessors; field order in
     * Java does not affect these accessors.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFst() {
        return fst;
    }

    public void setFst(int fst) {
        this.fst = fst;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlash_username() {
        return flash_username;
    }

    public void setFlash_username(String flash_username) {
        this.flash_username = flash_username;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAlias_id() {
        return alias_id;
    }

    public void setAlias_id(String alias_id) {
        this.alias_id = alias_id;
    }

    public String getLastseenValue() {
        return lastseenValue;
    }

    public void setLastseenValue(String lastseenValue) {
        this.lastseenValue = lastseenValue;
    }

    /**
     * Sits apart from the other String fields but behaves the same way: package access, and null
     * until setName runs.
     */
    String name;

    public String getFlash_id() {
        return flash_id;
    }

    public void setFlash_id(String flash_id) {
        this.flash_id = flash_id;
    }

    public String getImage4() {
        return image4;
    }

    public void setImage4(String image4) {
        this.image4 = image4;
    }

    /**
     * alias_old_age and alias_age are two separate ints; setting one never updates the other.
     */
    public int getAlias_old_age() {
        return alias_old_age;
    }

    public void setAlias_old_age(int alias_old_age) {
        this.alias_old_age = alias_old_age;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFlasherUpdate() {
        return flasherUpdate;
    }

    public void setFlasherUpdate(int flasherUpdate) {
        this.flasherUpdate = flasherUpdate;
    }

    public int getAlias_age() {
        return alias_age;
    }

    public void setAlias_age(int alias_age) {
        this.alias_age = alias_age;
    }

    /**
     * Kept apart from image, image2, image3, image4 and profilepicValue; changing any of those
     * leaves this field as it was.
     */
    public String getAlias_profile_pic() {
        return alias_profile_pic;
    }

    public void setAlias_profile_pic(String alias_profile_pic) {
        this.alias_profile_pic = alias_profile_pic;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAlias_sex() {
        return alias_sex;
    }

    public void setAlias_sex(String alias_sex) {
        this.alias_sex = alias_sex;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * An int set only by the caller; nothing here derives it from other fields such as username or
     * password.
     */
    public int getLogin() {
        return login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    public String getAlias_hashtag() {
        return alias_hashtag;
    }

    public void setAlias_hashtag(String alias_hashtag) {
        this.alias_hashtag = alias_hashtag;
    }

    public int getAst() {
        return ast;
    }

    public void setAst(int ast) {
        this.ast = ast;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlias_status() {
        return alias_status;
    }

    public void setAlias_status(String alias_status) {
        this.alias_status = alias_status;
    }

    public String getBuddy_id() {
        return buddy_id;
    }

    public void setBuddy_id(String buddy_id) {
        this.buddy_id = buddy_id;
    }

    /**
     * groupinfo and privacyinfo are each held as a single String, so any structure inside them is
     * parsed and built by callers, not here.
     */
    public String getGroupinfo() {
        return groupinfo;
    }

    public void setGroupinfo(String groupinfo) {
        this.groupinfo = groupinfo;
    }

    public String getPrivacyinfo() {
        return privacyinfo;
    }

    public void setPrivacyinfo(String privacyinfo) {
        this.privacyinfo = privacyinfo;
    }
}
