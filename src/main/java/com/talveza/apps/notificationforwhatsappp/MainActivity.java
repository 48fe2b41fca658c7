/*
 * Lists the saved WhatsApp contacts with three switches each and keeps the switch states in shared
 * preferences. onCreate reads the saved list and merges it with the phone's contacts through
 * UtilityMethods.compareContactList. It passes the result through SordAlp, writes it back at once
 * and hands it to ContactAdapter. Each switch change edits the ContactModel held in contactList
 * and saves the whole list again. A switch shows the inverse of its stored flag, so a checked
 * switch means the flag is false.
 */
package com.talveza.apps.notificationforwhatsappp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talveza.apps.notificationforwhatsappp.SharedPreferencesHelper.SharedPreferencesHelperMethods;
import com.talveza.apps.notificationforwhatsappp.Utility.UtilityMethods;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Preference key for the stored contact list; the tests read the list back under this same
     * key.
     */
    public static String sprefContactList = "sprefContactList";
    /**
     * Shared by the adapter and saveContactList; rows hold references to its ContactModel objects,
     * so toggling a switch edits this list in place.
     */
    List<ContactModel> contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The phone's contacts are merged into the saved list, so kept contacts keep their switches.
        List<ContactModel> savedList = new ArrayList<>(SharedPreferencesHelperMethods.INSTANCE.getArrayList(this, sprefContactList));
        contactList = UtilityMethods.INSTANCE.SordAlp(UtilityMethods.INSTANCE.compareContactList(savedList, UtilityMethods.INSTANCE.getContactList(this)));
        // Saved straight after the merge so the stored list matches what is shown even if no
        // switch is ever touched.
        saveContactList();

        ListView lvContacts = findViewById(R.id.lvContacts);
        // The adapter reads contactList directly, so the list must be assigned before this line.
        lvContacts.setAdapter(new ContactAdapter());

        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }

    private void saveContactList() {
        SharedPreferencesHelperMethods.INSTANCE.saveArrayList(contactList, this, sprefContactList);
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contactList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row offered back for reuse keeps its inflated layout; only a null view causes a
            // new inflation.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.contact_item, parent, false);
            final ContactModel contact = contactList.get(position);
            ((TextView) view.findViewById(R.id.tvName)).setText(contact.getName());

            // Parallel arrays: index 0 is image, 1 sound, 2 message, so offFlags[i] belongs to
            // switchIds[i].
            int[] switchIds = {R.id.switchImage, R.id.switchSound, R.id.switchMessage};
            boolean[] offFlags = {contact.isNotImage(), contact.isNotSound(), contact.isNotMessage()};
            for (int i = 0; i < switchIds.length; i++) {
                // Kept as a final local so the listener below knows which switch fired.
                final int kind = switchIds[i];
                Switch aSwitch = view.findViewById(kind);
                // The listener is cleared first, so a recycled row does not save while it is bound.
                aSwitch.setOnCheckedChangeListener(null);
                // Checked means on. For example, notMessage true gives an unchecked message
                // switch, and a new contact with all flags false shows all three checked.
                aSwitch.setChecked(!offFlags[i]);
                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Stores the inverse of the checked state; the final else covers
                        // switchMessage, the only id left of the three.
                        if (kind == R.id.switchImage)
                            contact.setNotImage(!isChecked);
                        else if (kind == R.id.switchSound)
                            contact.setNotSound(!isChecked);
                        else
                            contact.setNotMessage(!isChecked);
                        // Writes the entire list on every toggle, not just this contact.
                        saveContactList();
                    }
                });
            }
            return view;
        }
    }
}
