package alias.code.model;

import android.graphics.Bitmap;

/**
 * An alias user found around me or by a search: where they are, their profile and their ids.
 */
public class around_users {
    String username;
    double lat;
    double lng;
    String profile_pic;
    String city;
    String status;
    String hashtags;
    String sex;
    String age;
    String datetime;
    Bitmap image;
    String userid;
    String aliasId;

    public around_users(String username, double lat, double lng, String profile_pic, String city,
                        String status, String hashtags, String sex, String age, String datetime,
                        Bitmap image, String userid, String aliasId) {
        this.username = username;
        this.lat = lat;
        this.lng = lng;
        this.profile_pic = profile_pic;
        this.city = city;
        this.status = status;
        this.hashtags = hashtags;
        this.sex = sex;
        this.age = age;
        this.datetime = datetime;
        this.image = image;
        this.userid = userid;
        this.aliasId = aliasId;
    }

    public String getUsername() {
        return username;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getStatus() {
        return status;
    }

    public String getHashtags() {
        return hashtags;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getAliasId() {
        return aliasId;
    }
}
