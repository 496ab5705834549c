package normalmode.code.activity;

import android.widget.ImageView;

import util.CommonMethods;
import util.Webservices;

/**
 * Full-screen profile picture: extras image (the file name under Webservices.pic_url, such as
 * "<user>.jpg") and name (title).
 */
public class ShowProfilePic extends ShowMedia {

    @Override
    protected void ShowImage(ImageView image) {
        CommonMethods.SetProfileImage(Webservices.pic_url + getIntent().getStringExtra("image"), this, image);
    }
}
