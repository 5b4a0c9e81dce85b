/*
 * Launches screens the way the system would and checks their first state. One test checks the
 * splash screen, its privacy dialog and the splash image behind it. The other checks the bank card
 * list, whose layout holds a CardView. The splash test also prints the dialog's title, text and
 * buttons to standard output.
 */
package com.base.app1008.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.base.app1008.client.activity.BankCardListActivity;
import com.base.app1008.client.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts as Android starts it; also the README's start command, which prints the screen. */
public class AppStartTest extends AppTest {

    @Test
    public void splashStartsWithThePrivacyDialog() {
        SplashActivity splash = launch(SplashActivity.class);
        // The Application running is the app's own BaseApplication class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content is a TextView, read through the shadow's getView.
        String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
        String agree = dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
        String refuse = dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString();
        System.out.println("SplashActivity shows a dialog: " + shadowOf(dialog).getTitle()
                + "\n" + text + "\n[" + agree + "]  [" + refuse + "]");
        assertTrue(text.contains("《隐私政策》"));
        assertEquals("同意并继续", agree);
        assertEquals("拒绝并退出", refuse);
        assertTrue(splash.findViewById(R.id.imageView).isShown());
    }

    @Test
    public void bankCardListLayoutHoldsItsCardView() {
        BankCardListActivity activity = launch(BankCardListActivity.class);
        // Inflated on its own to check the type the layout declares, apart from the view the
        // activity shows.
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_bank_card_list, null);
        assertTrue(root.findViewById(R.id.cv_add_card) instanceof CardView);
        assertTrue(activity.findViewById(R.id.cv_add_card).isShown());
    }
}
