// Stand-in for BaseQuickAdapter: a RecyclerView adapter over a list; rows come from a layout and are bound by a(helper, item).
package e.c.a.c.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class b_2 extends RecyclerView.Adapter<c_2> {
    /** The context of the list, known once the first row is created. */
    public Context u;
    /** The items, one per row. */
    public List x;
    private final int layoutResId;
    private OnItemClickListener onItemClickListener;

    public b_2(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.x = data == null ? new ArrayList() : data;
    }

    /** Binds one item to its row. */
    public abstract void a(c_2 helper, Object item);

    /** The view type of the item at position. */
    public int c(int position) {
        return 0;
    }

    /** Creates the row for a view type. */
    public c_2 d(ViewGroup parent, int viewType) {
        return c(parent, layoutResId);
    }

    /** Creates a row from a layout. */
    public c_2 c(ViewGroup parent, int layoutResId) {
        return new c_2(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    public void setNewData(List data) {
        x = data == null ? new ArrayList() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public c_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        u = parent.getContext();
        final c_2 holder = d(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(c_2 holder, int position) {
        a(holder, x.get(position));
    }

    @Override
    public int getItemCount() {
        return x.size();
    }

    @Override
    public int getItemViewType(int position) {
        return c(position);
    }

    public interface OnItemClickListener {
        void onItemClick(b_2 adapter, View view, int position);
    }
}
