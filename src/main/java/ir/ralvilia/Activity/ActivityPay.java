/*
 * Shows the seasons held in ActivityConversation's static list as subscription rows. onCreate
 * copies each season's title, price and paid flag into a ModelEshterak with one fixed description
 * and hands the list to EshterakAdapter. The copy is taken once, so the static list must already
 * be filled when this screen opens. An empty list gives an empty screen, and later changes to the
 * seasons don't reach these rows.
 */
package ir.ralvilia.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.Adapter.EshterakAdapter;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelEshterak;
import ir.ralvilia.Modal.ModelSeason;
import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the seasons for sale (as loaded by ActivityConversation) with their price, or "owned" when
 * paid. No payment service is named anywhere, so nothing here buys.
 */
public class ActivityPay extends AppCompatActivity implements View.OnClickListener {

    ImageView img_back;
    TextView txt_title;
    RecyclerView recycler_view1;
    EshterakAdapter eshterakAdapter;
    /**
     * Filled once in onCreate; the adapter holds this same list instance.
     */
    List<ModelEshterak> modelEshteraks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        YandexMetrica.reportEvent("Pay");
        Tools.setSystemBarColor(this, R.color.backgroundMain);
        if (getSharedPreferences("sharedPrefs", MODE_PRIVATE).getBoolean("isDarkModeOn", false)) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }

        img_back = findViewById(R.id.img_back);
        txt_title = findViewById(R.id.txt_title);
        recycler_view1 = findViewById(R.id.recycler_view1);
        txt_title.setTypeface(G.font2);

        for (ModelSeason ms : ActivityConversation.modelSeasons) {
            // A season whose price was never set carries 0 here, since ModelSeason's int price
            // defaults to zero.
            modelEshteraks.add(new ModelEshterak(ms.getTitle(), "دسترسی به همه درس های این فصل", ms.getPrice(), ms.isPay()));
        }

        eshterakAdapter = new EshterakAdapter(ActivityPay.this, modelEshteraks);
        recycler_view1.setLayoutManager(new LinearLayoutManager(ActivityPay.this));
        recycler_view1.setAdapter(eshterakAdapter);

        img_back.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // img_back is the only view registered with this listener.
        if (v.getId() == R.id.img_back)
            finish();
    }
}
