/*
 * Lets the user request cancellation of their account or revoke a pending request. createView
 * shows a loading cell and asks the server for the current state. The reply is posted to the UI
 * thread, stored in accountCancellation, and picks the revoke view when cancelled is set and the
 * article view otherwise. switchCancellation swaps whatever is on screen for the new view. The
 * article view's button confirms in a dialog, then sends the cancel request and switches to the
 * revoke view on success. The revoke view's button sends the revoke request and switches back to
 * the article view. Each successful reply overwrites accountCancellation, which the revoke view's
 * constructor reads to build its content.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Cells.ProfileActionCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RoundStrokeDrawable;

public class CancellationActivity extends BaseFragment {

    /**
     * Root of the fragment; its single child is either the loading cell or the current state view.
     */
    private FrameLayout mContainerView;
    /**
     * Latest state from the server, null until the first reply arrives; written by all three
     * requests and read by CancellationRevokeView.
     */
    private TLRPC.TL_account_cancellation accountCancellation;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("CancellationAccount", R.string.CancellationAccount));
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        mContainerView = new FrameLayout(context);
        fragmentView = mContainerView;
        // A clickable container consumes touches on its empty areas instead of letting them pass
        // on.
        mContainerView.setClickable(true);
        // Stays on screen until a successful reply from initlizateCancellation replaces it through
        // switchCancellation.
        mContainerView.addView(new LoadingCell(context), LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        initlizateCancellation(context);
        return fragmentView;
    }

    private void switchCancellation(View cancellationView) {
        // A null view leaves the current screen as it is.
        if (cancellationView == null) {
            return;
        }
        // A view may have only one parent, so it is detached first; adding a view that still has a
        // parent throws IllegalStateException.
        ViewParent parent = cancellationView.getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeView(cancellationView);
        }
        // Clears the loading cell or the previous state view, so the container holds exactly one
        // child after the add.
        mContainerView.removeAllViews();
        mContainerView.addView(cancellationView);
    }

    private void initlizateCancellation(Context context) {
        TLRPC.TL_account_getCancelation getCancelation = new TLRPC.TL_account_getCancelation();
        ConnectionsManager.getInstance(currentAccount).sendRequest(getCancelation, (response, error) -> {
            // Views are touched only after posting to the UI thread.
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    // The response is stored before a view is chosen, since CancellationRevokeView
                    // reads accountCancellation in its constructor.
                    accountCancellation = (TLRPC.TL_account_cancellation) response;
                    View cancellationView = accountCancellation.cancelled ?
                            getCancellationRevokeView(context) : getCancellationArticleView(context);
                    switchCancellation(cancellationView);
                } else {
                    // Errors go to the shared error handler, and the loading cell stays on screen.
                    AlertsCreator.processError(currentAccount, error, this, getCancelation);
                }
            });
        });
    }

    private View getCancellationArticleView(Context context) {
        return new CancellationArticleView(context);
    }

    private View getCancellationRevokeView(Context context) {
        return new CancellationRevokeView(context);
    }

    /**
     * Explains the terms and offers the button that starts a cancellation. Everything is built in
     * the constructor, with titles and body texts stacked vertically above the button.
     */
    private class CancellationArticleView extends LinearLayout {

        private final ProfileActionCell mDoneButton;

        public CancellationArticleView(Context context) {
            super(context);

            int padding = AndroidUtilities.dp(15);
            setOrientation(LinearLayout.VERTICAL);
            setPadding(padding, padding, padding, padding);

            createTitleTextView(context, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT), LocaleController.getString("CancellationCondition", R.string.CancellationCondition));
            // Top margins of 12, 28 and 8 separate each body text from its title, the second title
            // from the first section, and the two body paragraphs of the second section.
            createDocTextView(context, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0), LocaleController.getString("CancellationConditionDoc", R.string.CancellationConditionDoc));
            createTitleTextView(context, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 28, 0, 0), LocaleController.getString("CancellationAfter", R.string.CancellationAfter));
            createDocTextView(context, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0), LocaleController.getString("CancellationDoc", R.string.CancellationDoc));
            createDocTextView(context, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0), LocaleController.getString("CancellationDoc3", R.string.CancellationDoc3));

            mDoneButton = new ProfileActionCell(context);
            mDoneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mDoneButton.setTextColor(0xffffffff);
            mDoneButton.setGravity(Gravity.CENTER);
            mDoneButton.setPadding(AndroidUtilities.dp(6f), AndroidUtilities.dp(2f), AndroidUtilities.dp(6f), AndroidUtilities.dp(2f));
            mDoneButton.setText(LocaleController.getString("CancellationApply", R.string.CancellationApply));
            RoundStrokeDrawable roundStrokeDrawable = new RoundStrokeDrawable(30);
            roundStrokeDrawable.getPaint().setColor(Theme.getColor("request_agree"));
            mDoneButton.setBackground(roundStrokeDrawable);
            // The button only opens a confirmation dialog, and the request is sent from its OK
            // button. Cancel has no listener, so no request is sent.
            mDoneButton.setOnClickListener(view -> {
                TextView textView = new TextView(context);
                textView.setText(LocaleController.getString("CancellationAlert", R.string.CancellationAlert));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setLinkTextColor(Theme.getColor("dialogTextLink"));
                textView.setHighlightColor(Theme.getColor("dialogLinkSelection"));
                textView.setPadding(AndroidUtilities.dp(23), 0, AndroidUtilities.dp(23), 0);
                // Makes links inside the alert text respond to taps.
                textView.setMovementMethod(new AndroidUtilities.LinkMovementMethodMy());
                textView.setTextColor(Theme.getColor("dialogTextBlack"));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(textView);
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK),
                        (dialog, which) -> reuqestCancellation());
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                showDialog(builder.create());
            });
            addView(mDoneButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 0, 60, 0, 0));
        }

        /**
         * Both helpers append their text view to the end of this layout, so the call order in the
         * constructor sets the on-screen order.
         */
        private void createTitleTextView(Context context, LinearLayout.LayoutParams lp, CharSequence text) {
            TextView textView = new TextView(context);
            textView.setTextSize(17);
            textView.getPaint().setFakeBoldText(true);
            textView.setText(text);
            textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            textView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            addView(textView, lp);
        }

        private void createDocTextView(Context context, LinearLayout.LayoutParams lp, CharSequence text) {
            TextView docTextView = new TextView(context);
            docTextView.setTextSize(14);
            docTextView.setText(text);
            docTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            addView(docTextView, lp);
        }

        /**
         * begin is called before the request and finish first thing in the reply, on success and
         * error alike, so the two calls stay paired.
         */
        private void reuqestCancellation() {
            mDoneButton.begin();
            TLRPC.TL_account_cancelAccount cancelAccount = new TLRPC.TL_account_cancelAccount();
            ConnectionsManager.getInstance(currentAccount).sendRequest(cancelAccount, (response, error) -> {
                AndroidUtilities.runOnUIThread(() -> {
                    mDoneButton.finish();
                    if (error == null) {
                        // Stores the reply before building the revoke view, which reads
                        // accountCancellation in its constructor and stays empty unless cancelled
                        // is set.
                        accountCancellation = (TLRPC.TL_account_cancellation) response;
                        // Inside this view, getContext resolves to the view's own context.
                        View cancellationView = getCancellationRevokeView(getContext());
                        switchCancellation(cancellationView);
                    } else {
                        // A CANCELLATION_FORBIDDEN error gets a dedicated toast, and any other
                        // error goes to the shared handler. The article view stays in place in
                        // both cases.
                        if ("CANCELLATION_FORBIDDEN".equals(error.text)) {
                            AlertsCreator.showSimpleToast(CancellationActivity.this, LocaleController.getString("CancellationError", R.string.CancellationError));
                        } else {
                            AlertsCreator.processError(currentAccount, error, CancellationActivity.this, cancelAccount);
                        }
                    }
                });
            });
        }
    }

    /**
     * Shows that a cancellation is pending, how many days remain, and a button to revoke it.
     */
    private class CancellationRevokeView extends LinearLayout {

        private ProfileActionCell mDoneButton;

        public CancellationRevokeView(Context context) {
            super(context);
            // Unless a stored state is marked cancelled, the constructor returns at once and the
            // layout stays empty.
            if (accountCancellation == null) {
                return;
            }
            if (!accountCancellation.cancelled) {
                return;
            }

            setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.logout));
            imageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("backButtonBackground"), PorterDuff.Mode.MULTIPLY));
            addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 60, 0, 0));

            TextView titleTextView = new TextView(context);
            titleTextView.setText(LocaleController.getString("CancellationSubmited", R.string.CancellationSubmited));
            titleTextView.setTextSize(17);
            titleTextView.getPaint().setFakeBoldText(true);
            titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            titleTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));

            TextView countdownTextView = new TextView(context);
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(accountCancellation.date * 1000L);
            // date is in seconds, as the millisecond conversion above multiplies it by 1000.
            // Subtracting the current time in seconds gives the seconds left, and dividing by
            // 86400 truncates to whole days. For a date 216000 seconds ahead this gives 2.
            // Anything under one day, including a past date, gives 0 or less and is shown as 1.
            long current = (accountCancellation.date - (new Date().getTime()) / 1000);
            current = current / 60 / 60 / 24;
            countdownTextView.setText(LocaleController.formatString("CancellationCountdown",
                    R.string.CancellationCountdown,
                    LocaleController.formatString("Days_one", R.string.Days_one, current <= 0 ? 1 : current))
            );
            countdownTextView.setTextSize(14);
            countdownTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            addView(countdownTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));

            mDoneButton = new ProfileActionCell(context);
            mDoneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mDoneButton.setTextColor(0xffffffff);
            mDoneButton.setGravity(Gravity.CENTER);
            mDoneButton.setPadding(AndroidUtilities.dp(6f), AndroidUtilities.dp(2f), AndroidUtilities.dp(6f), AndroidUtilities.dp(2f));
            mDoneButton.setText(LocaleController.getString("CancellationRevoke", R.string.CancellationRevoke));
            RoundStrokeDrawable roundStrokeDrawable = new RoundStrokeDrawable(30);
            roundStrokeDrawable.getPaint().setColor(Theme.getColor("request_agree"));
            mDoneButton.setBackground(roundStrokeDrawable);
            mDoneButton.setOnClickListener(view -> {
                revokeCancellation();
            });
            addView(mDoneButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 15, 56, 15, 0));
        }

        /**
         * Mirrors reuqestCancellation: begin before sending, then finish at the start of the reply
         * on the UI thread. On success the stored state is replaced and the article view is shown
         * again; on error the revoke view stays.
         */
        private void revokeCancellation() {
            mDoneButton.begin();
            TLRPC.TL_account_revokeCancelation revokeCancelation = new TLRPC.TL_account_revokeCancelation();
            ConnectionsManager.getInstance(currentAccount).sendRequest(revokeCancelation, (response, error) -> {
                AndroidUtilities.runOnUIThread(() -> {
                    mDoneButton.finish();
                    if (error == null) {
                        // Updating the stored state means any view built later reads the state
                        // after the revoke.
                        accountCancellation = (TLRPC.TL_account_cancellation) response;
                        View cancellationView = getCancellationArticleView(getContext());
                        switchCancellation(cancellationView);
                    } else {
                        AlertsCreator.processError(currentAccount, error, CancellationActivity.this, revokeCancelation);
                    }
                });
            });
        }
    }
}
