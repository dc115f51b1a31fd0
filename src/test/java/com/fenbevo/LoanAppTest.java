/*
 * Tests the product list, its adapter, the loan detail screen and login against LoanServer under
 * Robolectric. Activity tests build MainActivity or LoginActivity through controllers kept in
 * started, which destroy tears down after each test. Adapter tests bind rows into a throwaway
 * FrameLayout and record the adapter's callbacks as short strings in actions. loginAs logs in
 * without any screen by requesting a code and trading it for a token. RxBus events drive the
 * switch from product list to loan detail, and DataCache entry 32 is cleared before each test and
 * set where a submitted loan is needed.
 */
package com.fenbevo;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fbilqwih.ukahipfq.Launcher;
import com.fbilqwih.ukahipfq.R;
import com.fenbevo.indo.java.bean.BannerMessageDto;
import com.fenbevo.indo.java.bean.LatestLoanAppBean;
import com.fenbevo.indo.java.common.SessionManager;
import com.fenbevo.indo.java.common.event.LogoutEvent;
import com.fenbevo.indo.java.common.event.ProductOrderEvent;
import com.fenbevo.indo.java.common.event.ShowProductDialogEvent;
import com.fenbevo.indo.java.common.network.ApiClient;
import com.fenbevo.indo.java.view.MainActivity;
import com.fenbevo.indo.java.view.MessageBoxActivity;
import com.fenbevo.indo.java.view.login.LoginActivity;
import com.fenbevo.indo.java.broadcast.InstallReferrerReceiver;
import com.fenbevo.indo.java.widget.PreferenceHelper;
import com.fenbevo.kotlin.activity.NoticeMessageActivity;
import com.fenbevo.kotlin.data.CertBean;
import com.fenbevo.kotlin.data.DisplayBean;
import com.fenbevo.kotlin.data.ProductBean;
import com.fenbevo.kotlin.fragment.LoanNormalFragment1;
import com.fenbevo.kotlin.fragment.ProductAdapter;
import com.fenbevo.kotlin.fragment.ProductFragment;
import com.fenbevo.server.LoanServer;
import com.hwangjr.rxbus.RxBus;
import com.x.leo.apphelper.data.cache.DataCache;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanAppTest {

    /**
     * Every controller a test builds is added here so destroy can pause, stop and destroy it in
     * that order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Adapter callbacks in the order they fire; assertions compare the whole list.
     */
    private final List<String> actions = new ArrayList<>();

    @Before
    public void server() throws Exception {
        LoanServer.start();
        // Clears cache entry 32 so a loan stored by an earlier test does not carry into this one.
        DataCache.put(32, null);
    }

    @After
    public void destroy() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    static void loginAs(String phone) throws Exception {
        // The code has to be requested before the server can report it; the token returned by
        // login is put in SessionManager, where later server calls read it.
        ApiClient.get().sendSmsCode(phone).toBlocking().first();
        SessionManager.getInstance().setToken(ApiClient.get().login(phone, LoanServer.start().smsCode(phone)).toBlocking().first());
    }

    private MainActivity main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        // Settling lets the products fragment finish loading from the server before any assertion
        // reads its views.
        Launcher.settle();
        return controller.get();
    }

    private static ProductFragment products(MainActivity activity) {
        return (ProductFragment) activity.getSupportFragmentManager().findFragmentByTag("products");
    }

    private static LoanNormalFragment1 loan(MainActivity activity) {
        return (LoanNormalFragment1) activity.getSupportFragmentManager().findFragmentByTag("loan");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ProductBean product(String id, double minAmount, double maxAmount, int minPeriod, int maxPeriod, boolean choose) {
        // Every product uses unit D and 0.01, passes choose through and leaves the last field
        // null.
        return new ProductBean(id, minAmount, maxAmount, minPeriod, maxPeriod, "D", 0.01, choose, null);
    }

    private ProductAdapter adapter(boolean choose) {
        // P1 lends 500,000 to 1,000,000 over 7 to 14, P2 1,000,000 to 2,000,000 over 14 to 30, and
        // P3 3,000,000 to 5,000,000 over 60 to 90 with choose always false. Submitting P2 for
        // 2,000,000 over 14 records submit P2 2000000 14D.
        return new ProductAdapter(new ArrayList<>(Arrays.asList(product("P1", 500000, 1000000, 7, 14, choose),
                product("P2", 1000000, 2000000, 14, 30, choose), product("P3", 3000000, 5000000, 60, 90, false))),
                new ProductAdapter.ActionListener() {
                    public void onSubmit(View view, ProductBean product, double amount, int period, String periodUnit) {
                        actions.add("submit " + product.getId() + " " + (int) amount + " " + period + periodUnit);
                    }
                    public void onLoginRequired() { actions.add("login"); }
                    public void onAmountRequired() { actions.add("amount"); }
                    public void onPeriodRequired() { actions.add("period"); }
                    public void onSelectionRequired() { actions.add("selection"); }
                    public void onLockedItemClick() { actions.add("locked"); }
                });
    }

    private static View submit(ProductAdapter adapter) {
        // R.id.cp sits in the last row, which is bound fresh on every call.
        return bind(adapter, adapter.getItemCount() - 1).findViewById(R.id.cp);
    }

    private static View bind(ProductAdapter adapter, int position) {
        // Each call creates and binds a new holder outside any RecyclerView. Clicks change the
        // adapter's own state, which later binds then show.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void productsAreListedAndAnOrderOpensTheLoanDetail() throws Exception {
        MainActivity activity = main();
        View screen = products(activity).getView();
        // The first amount is formatted with dots as thousands separators.
        assertEquals("Rp 500.000", text(screen, R.id.ua));
        RecyclerView list = screen.findViewById(R.id.py);
        // Scrolling to the last row brings the hotline text into the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Launcher.settle();
        assertTrue(text(screen, R.id.u9).contains("0812-3456-7890"));
        TextView hotline = screen.findViewById(R.id.u9);
        Spanned hotlineText = (Spanned) hotline.getText();
        // The first clickable span in the hotline starts a dial whose data is tel: followed by the
        // number.
        hotlineText.getSpans(0, hotlineText.length(), ClickableSpan.class)[0].onClick(hotline);
        assertEquals("tel:0812-3456-7890", shadowOf(activity).getNextStartedActivity().getDataString());

        // Submitting while logged out opens LoginActivity rather than the loan detail.
        screen.findViewById(R.id.cp).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        loginAs("0811");
        // Once logged in, the same click hides the products and opens the detail for the first
        // amount, showing 500.000, 450.000 issued and 535.000 to repay.
        screen.findViewById(R.id.cp).performClick();
        Launcher.settle();
        assertTrue(products(activity).isHidden());
        assertEquals("Rp 500.000", text(loan(activity).getView(), R.id.money_radio_button_01));
        assertEquals("Rp 450.000", text(loan(activity).getView(), R.id.issue_amount_text_view));
        assertEquals("Rp 535.000", text(loan(activity).getView(), R.id.repayment_amount_text_view));
    }

    @Test
    public void amountsAndPeriodsFollowTheProducts() {
        ProductAdapter adapter = adapter(true);
        // tips, 5 amounts, tips, periods 7 and 14 of the first enabled amount, bottom
        assertEquals(10, adapter.getItemCount());
        // Row 1, the smallest amount, starts selected; row 4 belongs to P3 alone, which cannot be
        // chosen, and is disabled.
        assertTrue(bind(adapter, 1).findViewById(R.id.ua).isSelected());
        assertFalse(bind(adapter, 4).findViewById(R.id.ua).isEnabled());
        assertEquals("7 Hari", text(bind(adapter, 7), R.id.ub));

        // Picking row 3, P2's 2,000,000, replaces the period rows with P2's 14 and 30.
        bind(adapter, 3).findViewById(R.id.ua).performClick();
        assertEquals("14 Hari", text(bind(adapter, 7), R.id.ub));
        assertEquals("30 Hari", text(bind(adapter, 8), R.id.ub));
    }

    @Test
    public void submitChecksLoginThenAmountThenPeriod() throws Exception {
        ProductAdapter adapter = adapter(true);
        // Logged out gives login. Logged in, a fresh adapter with no choice gives amount. Back on
        // the first adapter, picking 2,000,000 clears the period, so submit gives period. Picking
        // row 7, which is 14, then submits P2.
        submit(adapter).performClick();
        loginAs("0812");
        submit(adapter(false)).performClick();
        bind(adapter, 3).findViewById(R.id.ua).performClick();
        submit(adapter).performClick();
        bind(adapter, 7).findViewById(R.id.ub).performClick();
        submit(adapter).performClick();
        assertEquals(Arrays.asList("login", "amount", "period", "submit P2 2000000 14D"), actions);
    }

    @Test
    public void aSubmittedLoanLocksTheChoice() throws Exception {
        loginAs("0813");
        LatestLoanAppBean loan = new LatestLoanAppBean();
        loan.status = "SUBMITTED";
        loan.amount = 1000000;
        loan.period = 14;
        loan.periodUnit = "D";
        // Entry 32 holds a SUBMITTED loan of 1,000,000 over 14D, so row 2, the 1,000,000 amount,
        // starts selected.
        DataCache.put(32, loan);
        ProductAdapter adapter = adapter(true);
        assertTrue(bind(adapter, 2).findViewById(R.id.ua).isSelected());
        // Clicking another amount only reports locked and keeps the submitted choice.
        bind(adapter, 1).findViewById(R.id.ua).performClick();
        // periods of 1 000 000: 7, 14, 30
        assertTrue(bind(adapter, 8).findViewById(R.id.ub).isSelected());
        // Submit sends the loan's 1,000,000 and 14D under P2.
        submit(adapter).performClick();
        assertEquals(Arrays.asList("locked", "submit P2 1000000 14D"), actions);
    }

    @Test
    public void hotlineFallsBackToTheCachedNumber() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // onNext writes the number from the first field. The view is then blanked, so the text
        // after onError can only come from the number kept from that onNext.
        new ProductAdapter.DisplaySubscriber(RuntimeEnvironment.getApplication(), view).onNext(new DisplayBean("0800-1", null, null));
        view.setText("");
        new ProductAdapter.DisplaySubscriber(RuntimeEnvironment.getApplication(), view).onError(new Exception("offline"));
        assertEquals("Layanan pelanggan: 0800-1", view.getText().toString());
        ForegroundColorSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ForegroundColorSpan.class);
        // The coloured span starts exactly where the number does.
        assertEquals(view.getText().toString().indexOf("0800-1"), ((Spanned) view.getText()).getSpanStart(spans[0]));
    }

    @Test
    public void productScreenExtras() {
        MainActivity activity = main();
        ProductFragment fragment = products(activity);
        // Three of four complete certificates show as 3/4 on the first product.
        fragment.updateCertProgress(new ArrayList<>(Arrays.asList(new CertBean("A", true), new CertBean("B", true),
                new CertBean("C", false), new CertBean("D", true))));
        assertEquals("3/4", fragment.getView() == null ? null : ((ProductAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.py)).getAdapter()).getProducts().get(0).getCertProgress());
        // Logging out resets progress, shown here as 0/4 on the third product.
        fragment.onLogout(new LogoutEvent());
        assertEquals("0/4", ((ProductAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.py)).getAdapter()).getProducts().get(2).getCertProgress());

        TextView marquee = fragment.getView().findViewById(R.id.wi);
        assertEquals("Pinjaman cair dalam 10 menit", marquee.getText().toString());
        marquee.performClick();
        assertEquals(NoticeMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        BannerMessageDto shown = new BannerMessageDto();
        shown.content = "shown";
        // A list of banner messages, one with content and one without, hides the static marquee.
        fragment.showBannerMessages(Arrays.asList(shown, new BannerMessageDto()));
        assertEquals(View.GONE, marquee.getVisibility());

        // The new-message flag is set first, then cleared by opening the message box from menu
        // item R.id.o7.
        PreferenceHelper.getInstance(activity).putBoolean("has_new_message", true);
        shadowOf(activity).clickMenuItem(R.id.o7);
        assertEquals(MessageBoxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceHelper.getInstance(activity).contains("has_new_message"));

        // The dialog shows only after settling; clicking R.id.fl dismisses it.
        RxBus.get().post(new ShowProductDialogEvent());
        Launcher.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.fl).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void productsShownAgainRefreshTheCertProgress() throws Exception {
        loginAs("0816");
        MainActivity activity = main();
        // The order event replaces the products with the loan detail.
        RxBus.get().post(new ProductOrderEvent(product("P1", 500000, 1000000, 7, 14, true), 0, 0, "D", false));
        Launcher.settle();
        // The upload goes straight to the server, so only a refresh when the products come back
        // can show 1/4.
        ApiClient.get().upload(SessionManager.getInstance().getToken(), "KTP_PHOTO",
                RequestBody.create(MediaType.parse("image/png"), new byte[]{1})).toBlocking().first();
        activity.onBackPressed();
        Launcher.settle();
        assertEquals("1/4", ((ProductAdapter) ((RecyclerView) products(activity).getView().findViewById(R.id.py)).getAdapter()).getProducts().get(0).getCertProgress());
    }

    @Test
    public void loanDetailAsksTheServerAndApplies() throws Exception {
        MainActivity activity = main();
        RxBus.get().post(new ProductOrderEvent(product("P1", 500000, 1000000, 7, 14, true), 0, 0, "D", false));
        Launcher.settle();
        LoanNormalFragment1 fragment = loan(activity);
        ((RadioButton) fragment.getView().findViewById(R.id.term_radio_button_02)).setChecked(true);
        Launcher.settle();
        assertEquals("Rp 570.000", text(fragment.getView(), R.id.repayment_amount_text_view));
        // The notifier found the server's latest message new.
        assertTrue(PreferenceHelper.getInstance(activity).getBoolean("has_new_message"));
        assertEquals("Lengkapi data Anda untuk mengajukan pinjaman",
                PreferenceHelper.getInstance(activity).getString(InstallReferrerReceiver.MESSAGE_KEY));

        // Applying while logged out opens login; after logging in as 0814, applying stores the
        // server's latest loan, SUBMITTED over 14, in cache entry 32.
        fragment.getView().findViewById(R.id.current_loan_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        loginAs("0814");
        fragment.getView().findViewById(R.id.current_loan_button).performClick();
        Launcher.settle();
        LatestLoanAppBean loan = DataCache.get(32, LatestLoanAppBean.class);
        assertEquals("SUBMITTED", loan.status);
        assertEquals(14, loan.period);

        activity.onBackPressed();
        Launcher.settle();
        // A fresh order with 500000, 7, D and the final flag true opens a detail that shows the
        // submitted label and whose term choices cannot be clicked.
        RxBus.get().post(new ProductOrderEvent(product("P1", 500000, 1000000, 7, 14, true), 500000, 7, "D", true));
        Launcher.settle();
        View next = loan(activity).getView();
        assertEquals(activity.getString(R.string.loan_submitted), text(next, R.id.current_loan_button));
        assertFalse(next.findViewById(R.id.term_radio_button_01).isClickable());
    }

    @Test
    public void loginNeedsAPhoneAndTheTextedCode() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        started.add(controller);
        LoginActivity activity = controller.get();
        // Sending with no phone shows a toast. A wrong code fails and leaves the session logged
        // out. The code the server texted to 0815 logs in and finishes the screen.
        activity.findViewById(R.id.login_send_code).performClick();
        assertEquals(activity.getString(R.string.login_phone_required), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.login_phone)).setText("0815");
        activity.findViewById(R.id.login_send_code).performClick();
        Launcher.settle();
        ((TextView) activity.findViewById(R.id.login_code)).setText("x");
        activity.findViewById(R.id.login_submit).performClick();
        Launcher.settle();
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance().isLoggedIn());

        ((TextView) activity.findViewById(R.id.login_code)).setText(LoanServer.start().smsCode("0815"));
        activity.findViewById(R.id.login_submit).performClick();
        Launcher.settle();
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
