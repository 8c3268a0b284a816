/*
 * Shows a searchable contact picker sized to fit above the keyboard, and passes the chosen
 * contact's text to the app named in the launch extras. Loading goes through an in-app allow/deny
 * dialog unless AppSettings already records approval, then a background task reads the phone
 * table, normalizes and de-duplicates numbers, sorts by name and installs the adapter that the
 * search box filters. The static instance and AppSettings.contactListOpen mark the screen as open
 * and are cleared on every exit path. Leaving the screen, even through onStop, ends the activity.
 */
package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.Contact;
import unnamed.ContactListAdapter;

public class ContactListActivity extends Activity {

    /**
     * Points at the running activity from onCreate until onBackPressed or a direct share clears
     * it.
     */
    public static ContactListActivity instance;

    RelativeLayout listContainer, searchContainer;
    ListView listView;
    EditText searchEditText;
    List<Contact> contacts;
    /**
     * "none" is the sentinel shareContact checks to refuse sharing when no target package was
     * passed.
     */
    String packageName = "none";
    /**
     * Height taken from the launch extras and used to shrink the list so it stays visible above
     * the keyboard.
     */
    int keyboardHeight = 0;
    int screenWidth, screenHeight;

    ContactListAdapter adapter;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_contact_list);
        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

        instance = this;

        // Set while the screen is open. Cleared in onBackPressed and before a direct share.
        AppSettings.contactListOpen = true;
        // Missing extras throw here; the exception is swallowed, leaving the defaults "none" and
        // 0. Extras without a package name leave "none" too.
        try {
            packageName = getIntent().getExtras().getString("pkgName", "none");
            keyboardHeight = getIntent().getExtras().getInt("kbdHeight", 0);
        } catch (Exception e) {
        }

        prefs = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();


        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        ImageButton backButton = (ImageButton) findViewById(R.id.imageButton2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keeps the soft keyboard up so the search field can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Requests that the window sit at the top and span the full width.
        params.gravity = Gravity.TOP;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        listContainer = (RelativeLayout) findViewById(R.id.list_view);
        searchContainer = (RelativeLayout) findViewById(R.id.search_view);

        contacts = new ArrayList<Contact>();

        listView = (ListView) findViewById(R.id.list);
        searchEditText = (EditText) findViewById(R.id.editText1);

        // List height is the screen minus the keyboard minus a fixed allowance. If dpToPx returns
        // 420 for 140, then on a 1920-pixel screen with an 800-pixel keyboard the list gets 1920 -
        // (800 + 420) = 700 pixels.
        int remainingHeight = screenHeight - (keyboardHeight + AppSettings.dpToPx(getApplicationContext(), 140.0f));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                remainingHeight
        );

        // Puts the list directly under the search bar, so the fixed height above is all the space
        // it takes.
        lp.addRule(RelativeLayout.BELOW, searchContainer.getId());
        listContainer.setLayoutParams(lp);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The adapter is assigned only in displayContacts, and only when at least one
                // contact was loaded; until then there is nothing to filter.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }
        });

        // do the background work, if we have contact read permission
        if (!AppSettings.contactPermissionGranted) {
            // Loading is deferred until the user taps ALLOW. DENY closes the screen.
            showContactPermissionDialog();
        } else {
            //load contacts asynchronously
            ContactLoadTask cTask = new ContactLoadTask();
            // The flag chooses the shared thread pool, while plain execute() uses AsyncTask's
            // default executor.
            if (AppSettings.useParallelExecutor){
                cTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "run");
            } else {
                cTask.execute("run");
            }
        }
    }

    /**
     * Builds an in-app confirmation, not a system permission request. ALLOW records approval in
     * the static AppSettings flag, writes a boolean to preferences with a synchronous commit, then
     * starts the same load as onCreate. DENY exits through onBackPressed, so the shared state is
     * still reset.
     */
    private void showContactPermissionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // Setting Dialog Title
        alertDialog.setTitle("Notification");

        // Setting Dialog Message
        alertDialog.setMessage("Allow " + getResources().getString(R.string.app_name) + " to access your contact list?" + "\n\nWe do not use this for our personal Use.");


        // Setting Positive "ALLOW" Button
        alertDialog.setPositiveButton("ALLOW",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettings.contactPermissionGranted = true;
                        prefsEditor.putBoolean("isContactReadPermission", false);
                        prefsEditor.commit();
                        dialog.dismiss();
                        //load contacts asynchronously
                        ContactLoadTask cTask = new ContactLoadTask();
                        if (AppSettings.useParallelExecutor){
                            cTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "run");
                        } else {
                            cTask.execute("run");
                        }
                    }
                });


        // Setting Negative "DENY" Button
        alertDialog.setNegativeButton("DENY",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Clears the static markers and hides the keyboard using the search field's window token, then
     * calls finish() directly instead of super.onBackPressed().
     */
    @Override
    public void onBackPressed() {
        AppSettings.contactListOpen = false;
        AppSettings.contactListOpen = false;
        ContactListActivity.instance = null;
        // The search field's token is needed because the keyboard was opened for this window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        finish();
    }

    @Override
    protected void onStop() {
        // Any stop, such as pressing Home or switching apps, runs the full exit path, so the
        // screen never stays in the background with the static markers set.
        onBackPressed();
        super.onStop();
    }

    /**
     * Handles three cases. For a package in either direct-share list, the screen closes and the
     * text goes straight to that package. Any other named package gets a system chooser while this
     * screen stays open. The sentinel "none" only shows a toast.
     */
    public void shareContact(String text) {

        if (!packageName.equals("none")) {
            if (AppSettings.directSharePackages.contains(packageName) || AppSettings.directSharePackagesAlt.contains(packageName)) {
                AppSettings.contactListOpen = false;
                ContactListActivity.instance = null;
                finish();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setPackage(packageName);
                // NEW_TASK together with CLEAR_TASK starts the target in a fresh task, replacing
                // whatever that task held.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            } else {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The flags go on the inner intent. createChooser wraps it under the title shown
                // to the user.
                startActivity(Intent.createChooser(sendIntent, "Share Contact"));
            }
        } else {
            Toast.makeText(getApplicationContext(), "Sorry! You can't share this contact", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Orders contacts by name without regard to case, for example "alice" before "Bob". A raw
     * Comparator is used, so both arguments are cast to Contact, and each name must be non-null.
     */
    public class ContactNameComparator implements Comparator {

        public int compare(Object arg0, Object arg1) {
            Contact a = (Contact) arg0;
            Contact b = (Contact) arg1;
            return compareByName(a, b);
        }

        public int compareByName(Contact lhs, Contact rhs) {
            String name1 = lhs.getName().toLowerCase();
            String name2 = rhs.getName().toLowerCase();
            return name1.compareTo(name2);
        }
    }

    /**
     * Shows a blocking dialog on the UI thread, fills the activity's shared contacts list on a
     * worker thread, then sorts it and installs the adapter back on the UI thread. The parameters
     * and the result string carry no data, since the list field is the real output.
     */
    class ContactLoadTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadContacts();
        }

        @Override
        protected void onPostExecute(Object result) {
            displayContacts((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // No-op, because loadContacts never publishes progress.
            handleProgress((Void[]) values);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ContactListActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please Wait");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Reads one row per phone number, so a person with two numbers gives two entries. Each
         * number has parentheses, hyphens and spaces removed, turning "(555) 123-4567" into
         * "5551234567". A linear scan skips a row whose name and cleaned number already appear,
         * which makes the load quadratic in the row count. It always returns "Executed".
         */
        protected String loadContacts(String... uri) {
            try {
                String phoneNumber = null;
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, null, null, null);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int phoneNumberType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    // fix the number format
                    phoneNumber = phoneNumber.replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\-", "").replaceAll("\\ ", "");

                    boolean found = false;
                    Contact cont = null;
                    cont = new Contact(name.trim(), phoneNumber.trim(), phoneNumberType);
                    for (Contact c : contacts) {
                        if (c.getName().equals(name) && c.getNumber().equals(phoneNumber)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        contacts.add(cont);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                // Any failure, such as a null cursor or a row without a number, discards every
                // contact read so far. displayContacts then shows the not-found toast.
                contacts.clear();
            }

            return "Executed";
        }

        protected void displayContacts(String result) {
            // The dialog closes before the empty check, so it also closes when nothing was loaded.
            progressDialog.dismiss();

            try {

                // The adapter is created only for a non-empty list, which keeps the search watcher
                // inactive otherwise.
                if (contacts.size() >= 1) {
                    // Sorting happens before the adapter is built, so both the list and its filter
                    // results come out in name order.
                    Collections.sort(contacts, new ContactNameComparator());
                    adapter = new ContactListAdapter(getApplicationContext(), contacts);
                    listView.setAdapter(adapter);
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry! Your contacts not Found. or Permission not Granted!", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
            }
        }

        protected void handleProgress(Void... values) {
        }
    }
}
