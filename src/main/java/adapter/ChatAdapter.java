/*
 * Displays chat lines in a RecyclerView, each row showing the speaker's name in that speaker's
 * colour with the message text. Binding tags each row's root layout with the position it was bound
 * at and attaches a click handler. The handler passes the view and that stored position to the
 * registered OnActionItemClickListener, if there is one. clearData empties the shared list in
 * place and reports the removed range to the view.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elraro.android.R;

import java.util.ArrayList;

import model.Chat;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnActionItemClickListener onActionItemClickListener;

    private ArrayList<Chat> itemArrayList;

    private Context context;

    public ChatAdapter(Context context, ArrayList<Chat> arrayList) {
        this.itemArrayList = arrayList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_chat, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final PostViewHolder postViewHolder = ((PostViewHolder) viewHolder);
        Chat item = itemArrayList.get(position);
        postViewHolder.txtName.setText(item.getFullname());
        // Color.parseColor throws IllegalArgumentException for an unparseable string, so every
        // Chat needs a valid colour.
        postViewHolder.txtName.setTextColor(Color.parseColor(item.getColor()));
        postViewHolder.txtConversation.setText(item.getText());

        // The position reported on a tap is the one stored here at bind time, read back from the
        // tag in the click handler.
        postViewHolder.rootLinearLayout.setTag(position);

        postViewHolder.rootLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View mView) {
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onRowClick(mView, (Integer) mView.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemArrayList.size();
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;

        public TextView txtConversation;

        LinearLayout rootLinearLayout;

        public PostViewHolder(View view) {
            super(view);

            txtName = (TextView) view.findViewById(R.id.txtName);
            txtConversation = (TextView) view.findViewById(R.id.txtConversation);

            rootLinearLayout = (LinearLayout) view.findViewById(R.id.rootll);
        }
    }

    public void clearData() {
        // Size is taken once before removing; removing index 0 that many times empties the list,
        // e.g. 3 lines mean three removals and then one notification for 3 items starting at 0.
        int size = this.itemArrayList.size();
        // An empty list sends no notification.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.itemArrayList.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
        }
    }

    public void setOnActionItemClickListener(ChatAdapter.OnActionItemClickListener onActionItemClickListener) {
        this.onActionItemClickListener = onActionItemClickListener;
    }

    public interface OnActionItemClickListener {
        public void onRowClick(View view, int position);
    }
}
