/*
 * Shows and edits a driver's vehicle record. On creation it fills the cab-type spinner from
 * comma-separated names and ids kept in shared preferences. If a network is present and the stored
 * lstatus is not "0", it posts the driver id, then fills the text fields and a two-column document
 * grid from the first element of the JSON "result" array. Tapping a grid tile opens a photo editor
 * for that document, and the save menu item checks the fields before posting them back. Both
 * requests share one lazily created Volley queue, which is stopped in onDestroy.
 */
package com.galmevan.phpcabsdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicalDetailsActivity extends AppCompatActivity {
    private List<Driver> cabList = new ArrayList<>();
    private RecyclerView recyclerView;
    VehicalDetailsAdapter mAdapter;
    /**
     * These fields carry data between the server reply, the form and the request bodies; getParams
     * reads them only after the request is queued, so they must hold the intended values by then.
     */
    String cabid, year, allcabs, allcabsId, cabtype, seats, brand, model, color, no, rcbook_name, lfront_name, lback_name, insurance_name, resp, did;

    ArrayList<Integer> alImage;
    ProgressDialog loading;
    RequestQueue requestQueue;
    EditText etbrand, etmodel, etcolor, etyear, etno;
    TextView etseats;

    Spinner spincat, spincity;
    /**
     * These are parallel lists: index i of spinlist is the cab name shown in the spinner and index
     * i of spinidlist is that cab's id.
     */
    List<String> spinlist = new ArrayList<>();
    List<String> spinidlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehical_details);

        SharedPreferences sharedPreferences = this.getSharedPreferences("olxclone", Context.MODE_PRIVATE);
        did = sharedPreferences.getString("did", "Not Available");
        allcabs = sharedPreferences.getString("allcabs", "Not Available");
        allcabsId = sharedPreferences.getString("allcabsId", "Not Available");

        etbrand = findViewById(R.id.etbrand);
        etno = findViewById(R.id.etno);
        etmodel = findViewById(R.id.etmodel);
        etcolor = findViewById(R.id.etcolor);
        etyear = findViewById(R.id.etyear);
        etseats = findViewById(R.id.etseats);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        spincat = findViewById(R.id.spincat);

        // Names and ids are paired by position, so the two preference strings are expected to hold
        // the same number of comma-separated entries; for example "Mini,Sedan" with "3,7" gives
        // Mini→3 and Sedan→7.
        String[] cabs = allcabs.split(",");
        String[] cabIds = allcabsId.split(",");
        for (int i = 0; i < cabs.length; i++) {

            spinlist.add(cabs[i]);
            spinidlist.add(cabIds[i]);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, spinlist);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spincat.setAdapter(dataAdapter);

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // With no active network only a toast is shown, and the form and grid stay empty because
        // nothing is fetched.
        if (conMgr.getActiveNetworkInfo() == null) {

            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences sharedPreferences2 = this.getSharedPreferences("olxclone", Context.MODE_PRIVATE);
            String lstatus = sharedPreferences2.getString("lstatus", "Not Available");
            String lvalue = sharedPreferences2.getString("lvalue", "Not Available");
            // A stored lstatus of "0" blocks loading: the stored lvalue text is shown as a toast
            // and the task is moved to the back.
            if (!lstatus.equals("0")) {
                getData();
            } else {
                Toast.makeText(getApplicationContext(), lvalue, Toast.LENGTH_SHORT).show();
                this.moveTaskToBack(true);
            }
        }
        // Grid positions follow the order in which prepairData adds documents, so positions 0 to 3
        // map to front licence, back licence, insurance and registration; the matching image value
        // and key are passed to EditPhotoActivity, and any other position sends empty strings.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                Driver item = cabList.get(position);
                String imgUrl = "", key = "";
                if (position == 0) {
                    imgUrl = lfront_name;
                    key = "lfront";
                } else if (position == 1) {
                    imgUrl = lback_name;
                    key = "lback";
                } else if (position == 2) {
                    imgUrl = insurance_name;
                    key = "insurance";
                } else if (position == 3) {
                    imgUrl = rcbook_name;
                    key = "rcbook";
                }

                Intent intent = new Intent(getApplicationContext(), EditPhotoActivity.class);
                intent.putExtra("key", key);
                intent.putExtra("img_url", imgUrl);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        spincat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row stores its id as the cab type to submit and puts the row's name
                // into the seats view.
                cabtype = spinidlist.get(position);
                etseats.setText(spinlist.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Manage Vehicle");
    }

    /**
     * Estimates how many columns fit by dividing the screen width in pixels by the item width
     * dimension and rounding to the nearest integer; for example, 1080 px / 400 px = 2.7, which
     * rounds to 3.
     */
    public static int getGridSpanCount(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float itemWidth = activity.getResources().getDimension(R.dimen.item_product_width);

        return Math.round(outMetrics.widthPixels / itemWidth);
    }

    private void getData() {

        // The dialog is cancelable because the last argument is true; both callbacks dismiss it
        // before doing anything else.
        loading = ProgressDialog.show(this, "Please wait...", "Sending...", false, true);
        StringRequest string_request = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/~cabsdemo/demo/cabbooking/admin/restapi/driver/viewlicence.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading.dismiss();
                        showJson(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = null;
                        // Connection, auth and timeout failures share one message and parse errors
                        // get another; every other error falls back to "Try Again".
                        if (error instanceof NetworkError || error instanceof AuthFailureError || error instanceof NoConnectionError || error instanceof TimeoutError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ParseError) {
                            message = "Parsing error! Please try again after some time!!";
                        } else {
                            message = "Try Again";
                        }
                        loading.dismiss();
                        Toast.makeText(VehicalDetailsActivity.this, message, Toast.LENGTH_LONG).show();

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The request body carries only the driver id that was read from preferences in
                // onCreate.
                map.put("userid", did);
                return map;
            }

        };
        // The queue is created on first use and reused by submitToDb, so both requests go through
        // the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(VehicalDetailsActivity.this);
        }
        requestQueue.add(string_request);
    }

    /**
     * Reads only the first element of "result". A missing key or an empty array throws
     * JSONException, which ends in the parse-error toast; any fields assigned before the failure
     * keep their new values.
     */
    public void showJson(String response) {

        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONArray jsonArray = jsonObj.getJSONArray("result");
            JSONObject c = jsonArray.getJSONObject(0);
            brand = c.getString("brand");
            model = c.getString("model");
            color = c.getString("color");
            year = c.getString("year");
            no = c.getString("number");
            seats = c.getString("seats");
            lfront_name = c.getString("lfront_name");
            lback_name = c.getString("lback_name");
            insurance_name = c.getString("insurance_name");
            rcbook_name = c.getString("rcbook_name");
            cabtype = c.getString("cabtype");
            etbrand.setText(brand);
            etcolor.setText(color);
            etmodel.setText(model);
            // A year of "0000" or a seat count of "0" is shown as an empty field instead of the
            // raw value.
            if (year.equals("0000")) {
                etyear.setText("");
            } else {
                etyear.setText(year);
            }
            etno.setText(no);
            if (seats.equals("0")) {
                etseats.setText("");
            } else {
                etseats.setText(seats);
            }
            // Selects the spinner row whose id equals the cab type in the reply; this depends on
            // spinidlist having been filled in onCreate.
            spincat.setSelection(spinidlist.indexOf(cabtype));
            prepairData();
            // The adapter receives cabList itself, so the grid shows the four documents just
            // appended, in the order the tap handler expects.
            mAdapter = new VehicalDetailsAdapter(this, cabList, alImage);
            recyclerView.setAdapter(mAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends the four documents, each with a caption and the image value from the last reply. The
     * order of these calls defines the positions that the tap handler maps to keys.
     */
    public void prepairData() {
        Driver a = new Driver("Driver's License (front)", lfront_name);
        cabList.add(a);
        a = new Driver("Driver's License (back)", lback_name);
        cabList.add(a);
        a = new Driver("Motor Insurance Certificate", insurance_name);
        cabList.add(a);
        a = new Driver("Certificate of registration", rcbook_name);
        cabList.add(a);
    }

    /**
     * Copies the trimmed form text into the fields that getParams reads. cabtype is not read from
     * the form here; it comes from the spinner selection or from the last server reply.
     */
    public void submitToDb() {
        brand = etbrand.getText().toString().trim();
        color = etcolor.getText().toString().trim();
        model = etmodel.getText().toString().trim();
        year = etyear.getText().toString().trim();
        no = etno.getText().toString().trim();
        seats = etseats.getText().toString().trim();
        loading = ProgressDialog.show(this, "Please wait...", "Sending...", false, true);
        StringRequest string_request = new StringRequest(
                Request.Method.POST,
                "http://203.0.113.10/~cabsdemo/demo/cabbooking/admin/restapi/driver/manage_profileedit.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        showJSONForRegister(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = null;
                        if (error instanceof NetworkError || error instanceof AuthFailureError || error instanceof NoConnectionError || error instanceof TimeoutError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ParseError) {
                            message = "Parsing error! Please try again after some time!!";
                        } else {
                            message = "Try Again";
                        }
                        loading.dismiss();
                        Toast.makeText(VehicalDetailsActivity.this, message, Toast.LENGTH_LONG).show();

                    }


                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("brand", brand);
                map.put("number", no);
                map.put("color", color);
                map.put("model", model);
                map.put("year", year);
                map.put("seats", seats);
                map.put("userid", did);
                map.put("cabtype", cabtype);
                return map;

            }

        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        /**
         * the request is the object which contains all the information which is
         * required hitting the server string_request is the post request
         */
        requestQueue.add(string_request);

    }

    /**
     * Expects the same shape as the load reply and toasts the "Result" string of its first
     * element; the form is left unchanged.
     */
    private void showJSONForRegister(String response) {
        JSONObject result;
        try {
            result = new JSONObject(response);
            JSONArray jArray = result.getJSONArray("result");
            JSONObject obj = jArray.getJSONObject(0);
            resp = obj.getString("Result");
            Toast.makeText(this, resp, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {

            e.printStackTrace();
            Toast.makeText(this, "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        {
            switch (item.getItemId()) {

                // Up navigation starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes
                // any activities above an existing MainActivity, instead of just finishing this
                // screen.
                case android.R.id.home:
                    startActivityForResult(new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
                    break;


                case R.id.save:
                    brand = etbrand.getText().toString().trim();
                    color = etcolor.getText().toString().trim();
                    model = etmodel.getText().toString().trim();
                    year = etyear.getText().toString().trim();
                    no = etno.getText().toString().trim();
                    // Brand, colour, model, year and number must all be non-empty after trimming,
                    // and seats is not checked. The network check repeats the one in onCreate
                    // before anything is sent.
                    if (!brand.equals("") && !color.equals("") && !model.equals("") && !year.equals("") && !no.equals("")) {
                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (conMgr.getActiveNetworkInfo() == null) {
                            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                        } else {
                            submitToDb();
                        }
                    } else {
                        Toast.makeText(this, "Please provide all values", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Every item, handled or not, is reported as consumed.
            return true;
        }
    }


    @Override
    public void onBackPressed() {
        // Back works like Up: it starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of
        // running the default back handling.
        startActivityForResult(new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is null if no request was ever made; otherwise it is stopped so its
        // dispatchers halt along with the activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
