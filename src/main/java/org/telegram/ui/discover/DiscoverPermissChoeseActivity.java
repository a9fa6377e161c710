/*
 * Shows three permission levels as a list and passes the tapped level to a listener, then closes.
 * The factories pass an optional preselected type and a callback to the private constructor.
 * createView sets up the action bar and a RecyclerListView that uses the inner adapter. The
 * adapter picks each row's kind from whether its position is even or odd, and reads each row's
 * type from the shared static list. The click handler acts only on selectable cells.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.discover.api.PermissionType;
import org.telegram.ui.discover.components.PermissionTypeCell;
import org.telegram.ui.discover.components.PermissionTypeDescCell;

public class DiscoverPermissChoeseActivity extends BaseFragment {

    /**
     * Called once with the chosen type when a selectable row is tapped. It is not called when the
     * screen is closed from the action bar.
     */
    interface OnPermissionChoeseListener {
        void on(PermissionType permissionType);
    }

    private RecyclerListView mPermissRecyclerView;
    private ListAdapter mPermissAdapter;

    /**
     * Null when the one-argument factory is used. It is only read during binding, where the row
     * whose type is == to it is marked selected.
     */
    private PermissionType mCurrentPermissionType;
    private OnPermissionChoeseListener permissionChoeseListener;

    // Each permission occupies two rows: a selectable cell (even position) followed by its description (odd position).
    private static List<PermissionType> permissions = new ArrayList<PermissionType>() {{
        add(PermissionType.MESSAGE_TYPE_PUBLIC);
        add(PermissionType.MESSAGE_TYPE_PUBLIC);
        add(PermissionType.MESSAGE_TYPE_VISIBLE_TO_FRIENDS);
        add(PermissionType.MESSAGE_TYPE_VISIBLE_TO_FRIENDS);
        add(PermissionType.MESSAGE_TYPE_PRIVATE);
        add(PermissionType.MESSAGE_TYPE_PRIVATE);
    }};

    /**
     * Opens the screen with no row marked selected.
     */
    public static DiscoverPermissChoeseActivity create(OnPermissionChoeseListener listener) {
        return create(null, listener);
    }

    public static DiscoverPermissChoeseActivity create(PermissionType type, OnPermissionChoeseListener listener) {
        return new DiscoverPermissChoeseActivity(type, listener);
    }

    private DiscoverPermissChoeseActivity(PermissionType type, OnPermissionChoeseListener listener) {
        this.mCurrentPermissionType = type;
        this.permissionChoeseListener = listener;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_close_white);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("DiscoverPermission", R.string.DiscoverPermission));
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the screen; every other id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        mPermissRecyclerView = new RecyclerListView(context);
        mPermissRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The list is the whole content of the screen and is the view returned below.
        fragmentView = mPermissRecyclerView;
        mPermissRecyclerView.setVerticalScrollBarEnabled(false);

        mPermissAdapter = new ListAdapter(context);
        mPermissRecyclerView.setAdapter(mPermissAdapter);
        mPermissRecyclerView.setOnItemClickListener((view, position) -> {
            // Ignores taps that arrive after the fragment has lost its activity or parent layout.
            if (getParentActivity() == null || parentLayout == null) {
                return;
            }
            // Description rows are disabled through isEnabled, so only selectable cells get here.
            // The screen closes after any such tap, even when the type or the listener is null.
            if (view instanceof PermissionTypeCell) {
                PermissionType type = ((PermissionTypeCell) view).getPermissionType();
                if (type != null && permissionChoeseListener != null) {
                    permissionChoeseListener.on(type);
                }
                finishFragment();
            }
        });

        return fragmentView;
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only type 0 rows, at even positions, accept taps.
            return holder.getItemViewType() == 0;
        }

        @Override
        public int getItemCount() {
            // Six rows: three types, each listed twice.
            return permissions.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A viewType other than 0 or 1 would leave view null, but getItemViewType only ever
            // returns 0 or 1.
            View view = null;
            switch (viewType) {
                case 0:
                    view = new PermissionTypeCell(mContext);
                    break;
                case 1:
                    view = new PermissionTypeDescCell(mContext);
                    break;
                default:
                    break;
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    PermissionTypeCell permissionCell = (PermissionTypeCell) holder.itemView;
                    // The position indexes the duplicated list directly, so positions 2 and 3 both
                    // give MESSAGE_TYPE_VISIBLE_TO_FRIENDS.
                    PermissionType item = permissions.get(position);
                    permissionCell.setPermissionType(item);
                    // The selected state is set on every bind, so a recycled cell never keeps the
                    // state of the row it showed before.
                    permissionCell.setSelected(mCurrentPermissionType != null && mCurrentPermissionType == item);
                    break;
                case 1:
                    PermissionTypeDescCell permissionDesCell = (PermissionTypeDescCell) holder.itemView;
                    permissionDesCell.setPermissionType(permissions.get(position));
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions give type 0 and odd positions give type 1. For example, position 4 is
            // the selectable MESSAGE_TYPE_PRIVATE cell and position 5 is its description.
            switch (position % 2) {
                case (0):
                    return 0;
                case (1):
                default:
                    return 1;
            }

        }
    }
}
