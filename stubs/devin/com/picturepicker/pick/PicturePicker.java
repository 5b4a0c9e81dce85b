// Replacement of the picturepicker library's PicturePicker, written from its callers.
package devin.com.picturepicker.pick;

import android.app.Activity;
import android.content.Intent;

import devin.com.picturepicker.options.PickOptions;

/**
 * Starts picking pictures from the device's gallery. The result comes back to the activity's
 * onActivityResult with RESULT_OK and an ArrayList of PictureItem under
 * {@link PickActivity#EXTRA_RESULT_PICK_PICTURES}.
 */
public class PicturePicker {

    private static final PicturePicker INSTANCE = new PicturePicker();

    public static PicturePicker getInstance() {
        return INSTANCE;
    }

    private PicturePicker() {
    }

    public void startPickPicture(Activity activity, int requestCode, PickOptions options) {
        Intent intent = new Intent(activity, PickActivity.class);
        intent.putExtra(PickActivity.EXTRA_MULTI_MODE, options != null && options.isMultiMode());
        activity.startActivityForResult(intent, requestCode);
    }
}
