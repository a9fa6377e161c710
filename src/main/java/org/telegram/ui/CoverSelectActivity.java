/*
 * Shows a vertical list of the bundled cover images and saves which one the current account picks.
 * createView reads the saved choice, builds a RecyclerListView backed by ListAdapter, and each row
 * is a CoverCell holding one image from mCovers. Tapping a row stores its position in the
 * "coverconfig" preferences under a key tied to the account's user id. It then posts
 * updateUserCover with that user id so other screens can refresh, and closes the fragment.
 * roundRectBitmap scales each decoded resource to the screen width less margins and masks it to
 * rounded corners before a cell shows it.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

public class CoverSelectActivity extends BaseFragment implements View.OnClickListener {
    /**
     * Adapter positions map straight to indices here, so the stored cover value is an index into
     * this array and 0 means the first image.
     */
    private final int[] mCovers = {
        R.drawable.select_photography_bg_1,
        R.drawable.select_photography_bg_2,
        R.drawable.select_photography_bg_3,
        R.drawable.select_photography_bg_4,
    };

    private RecyclerListView mListView;
    private ListAdapter mListAdapter;
    /**
     * Set from preferences when the view is built and overwritten on tap; onBindViewHolder
     * compares it with each position.
     */
    private int mCurrentCover;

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
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitleCenter(true);
        actionBar.setTitle(LocaleController.getString("ChangeCover", R.string.ChangeCover));
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the back button reports through this listener.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The key has the client user id appended, so each logged-in account keeps its own choice,
        // and a missing entry falls back to 0.
        SharedPreferences sp = ApplicationLoader.applicationContext.getSharedPreferences("coverconfig", Context.MODE_PRIVATE);
        mCurrentCover = sp.getInt("current_cover_" + UserConfig.getInstance(currentAccount).getClientUserId(), 0);

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("homeBackgroundWhite"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        mListAdapter = new ListAdapter(context);
        mListView = new RecyclerListView(context);
        mListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setAdapter(mListAdapter);
        // The 12 dp top and bottom margins add to the 12 dp vertical padding inside each
        // CoverCell.
        frameLayout.addView(mListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 0, 0.0f, 12.0f, 0.0f, 12.0f));
        mListView.setOnItemClickListener((view, position) -> {
            // The tapped position is saved as is, so it stays valid only while it lies within
            // mCovers.
            mCurrentCover = position;
            SharedPreferences sp1 = ApplicationLoader.applicationContext.getSharedPreferences("coverconfig", Context.MODE_PRIVATE);
            // apply() writes asynchronously, so the value is in the in-memory preferences before
            // the notification below is sent.
            sp1.edit().putInt("current_cover_" + UserConfig.getInstance(currentAccount).getClientUserId(), position).apply();
            // The user id is passed as the argument so listeners can tell which account's cover
            // changed.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateUserCover, UserConfig.getInstance(currentAccount).getClientUserId());

            finishFragment();
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListAdapter != null) {
            // Rebinding calls setCoverImage again, which decodes and rescales each visible bitmap
            // anew.
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scales bitmap to the display width minus 30 dp, keeps its aspect ratio, and clips it to a
     * rounded rectangle with radius corner. The input bitmap is recycled, so callers must not use
     * it after this returns.
     */
    public static Bitmap roundRectBitmap(Bitmap bitmap, int corner) {
        int w = AndroidUtilities.displaySize.x - AndroidUtilities.dp(30);
        // For a 1080 px wide display at density 3, w = 1080 - 90 = 990; a 660×330 source gives h =
        // round(990 / 660 × 330) = 495.
        int h = Math.round(w / (float) bitmap.getWidth() * bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, w, h);
        // The round rect is drawn first as an opaque mask, and SRC_IN then keeps the source pixels
        // only where that mask has coverage.
        canvas.drawRoundRect(rect, corner, corner, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, w, h), paint);
        // Recycling frees the full-size decode once its scaled copy exists in round.
        bitmap.recycle();

        return round;
    }

    /**
     * Draws a filled circle the size of its bounds with icon centred on it at the icon's intrinsic
     * size. setColor replaces the whole paint colour, including the alpha set in the constructor.
     */
    public class CircleShape extends Drawable {
        private Paint paint;
        private Drawable icon;

        public CircleShape(Drawable icon) {
            this.icon = icon;
            paint = new Paint();
            paint.setColor(Color.BLACK);
            // 255 / 5 is 51, about 20 % opacity over black.
            paint.setAlpha(255 / 5);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The icon is drawn at its intrinsic size from the origin, and the translate below
            // moves it into place.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

            // Centre and radius come from half of right and bottom, so they match the bounds'
            // centre only when the bounds start at 0,0. For 100×100 bounds the circle is at 50,50
            // with radius 50.
            canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 2, paint);
            canvas.save();
            // With 100×100 bounds and a 24×24 icon, the icon is moved by 38 px on each axis.
            // save/restore keeps the shift from reaching later drawing.
            canvas.translate((bounds.right - icon.getIntrinsicWidth()) / 2, (bounds.bottom - icon.getIntrinsicHeight()) / 2);
            icon.draw(canvas);
            canvas.restore();
        }

        public void setColor(int color) {
            paint.setColor(color);
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteGrayText2),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarWhiteSelector),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle),
        };
    }

    @Override
    public void onClick(View v) {
    }

    private class CoverCell extends FrameLayout {
        private ImageView cover;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CoverCell(Context context) {
            super(context);

            // The 15 dp side padding here and the 30 dp taken off in roundRectBitmap both come
            // from the same horizontal margin.
            setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(12), AndroidUtilities.dp(15), AndroidUtilities.dp(12));

            cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(cover, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }

        public void setCoverImage(int cover) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), cover);
            // Each bind decodes the resource and then rounds it with a 20 dp corner radius.
            this.cover.setImageBitmap(roundRectBitmap(bitmap, AndroidUtilities.dp(20)));
        }

        public void setCoverSelected(boolean selected) {
        }

        @Override
        protected void onDraw(Canvas canvas) {

        }
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row is enabled, so every cover can be tapped.
            return true;
        }

        @Override
        public int getItemCount() {
            return mCovers.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            // default falls through to case 0, so any view type produces a CoverCell.
            switch (viewType) {
                default:
                case 0:
                    view = new CoverCell(mContext);
                    break;
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            CoverCell coverCell = (CoverCell) holder.itemView;
            // The range check keeps a stray position from indexing past mCovers.
            if (position >= 0 && position < mCovers.length) {
                coverCell.setCoverImage(mCovers[position]);
                coverCell.setCoverSelected(mCurrentCover == position);
            }
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }
    }
}
