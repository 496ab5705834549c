package flasher.code;

import java.io.Serializable;

/**
 * One flash as the flash lists and the detail screen use it.
 */
public class flashes_data implements Serializable {
    String flasherid;
    String userid;
    String image;
    String title;
    String url;
    String description;
    String category;
    String duration;
    String lat;
    String lng;
    String city;
    String type;
    String profile_image;
    String distance;
    String username;
    String profile_pic;
    boolean status;
    String image2;
    String image3;
    String image4;
    String phone_no;
    String timestamp;
    String paymentType;

    public flashes_data(String flasherid, String userid, String image, String title, String url,
                        String description, String category, String duration, String lat,
                        String lng, String city, String type, String profile_image,
                        String distance, String username, String profile_pic, boolean status,
                        String image2, String image3, String image4, String phone_no,
                        String timestamp, String paymentType) {
        this.flasherid = flasherid;
        this.userid = userid;
        this.image = image;
        this.title = title;
        this.url = url;
        this.description = description;
        this.category = category;
        this.duration = duration;
        this.lat = lat;
        this.lng = lng;
        this.city = city;
        this.type = type;
        this.profile_image = profile_image;
        this.distance = distance;
        this.username = username;
        this.profile_pic = profile_pic;
        this.status = status;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
        this.phone_no = phone_no;
        this.timestamp = timestamp;
        this.paymentType = paymentType;
    }

    public String getFlasherid() {
        return flasherid;
    }

    public String getUserid() {
        return userid;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getType() {
        return type;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getUsername() {
        return username;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getImage4() {
        return image4;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
