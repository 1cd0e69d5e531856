/*
 * Shows a list of People as a row of names in a RecyclerView. The selected person's name is drawn
 * in that person's own colour with the arrow image tinted to match, and every other name is black
 * with the arrow hidden. Taps on a name go to the adapter itself as one shared click listener. The
 * tapped row's holder, kept as the view's tag, is passed with its current adapter position to the
 * registered OnItemClickListener. The adapter keeps the caller's list reference, so callers change
 * selection on those People and then notify the adapter to redraw.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraro.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import model.People;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The caller's own list: selection flags changed on its items appear once the caller notifies
     * the adapter.
     */
    private ArrayList<People> mArrayList;
    private Context context;

    private OnItemClickListener onItemClickListener;

    public CategoryAdapter(Context context, ArrayList<People> mArrayList) {
        this.context = context;
        this.mArrayList = mArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final CategoryViewHolder categoryViewHolder = ((CategoryViewHolder) viewHolder);
        final People item = mArrayList.get(position);

        if (!item.isSelected()) {
            categoryViewHolder.txtCategory.setTextColor(ContextCompat.getColor(context, R.color.black));
            categoryViewHolder.IvArrowDown.setVisibility(View.GONE);
        } else {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // any selected person needs a colour in a form it accepts.
            categoryViewHolder.txtCategory.setTextColor(Color.parseColor(item.getColor()));
            categoryViewHolder.IvArrowDown.setColorFilter(Color.parseColor(item.getColor()));
            categoryViewHolder.IvArrowDown.setVisibility(View.VISIBLE);
        }
        try {
            // Names are held URL-encoded and decoded for display, e.g. "Person%201" shows as
            // "Person 1"; if decoding fails the text keeps whatever the recycled view showed
            // before.
            categoryViewHolder.txtCategory.setText(URLDecoder.decode(item.getFullname(), "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // The adapter is the listener for every row, and the holder stored as the tag lets onClick
        // find which row was tapped without searching.
        categoryViewHolder.txtCategory.setOnClickListener(this);
        categoryViewHolder.txtCategory.setTag(categoryViewHolder);
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCategory: {
                // The position is read at tap time from the holder rather than captured at bind
                // time, so it follows rows that moved since binding.
                final CategoryViewHolder vHolder = (CategoryViewHolder) v
                        .getTag();
                // With no listener registered, taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onCategoryClick(vHolder, vHolder.getAdapterPosition());
                }

            }
            break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView txtCategory;
        public ImageView IvArrowDown;

        public CategoryViewHolder(View view) {
            super(view);

            txtCategory = (TextView) view.findViewById(R.id.txtCategory);
            IvArrowDown = (ImageView) view.findViewById(R.id.IvArrowDown);
        }
    }

    public interface OnItemClickListener {
        public void onCategoryClick(CategoryViewHolder viewHolder, int position);
    }
}
