/*
 * Fills a RecyclerView with word cards, each showing a ModelWord's image, loaded through
 * MainActivity.picasso, and its title. Tapping a card opens ActivityWord with the word's id,
 * session and title in the intent extras.
 */
package ir.ralvilia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import ir.ralvilia.Activity.ActivityWord;
import ir.ralvilia.Activity.MainActivity;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelWord;
import ir.ralvilia.R;

import java.util.List;

public class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    List<ModelWord> modelWords;


    public WordAdapter(Context context, List<ModelWord> modelWords) {
        this.context = context;
        this.modelWords = modelWords;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_word, parent, false);
        CellFeedViewHolder mainHolder = new CellFeedViewHolder(itemView);
        return mainHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        ModelWord modelWord = modelWords.get(position);

        // Turns on logging for the shared Picasso instance on every bind.
        MainActivity.picasso.setLoggingEnabled(true);
        // noFade shows the loaded image without the fade-in animation; the callback does nothing
        // on success or on error.
        MainActivity.picasso.load(modelWord.getImage()).noFade().into(mainHolder.img_avatar, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
            }
        });


        mainHolder.title.setTypeface(G.font2);
        mainHolder.title.setText(modelWord.getTitle());

        // The lambda captures this bind's modelWord, and each bind replaces the listener, so a
        // recycled card opens the word it currently shows.
        mainHolder.card.setOnClickListener(v -> {

            Intent I = new Intent(G.context, ActivityWord.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such
            // as an application context.
            I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle B = new Bundle();
            // Extra keys are case-sensitive: "Session" is capitalised while "id" and "title" are
            // not.
            B.putString("id", modelWord.getId());
            B.putString("Session", modelWord.getSession());
            B.putString("title", modelWord.getTitle());
            I.putExtras(B);
            context.startActivity(I);


        });


    }


    @Override
    public int getItemCount() {
        return modelWords.size();
    }

    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView img_avatar;
        TextView title;
        CardView card;

        public CellFeedViewHolder(View view) {
            super(view);
            {
                img_avatar = view.findViewById(R.id.img_avatar);
                title = view.findViewById(R.id.title);
                card = view.findViewById(R.id.card);

            }
        }
    }


}
