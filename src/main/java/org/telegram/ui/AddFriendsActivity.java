/*
 * Builds a screen for finding another user by phone number or by username, with shortcuts to a QR
 * scanner and to the user's own QR code. A radio-style ChoiceView at the top sets searchType and
 * reconfigures the single search field. Pressing Search or Enter builds one search request from
 * the field text, prefixed with the selected dial code in phone mode. The first user returned
 * opens a profile screen; an empty result shows a not-found view under the input block. The dial
 * code lives in mCode, seeded from the account's own phone number and changed through the country
 * picker.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.NoResultView;

public class AddFriendsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

    /**
     * Dial code as digits without a leading '+', e.g. "44"; when null or empty the phone search
     * falls back to "1", matching the "+ 1 USA" label shown for accounts without a phone.
     */
    private String mCode;
    private ImageTextCell mCountrySelectCell;
    /**
     * Filled from countries.txt: countriesMap goes from the third ';'-separated field, used as the
     * country name, to the first field, used as the dial code, and codesMap goes the other way; a
     * repeated key keeps the last line read.
     */
    private HashMap<String, String> countriesMap = new HashMap<>();
    private HashMap<String, String> codesMap = new HashMap<>();
    private EditTextBoldCursor searchField;
    private NoResultView mNoResultView;
    private FrameLayout searchContainer;
    private ImageView clearButton;
    private ImageTextCell scanView;
    private LinearLayout myCodeCell;
    private FrameLayout codeContainer;
    private int searchType; //0:phone 1:username

    /**
     * Held as a field so onPause can cancel the same Runnable that onResume posted with a delay.
     */
    private Runnable showKeyboardCallback = () -> AndroidUtilities.showKeyboard(searchField);

    @Override
    public boolean onFragmentCreate() {
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        // Every listener wired in createView reads fields such as clearButton and mNoResultView
        // that are assigned further down, so none of them may fire before this method finishes
        // building the views.
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("AddFriends", R.string.AddFriends));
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

        FrameLayout layout = new FrameLayout(context);
        fragmentView = layout;
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));


        // The ChoiceView is measured at a fixed 54dp high, which is why inputLayout below is
        // placed with a 54dp top margin.
        ChoiceView choiceView = new ChoiceView(context);
        // Runs only when the selection actually changes. It swaps the country row, keyboard type
        // and hint for the chosen mode, hides any stale not-found message, then hides the
        // keyboard; the final clearButton click empties the field and refocuses it, which shows
        // the keyboard again with the new input type.
        choiceView.setOnButtonClickListener(itemIndex -> {
            this.searchType = itemIndex;
            if (itemIndex == 0) {
                mCountrySelectCell.setVisibility(View.VISIBLE);
                searchField.setInputType(InputType.TYPE_CLASS_PHONE);
                searchField.setHint(LocaleController.getString("SearchPhoneInfo", R.string.SearchPhoneInfo));
            } else {
                mCountrySelectCell.setVisibility(View.GONE);
                searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                searchField.setHint(LocaleController.getString("SearchUsernameInfo", R.string.SearchUsernameInfo));
            }
            if (mNoResultView.getVisibility() == View.VISIBLE) {
                mNoResultView.setVisibility(View.INVISIBLE);
            }
            AndroidUtilities.hideKeyboard(searchField);
            clearButton.callOnClick();
        });
        layout.addView(choiceView);

        LinearLayout inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setBackgroundColor(Theme.getColor("whiteSection"));
        inputLayout.setPadding(0, AndroidUtilities.dp(16), 0, 0);
        layout.addView(inputLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.NO_GRAVITY, 0, 54, 0, 0));



        mCountrySelectCell = new ImageTextCell(context);
        mCountrySelectCell.setImagePadding(34);
        mCountrySelectCell.setValueImagePadding(16);
        mCountrySelectCell.getTextView().setTextSize(16);
        // Both the country row and the search box use a 24dp corner radius on a 38dp-high row, so
        // their ends draw as full semicircles.
        mCountrySelectCell.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(24), Theme.getColor("windowBackgroundGrayNew")));
        mCountrySelectCell.setOnClickListener(this);
        inputLayout.addView(mCountrySelectCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 38, 15, 0, 15, 24));

        searchContainer = new FrameLayout(context);
        searchContainer.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(24), Theme.getColor("windowBackgroundGrayNew")));
        inputLayout.addView(searchContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 38, 15, 0, 15, 0));

        //输入框下面有个灰色区域
        View view = new View(context);
        inputLayout.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 32));

        codeContainer = new FrameLayout(context);
        codeContainer.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));
        inputLayout.addView(codeContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        scanView = new ImageTextCell(context);
        scanView.setTextAndValueDrawableAndIcon(LocaleController.getString("Scan", R.string.Scan), context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.add_friends_2_scan_it, false);
        scanView.getImageView().setColorFilter(new PorterDuffColorFilter(Theme.getColor("linkTextColor"), PorterDuff.Mode.MULTIPLY));
        scanView.setImagePadding(15);
        scanView.setValueImagePadding(15);
        scanView.setOnClickListener(this);
        // The scan row takes the top 8dp to 94dp of the code area, and myCodeCell starts at 110dp
        // so it sits 16dp under it.
        codeContainer.addView(scanView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, 86, Gravity.TOP, 0, 8, 0, 0));

        myCodeCell = new LinearLayout(context);
        myCodeCell.setOrientation(LinearLayout.HORIZONTAL);
        myCodeCell.setOnClickListener(this);
        // myCodeCell is the click target for the whole "My QR" label plus icon, so both children
        // are added to it instead of to codeContainer directly.
        codeContainer.addView(myCodeCell, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 110, 0, 0));
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSearchPlaceholder));
        textView.setText(LocaleController.getString("MyQR", R.string.MyQR));
        myCodeCell.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        ImageView codeView = new ImageView(context);
        codeView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_actionBarDefaultSearchPlaceholder), PorterDuff.Mode.MULTIPLY));
        codeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        codeView.setImageResource(R.drawable.personal_profile_1_qr_code);
        myCodeCell.addView(codeView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 8, 0, 0, 0));


        searchField = new EditTextBoldCursor(context) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // A delete key on an already empty field is turned into a clear-button click,
                // which keeps focus and the keyboard up instead of passing the key on.
                if (keyCode == KeyEvent.KEYCODE_DEL && searchField.length() == 0) {
                    //删除
                    clearButton.callOnClick();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // If the keyboard could not be shown, dropping and retaking focus gives the
                    // input method a fresh focus change before the touch is handled normally.
                    if (!AndroidUtilities.showKeyboard(this)) {
                        //没有键盘显示
                        clearFocus();
                        requestFocus();
                    }
                }
                return super.onTouchEvent(event);
            }
        };
        searchField.setCursorWidth(1.5f);
        searchField.setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchField.setHintTextColor(Theme.getColor(Theme.key_actionBarDefaultSearchPlaceholder));
        searchField.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        searchField.setHint(LocaleController.getString("SearchPhoneInfo", R.string.SearchPhoneInfo));
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_PHONE);
        searchField.setBackgroundResource(0);
        searchField.setPadding(0, 0, 0, 0);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchField.setTextIsSelectable(false);
        // The 48dp right margin leaves room for clearButton, which is 48dp wide and anchored to
        // the right of the same container.
        searchContainer.addView(searchField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 34, 0, 48, 0));
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            // Only real key events are handled: a Search key release or an Enter key press. A
            // callback that arrives without a KeyEvent sends nothing and returns false.
            if (event != null) {
                if ((event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                        || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AndroidUtilities.hideKeyboard(searchField);
                    if (mNoResultView.getVisibility() == View.VISIBLE) {
                        mNoResultView.setVisibility(View.INVISIBLE);
                    }
                    // The scan and QR section is hidden on the first search and nothing in this
                    // class shows it again.
                    if (codeContainer.getVisibility() == View.VISIBLE) {
                        codeContainer.setVisibility(View.GONE);
                    }
                    TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
                    TLRPC.TL_userscc_search req = new TLRPC.TL_userscc_search();

                    boolean sendRequest = true;
                    String text = searchField.getText().toString();
                    if (searchType == 0) {
                        // Example: with mCode "44" and text "7911123456" the request phone becomes
                        // "447911123456"; with no dial code it becomes "17911123456". The text is
                        // used exactly as typed, without trimming.
                        req.phone = (TextUtils.isEmpty(mCode) ? "1" : mCode) + text;
                        if (currentUser != null) {
                            // Searching for the account's own phone number or username shows a
                            // help alert instead of sending a request.
                            if (currentUser.phone != null && currentUser.phone.length() != 0 && currentUser.phone.equals(req.phone)) {
                                sendRequest = false;
                            }
                        }
                    } else {
                        req.username = text;
                        if (currentUser != null) {
                            if (!TextUtils.isEmpty(currentUser.username) && currentUser.username.equals(req.username)) {
                                sendRequest = false;
                            }
                        }
                    }
                    if (!sendRequest) {
                        AlertsCreator.showSimpleAlert(this, LocaleController.getString("AddContactHelp", R.string.AddContactHelp));
                        // Returning false leaves the editor action to default handling, as the
                        // other paths do.
                        return false;
                    }
                    // The mode is copied now so that switching modes while the request is in
                    // flight does not change the way_index passed to the profile.
                    final int type = searchType;
                    // The reply is handled off the UI thread, so every view change below is posted
                    // back with runOnUIThread.
                    ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                        if (error == null) {
                            // A successful reply is cast to a vector whose items are full user
                            // records; only the first item is used, even if several come back.
                            TLRPC.Vector vector = (TLRPC.Vector) response;
                            AndroidUtilities.runOnUIThread(() -> {
                                if (vector.objects.size() == 0) {
                                    // Places the not-found view 72dp below the input block, e.g.
                                    // an inputLayout bottom of 300px on a 3x screen gives 300 +
                                    // 216 = 516px.
                                    mNoResultView.setTranslationY(inputLayout.getBottom() + AndroidUtilities.dp(72));
                                    mNoResultView.setVisibility(View.VISIBLE);
                                } else {
                                    Bundle args = new Bundle();
                                    TLRPC.TL_userFull userFull = (TLRPC.TL_userFull) vector.objects.get(0);
                                    // way_index records how the user was found: 1 for a phone
                                    // search, 2 for a username search.
                                    if (type == 0)
                                        args.putInt("way_index", 1); //1:Phone
                                    else
                                        args.putInt("way_index", 2); //2:Username
                                    args.putInt("user_id", userFull.user.id);
                                    NewProfileActivity profileActivity = new NewProfileActivity(args);
                                    profileActivity.setUserInfo(userFull);
                                    presentFragment(profileActivity);
                                }
                            });
                        } else {
                            // Errors are passed with the original request so the shared error
                            // handler can show the matching alert on the UI thread.
                            AndroidUtilities.runOnUIThread(() -> AlertsCreator.processError(currentAccount, error, this, req));
                        }
                    });
                }
            }
            return false;
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // clearButton is built after this watcher is attached, so the null check covers
                // any text change made before it exists.
                if (clearButton != null) {
                    if (TextUtils.isEmpty(s)) {
                        // The tag marks whether the button is currently shown, so visibility is
                        // only changed when the text crosses between empty and non-empty, not on
                        // every keystroke.
                        if (clearButton.getTag() != null) {
                            clearButton.setTag(null);
                            clearButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (clearButton.getTag() == null) {
                            clearButton.setTag(1);
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton = new ImageView(context) {
            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                clearAnimation();
                // A null tag means the field is empty, so the button is kept hidden across detach
                // and attach even if its visibility was changed meanwhile.
                if (getTag() == null) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (getTag() == null) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        clearButton.setImageResource(R.drawable.gray_delete);
        AndroidUtilities.setButtonWord(clearButton, LocaleController.getString("ClearButton", R.string.ClearButton));
        clearButton.setScaleType(ImageView.ScaleType.CENTER);
        // Clears only non-empty text, so an empty field fires no text-change callback, and it
        // always refocuses and shows the keyboard; both ChoiceView and the delete-key handler rely
        // on this.
        clearButton.setOnClickListener(v -> {
            if (searchField.length() != 0) {
                searchField.setText("");
            }
            searchField.requestFocus();
            AndroidUtilities.showKeyboard(searchField);
        });
        searchContainer.addView(clearButton, LayoutHelper.createFrame(48, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        //未找到布局
        mNoResultView = new NoResultView(context);
        mNoResultView.setText(LocaleController.getString("UserNotExist", R.string.UserNotExist));
        mNoResultView.setVisibility(View.INVISIBLE);
        layout.addView(mNoResultView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        //获取国家
        try {
            // Each line must have at least three ';'-separated fields; a shorter line throws,
            // which ends the loop, and only the lines read up to that point stay in the maps. The
            // reader is then not closed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("countries.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] args = line.split(";");
                countriesMap.put(args[2], args[0]);
                codesMap.put(args[0], args[2]);
            }
            reader.close();
        } catch (Exception e) {
            FileLog.e(e);
        }

        TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
        if (currentUser != null && currentUser.phone != null && currentUser.phone.length() != 0) {
            // Takes the first space-separated token of the formatted number as the dial code, e.g.
            // a result of "+44 7911 123456" gives "+44", stored as "44".
            mCode = PhoneFormat.getInstance().format("+" + currentUser.phone).split(" ")[0];
            if (mCode.startsWith("+")) mCode = mCode.substring(1);
            // codesMap.get returns null when the dial code is not in countries.txt, and the label
            // then reads like "+ 44 null".
            mCountrySelectCell.setTextAndValueDrawable("+ " + mCode + " " + codesMap.get(mCode), context.getResources().getDrawable(R.drawable.right_arrow), false);
        } else {
            mCountrySelectCell.setTextAndValueDrawable("+ 1 USA", context.getResources().getDrawable(R.drawable.right_arrow), false);
        }

        // The formatted value here is not stored or used.
        if (currentUser != null) PhoneFormat.getInstance().format(currentUser.phone);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is taken immediately, but the keyboard is shown 300 ms later through
        // showKeyboardCallback.
        searchField.requestFocus();
        AndroidUtilities.runOnUIThread(showKeyboardCallback, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a keyboard request still pending from onResume so the keyboard does not appear
        // after the screen has been left.
        AndroidUtilities.cancelRunOnUIThread(showKeyboardCallback);
        AndroidUtilities.hideKeyboard(searchField);
    }

    @Override
    public void onClick(View v) {
        if (v == mCountrySelectCell) {
            CountrySelectActivity fragment = new CountrySelectActivity(true);
            // The picker reports the chosen country's name; the dial code is looked up by that
            // name, so a name missing from countries.txt makes mCode null and later searches fall
            // back to "1".
            fragment.setCountrySelectActivityDelegate((name, shortName) -> {
                mCode = countriesMap.get(name);
                // The keyboard is reopened after 300 ms, giving the picker time to close first.
                AndroidUtilities.runOnUIThread(() -> AndroidUtilities.showKeyboard(searchField), 300);
                if (mCountrySelectCell != null) {
                    mCountrySelectCell.getTextView().setText("+ " + countriesMap.get(name) + " " + name);
                }
            });
            presentFragment(fragment);
        } else if (v == scanView) {
            CameraScanActivity activity = new CameraScanActivity(1);
            activity.needGalleryButton = true;
            // The scanner is given its own default delegate and a gallery button, so scan results
            // are handled inside CameraScanActivity.
            activity.setDelegate(activity.getDefaultDelegate());
            presentFragment(activity);
        } else if (v == myCodeCell) {
            Bundle args = new Bundle();
            // Opens the QR screen for the signed-in account's own user id.
            args.putInt("user_id", UserConfig.getInstance(currentAccount).getClientUserId());
            presentFragment(new QRCodeActivity(args));
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Only the root background and the action bar colors are registered for theme changes; the
        // other views read their colors once in createView.
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteGrayText2),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarWhiteSelector),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle)
        };
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }

    /**
     * Receives 0 when phone mode is chosen and 1 when username mode is chosen.
     */
    public interface OnButtonClickListener {
        void onClick(int itemIndex);
    }


    class ChoiceView extends LinearLayout implements View.OnClickListener {
        private ImageView mPhoneChoice;
        private final ChoiceDrawable mPhoneDrawable;
        private ImageView mUsernameChoice;
        private final ChoiceDrawable mUsernameDrawable;
        private TextView mPhoneView;
        private TextView mUsernameView;
        private OnButtonClickListener mOnClickListener;
        /**
         * Starts at 0, matching the phone drawable that the constructor marks as chosen, so the
         * initial state needs no callback.
         */
        private int mIndex;

        public ChoiceView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setBackgroundColor(Theme.getColor("whiteSection"));

            mPhoneChoice = new ImageView(context);
            mPhoneDrawable = new ChoiceDrawable();
            mPhoneDrawable.setChoice(true);
            mPhoneChoice.setBackground(mPhoneDrawable);
            addView(mPhoneChoice, LayoutHelper.createLinear(18, 18, Gravity.CENTER_VERTICAL, 23, 0, 0, 0));
            mPhoneChoice.setOnClickListener(this);

            mPhoneView = new TextView(context);
            mPhoneView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
            mPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mPhoneView.setText(LocaleController.getString("PhoneNumber", R.string.PhoneNumber));
            addView(mPhoneView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
            mPhoneView.setOnClickListener(this);

            mUsernameChoice = new ImageView(context);
            mUsernameDrawable = new ChoiceDrawable();
            mUsernameChoice.setBackground(mUsernameDrawable);
            addView(mUsernameChoice, LayoutHelper.createLinear(18, 18, Gravity.CENTER_VERTICAL, 27, 0, 0, 0));
            mUsernameChoice.setOnClickListener(this);

            mUsernameView = new TextView(context);
            mUsernameView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
            mUsernameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mUsernameView.setText(LocaleController.getString("Username", R.string.Username));
            addView(mUsernameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
            mUsernameView.setOnClickListener(this);
        }

        private void choice(int index) {
            // Choosing the already selected mode does nothing, so the listener, and with it the
            // clearing of the search field, runs only on a real change.
            if (mIndex == index) return;
            mIndex = index;
            if (index == 0) {
                mPhoneDrawable.setChoice(true);
                mUsernameDrawable.setChoice(false);
                if (mOnClickListener != null) mOnClickListener.onClick(0);
            } else {
                mUsernameDrawable.setChoice(true);
                mPhoneDrawable.setChoice(false);
                if (mOnClickListener != null) mOnClickListener.onClick(1);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Keeps the parent's measured width but forces the height to 54dp whatever the
            // children ask for.
            setMeasuredDimension(width, AndroidUtilities.dp(54));
        }

        public void setOnButtonClickListener(OnButtonClickListener onClickListener) {
            this.mOnClickListener = onClickListener;
        }

        @Override
        public void onClick(View v) {
            // The round marker and its label share one handler, so a tap on either selects that
            // mode.
            if (v == mPhoneChoice || v == mPhoneView) {
                choice(0);
            } else if (v == mUsernameChoice || v == mUsernameView) {
                choice(1);
            }
        }
    }


    /**
     * Draws a radio-button look: a filled circle with a smaller centre dot when chosen, and an
     * outlined ring when not.
     */
    class ChoiceDrawable extends Drawable {
        private Paint paint;
        private Paint strokePaint;
        private boolean isChoice;

        public ChoiceDrawable() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The outline color is read once here, while the chosen colors are read on every draw.
            strokePaint.setColor(Theme.getColor("choiceView_unchoice"));
            strokePaint.setStrokeWidth(AndroidUtilities.dp2(2f));
        }

        public void setChoice(boolean choice) {
            isChoice = choice;
            // invalidateSelf asks the host view to redraw, so the new state shows without any call
            // from ChoiceView.
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Uses right and bottom as width and height, which holds while the bounds start at the
            // origin, as they do for a view background.
            Rect bounds = getBounds();
            if (isChoice) {
                paint.setColor(Theme.getColor("choiceView_choice_background"));
                // For the 18dp markers used here the outer fill has a radius of 9dp and the inner
                // dot, at a third of that, 3dp.
                canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 2, paint);

                paint.setColor(Theme.getColor("choiceView_choice_circle"));
                canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 6, paint);
            } else {
                // The 2dp stroke is centred on the path, so shrinking the radius by 1dp keeps the
                // whole ring inside the bounds.
                canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 2 - AndroidUtilities.dp2(1), strokePaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reported as translucent because only the circle is painted and the corners stay
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }

}
