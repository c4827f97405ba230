package app.photo.editor.core.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds the value of fields[i] of each item to the view viewIds[i] of its row: an image resource
 * id to an ImageView, anything else as text to a TextView.
 */
public class SimpleMapAdapter extends RecyclerView.Adapter<SimpleMapAdapter.ItemHolder> {

    protected ArrayList<HashMap<String, Object>> data;
    public LayoutInflater inflater;
    public int itemLayout;
    public String[] fields;
    public int[] viewIds;

    public SimpleMapAdapter(Context context,
                            ArrayList<HashMap<String, Object>> data,
                            int itemLayout,
                            String[] fields,
                            int[] viewIds) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.itemLayout = itemLayout;
        this.fields = fields;
        this.viewIds = viewIds;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(itemLayout, parent, false), viewIds);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        HashMap<String, Object> item = data.get(position);
        for (int i = 0; i < fields.length; i++) {
            View view = holder.getViews().get(viewIds[i]);
            Object value = item.get(fields[i]);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(Integer.parseInt(value.toString()));
            } else if (view instanceof TextView) {
                ((TextView) view).setText(String.valueOf(value));
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public HashMap<String, Object> getItem(int position) {
        return data.get(position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public HashMap<Integer, View> views = new HashMap<>();

        public ItemHolder(View itemView, int[] viewIds) {
            super(itemView);
            for (int id : viewIds) {
                views.put(id, itemView.findViewById(id));
            }
        }

        public HashMap<Integer, View> getViews() {
            return views;
        }
    }
}
