/*
 * Tests MainActivity against a contacts provider defined here and fed from the static
 * phoneContacts list. The list must show WhatsApp contacts by name and keep a toggled switch
 * across a reopen. It must cope with short numbers and with contacts that have no number, and its
 * settings button must open SettingsActivity. Each test clears and fills phoneContacts; openList
 * then registers the provider and starts a new MainActivity. Preferences saved by one openList
 * therefore carry into the next within the same test.
 */
package com.talveza.apps.notificationforwhatsappp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talveza.apps.notificationforwhatsappp.SharedPreferencesHelper.SharedPreferencesHelperMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The phone's WhatsApp contacts: contact id, name, number. */
    static final List<String[]> phoneContacts = new ArrayList<>();

    /** A contacts provider answering the two queries of Utility.getContactList. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows carry exactly the requested columns, in projection order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : phoneContacts) {
                // Two query shapes. On the raw-contacts URI, every contact matches when args[0] is
                // the WhatsApp account type. On any other URI, a contact matches when its id
                // equals args[0] and it has a number. For example, a query for id "5" returns no
                // row for Max, whose number is null.
                boolean rawContacts = uri.equals(ContactsContract.RawContacts.CONTENT_URI);
                if (rawContacts ? args[0].equals("com.whatsapp") : contact[0].equals(args[0]) && contact[2] != null) {
                    List<String> columns = Arrays.asList(ContactsContract.RawContacts.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Column names outside the three known ones fall back to index 0, the
                        // contact id; a projection of {CONTACT_ID, NUMBER} gives {id, number}.
                        row[i] = contact[Math.max(0, columns.indexOf(projection[i]))];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private ListView openList() {
        // Registers the provider under the contacts authority before MainActivity queries contacts
        // in onCreate.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lvContacts);
        // Lays out the list's rows so getChildAt can return them.
        shadowOf(list).populateItems();
        return list;
    }

    private String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvName)).getText().toString();
    }

    private CompoundButton messageSwitch(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.switchMessage);
    }

    @Test
    public void listsContactsByNameAndKeepsTheirSwitches() {
        phoneContacts.clear();
        phoneContacts.add(new String[]{"2", "Zoe", "+34 600-000-002"});
        phoneContacts.add(new String[]{"1", "Bob", "+34 600-000-001"});
        phoneContacts.add(new String[]{"3", "Ann", "+34 600-000-003"});
        ListView list = openList();
        assertEquals(3, list.getChildCount());
        assertEquals("Ann", name(list, 0));
        assertEquals("Bob", name(list, 1));
        assertEquals("Zoe", name(list, 2));
        // Bob is row 1 after sorting, and a newly listed contact starts with every switch on.
        assertTrue(messageSwitch(list, 1).isChecked());

        // The click turns the switch off, which saves notMessage true. The stored list is in
        // display order, so index 1 is Bob. The saved phone drops the country code and separators:
        // "+34 600-000-001" becomes "600000001".
        messageSwitch(list, 1).performClick();
        ContactModel bob = SharedPreferencesHelperMethods.INSTANCE.getArrayList(app, MainActivity.sprefContactList).get(1);
        assertEquals("600000001", bob.getPhone());
        assertTrue(bob.isNotMessage());
        assertFalse(bob.isNotImage() || bob.isNotSound());

        // With Zoe removed, the reopened list has two rows, and Bob's saved message switch comes
        // back off.
        phoneContacts.remove(0);
        list = openList();
        assertEquals(2, list.getChildCount());
        assertEquals("Bob", name(list, 1));
        assertFalse(messageSwitch(list, 1).isChecked());
    }

    @Test
    public void shortNumbersAndContactsWithoutPhoneDoNotStopTheList() {
        phoneContacts.clear();
        phoneContacts.add(new String[]{"1", "Bob", "+34 600-000-001"});
        phoneContacts.add(new String[]{"4", "Sam", "123-4567"});
        phoneContacts.add(new String[]{"5", "Max", null});
        ListView list = openList();
        // Max has no number and gets no row; Sam's short number "123-4567" stays and is stored as
        // "1234567".
        assertEquals(2, list.getChildCount());
        assertEquals("Sam", name(list, 1));
        assertEquals("1234567", SharedPreferencesHelperMethods.INSTANCE.getArrayList(app, MainActivity.sprefContactList).get(1).getPhone());
    }

    @Test
    public void settingsControlOpensSettings() {
        phoneContacts.clear();
        // Starts with an empty phone list, so only the settings button is exercised.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
