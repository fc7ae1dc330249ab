/*
 * Reads the device owner's own contact profile from the Contacts provider and gathers it into a
 * UserProfile. getUserProfile runs one query over the profile's data rows, limited to the email,
 * structured name, phone and photo MIME types and sorted so that primary rows come first. Each row
 * is routed by its MIME type to the matching add or set method, which skips nulls and appends to
 * ordered lists, so list order follows cursor order. The ProfileQuery indices must stay in step
 * with its projection array, because columns are read by position.
 */
package com.ralsalio.android.common.helper;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class AccountUtils {

    /**
     * A structured representation of the user's profile
     */
    public static class UserProfile {
        /**
         * Lists start empty and are never null. The add methods only append, so duplicates from
         * several rows are kept in the order they were read.
         */
        private List<String> emails = new ArrayList<>();
        private List<String> fullNames = new ArrayList<>();
        private List<String> givenNames = new ArrayList<>();
        private List<String> familyNames = new ArrayList<>();
        private List<String> phones = new ArrayList<>();

        /**
         * Stays null until a photo row with a URI is read; a later non-null URI replaces an
         * earlier one.
         */
        private Uri photoUri;
        /**
         * primaryEmail and primaryPhone stay null unless a row marked primary is read. Each
         * primary row overwrites the value, so the last primary row read wins.
         */
        private String primaryEmail;
        private String primaryPhone;

        /**
         * A primary email is both recorded as primaryEmail and appended to emails, so getEmails()
         * holds it too.
         */
        public void addEmail(String email, boolean isPrimary) {
            if (email != null) {
                if (isPrimary) {
                    primaryEmail = email;
                    emails.add(email);
                }
                else {
                    emails.add(email);
                }
            }
        }

        /**
         * Null is skipped. The caller joins given and family name with a space, or passes the one
         * that is set, or null when neither is.
         */
        public void addFullName(String name) {
            if (name != null) {
                fullNames.add(name);
            }
        }

        public void addGivenName(String givenName) {
            if (givenName != null) {
                givenNames.add(givenName);
            }
        }

        public void addFamilyName(String familyName) {
            if (familyName != null) {
                familyNames.add(familyName);
            }
        }

        public void addPhone(String phone, boolean isPrimary) {
            if (phone != null) {
                if (isPrimary) {
                    primaryPhone = phone;
                    phones.add(phone);
                }
                else {
                    phones.add(phone);
                }
            }
        }

        public void setPhotoUri(Uri photoUri) {
            if (photoUri != null) {
                this.photoUri = photoUri;
            }
        }

        /**
         * Returns the profile's own list, not a copy, so changes the caller makes are seen by the
         * profile.
         */
        public List<String> getEmails() {
            return emails;
        }

        public List<String> getGivenNames() {
            return givenNames;
        }

        public List<String> getFamilyNames() {
            return familyNames;
        }

        public List<String> getPhones() {
            return phones;
        }

        public Uri getPhotoUri() {
            return photoUri;
        }

        public String getPrimaryEmail() {
            return primaryEmail;
        }

        public String getPrimaryPhone() {
            return primaryPhone;
        }
    }

    /**
     * Returns a {@link UserProfile} instance with information of the device owner.
     */
    public static UserProfile getUserProfile(Context context) {
        return queryUserProfile(context);
    }

    /**
     * Queries the user's profile from the ContentResolver.
     * <p/>
     * Requires API 14.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static UserProfile queryUserProfile(Context context) {
        final ContentResolver resolver = context.getContentResolver();

        // Queries the profile contact's data directory. The four placeholders are bound in order
        // to the Email, StructuredName, Phone and Photo item types. Sorting by is_primary
        // descending puts rows flagged primary ahead of the rest across all four types.
        Cursor cursor = resolver.query(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                                                            ContactsContract.Contacts.Data
                                                                .CONTENT_DIRECTORY),
                                       ProfileQuery.projection,
                                       ContactsContract.Contacts.Data.MIMETYPE + "=? OR " +
                                       ContactsContract.Contacts.Data.MIMETYPE + "=? OR " +
                                       ContactsContract.Contacts.Data.MIMETYPE + "=? OR " +
                                       ContactsContract.Contacts.Data.MIMETYPE + "=?",
                                       new String[] { ContactsContract.CommonDataKinds
                                           .Email.CONTENT_ITEM_TYPE,
                                                      ContactsContract.CommonDataKinds
                                                          .StructuredName.CONTENT_ITEM_TYPE,
                                                      ContactsContract.CommonDataKinds
                                                          .Phone.CONTENT_ITEM_TYPE,
                                                      ContactsContract.CommonDataKinds
                                                          .Photo.CONTENT_ITEM_TYPE },
                                       // Sort with primary values first, the first entries
                                       // of each type will be primary values.
                                       ContactsContract.CommonDataKinds.Phone.IS_PRIMARY +
                                       " DESC");


        UserProfile profile = new UserProfile();
        // query may return null; the profile is then returned empty rather than null.
        if (cursor != null) {
            while (cursor.moveToNext()) {

                // Each data row belongs to one MIME type, so only the indices for that kind are
                // read from it.
                switch (cursor.getString(ProfileQuery.MIME_TYPE)) {
                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        // is_primary is read as an integer and any value above zero counts as
                        // primary, e.g. 1 gives true and 0 gives false.
                        profile.addEmail(cursor.getString(ProfileQuery.EMAIL_ADDRESS),
                                         cursor.getInt(ProfileQuery.IS_PRIMARY_EMAIL) > 0);
                        break;
                    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                        String givenName = cursor.getString(ProfileQuery.GIVEN_NAME);
                        String familyName = cursor.getString(ProfileQuery.FAMILY_NAME);
                        // Builds the full name from whichever parts exist: given A and family B
                        // give "A B", only A gives "A", and neither gives null, which addFullName
                        // skips.
                        profile.addFullName(givenName == null ? familyName
                                            : familyName == null ? givenName
                                            : givenName + " " + familyName);
                        // Given and family names are also kept separately. A null part is skipped,
                        // so the two lists can differ in length.
                        profile.addGivenName(givenName);
                        profile.addFamilyName(familyName);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        profile.addPhone(cursor.getString(ProfileQuery.PHONE_NUMBER),
                                         cursor.getInt(ProfileQuery.IS_PRIMARY_PHONE) > 0);
                        break;
                    case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                        // A photo row without a URI leaves any earlier photoUri in place.
                        String photoUri = cursor.getString(ProfileQuery.PHOTO_URI);
                        if (photoUri != null) {
                            profile.setPhotoUri(Uri.parse(photoUri));
                        }
                        break;
                }
            }

            cursor.close();
        }

        return profile;
    }

    private interface ProfileQuery {
        String[] projection = {
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.IS_PRIMARY,

            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,

            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
            ContactsContract.CommonDataKinds.Photo.PHOTO_URI,

            // The mime type is always included to determine which type to save |Profile|
            // properties in.
            ContactsContract.Contacts.Data.MIMETYPE
        };
        /**
         * Each index is the position of its column in projection, e.g. GIVEN_NAME is 3 because it
         * is the fourth entry. Reordering the array without renumbering would read the wrong
         * columns.
         */
        int EMAIL_ADDRESS = 0;
        int IS_PRIMARY_EMAIL = 1;
        int FAMILY_NAME = 2;
        int GIVEN_NAME = 3;
        int PHONE_NUMBER = 4;
        int IS_PRIMARY_PHONE = 5;
        int PHOTO_URI = 6;
        int MIME_TYPE = 7;

    }

}
