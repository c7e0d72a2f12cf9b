/*
 * Shows a list of messages, one item_message row per entry, with the row's three text views filled
 * from a ModelMessages item at bind time.
 */
package ir.ralvilia.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelMessages;
import ir.ralvilia.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * The list is held by reference; it is read at bind time and by getItemCount, so an empty list
     * shows no rows.
     */
    List<ModelMessages> modelMessages;
    public MessageAdapter(Context context, List<ModelMessages> modelMessages1) {
        this.context = context;
        this.modelMessages = modelMessages1;

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        RecyclerView.ViewHolder vh = new CellFeedViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CellFeedViewHolder cellHolder = (CellFeedViewHolder) holder;
        ModelMessages modelMessage = modelMessages.get(position);


        // Fonts are set on every bind: the title uses G.font2 in bold, while the body and date use
        // G.font.
        cellHolder.txt_title.setTypeface(G.font2, Typeface.BOLD);
        cellHolder.txt_desc.setTypeface(G.font);
        cellHolder.txt.setTypeface(G.font);

        cellHolder.txt_title.setText(modelMessage.getTitle());
        cellHolder.txt_desc.setText(modelMessage.getText());
        // The view named txt shows the message's date; the message text goes into txt_desc.
        cellHolder.txt.setText(modelMessage.getDate());


    }

    @Override
    public int getItemCount() {
        return modelMessages.size();
    }

    /**
     * Looks up the three text views once for each row that is inflated.
     */
    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {
TextView txt,txt_desc,txt_title;
        public CellFeedViewHolder(View itemView) {
            super(itemView);
           txt=itemView.findViewById(R.id.txt);
           txt_title=itemView.findViewById(R.id.txt_title);
           txt_desc=itemView.findViewById(R.id.txt_desc);
        }
    }
}
