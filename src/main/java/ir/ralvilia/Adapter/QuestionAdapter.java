/*
 * Shows a list of multiple-choice questions, one row per ModelQuestion, each with four option
 * cards and a next button. onCreateViewHolder inflates item_question and wraps it in a holder that
 * looks up every view once and sends taps on the option cards and the next card to the shared
 * ReportClicklistener, together with the row's adapter position. onBindViewHolder colours the four
 * cards and sets the check or cross icons from the question's status, correct option and given
 * answer. It then fills in the option texts and labels the button by whether the row is the last
 * one. The list is read in place, so changes the caller makes show up once the adapter is
 * notified.
 */
package ir.ralvilia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelQuestion;
import ir.ralvilia.R;
import ir.ralvilia.Utils.ReportClicklistener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * There is only one view type, so every holder this adapter creates is a CellFeedViewHolder, and
 * onBindViewHolder can cast without checking.
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used both to inflate rows and to resolve colours and drawables while binding, so it must be
     * able to reach the app's resources.
     */
    public Context context;
    /**
     * A strong reference that is handed to every holder; the holders keep it only weakly, so this
     * field is what keeps the listener reachable while the adapter lives.
     */
    private final ReportClicklistener reportClicklistener;
    /**
     * The same list object the caller passed in: positions index straight into it and getItemCount
     * reads its size.
     */
    List<ModelQuestion> modelQuestions;



    /**
     * Stores its arguments as given; nothing is copied or checked here.
     */
    public QuestionAdapter(Context context , List<ModelQuestion> modelQuestions,ReportClicklistener reportClicklistener) {
        this.context = context;
        this.modelQuestions = modelQuestions;
        this.reportClicklistener=reportClicklistener;


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false gives the row layout params suited
        // to the parent, while the RecyclerView does the attaching itself.
        View view1 = LayoutInflater.from(context).inflate(R.layout.item_question, parent, false);
        // Each holder gets the adapter's listener, so its click handler can report taps without
        // holding a reference back to the adapter.
        CellFeedViewHolder holder = new CellFeedViewHolder(view1,reportClicklistener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder ho, int position) {
        // The cast holds because onCreateViewHolder builds only CellFeedViewHolder instances.
        CellFeedViewHolder holder = (CellFeedViewHolder) ho;
        ModelQuestion modelQuestion = modelQuestions.get(position);


        // Status decides the styling. "correct" highlights only the right option, "wrong"
        // highlights the right option and also marks the chosen one, and any other value resets
        // all four cards. Holders are recycled, so each branch also sets the cards it does not
        // highlight; otherwise colours and icons from an earlier row would stay visible.
        if (modelQuestion.getStatus().equals("correct")){

            // getCorrect is the 1-based number of the right option; a value outside 1 to 4 matches
            // no case and leaves the holder's previous styling in place.
            switch (modelQuestion.getCorrect()){
                // Option 1 is right: its card gets card_correct and the icons_ok image, and the
                // other three cards and icons are reset.
                case 1:
                    holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card_correct));
                    holder.img_ok1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icons_ok));
                    holder.img_ok1.setVisibility(View.VISIBLE);

                    holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                    holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                    holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                    // GONE rather than INVISIBLE, so hidden icons take no space in the row layout.
                    holder.img_ok2.setVisibility(View.GONE);
                    holder.img_ok3.setVisibility(View.GONE);
                    holder.img_ok4.setVisibility(View.GONE);

                    break;
                // Same pattern as case 1 with option 2 highlighted; cases 3 and 4 follow it for
                // their own options.
                case 2:
                    holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card_correct));
                    holder.img_ok2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icons_ok));
                    holder.img_ok2.setVisibility(View.VISIBLE);

                    holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                    holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                    holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                    holder.img_ok1.setVisibility(View.GONE);
                    holder.img_ok3.setVisibility(View.GONE);
                    holder.img_ok4.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card_correct));
                    holder.img_ok3.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icons_ok));
                    holder.img_ok3.setVisibility(View.VISIBLE);

                    holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                    holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                    holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                    holder.img_ok2.setVisibility(View.GONE);
                    holder.img_ok1.setVisibility(View.GONE);
                    holder.img_ok4.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card_correct));
                    holder.img_ok4.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icons_ok));
                    holder.img_ok4.setVisibility(View.VISIBLE);

                    holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                    holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                    holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                    holder.img_ok2.setVisibility(View.GONE);
                    holder.img_ok3.setVisibility(View.GONE);
                    holder.img_ok1.setVisibility(View.GONE);

                    break;
            }

        }else if (modelQuestion.getStatus().equals("wrong")){

            // In this branch getCorrect and getAnswer are both 1-based option numbers. The outer
            // switch marks the right option, and the inner one marks the chosen option with
            // card_wrong and icon_wrong and resets the other two. For example, correct 2 and
            // answer 4 paint card 2 as correct and card 4 as wrong, and reset cards 1 and 3 with
            // their icons hidden.
            switch (modelQuestion.getCorrect()){
                case 1:
                    holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card_correct));
                    holder.img_ok1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icons_ok));
                    holder.img_ok1.setVisibility(View.VISIBLE);

                    // There is no inner case for the correct option itself, since that card was
                    // styled just above. An answer equal to getCorrect, or outside 1 to 4, matches
                    // nothing, so only the correct card is set for this row.
                    switch (modelQuestion.getAnswer()){
                        case 2:
                            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            // Each inner case sets its own icon image, because a recycled holder
                            // may still carry the icons_ok image in that slot from a correct row.
                            holder.img_ok2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok2.setVisibility(View.VISIBLE);

                            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok3.setVisibility(View.GONE);
                            holder.img_ok4.setVisibility(View.GONE);
                            break;
                        case 3:
                            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok3.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok3.setVisibility(View.VISIBLE);

                            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok2.setVisibility(View.GONE);
                            holder.img_ok4.setVisibility(View.GONE);
                            break;
                        case 4:
                            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok4.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok4.setVisibility(View.VISIBLE);

                            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok2.setVisibility(View.GONE);
                            holder.img_ok3.setVisibility(View.GONE);
                            break;
                    }


                    break;
                // Option 2 is right; the inner switch covers answers 1, 3 and 4.
                case 2:
                    holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card_correct));
                    holder.img_ok2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icons_ok));
                    holder.img_ok2.setVisibility(View.VISIBLE);

                    switch (modelQuestion.getAnswer()){
                        case 1:
                            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok1.setVisibility(View.VISIBLE);

                            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok3.setVisibility(View.GONE);
                            holder.img_ok4.setVisibility(View.GONE);
                            break;
                        case 3:
                            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok3.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok3.setVisibility(View.VISIBLE);

                            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok1.setVisibility(View.GONE);
                            holder.img_ok4.setVisibility(View.GONE);
                            break;
                        case 4:
                            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok4.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok4.setVisibility(View.VISIBLE);

                            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok1.setVisibility(View.GONE);
                            holder.img_ok3.setVisibility(View.GONE);
                            break;
                    }

                    break;
                // Option 3 is right; the inner switch covers answers 1, 2 and 4.
                case 3:
                    holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card_correct));
                    holder.img_ok3.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icons_ok));
                    holder.img_ok3.setVisibility(View.VISIBLE);

                    switch (modelQuestion.getAnswer()){
                        case 1:
                            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok1.setVisibility(View.VISIBLE);

                            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok2.setVisibility(View.GONE);
                            holder.img_ok4.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok2.setVisibility(View.VISIBLE);

                            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok1.setVisibility(View.GONE);
                            holder.img_ok4.setVisibility(View.GONE);
                            break;
                        case 4:
                            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok4.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok4.setVisibility(View.VISIBLE);

                            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok2.setVisibility(View.GONE);
                            holder.img_ok1.setVisibility(View.GONE);
                            break;
                    }
                    break;
                // Option 4 is right; the inner switch covers answers 1, 2 and 3.
                case 4:
                    holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card_correct));
                    holder.img_ok4.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icons_ok));
                    holder.img_ok4.setVisibility(View.VISIBLE);

                    switch (modelQuestion.getAnswer()){
                        case 1:
                            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok1.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok1.setVisibility(View.VISIBLE);

                            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok2.setVisibility(View.GONE);
                            holder.img_ok3.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok2.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok2.setVisibility(View.VISIBLE);

                            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok1.setVisibility(View.GONE);
                            holder.img_ok3.setVisibility(View.GONE);
                            break;
                        case 3:
                            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card_wrong));
                            holder.img_ok3.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_wrong));
                            holder.img_ok3.setVisibility(View.VISIBLE);

                            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));
                            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));

                            holder.img_ok2.setVisibility(View.GONE);
                            holder.img_ok1.setVisibility(View.GONE);
                            break;
                    }

                    break;
            }

        }else {

            // Neither correct nor wrong: all four cards go back to the plain card colour and every
            // icon is hidden, so an unanswered row shows no marks left over from a recycled
            // holder.
            holder.card_option1.setCardBackgroundColor(context.getResources().getColor(R.color.card));
            holder.card_option2.setCardBackgroundColor(context.getResources().getColor(R.color.card));
            holder.card_option3.setCardBackgroundColor(context.getResources().getColor(R.color.card));
            holder.card_option4.setCardBackgroundColor(context.getResources().getColor(R.color.card));

            holder.img_ok1.setVisibility(View.GONE);
            holder.img_ok2.setVisibility(View.GONE);
            holder.img_ok3.setVisibility(View.GONE);
            holder.img_ok4.setVisibility(View.GONE);

        }


        // The typeface is applied on every bind rather than once in the holder, so each row takes
        // whatever G.font holds at bind time.
        holder.txt_option1.setTypeface(G.font);
        holder.txt_option2.setTypeface(G.font);
        holder.txt_option3.setTypeface(G.font);
        holder.txt_option4.setTypeface(G.font);

        // Option texts come straight from the model, in the same 1 to 4 order as the cards and as
        // the numbers from getCorrect and getAnswer.
        holder.txt_option1.setText(modelQuestion.getOption1());
        holder.txt_option2.setText(modelQuestion.getOption2());
        holder.txt_option3.setText(modelQuestion.getOption3());
        holder.txt_option4.setText(modelQuestion.getOption4());

        // Only the last position gets the final label. With five questions, positions 0 to 3 read
        // "next question" and position 4 reads "final confirmation". The check uses the list size
        // at bind time, so a row bound before items are appended keeps its old label until it is
        // bound again.
        if (position != modelQuestions.size()-1){
            holder.txt_next.setText("سوال بعدی");
        }else {
            holder.txt_next.setText("تایید نهایی");
        }


    }

    @Override
    public int getItemCount() {
        // Returns the current size of the shared list, so the list should change only together
        // with a matching notify call on this adapter.
        return modelQuestions.size();
    }




    /**
     * Looks up the row's image, card and text views once, and acts as the single click handler for
     * the four option cards and the next card.
     */
    private static class CellFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * A weak reference, so the holder on its own does not keep the listener alive; the
         * adapter's strong field does that.
         */
        private WeakReference<ReportClicklistener> listenerRef;



        /**
         * The digit in each name matches the option number used by getCorrect and getAnswer, so
         * index n of each group belongs to option n.
         */
        ImageView img_ok1, img_ok2, img_ok3, img_ok4;
        MaterialCardView card_option1, card_option2, card_option3,card_option4;
        TextView txt_option1, txt_option2,txt_option3,txt_option4;
        /**
         * card_next receives taps, and txt_next carries the label that onBindViewHolder switches
         * for the last row.
         */
        CardView card_next;
        TextView txt_next;


        public CellFeedViewHolder(View cellView1, ReportClicklistener reportClicklistener) {
            super(cellView1);


            listenerRef = new WeakReference<>(reportClicklistener);


            // Every id looked up here must exist in item_question, because the fields are used
            // later without null checks.
            this.img_ok1 = cellView1.findViewById(R.id.img_ok1);
            this.img_ok2 = cellView1.findViewById(R.id.img_ok2);
            this.img_ok3 = cellView1.findViewById(R.id.img_ok3);
            this.img_ok4 = cellView1.findViewById(R.id.img_ok4);

            this.card_option1 = cellView1.findViewById(R.id.card_option1);
            this.card_option2 = cellView1.findViewById(R.id.card_option2);
            this.card_option3 = cellView1.findViewById(R.id.card_option3);
            this.card_option4 = cellView1.findViewById(R.id.card_option4);

            this.txt_option1 = cellView1.findViewById(R.id.txt_option1);
            this.txt_option2 = cellView1.findViewById(R.id.txt_option2);
            this.txt_option3 = cellView1.findViewById(R.id.txt_option3);
            this.txt_option4 = cellView1.findViewById(R.id.txt_option4);

            this.card_next = cellView1.findViewById(R.id.card_next);
            this.txt_next = cellView1.findViewById(R.id.txt_next);




            // All five clickable views share this holder as their listener, and onClick tells them
            // apart by id.
            card_next.setOnClickListener(this);

            card_option1.setOnClickListener(this);
            card_option2.setOnClickListener(this);
            card_option3.setOnClickListener(this);
            card_option4.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Only the five registered ids are passed on. The listener gets the tapped view, so it
            // can tell which card was hit, and getAdapterPosition, the row's current position in
            // the adapter, which can differ from the bind position after the list changes.
            if (v.getId() == R.id.card_next ||
                    v.getId() == R.id.card_option1 ||
                    v.getId() == R.id.card_option2 ||
                    v.getId() == R.id.card_option3 ||
                    v.getId() == R.id.card_option4
            )
                listenerRef.get().onClick(v, getAdapterPosition());
        }
    }
}
