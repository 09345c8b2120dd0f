/*
 * Lets the user view and change a bank account number, IFSC code and account holder name. onCreate
 * fills two sets of fields from the stored preference values: a display group in llVisible and an
 * edit group in llEdit. ivEdit shows the edit group, and btnSave checks the edit fields before
 * Call_Api_For_Bank_Details posts them with the stored u_id. Only after the reply parses does the
 * response listener save the values, copy them into the display fields, clear the form and switch
 * back to the display group. One RequestQueue is created on first use and stopped in onDestroy.
 */
package com.valsarix.tiktak.Profile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valsarix.tiktak.R;
import com.valsarix.tiktak.SimpleClasses.Variables;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bank_Details extends AppCompatActivity
{
    /**
     * ivEdit makes llEdit visible and hides llVisible. A parsed save reply does the reverse.
     */
    LinearLayout linearLayoutEdit, linearLayoutVisible;
    ImageView imageViewBack;
    /**
     * Opened in onCreate on the same preference file name as Variables.sharedPreferences. The
     * response listener writes the saved values through this instance.
     */
    private SharedPreferences sharedPreferences;
    EditText tvAccNumber, tvIFSC, tvUserName;
    /**
     * Form fields read by btnSave. etReAccNumber must match etAccNumber exactly.
     */
    EditText etAccNumber, etReAccNumber, etIFSC, etName;
    /**
     * Stays null until the first save, then is reused for every later request.
     */
    private RequestQueue requestQueue;


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a save was attempted. Stopping it halts its dispatchers, so
        // queued requests are not sent once the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank__details);
        linearLayoutEdit = (LinearLayout) findViewById(R.id.llEdit);
        linearLayoutVisible = (LinearLayout) findViewById(R.id.llVisible);
        imageViewBack = (ImageView) findViewById(R.id.ivBack);
        sharedPreferences = getSharedPreferences(Variables.pref_name, MODE_PRIVATE);

        // The back image takes the same path as the system back button.
        imageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        tvAccNumber = (EditText) findViewById(R.id.tvAccNumber);
        tvIFSC = (EditText) findViewById(R.id.tvIFSC);
        tvUserName = (EditText) findViewById(R.id.tvUserName);

        etAccNumber = (EditText) findViewById(R.id.etAccNumber);
        etReAccNumber = (EditText) findViewById(R.id.etReAcc_Number);
        etIFSC = (EditText) findViewById(R.id.etIFSC);
        etName = (EditText) findViewById(R.id.etName);

        // Both groups start from the same stored values, with an empty string for any key not yet
        // saved. The re-entry field is filled too, so an unchanged form passes the match check.
        tvAccNumber.setText(Variables.sharedPreferences.getString(Variables.bank_number, ""));
        tvIFSC.setText(Variables.sharedPreferences.getString(Variables.ifsc_code, ""));
        tvUserName.setText(Variables.sharedPreferences.getString(Variables.ac_holder_name, ""));

        etAccNumber.setText(Variables.sharedPreferences.getString(Variables.bank_number, ""));
        etReAccNumber.setText(Variables.sharedPreferences.getString(Variables.bank_number, ""));
        etIFSC.setText(Variables.sharedPreferences.getString(Variables.ifsc_code, ""));
        etName.setText(Variables.sharedPreferences.getString(Variables.ac_holder_name, ""));
    }



    /**
     * Has the single-View-parameter signature that an android:onClick layout attribute needs. It
     * only swaps which container is visible and does not reload any values.
     */
    public void ivEdit(View view) {
        linearLayoutEdit.setVisibility(View.VISIBLE);
        linearLayoutVisible.setVisibility(View.GONE);
    }

    /**
     * The checks run in order, and the first failure shows its toast and stops, so each tap gives
     * at most one message. The comparisons are exact and nothing is trimmed: a lone space passes
     * the empty check, while "123 " against "123" fails with "Account number not matched".
     */
    public void btnSave(View view) {
        if (etAccNumber.getText().toString().equals("")) {
            Toast.makeText(this, "Please enter account number", Toast.LENGTH_SHORT).show();
        } else if (etReAccNumber.getText().toString().equals("")) {
            Toast.makeText(this, "Please Re enter account number", Toast.LENGTH_SHORT).show();
        } else if (!etAccNumber.getText().toString().equals(etReAccNumber.getText().toString())) {
            Toast.makeText(this, "Account number not matched", Toast.LENGTH_SHORT).show();
        } else if (etIFSC.getText().toString().equals("")) {
            Toast.makeText(this, "Please enter IFSC code", Toast.LENGTH_SHORT).show();
        } else if (etName.getText().toString().equals("")) {
            Toast.makeText(this, "Please enter account holder name", Toast.LENGTH_SHORT).show();
        } else {
            // Reloads the static preferences and Variables.user_id before sending, so the request
            // carries the currently stored u_id. A missing u_id is sent as an empty string.
            Variables.sharedPreferences = this.getSharedPreferences(Variables.pref_name, MODE_PRIVATE);
            Variables.user_id = Variables.sharedPreferences.getString(Variables.u_id, "");
            Log.d("resp", Variables.sharedPreferences.getString(Variables.u_id, ""));

            Call_Api_For_Bank_Details(etAccNumber.getText().toString(), etIFSC.getText().toString(),
                    etName.getText().toString(),
                    Variables.sharedPreferences.getString(Variables.u_id, ""));

        }
    }

    /**
     * Posts the bank details to Variables.addBankDetails as form parameters.
     */
    private void Call_Api_For_Bank_Details(final String acc, final String ifscc,
                                           final String name, final String id) {


        // Volley delivers both listeners on the main thread, so they can change views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.addBankDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("onResponse: ",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects {"msg":[{"response":...}]}. A parse failure prints a stack trace
                    // and stores nothing.
                    JSONArray jsonArray=jsonObject.getJSONArray("msg");
                    // If the msg array is empty, getJSONObject(0) throws and control takes the
                    // catch path. If "response" is missing, optString gives an empty string, so
                    // the toast is blank.
                    JSONObject userdata=jsonArray.getJSONObject(0);
                    Toast.makeText(getApplicationContext(), userdata.optString("response"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // This runs only on a successful HTTP reply that parsed. On a
                // Volley error nothing is stored and the form stays open.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The stored values are the arguments captured when the request was sent, not
                // fields of the reply. apply writes them asynchronously.
                editor.putString(Variables.bank_number, acc);
                editor.putString(Variables.ac_holder_name, name);
                editor.putString(Variables.ifsc_code, ifscc);
                editor.apply();
                tvAccNumber.setText(acc);
                tvIFSC.setText(ifscc);
                tvUserName.setText(name);

                // Because the form is cleared, the next ivEdit opens an empty form rather than the
                // filled one from onCreate.
                etAccNumber.setText("");
                etReAccNumber.setText("");
                etIFSC.setText("");
                etName.setText("");

                linearLayoutEdit.setVisibility(View.GONE);
                linearLayoutVisible.setVisibility(View.VISIBLE);

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("onErrorResponse: ",error.toString());
                        // If getMessage() returns null, string concatenation shows the word null
                        // after "error".
                        Toast.makeText(getApplicationContext(), " error" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Sent as the form-encoded POST body. The values are the final arguments captured
                // when the request was built.
                Map<String, String> map = new HashMap<>();
                map.put("bank_number", acc);
                map.put("ifsc_code", ifscc);
                map.put("name", name);
                map.put("user_id", id);
                return map;
            }
        };
        //adding the string request to request queue
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }
}
