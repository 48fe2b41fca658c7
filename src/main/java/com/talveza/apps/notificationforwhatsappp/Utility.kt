/*
 * Helpers for the contact list the app keeps. They read contacts from the device, merge them with
 * the saved list, and decide from that saved list whether a notification type is allowed for a
 * phone number. getContactList builds ContactModel entries from the contacts provider, and
 * compareContactList reconciles them with entries loaded through SharedPreferencesHelper.
 * checkUserPermission reads the stored list back and matches on the shortened phone form that
 * getContactList produces.
 */
package com.talveza.apps.notificationforwhatsappp

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.talveza.apps.notificationforwhatsappp.SharedPreferencesHelper.SharedPreferencesHelperMethods
import java.io.File

class Utility
{

    object UtilityMethods
    {
        fun SordAlp(list: List<ContactModel>): List<ContactModel> {
            return list.sortedBy { it.name }
        }
        fun SordDes(path: String): List<File>
        {
            // Newest files first
            val files = File(path).listFiles()

            // listFiles() is null when path is not a readable directory, and the !! then throws.
            // The array is sorted in place, newest modification time first.
            if (files!!.size > 1)
                files.sortByDescending { it.lastModified() }
            return files.asList()
        }
        fun getContactList(context: Context): List<ContactModel>
        {
            val cr = context.contentResolver // Activity/Application android.content.Context
            // Reads only raw contacts whose account type is com.whatsapp.
            val cur = cr.query(
                ContactsContract.RawContacts.CONTENT_URI,
                arrayOf(ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID)
                ,
                ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                arrayOf("com.whatsapp"),
                null
            )
            val usersList = ArrayList<ContactModel>()

            if (cur != null && cur.count > 0 && cur.moveToFirst()) {
                do
                {
                    // Phone.CONTACT_ID names the same contact_id column requested in the
                    // projection above.
                    val phoneid: String? = cur.getString(
                        cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
                    )

                    if (phoneid != null) {
                        val phones: Cursor? = cr.query(
                            Phone.CONTENT_URI,
                            arrayOf(Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME),
                            Phone.CONTACT_ID + " = ?",
                            arrayOf(phoneid),
                            null
                        )
                        // Only the first phone row of each contact is used. A contact reached
                        // through several matching raw contacts is added once for each of them.
                        if (phones != null && phones.moveToFirst()) {
                            val contactIdColumn = phones.getColumnIndex(Phone.CONTACT_ID)
                            val numberColumn = phones.getColumnIndex(Phone.NUMBER)
                            val nameColumn = phones.getColumnIndex(Phone.DISPLAY_NAME)
                            val contactModel = ContactModel()
                            contactModel.name = phones.getString(nameColumn)
                            contactModel.contactId = phones.getString(contactIdColumn)
                            val phoneNo: String = phones.getString(numberColumn)
                            var digits = ""
                            // Drops everything except ASCII digits, such as spaces, plus signs and
                            // dashes.
                            phoneNo.forEach {
                                if ("0123456789".contains(it)) {
                                    digits += it
                                }
                            }
                            // Keep only the last nine digits
                            // From "34612345678" this stores "612345678". checkUserPermission
                            // compares numbers in this same form. A shorter number is kept whole.
                            contactModel.phone = digits.takeLast(9)

                            usersList.add(contactModel)
                        }
                        phones?.close()
                    }
                } while (cur.moveToNext())
            }
            cur?.close()
            return usersList
        }
        // Matches entries only by contactId, edits savedList in place and returns it. Example:
        // saved {A,B} and real {B,C} become {A,B,C} after the first loop. A is then missing from
        // realList, so the result is {B,C}, where B is still the saved object with its stored
        // flags.
        fun compareContactList(savedList: MutableList<ContactModel>, realList: List<ContactModel>): List<ContactModel>{
            val savedSnapshot = ArrayList<ContactModel>()
            val removedList = ArrayList<ContactModel>()
            realList.forEach { contact ->
                if(!savedList.any { a -> a.contactId == contact.contactId })
                {
                    savedList.add(contact)
                }
            }

            // Removals are collected from a copy and applied afterward, so savedList is not
            // changed while it is being iterated.
            savedList.forEach {
                savedSnapshot.add(it)
            }


            savedSnapshot.forEach { contact ->
                if(!realList.any { a -> a.contactId == contact.contactId })
                {
                    removedList.add(contact)
                }
            }

            removedList.forEach{
                savedList.removeAll{ a -> a.contactId == it.contactId }
            }


            return savedList

        }
        // phone must be in the same last-nine-digit form that getContactList stores, because it is
        // compared with ==. Audio and voice notes share the isNotSound flag. An action mode
        // matching none of these types, or a number not in the saved list, gives false.
        fun checkUserPermission(phone: String, actionmode: String, context: Context): Boolean {
            var isok: Boolean = false
            val savedList = SharedPreferencesHelperMethods.getArrayList(
                context,
                MainActivity.sprefContactList
            )
            if (actionmode == NotificationnnService.notTypeImage) {
                isok = savedList.any { a -> a.phone == phone && !a.isNotImage() }
            } else if (actionmode == NotificationnnService.notTypeAudio || actionmode == NotificationnnService.notTypeVoiceNote) {
                isok = savedList.any { a -> a.phone == phone && !a.isNotSound() }
            } else if (actionmode == NotificationnnService.notTypeText) {
                isok = savedList.any { a -> a.phone == phone && !a.isNotMessage() }
            }
            return isok
        }



    }



}
