/*
 * Robolectric tests for two screens. The first is the bank payment screen, opened the way the app
 * opens it, through BankPaymentActivity.start. The second is the SMS sign-in screen
 * ExAccountKitActivity, whose timed login prompt is driven by moving the main looper's clock. The
 * helpers share no state: payment builds a new screen on each call, color reads a span's colour by
 * where a substring first occurs, waitSeconds moves virtual time and next pops the next recorded
 * launch. Events reach the sign-in screen through the a(event, params) hook, which the
 * AccountKitActivity base calls with "onStarted" from onCreate.
 */
package com.fenbevo.indo.java.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.fbilqwih.ukahipfq.R;
import com.fenbevo.indo.java.bean.DepositResponseBean;
import com.fenbevo.indo.java.bean.LoanAppHelpCenterTipsBean;
import com.fenbevo.indo.java.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenbevo.indo.java.view.ExAccountKitActivity")
public class PaymentAndSmsTest {

    /**
     * Robolectric records the intent that start sends instead of launching it, so the screen is
     * built from exactly that intent. Every extra the screen reads must therefore come through
     * start, here a 150000 deposit with the given method and the code "8877".
     */
    private static BankPaymentActivity payment(String method) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BankPaymentActivity.start(caller, new DepositResponseBean(150000, method), "8877");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(BankPaymentActivity.class, intent).setup().get();
    }

    /**
     * Returns the colour of the ForegroundColorSpan that begins at the first index of part. It
     * gives 0 when no span starts there, including when part is absent, since indexOf then gives
     * -1, and the tests read 0 as uncoloured. The text must be Spanned, or the cast throws.
     */
    private static int color(CharSequence text, String part) {
        for (ForegroundColorSpan span : ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)) {
            if (((Spanned) text).getSpanStart(span) == text.toString().indexOf(part)) {
                return span.getForegroundColor();
            }
        }
        return 0;
    }

    /**
     * Advances the main looper's clock and runs everything posted up to the new time, so delayed
     * work fires without real waiting.
     */
    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each recorded launch can be checked
     * only once. When nothing was started it gives null, and the chained call then fails the test.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void paymentShowsPriceCodeAndColouredInstructions() {
        BankPaymentActivity activity = payment("BT");
        assertEquals("150000.0", ((TextView) activity.findViewById(R.id.j5)).getText().toString());
        assertEquals("8877", ((TextView) activity.findViewById(R.id.j6)).getText().toString());
        ListView list = activity.findViewById(R.id.pz);
        assertEquals(2, list.getAdapter().getCount());
        CharSequence detail = ((LoanAppHelpCenterTipsBean) list.getAdapter().getItem(0)).mDetail;
        // Both colours are looked up at the first place their string occurs in the first entry's
        // detail, so an earlier uncoloured copy of "8877" or "013" would fail these checks.
        assertEquals(activity.getResources().getColor(R.color.fg), color(detail, "8877"));
        assertEquals(activity.getResources().getColor(R.color.fv), color(detail, "013"));

        activity.findViewById(R.id.ig).performClick();
        assertEquals(MessageBoxActivity.class.getName(), next(activity));
        activity.findViewById(R.id.jl).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void instructionsFollowTheDepositMethod() {
        // Both an unknown code and null fall back to A1 rather than null, so callers of
        // getInstructionByVAType always get a type.
        assertEquals(DuitKuVAType.A1, DuitKuVAType.parseVAType("XX"));
        assertEquals(DuitKuVAType.A1, DuitKuVAType.parseVAType(null));
        assertEquals(DuitKuVAType.VA, DuitKuVAType.parseVAType("VA"));
        ArrayList<LoanAppHelpCenterTipsBean> b1 = DuitKuVAType.getInstructionByVAType(RuntimeEnvironment.getApplication(), DuitKuVAType.B1, "55");
        assertEquals(1, b1.size());
        assertEquals("ATM BNI", b1.get(0).mTitle);
        ArrayList<LoanAppHelpCenterTipsBean> a1 = DuitKuVAType.getInstructionByVAType(RuntimeEnvironment.getApplication(), DuitKuVAType.A1, "55");
        // For A1, no coloured span may begin where "013" first occurs in the first entry.
        assertEquals(0, color(a1.get(0).mDetail, "013"));
        // A code at the very start is coloured too.
        assertEquals(1, DuitKuVAType.getSpannableStringBuilder(RuntimeEnvironment.getApplication(), DuitKuVAType.VA, "55 then", "55")
                .getSpans(0, 7, ForegroundColorSpan.class).length);
    }

    /**
     * The test passes through the expected exception: the first unbind must succeed and null out
     * listView, and only the second call must throw IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void bindingUnbindsOnce() {
        BankPaymentActivity activity = payment("VA");
        BankPaymentActivity_ViewBinding binding = new BankPaymentActivity_ViewBinding(activity, activity.getWindow().getDecorView());
        binding.unbind();
        assertNull(activity.listView);
        binding.unbind();
    }

    /**
     * The timeline shows that the minute is counted from the latest "onStarted". Setup's onCreate
     * sends one, so the count is 1. A second one arrives at 50 s. At 100 s there is no dialog,
     * although 60 s after creation has passed. By 112 s, after 50 + 60 = 110, the prompt shows.
     */
    @Test
    public void noSmsForAMinuteOffersLoginOnce() {
        ExAccountKitActivity activity = Robolectric.buildActivity(ExAccountKitActivity.class).setup().get();
        assertEquals(1, activity.smsEventCount);
        waitSeconds(50);
        activity.a("onStarted", null);
        waitSeconds(50);
        assertNull(ShadowDialog.getLatestDialog());
        waitSeconds(12);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitSeconds(10);
        // At 122 s exactly one dialog has been shown, so later polls do not stack a second prompt
        // while the first is still up.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Dismissed without a choice, the prompt comes back on the next poll.
        dialog.cancel();
        waitSeconds(2);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives any work the click posted one second to run before the launch and the finish are
        // checked.
        waitSeconds(1);
        assertEquals(LoginActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyStopsThePromptAndErrorsGoBackToLogin() {
        ActivityController<ExAccountKitActivity> controller = Robolectric.buildActivity(ExAccountKitActivity.class).setup();
        // The activity is destroyed before any prompt is due. Moving 62 s past creation, beyond
        // the minute, must then show no dialog, so destroying the screen must also stop its
        // pending prompt.
        controller.pause().stop().destroy();
        waitSeconds(62);
        assertNull(ShadowDialog.getLatestDialog());
        // Each event gets a freshly built activity, because the previous one is finishing and next
        // has already used up its recorded launch.
        for (String event : new String[]{"onError", "jumpToSmsLogin"}) {
            ExAccountKitActivity activity = Robolectric.buildActivity(ExAccountKitActivity.class).setup().get();
            activity.a(event, null);
            assertEquals(LoginActivity.class.getName(), next(activity));
            assertTrue(activity.isFinishing());
        }
    }
}
