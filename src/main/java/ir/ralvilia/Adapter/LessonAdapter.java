/*
 * Shows lessons as cards and turns a tap on a card into one of several outcomes. Each row loads
 * its image with MainActivity's shared Picasso instance. It then shows a replay panel or a play
 * icon, depending on whether the lesson is finished, and uses a lock icon instead of the play icon
 * for locked lessons. A tap first passes a guest gate based on ActivityConversation.username. It
 * then starts ActivityPlayer with the lesson's fields, or, for a locked lesson, shows a toast or a
 * dialog from G.
 */
package ir.ralvilia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import ir.ralvilia.Activity.ActivityConversation;
import ir.ralvilia.Activity.ActivityPlayer;
import ir.ralvilia.Activity.MainActivity;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelLesson;
import ir.ralvilia.R;

import java.util.List;

public class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * The list is held by reference, so later changes appear on the next bind and in getItemCount
     * once the adapter is notified.
     */
    List<ModelLesson> modelLessons;
    public LessonAdapter(Context context, List<ModelLesson> modelLessons1) {
        this.context = context;
        this.modelLessons = modelLessons1;

    }

    /**
     * There is one row type, so viewType is ignored; attachToRoot is false because RecyclerView
     * adds the row to the parent itself.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_lesson, parent, false);
        RecyclerView.ViewHolder vh = new CellFeedViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CellFeedViewHolder cellHolder = (CellFeedViewHolder) holder;
        ModelLesson modelLesson = modelLessons.get(position);

        MainActivity.picasso.setLoggingEnabled(true);
        MainActivity.picasso.load(modelLesson.getImage()).noFade().into(cellHolder.img_background, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });

        // Finished lessons hide the play icon, so the lock-or-play choice below is only seen on
        // unfinished lessons.
        if (modelLesson.isFinished()) {
            cellHolder.cs_again.setVisibility(View.VISIBLE);
        cellHolder.img_play.setVisibility(View.GONE);
        }else {
            cellHolder.cs_again.setVisibility(View.GONE);
            cellHolder.img_play.setVisibility(View.VISIBLE);
        }

if (modelLesson.isLock()) {

   cellHolder.img_play.setImageDrawable(context.getDrawable(R.drawable.icons8_lock));
        } else {

   cellHolder.img_play.setImageDrawable(context.getDrawable(R.drawable.icons_play));
        }

        cellHolder.name_english.setTypeface(G.font2, Typeface.BOLD);
        cellHolder.name_persian.setTypeface(G.font2);

        cellHolder.name_english.setText(modelLesson.getPName());
        cellHolder.name_persian.setText(modelLesson.getDesc());

        // The lambda keeps position as it was at bind time, and the dialog branches cast context
        // to AppCompatActivity, so the adapter must be built with such an activity.
        cellHolder.card.setOnClickListener(view -> {

          // Guests may only open the first few lessons of session 1
          if (ActivityConversation.username.equals("")) {
                // Positions count from zero, so a guest may open rows 0 to 3 only when they are in
                // session "1"; any other row shows the sign-up dialog and returns before the lock
                // check.
                if (modelLesson.getSession().equals("1") && position <= 3) {

                } else {
                    G.AlertDialogSignUp((AppCompatActivity) context, "برای مشاهده دروس بیشتر ابتدا باید ثبت نام کنید");
                    return;
                }
            }

            if (!modelLesson.isLock()) {

                Intent intent = new Intent(G.context, ActivityPlayer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Ten fields travel as string extras under keys with mixed capitalisation ("id"
                // and "desc" but "Session" and "Link"), so a reader must use these exact
                // spellings.
                Bundle bundle = new Bundle();
                bundle.putString("id", modelLesson.getId());
                bundle.putString("Session", modelLesson.getSession());
                bundle.putString("EName", modelLesson.getEName());
                bundle.putString("PName", modelLesson.getPName());
                bundle.putString("desc", modelLesson.getDesc());
                bundle.putString("Image", modelLesson.getImage());
                bundle.putString("Link", modelLesson.getLink());
                bundle.putString("Conversation", modelLesson.getConversation());
                bundle.putString("Grammar", modelLesson.getGrammar());
                bundle.putString("Exam", modelLesson.getExam());
                intent.putExtras(bundle);

                context.startActivity(intent);

            } else {

               // Only the second-to-last row gets the toast: with 10 lessons, position 8 matches
               // 10 - 2, and every other locked row opens the dialog.
               if (modelLessons.size() - 2 == position)
                Toast.makeText(context,"لطفا ابتدا در آزمون تعیین سطح شرکت کنید",Toast.LENGTH_LONG).show();
                else
                    G.AlertDialogEshterak((AppCompatActivity) context);
            }

        });
    }

    @Override
    public int getItemCount() {
        return modelLessons.size();
    }

    /**
     * Looks up each row's views once, so every bind only sets values.
     */
    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView img_play,img_background;
        TextView name_english, name_persian;
        CardView card;
        ConstraintLayout cs_again;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
            img_play= itemView.findViewById(R.id.img_play);
            img_background= itemView.findViewById(R.id.img_background);
            name_english= itemView.findViewById(R.id.name_english);
            name_persian= itemView.findViewById(R.id.name_persian);
            card= itemView.findViewById(R.id.card);
            cs_again= itemView.findViewById(R.id.cs_again);
        }
    }
}
