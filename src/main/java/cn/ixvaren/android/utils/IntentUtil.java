/*
 * Builds and starts system intents: the app's settings details page, the dialer with a number
 * filled in, and the insert-contact screen filled from a ZYContacts. Each adds NEW_TASK, so any
 * Context, not only an Activity, can start them.
 */
package cn.ixvaren.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import java.util.ArrayList;

public class IntentUtil {

    /**
     * 打开系统设置中本应用的详情页(可在其中开启权限)
     */
    public static void openAppInfoView(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with this app's package name selects which app's details page opens.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开拨号界面并填入号码
     */
    public static void ToDial(Context context, String phoneNumber) {
        // ACTION_DIAL only fills in the number; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开系统新建联系人界面，填好联系人的各项信息，由用户确认保存
     */
    public static void addContacts(Context context, ZYContacts contacts) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contacts.name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contacts.mobile);
        // mobile is stored as a mobile number and phone as a secondary work number.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contacts.phone);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contacts.email);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contacts.company);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contacts.job);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, contacts.address);
        // A photo is added as an extra data row of Photo type only when bytes are present; a null
        // or empty array skips it.
        if (contacts.photo != null && contacts.photo.length > 0) {
            ContentValues photo = new ContentValues();
            photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, contacts.photo);
            ArrayList<ContentValues> data = new ArrayList<>();
            data.add(photo);
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 网页传来的联系人(JSON)：name, mobile, phone, email, company, job, address；头像另行设置
     */
    public static class ZYContacts {
        /**
         * These fields are private, yet addContacts reads them directly, as an enclosing class may
         * read a nested class's private fields.
         */
        private String name;
        private String mobile;
        private String phone;
        private String email;
        private String company;
        private String job;
        private String address;
        /**
         * transient keeps the photo out of serialization, so it arrives only through setPhoto.
         */
        private transient byte[] photo;

        public void setPhoto(byte[] photo) {
            this.photo = photo;
        }
    }
}
