/*
 * Wraps Android runtime permission checks. Codes holds manifest permission names, and Result holds
 * the request codes passed to requestPermissions. On API 23 and above, checkPermission and
 * checkMultiplePermissions test the current grant state. When something is missing, they start the
 * system request and return false, so the caller learns the outcome later through the activity's
 * permission result callback, matched by request code. checkMultiplePermissionsNoneDialog runs the
 * same test without a request. Below API 23 every method returns true, since permissions there are
 * granted at install time.
 */
package com.talveza.apps.notificationforwhatsappp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

class PermissionHelper {
    /**
     * Request codes. Each one is distinct, so a result callback can tell which request it answers.
     * MULTIPLE is the only code checkMultiplePermissions passes, whatever permissions it asks for.
     */
    object Result {
        val PHONE_CALL = 1
        val CAMERA = 2
        val ACCESS_FINE_LOCATION = 3
        val WRITE_CONTACTS = 4
        val READ_CONTACTS = 5
        val READ_EXTERNAL_STORAGE = 6
        val WRITE_EXTERNAL_STORAGE = 7
        val MULTIPLE = 8
    }

    object Codes {
        // Call Mobile Number [ ]
        val CALL_PHONE = Manifest.permission.CALL_PHONE

        val CAMERA = Manifest.permission.CAMERA
        val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION

        // Sync Contact [ ]
        val WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS
        val READ_CONTACTS = Manifest.permission.READ_CONTACTS


        // Use SD Card [ ]
        val READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
        val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
        val SET_WALLPAPER = Manifest.permission.SET_WALLPAPER
    }

    object PermissionHelperMethods {
        /**
         * Returns true only if the permission is already held. Otherwise it asks for it under the
         * given request code and returns false at once, before the user answers. The context must
         * be an Activity, or the cast throws.
         */
        fun checkPermission(context: Context, permission: String, permissionRequestCode: Int): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissionCheck = ContextCompat.checkSelfPermission(context, permission)
                if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                    return true
                else {
                    ActivityCompat.requestPermissions(context as Activity,
                        arrayOf(permission),
                        permissionRequestCode
                    )
                    return false
                }
            }
            return true
        }

        /**
         * Collects only the permissions not yet granted and requests just those in one dialog, so
         * granted ones are not asked for again. With an empty array nothing is missing and it
         * returns true. The context must be an Activity when a request is made.
         */
        fun checkMultiplePermissions(context: Context, permissions: Array<String>): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val listPermissionsNeeded: MutableList<String> = ArrayList()
                var i = 0
                val size = permissions.size
                while (i < size) {
                    val permissionCheck = ContextCompat.checkSelfPermission(
                        context,
                        permissions[i]
                    )
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(permissions[i])
                    }
                    ++i
                }
                if (!listPermissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(
                        context as Activity,
                        listPermissionsNeeded.toTypedArray(),
                        Result.MULTIPLE
                    )
                    return false
                }
                return true
            }
            return true
        }

        /**
         * Checks without ever showing a dialog. Below API 23 it returns true, as the other two
         * checks do there.
         */
        fun checkMultiplePermissionsNoneDialog(context: Context, permissions: Array<String>): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val listPermissionsNeeded: MutableList<String> = ArrayList()
                var i = 0
                val size = permissions.size
                while (i < size) {
                    val permissionCheck = ContextCompat.checkSelfPermission(
                        context,
                        permissions[i]
                    )
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(permissions[i])
                    }
                    ++i
                }
                return listPermissionsNeeded.isEmpty()
            } else {
                return true
            }
        }

    }


}
