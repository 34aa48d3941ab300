/*
 * Lets the user search a keyword, download a JSON array of tags for it, pick tags from a list into
 * a comma-separated text box, and copy that text to the clipboard. A submitted query passes a
 * network check, then fetchTags sends an asynchronous OkHttp request, parses the reply into
 * tagsArrayList and hands that list to TagsAdapter on the UI thread. The SwipeRefreshLayout
 * spinner doubles as the busy flag: showLoading sets it before the request, each completion path
 * clears it with hideLoading, and new searches are refused while it is on. Tapped rows come back
 * through onTagClicked.
 */
package com.zenvilin.doctormonster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnTagClickListener so TagsAdapter can pass tapped tags back here.
 */
public class MainActivity extends AppCompatActivity  implements OnTagClickListener {

    SearchView searchView;
    ImageView clearTags;
    EditText textBox;
    RecyclerView recyclerView;
    AppCompatButton copyButton;

    SwipeRefreshLayout swipeRefreshLayout;

    TagsAdapter tagsAdapter;

    /**
     * fetchTags replaces this with a new list on every search and then hands that list to the
     * adapter, so the list given to the adapter's constructor is only the empty initial one.
     */
    ArrayList<String> tagsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        searchView = findViewById(R.id.search_view);
        textBox = findViewById(R.id.text_box);
        clearTags = findViewById(R.id.clear_tags);
        recyclerView = findViewById(R.id.recycler_view);
        copyButton = findViewById(R.id.button);
        swipeRefreshLayout = findViewById(R.id.swipe_container);

        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

        // The pull gesture is switched off; the layout is kept only for its spinner, which
        // onQueryTextSubmit reads to tell whether a request is still running.
        swipeRefreshLayout.setEnabled(false);

        // Lets the text box scroll once many tags have been appended.
        textBox.setMovementMethod(new ScrollingMovementMethod());
        clearTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textBox.setText("");
                Toast.makeText(MainActivity.this, "Tags cleared", Toast.LENGTH_SHORT).show();
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        tagsAdapter = new TagsAdapter(getApplicationContext(),tagsArrayList,this);
        recyclerView.setAdapter(tagsAdapter);


        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("instaTags", textBox.getText().toString());
                // The clip is set only when the clipboard service exists; otherwise the tap does
                // nothing.
                if (clipboard != null) {
                    Toast.makeText(MainActivity.this, "Text copied to clipboard", Toast.LENGTH_SHORT).show();
                    clipboard.setPrimaryClip(clip);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The network check comes first, so when offline the busy check is never reached.
                if (isNetworkAvailable()) {
                    if (!swipeRefreshLayout.isRefreshing()) {
                        fetchTags(query);
                    } else {
                        Toast.makeText(MainActivity.this, "Please wait while we fetch Tags", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(findViewById(R.id.swipe_container), "Internet Not Connected", Snackbar.LENGTH_SHORT).show();

                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

    }

    void fetchTags(String tagText) {
        // An empty query returns before the spinner is shown, so no hideLoading is needed here.
        if (tagText.isEmpty()) {
            return;
        }
        tagsArrayList = new ArrayList<>();
        // All whitespace is removed and the text lower-cased, e.g. "Sun Set" becomes "sunset",
        // before Uri.encode escapes any remaining reserved characters.
        String updatedTag = tagText.replaceAll("\\s", "").toLowerCase();
        showLoading();
        // The base comes from the "tags.url" system property, with a built-in default; the encoded
        // tag is appended directly, so the base must end with a separator.
        Request request = new Request.Builder()
                .url(System.getProperty("tags.url", "https://tags.example/app/") + Uri.encode(updatedTag))
                .build();
        OkHttpClient client = new OkHttpClient();
        // enqueue runs the callbacks off the main thread, which is why every view change below
        // goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideLoading();
                Snackbar.make(findViewById(R.id.swipe_container), "Internet Not Connected", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData;
                try {
                    // A failed body read is treated like a network failure, so onFailure clears
                    // the spinner and shows the offline message.
                    jsonData = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.e("Response de getPedidos", jsonData);
                try {
                    // The body must be a top-level JSON array; ["beach","sea"] yields two tags,
                    // while an object or malformed text throws JSONException.
                    JSONArray resultObject = new JSONArray(jsonData);


                    if (resultObject.length() > 0) {
                        Log.e("LENGTH", "" + resultObject.length());
                        // Entries go into the fresh list created at the start of fetchTags, so
                        // earlier results are not mixed in.
                        for (int i = 0; i < resultObject.length(); i++) {
                            tagsArrayList.add(resultObject.getString(i));
                        }
                        // The adapter update is posted to the UI thread because it triggers
                        // notifyDataSetChanged on the RecyclerView.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tagsAdapter.updateDataSource(tagsArrayList);
                            }
                        });
                    }else {
                        // An empty array leaves the current rows unchanged; the early return skips
                        // the shared hideLoading below, which is why the spinner is cleared here.
                        Snackbar.make(findViewById(R.id.swipe_container), "No Tags Found!", Snackbar.LENGTH_SHORT).show();
                        hideLoading();
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Text that is not a JSON array gets the same message, and the spinner is
                    // still cleared by the hideLoading after the try.
                    Snackbar.make(findViewById(R.id.swipe_container), "No Tags Found!", Snackbar.LENGTH_SHORT).show();
                }
                // Common exit for the non-empty and parse-error paths.
                hideLoading();
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from the OkHttp callback thread.
     */
    void hideLoading() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    void showLoading() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or it is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Duplicate check, then append: with an empty box, tapping "beach" gives "beach", tapping
     * "sea" gives "beach, sea", and tapping "beach" again only shows "Already added".
     */
    @Override
    public void onTagClicked(String tag) {
        // Matches whole tags between the separators, so "sun" is still added once "sunset" is there.
        if(Arrays.asList(textBox.getText().toString().split(", ")).contains(tag)){
            Toast.makeText(this, "Already added", Toast.LENGTH_SHORT).show();
        } else {
            // The ", " separator goes only between tags, so the split in the check above sees
            // exact items.
            if (textBox.length() > 0) {
                textBox.append(", " + tag );
            }else{
                textBox.append(tag);
            }
        }
    }
}
