/*
 * Shows a list of ModelSeason entries as tab-like cards in a RecyclerView. onCreateViewHolder
 * inflates an item_season card and caches its text and card views in CellFeedViewHolder, then
 * onBindViewHolder styles the card from the entry's active flag and sets its title.
 * RecyclerTouchListener is attached to the RecyclerView on its own and turns taps and long presses
 * over a child into ClickListener calls carrying that child's position.
 */
package ir.ralvilia.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelSeason;
import ir.ralvilia.R;

import java.util.List;

public class SeasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate item layouts and to look up colour resources while binding.
     */
    public Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear once the adapter is
     * notified.
     */
    List<ModelSeason> modelSeasons;


    public SeasonAdapter(Context context, List<ModelSeason> modelSeasons) {
        this.context = context;
        this.modelSeasons = modelSeasons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_season, parent, false);
        CellFeedViewHolder mainHolder = new CellFeedViewHolder(itemView);
        return mainHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        ModelSeason modelSeason = modelSeasons.get(position);

        // Each branch sets the typeface, text colour and card colour, so a recycled holder that
        // last showed an active season is fully reset when it shows an inactive one.
        if (modelSeason.isActive()) {
            mainHolder.txt_lesson1.setTypeface(G.font, Typeface.BOLD);
            mainHolder.txt_lesson1.setTextColor(context.getResources().getColor(R.color.SelectedTabText));
            mainHolder.card_lesson1.setCardBackgroundColor(context.getResources().getColor(R.color.colorOnBackgroundMain));
        } else {
            mainHolder.txt_lesson1.setTextColor(context.getResources().getColor(R.color.UnSelectedTabText));
            mainHolder.card_lesson1.setCardBackgroundColor(context.getResources().getColor(R.color.TabBackground));
            mainHolder.txt_lesson1.setTypeface(G.font);
        }


        mainHolder.txt_lesson1.setText(modelSeason.getTitle());

    }

    /**
     * Callback for RecyclerTouchListener; position is the touched child's position in the
     * RecyclerView.
     */
    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }


    @Override
    public int getItemCount() {
        return modelSeasons.size();
    }

    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        TextView txt_lesson1;
        CardView card_lesson1;

        public CellFeedViewHolder(View view) {
            super(view);
            {
                txt_lesson1 = view.findViewById(R.id.txt_lesson1);
                card_lesson1 = view.findViewById(R.id.card_lesson1);

            }
        }
    }

    /**
     * Watches touches without consuming them and reports item taps and long presses to a
     * ClickListener.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        GestureDetector gestureDetector;
        ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returning true makes the detector's onTouchEvent return true on the
            // finger-up of a tap, which is the signal onInterceptTouchEvent waits for.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come through this callback rather than through onTouchEvent's
                    // return value, so the child is found here from the press point; presses over
                    // empty space report nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Because of short-circuiting, events outside every child, or with no listener set,
            // never reach the gesture detector.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves the event with the RecyclerView and its children, so
            // scrolling and the children's own click handlers keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {


        }


        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
