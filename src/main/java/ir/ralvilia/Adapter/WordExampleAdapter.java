/*
 * Lists example sentences for a word in a RecyclerView, each row holding English text, a Persian
 * translation and two voice buttons. Binding mirrors each ModelWordExample's state: a play or
 * pause icon for each voice from its two playing flags, and the translation shown only once the
 * example is marked finished. The view holder forwards taps on either voice area to the
 * ReportClicklistener given to the constructor, passing the tapped view so the receiver can tell
 * the voices apart by id. RecyclerTouchListener separately offers row-level tap and long-press
 * callbacks through ClickListener.
 */
package ir.ralvilia.Adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelWordExample;
import ir.ralvilia.R;
import ir.ralvilia.Utils.ReportClicklistener;

import java.lang.ref.WeakReference;
import java.util.List;

public class WordExampleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    List<ModelWordExample> modelWordExamples;
    /**
     * Handed to every view holder at creation; this field keeps the listener strongly reachable
     * while the adapter lives, since the holders refer to it only weakly.
     */
    private final ReportClicklistener reportClicklistener;


    public WordExampleAdapter(Context context, List<ModelWordExample> modelWordExamples, ReportClicklistener reportClicklistener) {
        this.context = context;
        this.modelWordExamples = modelWordExamples;
        this.reportClicklistener = reportClicklistener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_word_example, parent, false);
        CellFeedViewHolder mainHolder = new CellFeedViewHolder(itemView, reportClicklistener);
        return mainHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        ModelWordExample modelWordExample = modelWordExamples.get(position);

        // Icons are set in both branches so recycled rows do not keep a pause icon from an earlier
        // example; an icon changes only when its row is rebound after a flag change.
        if (modelWordExample.isPlaying1()) {
            mainHolder.img_play1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_round_pause_24));
        } else {
            mainHolder.img_play1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_round_play_arrow_24));
        }

        if (modelWordExample.isPlaying2()) {
            mainHolder.img_play2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_round_pause_24));
        } else {
            mainHolder.img_play2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_round_play_arrow_24));
        }

        // GONE rather than INVISIBLE frees the translation's space, so unfinished rows are
        // shorter.
        if (modelWordExample.isFinished()) {
            mainHolder.txt_fa.setVisibility(View.VISIBLE);
        } else {
            mainHolder.txt_fa.setVisibility(View.GONE);
        }


        mainHolder.txt_en.setTypeface(G.font);
        mainHolder.txt_fa.setTypeface(G.font);

        mainHolder.txt_en.setText(modelWordExample.getEnglish());
        mainHolder.txt_fa.setText(modelWordExample.getPersian());


    }

    /**
     * Row-level callback used by RecyclerTouchListener, separate from the voice-button
     * ReportClicklistener.
     */
    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }


    @Override
    public int getItemCount() {
        return modelWordExamples.size();
    }

    private static class CellFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img_play1, img_play2;
        ConstraintLayout cs_voice1, cs_voice2;
        TextView txt_en, txt_fa;
        /**
         * Weak, so the holder does not by itself keep the listener alive.
         */
        private WeakReference<ReportClicklistener> listenerRef;

        public CellFeedViewHolder(View view, ReportClicklistener reportClicklistener) {
            super(view);
            {
                listenerRef = new WeakReference<>(reportClicklistener);
                img_play1 = view.findViewById(R.id.img_play1);
                img_play2 = view.findViewById(R.id.img_play2);
                cs_voice1 = view.findViewById(R.id.cs_voice1);
                cs_voice2 = view.findViewById(R.id.cs_voice2);
                txt_en = view.findViewById(R.id.txt_en);
                txt_fa = view.findViewById(R.id.txt_fa);

                // Both voice areas share this holder as their click handler, and onClick tells
                // them apart by view id.
                cs_voice1.setOnClickListener(this);
                cs_voice2.setOnClickListener(this);

            }

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cs_voice1) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter has
                // pending changes, and that value is passed on unchanged.
                listenerRef.get().onClick(v, getAdapterPosition());

            } else if (v.getId() == R.id.cs_voice2) {
                listenerRef.get().onClick(v, getAdapterPosition());

            }
        }

    }

    /**
     * Reports taps and long presses over a child together with the child's position, and never
     * consumes the touch events.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        GestureDetector gestureDetector;
        ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees only events that land on a child while a listener is set;
            // onSingleTapUp returning true makes it return true on the finger-up of a tap, which
            // triggers onClick.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false keeps scrolling working and lets the voice areas still receive their
            // own clicks.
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
