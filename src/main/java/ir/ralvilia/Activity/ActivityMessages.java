/*
 * Shows a paged list of notification messages fetched with authenticated Volley GET requests,
 * appending each page's items to one list that backs a RecyclerView adapter. onCreate styles the
 * system bars by the stored dark-mode flag, reads the saved token, wires the adapter and an
 * endless scroll listener, and then requests page 1. The scroll listener works out the next page
 * number from the list size and calls check again. When no active network is found, check shows a
 * retry dialog that re-runs it with the same page. The request queue is created on first use,
 * shared by all requests and stopped in onDestroy.
 */
package ir.ralvilia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.Adapter.MessageAdapter;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelMessages;
import ir.ralvilia.R;
import ir.ralvilia.Utils.EndlessRecyclerViewScrollListener;
import ir.ralvilia.Utils.IResult;
import ir.ralvilia.Utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class ActivityMessages extends AppCompatActivity implements View.OnClickListener {
    ImageView img_back;
    RecyclerView recycler_view1;

    MessageAdapter messageAdapter;
    /**
     * This is the same list instance handed to MessageAdapter, so adding to it or clearing it and
     * then calling notifyDataSetChanged is what updates the screen.
     */
    List<ModelMessages> modelMessages = new ArrayList<>();

    /**
     * Assigned only inside initVolleyCallback.
     */
    IResult mResultCallback = null;

    /**
     * Created only for page-1 requests, and only page-1 responses dismiss it.
     */
    ProgressDialog pd;
    RequestQueue requestQueue;

    private AlertDialog dialog2;
    EndlessRecyclerViewScrollListener scrollListener1;

    /**
     * Read once in onCreate. getHeaders reads it when each request is sent.
     */
    String token = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        YandexMetrica.reportEvent("Notifs");

        Tools.setSystemBarColor(this, R.color.backgroundLesson);

        SharedPreferences prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        boolean isDarkModeOn = prefs.getBoolean("isDarkModeOn", false);
        if (isDarkModeOn) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }


        img_back = findViewById(R.id.img_back);
        recycler_view1 = findViewById(R.id.recycler_view1);

        token = PreferenceManager.getDefaultSharedPreferences(this).getString("token","");

        messageAdapter = new MessageAdapter(ActivityMessages.this,modelMessages);
        recycler_view1.setLayoutManager(new LinearLayoutManager(ActivityMessages.this));

        // This replaces the manager set just above, and the scroll listener must be given this
        // same instance so it can track positions.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context,LinearLayoutManager.VERTICAL,false);
        recycler_view1.setLayoutManager(linearLayoutManager);

        scrollListener1 = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // next page number derived from loaded items, 10 per page
                int counter = (int)(Math.ceil(modelMessages.size() / (float)10));
                // With 20 items loaded, ceil(20/10.0) is 2, so page 3 is requested next. With 25
                // items, ceil(2.5) is 3, so page 4 is requested next.
                counter++;
                check(String.valueOf(counter));
            }
        };
        recycler_view1.addOnScrollListener(scrollListener1);
        recycler_view1.setAdapter(messageAdapter);

        check("1");

        img_back.setOnClickListener(this);
    }

    /**
     * page is passed as a string and compared by equals, so only the literal "1" counts as a fresh
     * load that clears the list and shows the progress dialog.
     */
    public void check(String page) {
        if (Connected()) {
            if (page.equals("1")){
                pd = new ProgressDialog(ActivityMessages.this);
                pd.setMessage("لطفا منتظر بمانید");
                pd.show();
                // The list is cleared before the request is sent, so a page-1 reload replaces the
                // previous contents rather than appending to them.
                modelMessages.clear();
            }

            // One queue is reused for every page, so onDestroy can stop all pending requests at
            // once.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
            String URL = "https://panel.learnhub.example/api/v1/notifs?page="+page;
            // Expects an object whose "data" object holds a "data" array. Each item's id, title,
            // desc and created_at become a ModelMessages entry, with id turned into a string and
            // created_at kept as received.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {
                try {
                    JSONObject data = new  JSONObject(response);
                    JSONObject data2= data.getJSONObject("data");
                    JSONArray jsonArray = data2.getJSONArray("data");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        int id;
                        String title, text, date;

                        id = jsonObject.getInt("id");
                        title = jsonObject.getString("title");
                        text = jsonObject.getString("desc");
                        date = jsonObject.getString("created_at");

                        modelMessages.add(new ModelMessages(String.valueOf(id), title, text, date));
                        messageAdapter.notifyDataSetChanged();
                    }
                    if (page.equals("1"))
                        pd.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (page.equals("1"))
                        pd.dismiss();
                    Toast.makeText(ActivityMessages.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }, error -> {
                if (page.equals("1"))
                    pd.dismiss();
                Toast.makeText(ActivityMessages.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type","application/x-www-form-urlencoded");
                    return params;
                }
            };
            // Skips Volley's response cache, so every page is fetched again from the network.
            stringRequest.setShouldCache(false);

            requestQueue.add(stringRequest);
        }else{
            AlertDialog(page);
        }
    }

    /**
     * Builds an IResult that replaces the whole list with entries parsed from a top-level JSON
     * array. Parsing is skipped when the first element carries a "result" key.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String response) {
                try {
                    modelMessages.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    if (!jsonArray.getJSONObject(0).has("result")) {
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                PersianDate pdate = new PersianDate();
                                PersianDateFormat pdFormatter = new PersianDateFormat("Y/m/d H:i:s");

                                String title, text, id;
                                id = jsonObject.getString("id");
                                title = jsonObject.getString("title");
                                text = jsonObject.getString("text");

                                String date = jsonObject.getString("date");

                                pdFormatter.format(pdate);

                                // convert the Gregorian "y-m-d" date to Jalali
                                String[] parts = date.split("-");
                                int year = Integer.parseInt(parts[0]);
                                int month = Integer.parseInt(parts[1]);
                                int day = Integer.parseInt(parts[2]);

                                int[] jalali = pdate.gregorian_to_jalali(year, month, day);

                                pdate.setShYear(jalali[0]);
                                pdate.setShMonth(jalali[1]);
                                pdate.setShDay(jalali[2]);

                                // The parts are joined with "/" and no zero padding, so
                                // single-digit months and days stay one character long.
                                String newDate = pdate.getShYear() + "/" + pdate.getShMonth() + "/" + pdate.getShDay();

                                modelMessages.add(new ModelMessages(id, title, text, newDate));

                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(VolleyError error) {
                Toast.makeText(ActivityMessages.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Builds the offline warning from dialog_warning. Because it cannot be cancelled, the user
     * must choose between closing the activity and retrying the same page. A retry shows this
     * dialog again if there is still no network.
     */
    private void AlertDialog(String page) {
        final AlertDialog.Builder dialogbuilder2 = new AlertDialog.Builder(this);
        View mview = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);

        final AppCompatButton bt_close = mview.findViewById(R.id.bt_close);
        final AppCompatButton bt_retry = mview.findViewById(R.id.bt_retry);
        final TextView content = mview.findViewById(R.id.content);

        dialogbuilder2.setView(mview);
        dialog2 = dialogbuilder2.create();
        // Sets the dialog's window animation and gives it a transparent background, so the
        // inflated layout's own background is what shows.
        dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        bt_close.setOnClickListener(view -> finish());
        bt_retry.setOnClickListener(view -> {
            dialog2.dismiss();
            check(page);
        });

        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * Only checks that the system reports an active network, not that the server can be reached. A
     * missing ConnectivityManager is treated as offline.
     */
    private boolean Connected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends request dispatch once the activity is gone. The queue is null if
        // no request was ever sent.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation hooks apply to this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Only the back image is registered with this listener in onCreate.
        if (view.getId() == R.id.img_back)
            finish();
    }
}
