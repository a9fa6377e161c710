/*
 * Screen for composing a discover post from a prepared Publish object. It shows the post's media
 * in a horizontal list, a title field capped at 20 characters with a remaining-count label, a
 * content field capped at 2000 characters, and location and permission rows that open pickers.
 * startActivity presents the fragment, and createView builds the views top to bottom before
 * initNeedPublish fills them from the Publish. Picker results and the publish action write back
 * into that same Publish, which is then handed to DiscoverPublishManager. The shared Publish is
 * the single source of the media list, file type, location and permission.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RoundStrokeDrawable;
import org.telegram.ui.Components.maps.LocationPlacesActivity;
import org.telegram.ui.Components.maps.places.PlaceResult;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.PermissionType;
import org.telegram.ui.discover.components.DiscoverPublishCell;

public class DiscoverPublishActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Used both by the title's LengthFilter and by the remaining-count label, so typing "hello" (5
     * chars) shows 15 and a full title shows 0.
     */
    private static final int MAX_INPUT_TITLE_LENGTH = 20;
    /**
     * Shared with MediasAdapter and edited in place by the setters and the publish action; it is
     * the object finally passed to DiscoverPublishManager.
     */
    private Publish mNeedPublishObject;
    private TextView mDiscoverTitleInputsView;
    private EditText mDiscoverTitleView;
    private EditText mDiscoverContentView;
    private ScrollView mScrollView;
    private LinearLayout mContainerView;
    private ImageTextCell mLocationCell;
    private ImageTextCell mPermissionCell;
    /**
     * Null when no location is chosen, or after a picked place reports isDontuse, which
     * setLocation turns into a cleared location.
     */
    private PlaceResult location;
    private ActionBarMenuItem mPublishButton;
    private RecyclerListView mMediasRecyclerView;
    private PermissionType permissionType;
    private MediasAdapter mAdapter;
    /**
     * Never assigned here, so createMediaList passes null and the adapter starts with its own
     * empty list until initNeedPublish swaps in the Publish's list.
     */
    private List<Publish.PublishMedia> medias;

    /**
     * Private so instances come only from startActivity. The permission starts from the account's
     * discoverPublishPermissionType, and initNeedPublish overrides it if the Publish already
     * carries one.
     */
    private DiscoverPublishActivity(Publish mNeedPublishObject) {
        super();
        this.permissionType = PermissionType.getPermissionType(MessagesController.getInstance(UserConfig.selectedAccount).discoverPublishPermissionType);
        this.mNeedPublishObject = mNeedPublishObject;
    }

    /**
     * A null Publish is ignored; otherwise the new fragment is presented on the LaunchActivity
     * held by ApplicationLoader.
     */
    public static void startActivity(Publish needPublishObject) {
        if (needPublishObject == null) {
            return;
        }
        needPublishObject.getFileType();
        needPublishObject.getMedias().isEmpty();
        ((LaunchActivity) ApplicationLoader.mActivity.get()).presentFragment(new DiscoverPublishActivity(needPublishObject));
    }

    @Override
    public View createView(Context context) {
        swipeBackEnabled = false;
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The id -1 branch shows a publish-discard alert whose click listener finishes the
                // fragment, so leaving this way always goes through that alert.
                if (id == -1) {
                    showDialog(AlertsCreator.createPublishDiscoverAlert(getParentActivity(), (dialog, which) -> {
                        finishFragment();
                    }));
                } else if (id == 1) {
                    // The title is only trimmed; the content is trimmed and then passed through
                    // formatSpaceText before it is stored.
                    mNeedPublishObject.setTitle(mDiscoverTitleView.getText().toString().trim());
                    mNeedPublishObject.setContent(AndroidUtilities.formatSpaceText(mDiscoverContentView.getText().toString().trim()));
                    DiscoverPublishManager.getInstance(currentAccount).publish(mNeedPublishObject);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateDiscoverSwitchPage);
                    finishFragment();
                }
            }
        });


        // Item id 1 routes taps to the publish branch of the click handler above.
        mPublishButton = actionBar.createMenu().addTextItemWithWidth(1, LocaleController.getString("DiscoverPublish", R.string.DiscoverPublish), 0, 85);
        mPublishButton.setBackground(null);
        // The item's first child is restyled into a pill button: at least 60dp wide, 30dp tall,
        // white text on a rounded drawable tinted with the "request_agree" theme color.
        TextView mPublishTextView = (TextView) mPublishButton.getChildAt(0);
        mPublishTextView.setMinWidth(AndroidUtilities.dp(60));
        mPublishTextView.setPadding(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
        mPublishTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mPublishTextView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPublishTextView.getLayoutParams();
        layoutParams.width = LayoutHelper.WRAP_CONTENT;
        layoutParams.height = AndroidUtilities.dp(30);
        layoutParams.gravity = Gravity.CENTER;
        mPublishTextView.setTextColor(Color.WHITE);
        RoundStrokeDrawable drawable = new RoundStrokeDrawable(30);
        drawable.getPaint().setColor(Theme.getColor("request_agree"));
        mPublishTextView.setBackground(drawable);

        // The ScrollView skips intercepting touches that land inside the content field, so the
        // field (up to 250dp tall) can scroll its own text instead of the page scrolling.
        mScrollView = new ScrollView(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (AndroidUtilities.isTouchPointInView(mDiscoverContentView, (int) ev.getX(), (int) ev.getY())) {
                    return false;
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        mScrollView.setBackgroundColor(Theme.getColor("discoverBackground"));
        fragmentView =  mScrollView;

        mContainerView = new LinearLayout(context);
        mContainerView.setOrientation(LinearLayout.VERTICAL);

        // Order matters: the media list must exist before initNeedPublish sets mAdapter.medias,
        // and the text fields before it sets their text. The calls also fix the vertical order:
        // media, title, divider, content, location, permission.
        createMediaList(context);

        createTitleAndContentView(context);

        mLocationCell = new ImageTextCell(context);
        mLocationCell.setBackground(Theme.createSelectorWithBackgroundDrawable(Theme.getColor("discoverBackground"), Theme.getColor(Theme.key_listSelectorSDK21)));
        Drawable mLocationRightArrow = context.getResources().getDrawable(R.drawable.right_arrow);
        mLocationCell.setTextAndValueTextAndValueDrawable(LocaleController.getString("Location", R.string.Location), "", mLocationRightArrow, false);
        mLocationCell.setOnClickListener(this);
        // The location cell starts with an empty value; initNeedPublish or the picker callback
        // fills it through setLocation.
        mContainerView.addView(mLocationCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, 15f, 0, 15f, 0));

        mPermissionCell = new ImageTextCell(context);
        mPermissionCell.setBackground(Theme.createSelectorWithBackgroundDrawable(Theme.getColor("discoverBackground"), Theme.getColor(Theme.key_listSelectorSDK21)));
        Drawable mRightArrow = context.getResources().getDrawable(R.drawable.right_arrow);
        // The permission label shows the constructor's default until initNeedPublish or the picker
        // replaces it.
        mPermissionCell.setTextAndValueTextAndValueDrawable(LocaleController.getString("DiscoverPermission", R.string.DiscoverPermission), PermissionType.getPermissName(permissionType), mRightArrow, false);
        mPermissionCell.setOnClickListener(this);
        mContainerView.addView(mPermissionCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, 15f, 0, 15f, 0));

        mScrollView.addView(mContainerView, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        initNeedPublish();

        return  fragmentView;
    }

    /**
     * Copies any existing values from the Publish into the views. Each field is applied only when
     * present, so an empty title or content keeps the hint showing. The adapter is given the
     * Publish's own list, which is the same list the item click handler iterates.
     */
    private void initNeedPublish() {
        if (mNeedPublishObject == null) {
            return;
        }
        if (mNeedPublishObject.getMedias() != null) {
            this.mAdapter.medias = mNeedPublishObject.getMedias();
            mAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(mNeedPublishObject.getTitle())) {
            mDiscoverTitleView.setText(mNeedPublishObject.getTitle());
        }
        if (!TextUtils.isEmpty(mNeedPublishObject.getContent())) {
            mDiscoverContentView.setText(mNeedPublishObject.getContent());
        }
        if (mNeedPublishObject.getPermissionType() != null) {
            this.permissionType = mNeedPublishObject.getPermissionType();
            // Writes the same value back to the Publish and refreshes the cell label.
            setPermissionType();
        }
        if (mNeedPublishObject.getLocation() != null) {
            this.location = mNeedPublishObject.getLocation();
            setLocation();
        }
    }

    private void createMediaList(Context context) {
        mMediasRecyclerView = new RecyclerListView(context);
        // Tapping an item opens PhotoViewer on every media of the Publish, starting at the tapped
        // position. This works because the adapter shows the same list in the same order.
        mMediasRecyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ArrayList<Object> arrayList = new ArrayList<Object>();
                for (Publish.PublishMedia photoObject: mNeedPublishObject.getMedias()) {
                    // Each entry gets only the file path, and the video flag comes from the
                    // Publish's single file type, so every item is treated as video or every item
                    // as a picture.
                    MediaController.PhotoEntry photo = new MediaController.PhotoEntry(0, 0, 0, photoObject.getPath(), 0, mNeedPublishObject.getFileType() == FileType.FIE_TYPE_VIDEO, true);
                    arrayList.add(photo);
                }

                PhotoViewer.EmptyPhotoViewerProvider provider = new PhotoViewer.EmptyPhotoViewerProvider() {

                    @Override
                    public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean needPreview) {
                        int[] coords = new int[2];
                        view.getLocationInWindow(coords);
                        PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                        object.viewX = coords[0];
                        object.viewY = coords[1] - (Build.VERSION.SDK_INT < 21 ? AndroidUtilities.statusBarHeight : 0);
                        DiscoverPublishCell cell = (DiscoverPublishCell) view;
                        object.parentView = view;
                        object.imageReceiver = cell.getThumbnailView();
                        object.thumb = object.imageReceiver.getBitmapSafe();
                        object.size = -1;
                        object.radius = cell.getThumbnailView().getRoundRadius();
                        object.scale = view.getScaleX();
                        return object;
                    }
                };
                PhotoViewer.getInstance().setParentActivity(getParentActivity());

                PhotoViewer.getInstance().openPhoto(null, null, null, null, arrayList, position, provider, null, 0L, 0L);

            }
        });
        // Each item gets 5dp on its left and right, so neighbours end up 10dp apart and no
        // vertical gap is added.
        mMediasRecyclerView.addItemDecoration(new SpacesItemDecoration(AndroidUtilities.dp(5)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mMediasRecyclerView.setLayoutManager(layoutManager);
        // The adapter keeps the Publish to read its file type on every bind.
        mAdapter = new MediasAdapter(context, medias, mNeedPublishObject);
        mMediasRecyclerView.setAdapter(mAdapter);
        mContainerView.addView(mMediasRecyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 10f, 20f, 10f, 20f));
    }

    private void createTitleAndContentView(Context context) {
        FrameLayout discoverTitleLayout = new FrameLayout(context);
        mDiscoverTitleView = new EditText(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Bold is applied only while there is text, so the hint draws in regular weight.
                getPaint().setFakeBoldText(!TextUtils.isEmpty(getText().toString()));
                super.onDraw(canvas);
            }
        };
        mDiscoverTitleView.setSingleLine(true);
        mDiscoverTitleView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mDiscoverTitleView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        // While the title is touched, the ScrollView is told not to intercept so horizontal
        // scrolling of the single-line text works. ACTION_UP allows interception again. Returning
        // false lets the EditText still handle the event.
        mDiscoverTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.equals(mDiscoverTitleView)) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        mDiscoverTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mDiscoverTitleView.setHint(LocaleController.getString("DiscoverPublishTitleHint", R.string.DiscoverPublishTitleHint));
        mDiscoverTitleView.setHintTextColor(Theme.getColor("discoverPublishHint"));
        mDiscoverTitleView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_INPUT_TITLE_LENGTH)});
        mDiscoverTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        mDiscoverTitleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter is hidden for an empty title and otherwise shows the characters left
                // against MAX_INPUT_TITLE_LENGTH.
                mDiscoverTitleInputsView.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE :View.VISIBLE);
                mDiscoverTitleInputsView.setText(String.valueOf(MAX_INPUT_TITLE_LENGTH - charSequence.length()));

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mDiscoverTitleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        mDiscoverTitleView.setBackground(null);
        // The 20dp right margin keeps the text clear of the counter, which sits at the right edge
        // of the same FrameLayout.
        discoverTitleLayout.addView(mDiscoverTitleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0f,0f,20f,0f));
        mDiscoverTitleInputsView = new TextView(context);
        mDiscoverTitleInputsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mDiscoverTitleInputsView.setTextColor(Theme.getColor("imageTextCell_valueTextColor"));
        discoverTitleLayout.addView(mDiscoverTitleInputsView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT|Gravity.CENTER));

        mContainerView.addView(discoverTitleLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 15, 0, 15, 0));

        View lineView = new View(context);
        lineView.setBackgroundColor(Theme.getColor("discoverPublishLine"));
        mContainerView.addView(lineView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 15, 0, 15, 0));

        mDiscoverContentView = new EditText(context);
        mDiscoverContentView.setHintTextColor(Theme.getColor("discoverPublishHint"));
        mDiscoverContentView.setHint(LocaleController.getString("DiscoverPublishContentHint", R.string.DiscoverPublishContentHint));
        mDiscoverContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mDiscoverContentView.setBackground(null);
        mDiscoverContentView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        // Content is capped at 2000 characters, and its height is kept between 48dp and 250dp.
        mDiscoverContentView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2000)});
        mDiscoverContentView.setMinHeight(AndroidUtilities.dp(48));
        mDiscoverContentView.setMaxHeight(AndroidUtilities.dp(250));
        // The listener consumes the action only for an Enter key event while the content is empty;
        // in every other case it returns false and default handling runs.
        mDiscoverContentView.setOnEditorActionListener((view, i, keyEvent) -> keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER &&  TextUtils.isEmpty(mDiscoverContentView.getText().toString()));
        mContainerView.addView(mDiscoverContentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 15, 15, 15, 10));
    }

    /**
     * Keeps the Publish and the permission cell label in step; both initNeedPublish and the picker
     * callback go through here.
     */
    private void setPermissionType() {
        mNeedPublishObject.setPermissionType(permissionType);
        mPermissionCell.setValueText(PermissionType.getPermissName(permissionType));
    }

    /**
     * Requires a non-null location. A place flagged isDontuse clears the cell text, the Publish's
     * location and the local field, so the next pick starts from nothing.
     */
    private void setLocation() {
        if (!location.isDontuse()) {
            mNeedPublishObject.setLocation(location);
            mLocationCell.setValueText(location.getTitle());
        } else {
            mLocationCell.setValueText("");
            mNeedPublishObject.setLocation(null);
            location = null;
        }
    }

    @Override
    public boolean onFragmentCreate() {
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public void onClick(View v) {
        // The window is switched to adjust-resize before a picker is pushed.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (v.equals(mLocationCell)) {
            // The picked place is stored and then applied through setLocation, which may clear it
            // again if it is marked isDontuse.
            presentFragment(LocationPlacesActivity.create((resultPlace) -> {
                location = resultPlace;
                setLocation();
            }));
        } else if (v.equals(mPermissionCell)) {
            // The picker opens with the current permission, and the chosen type is written back
            // through setPermissionType.
            presentFragment(DiscoverPermissChoeseActivity.create(permissionType, (type) -> {
                permissionType = type;
                setPermissionType();
            }));
        }
    }

    /**
     * Adds equal horizontal padding on both sides of every item and none above or below.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space=space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.top = 0;
            outRect.bottom = 0;

        }
    }

    /**
     * Binds each media entry to a DiscoverPublishCell, and every item is enabled so the list's
     * click listener receives taps on all of them.
     */
    static class MediasAdapter extends RecyclerListView.SelectionAdapter {

        private Context mContext;
        private List<Publish.PublishMedia> medias;
        private Publish publish;

        public MediasAdapter(Context mContext, List<Publish.PublishMedia> medias, Publish publish) {
            this.mContext = mContext;
            // A null list becomes an empty one, so getItemCount returns 0 instead of failing
            // before initNeedPublish supplies the real list.
            this.medias = medias != null ? medias : new ArrayList<>();
            this.publish = publish;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DiscoverPublishCell cell = new DiscoverPublishCell(mContext);
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DiscoverPublishCell cell = (DiscoverPublishCell) holder.itemView;
            // The file type is read from the shared Publish on every bind: video entries go
            // through setMedia, anything else through setPictureMedia.
            if (publish.getFileType() == FileType.FIE_TYPE_VIDEO) {
                cell.setMedia(medias.get(position));
            } else {
                cell.setPictureMedia(medias.get(position));
            }
        }



        @Override
        public int getItemCount() {
            return medias.size();
        }
    }
}
