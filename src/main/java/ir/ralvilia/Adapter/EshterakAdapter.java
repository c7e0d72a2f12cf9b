/*
 * Shows subscription plans as cards with a title, a description and either a price or a subscribed
 * label, using one of four backgrounds in turn based on position. RecyclerTouchListener turns taps
 * and long presses on a RecyclerView's rows into ClickListener callbacks that carry the row's
 * position, without consuming the touch events, so rows still scroll and react.
 */
package ir.ralvilia.Adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelEshterak;
import ir.ralvilia.R;

import java.util.List;

public class EshterakAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Held by reference, so changes made by the caller appear only after the adapter is notified.
     */
    List<ModelEshterak> modelEshteraks;

    public EshterakAdapter(Context aHomeAct, List<ModelEshterak> modelEshteraks) {
        this.context = aHomeAct;
        this.modelEshteraks = modelEshteraks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(context).inflate(R.layout.item_eshterak, parent, false);
        return new CellFeedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder mHolder = (CellFeedViewHolder) holder;

        ModelEshterak eshterak = modelEshteraks.get(position);

        mHolder.txt_title.setTypeface(G.font2);
        mHolder.txt_desc.setTypeface(G.font);
        mHolder.txt_price.setTypeface(G.font);

        mHolder.txt_title.setText(eshterak.getTitle());
        mHolder.txt_desc.setText(eshterak.getDesc());

        // Backgrounds repeat every four rows: position 5 gives 5 % 4 = 1 and uses group_227, and
        // position 8 gives 0 and uses group_226.
        int index = position % 4;
        if (index == 0) {

            mHolder.cs_bg.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.group_226, context.getTheme()));

        } else if (index == 1) {
            mHolder.cs_bg.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.group_227, context.getTheme()));


        } else if (index == 2) {
            mHolder.cs_bg.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.group_228, context.getTheme()));


        } else if (index == 3) {
                mHolder.cs_bg.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.group_229, context.getTheme()));


        }
        // Paid plans show a fixed label instead of the price; other plans show the price followed
        // by the currency word.
        if (eshterak.IsPay()) {
            mHolder.txt_price.setText("اشتراک دارید");
        } else {
            mHolder.txt_price.setText(eshterak.getPrice() + " تومان");

        }

    }

    @Override
    public int getItemCount() {
        return modelEshteraks.size();
    }


    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_price, txt_desc;
        CardView card;
        ConstraintLayout cs_bg;


        public CellFeedViewHolder(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_price = itemView.findViewById(R.id.txt_price);
            txt_desc = itemView.findViewById(R.id.txt_desc);
            card = itemView.findViewById(R.id.card);
            cs_bg = itemView.findViewById(R.id.cs_bg);

        }
    }


    /**
     * Meant to be added with addOnItemTouchListener. It only watches the touch stream and reports
     * tap and long-press gestures over rows to the given ClickListener.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        GestureDetector gestureDetector;

        ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView rv, final ClickListener clk) {
            this.clickListener = clk;

            // Because onSingleTapUp returns true, the detector's onTouchEvent returns true for the
            // up event of a single tap, and that is what lets onInterceptTouchEvent fire onClick.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

                public void onLongPress(MotionEvent motionEvent) {
                    // The long press is matched to the row under the point where the press
                    // happened; presses over empty space or with no listener are ignored.
                    View child = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (child != null && clk != null) {
                        clk.onLongClick(child, rv.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
            View views = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // Every intercepted event is fed to the detector, but onClick fires only when a row
            // lies under the finger and the detector reports a completed single tap.
            if (views != null && clickListener != null && gestureDetector.onTouchEvent(motionEvent)) {
                clickListener.onClick(views, rv.getChildPosition(views));
            }

            // Returning false never claims the gesture, so the RecyclerView and its rows still
            // handle scrolling and touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    }


    // Point onclick and LongClick in Recyclerview
    public interface ClickListener {
        /**
         * Both callbacks receive the row's view and its position as found by
         * RecyclerTouchListener.
         */
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }


}
