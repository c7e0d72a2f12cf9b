/*
 * Shows a ranking list, one row per ModelRate, with a rank number, a name and an avatar loaded
 * through the picasso instance held by ActivityRanking. onCreateViewHolder inflates item_rate into
 * a holder that sends taps on its report card to the shared ReportClicklistener with the row
 * position. onBindViewHolder fills in the row and makes the whole card open ActivityProfileOther
 * for that entry's id. ClickListener and RecyclerTouchListener turn taps and long presses over a
 * RecyclerView child into calls that carry the child view and its position.
 */
package ir.ralvilia.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.ralvilia.Activity.ActivityProfileOther;
import ir.ralvilia.Activity.ActivityRanking;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelRate;
import ir.ralvilia.R;
import ir.ralvilia.Utils.ReportClicklistener;

import java.lang.ref.WeakReference;
import java.util.List;

public class RateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    private final ReportClicklistener reportClicklistener;
    List<ModelRate> modelRates;

    public RateAdapter(Context context , List<ModelRate> modelRates,ReportClicklistener reportClicklistener) {
        this.context = context;
        this.reportClicklistener=reportClicklistener;
        this.modelRates=modelRates;


    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view1 = LayoutInflater.from(context).inflate(R.layout.item_rate, parent, false);
        RateAdapter.CellFeedViewHolder holder = new RateAdapter.CellFeedViewHolder(view1,reportClicklistener);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder ho, int position) {
        CellFeedViewHolder holder = (CellFeedViewHolder) ho;
        ModelRate rate = modelRates.get(position);

        // The rank number is drawn bold in the shared font, and the other texts in the regular
        // style.
        holder.txt_number.setTypeface(G.font , Typeface.BOLD);
        holder.txt_name.setTypeface(G.font);
        holder.txt_report.setTypeface(G.font);



        // An empty image string loads the bundled placeholder_prof drawable instead of a URL;
        // noFade shows the picture without the fade-in, and both callbacks do nothing.
        if (rate.getImage().equals("")) {
            ActivityRanking.picasso.setLoggingEnabled(true);
            ActivityRanking.picasso.load(R.drawable.placeholder_prof).noFade().into(holder.img_avatar, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError(Exception e) {
                }
            });

        } else {
            ActivityRanking.picasso.setLoggingEnabled(true);
            ActivityRanking.picasso.load(rate.getImage()).noFade().into(holder.img_avatar, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError(Exception e) {
                }
            });

        }

        // The rank is the one-based list position, so the first row shows 1; it follows list
        // order, not any value in the model.
        holder.txt_number.setText(String.valueOf(position + 1));
        holder.txt_name.setText(rate.getName() + " ");


        // The listener is set again on each bind so that it captures this row's rate. The intent
        // passes its id under the key "id", and FLAG_ACTIVITY_NEW_TASK allows the start even when
        // the adapter's context is not an Activity.
        holder.card.setOnClickListener(v -> {

            Intent intent = new Intent(G.context, ActivityProfileOther.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            b.putString("id", rate.getId());
            intent.putExtras(b);
            context.startActivity(intent);

        });



    }


    @Override
    public int getItemCount() {
        return modelRates.size();
    }


    /**
     * Only card_report is routed through the weakly held listener; the whole-card tap is set
     * separately in onBindViewHolder.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private WeakReference<ReportClicklistener> listenerRef;
        CircleImageView img_avatar;
        TextView txt_number, txt_name, txt_report;
        ConstraintLayout card;
        CardView card_report;


        public CellFeedViewHolder(View cellView1, ReportClicklistener reportClicklistener) {
            super(cellView1);

            listenerRef = new WeakReference<>(reportClicklistener);


            this.img_avatar = cellView1.findViewById(R.id.img_avatar);
            this.txt_number = cellView1.findViewById(R.id.txt_number);
            this.txt_name = cellView1.findViewById(R.id.txt_name);
            this.txt_report = cellView1.findViewById(R.id.txt_report);
            this.card = cellView1.findViewById(R.id.card);
            this.card_report = cellView1.findViewById(R.id.card_report);


            card_report.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.card_report)
                listenerRef.get().onClick(v, getAdapterPosition());
        }
    }

    /**
     * Callback for RecyclerTouchListener: onClick receives taps and onLongClick long presses, each
     * with the child view under the touch and its position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Registered on a RecyclerView as an item touch listener; it watches touch events without
     * consuming them.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        GestureDetector gestureDetector;
        ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report the tap-up, and
                    // that result is what triggers onClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are reported here, from the detector's callback, rather than in
                    // onInterceptTouchEvent; a press over empty space finds no child and is
                    // ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Because of the short-circuit order, the detector sees an event only when a child
            // lies under it and a listener is set; its true result on a single tap-up then fires
            // onClick.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false means nothing is intercepted, so the touched row and its own click
            // listeners still receive the events.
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
