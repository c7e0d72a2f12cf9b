/*
 * Shows films as rows with a cover image loaded through the shared Picasso instance held by
 * MainActivity and a title. Tapping a row opens the film's link with ACTION_VIEW; links of type
 * youtube are sent to the YouTube app when it is installed, and every other case is left to
 * whichever app the system picks.
 */
package ir.ralvilia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import ir.ralvilia.Activity.MainActivity;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelFilm;
import ir.ralvilia.R;

import java.util.List;

public class FilmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Held by reference, so changes made by the caller appear only after the adapter is notified.
     */
    List<ModelFilm> modelFilms;

    public FilmAdapter(Context aHomeAct, List<ModelFilm> modelFilms) {
        this.context = aHomeAct;
        this.modelFilms = modelFilms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(context).inflate(R.layout.item_film, parent, false);
        return new CellFeedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder mHolder = (CellFeedViewHolder) holder;

        ModelFilm film = modelFilms.get(position);

        // Logging is turned on for the shared Picasso instance on every bind, so it affects all
        // its loads and not just this row.
        MainActivity.picasso.setLoggingEnabled(true);
        // noFade shows the image without the fade-in; both callbacks are empty, so a failed load
        // leaves the view as it was.
        MainActivity.picasso.load(film.getImage()).noFade().into(mHolder.img_cover, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });

        mHolder.txt_title.setTypeface(G.font);
        mHolder.txt_title.setText(film.getTitle());

        // The listener is set again on every bind, so a recycled row always opens the film
        // currently bound to it.
        mHolder.cs_parent.setOnClickListener(view -> {


            if (film.getType().equals("youtube")) {
                // When the YouTube app is present, setPackage restricts the intent to that app;
                // otherwise the system resolves the link, usually to a browser.
                if (isYoutubeInstalled()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(film.getLink()));
                    // The new-task flag lets the activity start even when context is not an
                    // activity.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.setPackage("com.google.android.youtube");
                    context.startActivity(browserIntent);
                } else {
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(film.getLink()));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                }

            } else {
                // Links of any other type always go through the system's default handler for the
                // URI.
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(film.getLink()));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);

            }


        });

    }

    /**
     * Looks up the YouTube package by name: the lookup succeeding means the app is installed, and
     * NameNotFoundException means it is not.
     */
    public boolean isYoutubeInstalled() {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.youtube", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    public int getItemCount() {
        return modelFilms.size();
    }


    /**
     * Looks up the cover, title and clickable parent once per inflated row, so binding doesn't
     * search the view tree again.
     */
    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title;
        ConstraintLayout cs_parent;
        ImageView img_cover;


        public CellFeedViewHolder(View itemView) {
            super(itemView);
            img_cover = itemView.findViewById(R.id.img_cover);
            txt_title = itemView.findViewById(R.id.txt_title);
            cs_parent = itemView.findViewById(R.id.cs_parent);


        }
    }


}
