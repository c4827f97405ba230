package app.core.base.common.util.adapter;

import android.widget.BaseAdapter;

/**
 * The list adapter MyGridView takes and refreshes when a scroll comes to rest.
 */
public abstract class GridAdapter extends BaseAdapter {
}
