/*
 * Shows category titles as cards; tapping a card opens ActivityWords2 with that category's id and
 * title in the extras, which that screen uses to request and label the category's words.
 */
package ir.ralvilia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.Activity.ActivityWords2;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelSeason;
import ir.ralvilia.R;

import java.util.List;

public class CatWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Held by reference, so the caller must notify the adapter after changing the list.
     */
    List<ModelSeason> modelWords;

    public CatWordAdapter(Context aHomeAct, List<ModelSeason> modelWords) {
        this.context = aHomeAct;
        this.modelWords = modelWords;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(context).inflate(R.layout.item_cat_word, parent, false);
        return new CellFeedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder mHolder = (CellFeedViewHolder) holder;

        ModelSeason modelWord = modelWords.get(position);

        // G.font2 is the typeface ActivityWords2 also uses for its header title.
        mHolder.title.setTypeface(G.font2);

        mHolder.title.setText(modelWord.getTitle());


        // The click listener is set again on every bind, so a recycled card always opens the item
        // currently bound to it.
        mHolder.card.setOnClickListener(view -> {


            // The intent is built from the application context and carries the new-task flag, so
            // starting it does not depend on context being an activity.
            Intent intent = new Intent(G.context, ActivityWords2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("id", modelWord.getId());
            bundle.putString("title", modelWord.getTitle());


            intent.putExtras(bundle);
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return modelWords.size();
    }


    /**
     * Looks up the title text and the clickable card once per inflated row, so binding doesn't
     * search the view tree again.
     */
    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CardView card;


        public CellFeedViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            card = itemView.findViewById(R.id.card);

        }
    }


}
