/*
 * Binds a list of ModelText entries to item_text rows in a RecyclerView, showing each entry's text
 * and marking the selected entry with bold type and a highlight colour.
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
import ir.ralvilia.Modal.ModelText;
import ir.ralvilia.R;

import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    List<ModelText> modelTexts;


    public TextAdapter(Context context, List<ModelText> modelTexts) {
        this.context = context;
        this.modelTexts = modelTexts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_text, parent, false);
        CellFeedViewHolder mainHolder = new CellFeedViewHolder(itemView);
        return mainHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        ModelText modelText = modelTexts.get(position);

        // Both branches set the font and the colour, because a recycled row may still carry the
        // bold style from an entry that was selected earlier.
        if (modelText.isSelected()) {
            mainHolder.name_english.setTypeface(G.font, Typeface.BOLD);
            mainHolder.name_english.setTextColor(context.getResources().getColor(R.color.colorOnBackgroundMain));
        } else {
            mainHolder.name_english.setTypeface(G.font);
            mainHolder.name_english.setTextColor(context.getResources().getColor(R.color.TextGreyProfile2));
        }


        mainHolder.name_english.setText(modelText.getText());

    }


    @Override
    public int getItemCount() {
        // Reads the held list directly, so the count follows additions or removals once the
        // adapter is notified.
        return modelTexts.size();
    }

    /**
     * Caches the row's text view so that binding does not call findViewById each time.
     */
    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        TextView name_english;


        public CellFeedViewHolder(View view) {
            super(view);
            {
                name_english = view.findViewById(R.id.name_english);

            }
        }
    }

}
